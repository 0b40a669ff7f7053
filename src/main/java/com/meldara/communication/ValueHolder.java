/*
 * Boxes one mutable value so holders can be shared and its contents replaced.
 */
package com.meldara.communication;

final class ValueHolder<T> {

    public ValueHolder(T value) {
        this.value = value;
    }

    public T value;
}
