/*
 * Describes one named parameter value with its MAVLink type. The fields are public and mutable. It
 * can be built from a received parameter-value message, and it is Serializable so it can be passed
 * or stored as a whole.
 */
package com.bravinor.store.lib.com.droidplanner.core.parameters;

import com.bravinor.store.lib.mavlink.common.msg_param_value;

import java.io.Serializable;

/**
 * A flight-controller parameter: its name, value and MAVLink type.
 */
public class Parameter implements Serializable {

    public String name;
    public double value;
    public int type;

    public Parameter(String name, double value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Parameter(String name, double value) {
        // Omitting the type defaults it to the 32-bit float type.
        this(name, value, 9); // MAV_PARAM_TYPE_REAL32
    }

    public Parameter(msg_param_value m_value) {
        this(m_value.getParam_Id(), m_value.param_value, m_value.param_type);
    }

    @Override
    public String toString() {
        // For example, name "X" with value 2 prints "X=2.0", since the value is a double.
        return name + "=" + value;
    }
}
