/*
 * Runtime retention is what lets Configs.deliver find the annotation through reflection; only
 * methods can carry it.
 */
package com.qx.wz.serverconfig.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method that receives the setting named attrName (see AttrName).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Config {
    String attrName();
}
