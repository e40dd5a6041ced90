// Stand-in for TapTap's bridge (com.tds.common.bridge.Bridge): the dispatcher through which Unity
// reaches the bridge services. Unity registers each service object, then sends commands as JSON:
//   {"service": "<@BridgeService name>", "method": "<@BridgeMethod name>", "args": {<@BridgeParam key>: value}}
// ("args" may also be a string holding that object). A BridgeCallback parameter gets the command's
// callback, an Activity parameter the bridge's activity. A method that answers by its return value
// has it returned from execCommand and, when it takes no callback, handed to the callback as well.
package com.tds.common.bridge;

import android.app.Activity;

import com.google.gson.Gson;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bridge {
    private static final Bridge INSTANCE = new Bridge();

    private final Map<String, IBridgeService> services = new ConcurrentHashMap<>();
    private final Map<String, Class<?>> serviceTypes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private Activity activity;

    public static Bridge getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** The activity given to init, else the one Unity runs. */
    public Activity getActivity() {
        return activity != null ? activity : UnityPlayer.currentActivity;
    }

    /** Registers a service under the @BridgeService name of the interface it implements. */
    public void register(IBridgeService service) {
        Class<?> type = findServiceType(service.getClass());
        if (type == null) {
            throw new IllegalArgumentException(service.getClass().getName() + " implements no @BridgeService interface");
        }
        String name = type.getAnnotation(BridgeService.class).value();
        services.put(name, service);
        serviceTypes.put(name, type);
    }

    public String execCommand(String commandJson, BridgeCallback callback) {
        try {
            JSONObject command = new JSONObject(commandJson);
            String serviceName = command.getString("service");
            String methodName = command.getString("method");
            Object rawArgs = command.opt("args");
            JSONObject args = rawArgs instanceof String ? new JSONObject((String) rawArgs)
                    : rawArgs instanceof JSONObject ? (JSONObject) rawArgs : new JSONObject();

            IBridgeService service = services.get(serviceName);
            if (service == null) {
                throw new IllegalArgumentException("no bridge service " + serviceName);
            }
            Method method = findMethod(serviceTypes.get(serviceName), methodName);
            if (method == null) {
                throw new IllegalArgumentException("no method " + methodName + " in " + serviceName);
            }

            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] values = new Object[types.length];
            boolean takesCallback = false;
            for (int i = 0; i < types.length; i++) {
                BridgeParam param = null;
                for (Annotation a : annotations[i]) {
                    if (a instanceof BridgeParam) param = (BridgeParam) a;
                }
                if (types[i] == BridgeCallback.class) {
                    values[i] = callback;
                    takesCallback = true;
                } else if (param == null && types[i].isAssignableFrom(Activity.class)) {
                    values[i] = getActivity();
                } else if (param != null) {
                    values[i] = convert(args.opt(param.value()), types[i], param.arrayClz());
                } else {
                    values[i] = convert(null, types[i], Object.class);
                }
            }

            Object result = method.invoke(service, values);
            if (method.getReturnType() == void.class) {
                return null;
            }
            String answer = result == null ? null : String.valueOf(result);
            if (!takesCallback && callback != null && answer != null) {
                callback.onResult(answer);
            }
            return answer;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad bridge command: " + commandJson, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }

    private static Class<?> findServiceType(Class<?> type) {
        if (type == null) return null;
        if (type.isInterface() && type.isAnnotationPresent(BridgeService.class)) return type;
        for (Class<?> parent : type.getInterfaces()) {
            Class<?> found = findServiceType(parent);
            if (found != null) return found;
        }
        return findServiceType(type.getSuperclass());
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod != null && bridgeMethod.value().equals(name)) return method;
        }
        return null;
    }

    private Object convert(Object value, Class<?> type, Class<?> elementType) throws JSONException {
        if (value == JSONObject.NULL) value = null;
        if (type.isPrimitive()) {
            if (type == boolean.class) {
                return value instanceof Boolean ? value : value != null && Boolean.parseBoolean(value.toString());
            }
            double number = value instanceof Number ? ((Number) value).doubleValue()
                    : value == null || value.toString().isEmpty() ? 0 : Double.parseDouble(value.toString());
            if (type == int.class) return (int) number;
            if (type == long.class) return (long) number;
            if (type == float.class) return (float) number;
            if (type == short.class) return (short) number;
            if (type == byte.class) return (byte) number;
            return number;
        }
        if (value == null) return null;
        if (type == String.class) return value.toString();
        if (type == JSONObject.class) {
            return value instanceof JSONObject ? value : new JSONObject(value.toString());
        }
        if (type == JSONArray.class) {
            return value instanceof JSONArray ? value : new JSONArray(value.toString());
        }
        if (type.isArray()) {
            JSONArray items = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            Class<?> itemType = elementType == Object.class ? type.getComponentType() : elementType;
            Object array = Array.newInstance(itemType, items.length());
            for (int i = 0; i < items.length(); i++) {
                Array.set(array, i, convert(items.opt(i), itemType, Object.class));
            }
            return array;
        }
        return gson.fromJson(value.toString(), type);
    }
}
