/*
 * Single-method callback that hands one boolean value to its implementer.
 */
package com.meldara.communication;

interface BooleanCallback {
    void onToggle(boolean acceptNetReq);
}
