/*
 * Callback with no arguments and no result, run through invoke().
 */
package com.meldara.communication;

interface VoidCallback {
    void invoke();
}
