// Stands in for the SDK's shaded greenrobot EventBus annotation; EventBus relays to methods marked with it.
package com.qx.wz.external.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike greenrobot's annotation, this one takes no threadMode, sticky or priority.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
