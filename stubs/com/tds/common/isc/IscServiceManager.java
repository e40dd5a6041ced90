// Stand-in for TapTap's inter-service calls (com.tds.common.isc.IscServiceManager): the registry of
// @IscService classes, looked up by name, whose @IscMethod methods are called by name.
package com.tds.common.isc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IscServiceManager {
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    /** Registers a class annotated with @IscService under its name. */
    public static void register(Class<?> serviceClass) throws IscException {
        IscService annotation = serviceClass.getAnnotation(IscService.class);
        if (annotation == null) {
            throw new IscException(serviceClass.getName() + " is not an @IscService");
        }
        SERVICES.put(annotation.value(), new Service(annotation.value(), serviceClass));
    }

    public static Service service(String name) throws IscException {
        Service service = SERVICES.get(name);
        if (service == null) {
            throw new IscException("service " + name + " is not registered");
        }
        return service;
    }
}
