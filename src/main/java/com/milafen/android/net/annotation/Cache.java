/*
 * Kept at runtime; the bare @Cache form uses the default 1, which is positive and so turns caching
 * on.
 */
package com.milafen.android.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a POP method whose reply is cached; a positive value turns caching on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {
    int value() default 1;
}
