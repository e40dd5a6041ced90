// Stand-in for TapTap's bridge (com.tds.common.bridge.annotation): the key in a call's arguments that
// fills a parameter; arrayClz is the element type when the parameter is an array.
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();

    Class<?> arrayClz() default Object.class;
}
