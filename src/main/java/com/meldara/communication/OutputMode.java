/*
 * Lists four output modes: once, on change, at an interval, cancelled.
 */
package com.meldara.communication;

enum OutputMode {
    once,
    onchanged,
    interval,
    cancel
}
