/*
 * Holds the mode switch that BaseSwipeAdapter reads when a row opens.
 */
package com.bravinor.store.lib.ui.swipe.util;

public class Attributes {

    /** Single: opening a row closes the others. Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
