package com.bravinor.store.lib.util.math3;

/**
 * A mathematical field: the set whose elements FieldElement describes, with its neutral elements.
 *
 * @param <T> the type of the field elements
 */
public interface Field<T> {

    /** The additive identity: a + 0 = a. */
    T getZero();

    /** The multiplicative identity: a × 1 = a. */
    T getOne();

    /** The runtime class of the field's elements. */
    Class<? extends FieldElement<T>> getRuntimeClass();
}
