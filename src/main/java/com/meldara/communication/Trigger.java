/*
 * Single-method callback with no arguments and no result, run through fire().
 */
package com.meldara.communication;

interface Trigger {
    void fire();
}
