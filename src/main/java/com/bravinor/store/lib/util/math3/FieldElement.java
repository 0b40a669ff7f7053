package com.bravinor.store.lib.util.math3;

public interface FieldElement<T> {


    T add(T paramT);


    T subtract(T paramT);


    T negate();


    T multiply(int paramInt);


    T multiply(T paramT);


    T divide(T paramT);


    T reciprocal();


    Field<T> getField();
}
