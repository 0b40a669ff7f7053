/*
 * Serializable, cloneable holder of a single boolean flag that starts as false.
 */
package com.meldara.communication;

import java.io.Serializable;

class ToggleState implements Serializable, Cloneable {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the flag into a new instance without calling super.clone.
     */
    @Override
    public Object clone() {
        ToggleState another = new ToggleState();
        another.enabled = enabled;
        return another;
    }
}
