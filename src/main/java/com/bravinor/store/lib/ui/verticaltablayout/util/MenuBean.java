/*
 * Plain holder whose public, mutable fields are set by the constructor; nothing in it checks the
 * values.
 */
package com.bravinor.store.lib.ui.verticaltablayout.util;

/** The two icons of one tab: shown when selected and when not. */
public class MenuBean {
    public int mSelectIcon;
    public int mNormalIcon;

    public MenuBean(int mSelectIcon, int mNormalIcon) {
        this.mSelectIcon = mSelectIcon;
        this.mNormalIcon = mNormalIcon;
    }
}
