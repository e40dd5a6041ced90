// Stand-in for TapTap's inter-service calls (com.tds.common.isc.Service): one registered @IscService
// class; method(name) finds its @IscMethod, call(args) runs it (static, or on one instance made
// with the class's no-argument constructor) and returns what it returns.
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Service {
    private final String name;
    private final Class<?> serviceClass;
    private Object instance;

    Service(String name, Class<?> serviceClass) {
        this.name = name;
        this.serviceClass = serviceClass;
    }

    public Call method(String methodName) throws IscException {
        for (Method method : serviceClass.getMethods()) {
            IscMethod annotation = method.getAnnotation(IscMethod.class);
            if (annotation != null && annotation.value().equals(methodName)) {
                return new Call(method);
            }
        }
        throw new IscException("service " + name + " has no method " + methodName);
    }

    private synchronized Object instance() throws ReflectiveOperationException {
        if (instance == null) {
            instance = serviceClass.getDeclaredConstructor().newInstance();
        }
        return instance;
    }

    public class Call {
        private final Method method;

        Call(Method method) {
            this.method = method;
        }

        public Object call(Object... args) throws IscException {
            if (args == null) args = new Object[0];
            if (args.length != method.getParameterCount()) {
                throw new IscException(name + "." + method.getName() + " takes "
                        + method.getParameterCount() + " arguments, got " + args.length);
            }
            try {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : instance();
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw new IscException(name + "." + method.getName() + " failed: " + e.getCause(), e.getCause());
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new IscException(name + "." + method.getName() + " cannot be called: " + e, e);
            }
        }
    }
}
