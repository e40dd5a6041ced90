// Stand-in for TapTap's bridge (com.tds.common.bridge.annotation): the name under which Bridge finds
// a method of a service.
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    String value();
}
