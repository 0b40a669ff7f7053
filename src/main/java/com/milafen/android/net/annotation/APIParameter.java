/*
 * Kept at runtime for reflection. value has no default and must be given; cacheKey defaults to
 * false, so a parameter stays out of the key unless marked.
 */
package com.milafen.android.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the body field a POP method parameter is sent as; cacheKey adds it to the cache key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface APIParameter {
    String value();

    boolean cacheKey() default false;
}
