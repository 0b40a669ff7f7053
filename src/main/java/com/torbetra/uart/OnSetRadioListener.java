/*
 * Single callback that receives a radio setting's message and its numeric result code.
 */
package com.torbetra.uart;

/**
 * Told the result of a radio setting: the text concerned and a code (200 set, 201 failed, 202 radio id read).
 */
public interface OnSetRadioListener {
    void SetRadioResult(String msg, int code);
}
