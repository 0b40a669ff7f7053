/*
 * A field element whose arithmetic, including integer multiply and reciprocal, returns T.
 */
package com.bravinor.store.lib.util.math3;

public interface FieldElement<T> {


    T add(T a);


    T subtract(T a);


    T negate();


    T multiply(int n);


    T multiply(T a);


    T divide(T a);


    T reciprocal();


    Field<T> getField();
}
