/*
 * One boolean per call, so a lambda can implement it.
 */
package com.torbetra.hpcdif;

/**
 * Told after each block of differential data whether the position is fixed.
 */
public interface IDifStatusUpdateListener {
    void onDifStatusUpdate(boolean isFIX);
}
