/*
 * Gets a type argument of a method's return type by reflection.
 */
package com.milafen.android.common.util;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads type arguments from generic method signatures.
 */
public class GenericsUtil {

    /**
     * The class of type argument index of the method's return type when that is a parameterized
     * rawType, e.g. X of Future&lt;X&gt;; Object when it can't be told.
     */
    public static Class<?> getMethodGenericReturnType(Method method, Class<?> rawType, int index) {
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            // The raw type must equal rawType exactly; an index beyond the arguments falls through
            // to Object.
            if (rawType.equals(pt.getRawType()) && index < pt.getActualTypeArguments().length) {
                Type arg = pt.getActualTypeArguments()[index];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    // A nested argument gives its raw class: Future<List<String>> with index 0
                    // yields List.class.
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        // Type variables, wildcards, array types and non-generic returns all end here.
        return Object.class;
    }
}
