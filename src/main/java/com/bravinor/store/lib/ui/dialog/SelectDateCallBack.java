/*
 * Callback that receives a chosen date as year, month, day and weekday strings.
 */
package com.bravinor.store.lib.ui.dialog;

public interface SelectDateCallBack {
    void setDateSelect(String year, String month, String day, String week);
}
