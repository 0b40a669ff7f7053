/*
 * Read at runtime by reflection on interfaces and methods. Both elements default to the empty
 * string, so an unset value reads as "" rather than null.
 */
package com.milafen.android.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the remote API of a POP interface or method, and optionally its protocol.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface API {
    String value() default "";

    String protocol() default "";
}
