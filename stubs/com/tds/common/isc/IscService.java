// Stand-in for TapTap's inter-service calls (com.tds.common.isc): the name under which
// IscServiceManager finds a service class.
package com.tds.common.isc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IscService {
    String value();
}
