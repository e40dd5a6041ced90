// Stand-in for TapTap's Skynet, its Retrofit-style HTTP client: a service interface's methods
// (GET/POST with Path, Query and a JSON Body) become calls through the served OkHttp 3 with Gson,
// answered as a reactor Observable. A service is got by a registered name or by its base URL.
// The server wraps answers as {"success": true, "data": ...}; a failure carries "error_msg".
package com.taptap.skynet;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Path;
import com.taptap.skynet.retrofit2.http.Query;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class Skynet {

    /**
     * Headers a registered service adds to each request, e.g. its authorization.
     */
    public interface HeaderProvider {
        Map<String, String> headers(String method, String url);
    }

    /**
     * A failed call: the HTTP status and the server's message.
     */
    public static class HttpException extends IOException {
        public final int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final Map<String, String> BASE_URLS = new ConcurrentHashMap<>();
    private static final Map<String, HeaderProvider> HEADERS = new ConcurrentHashMap<>();

    private Skynet() {
    }

    public static void register(String name, String baseUrl, HeaderProvider headers) {
        BASE_URLS.put(name, baseUrl);
        if (headers != null) {
            HEADERS.put(name, headers);
        } else {
            HEADERS.remove(name);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(final String name, Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(name, args);
                    }
                    return Observable.create(subscriber -> {
                        try {
                            Object result = call(name, method, args == null ? new Object[0] : args);
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    });
                });
    }

    private static Object call(String name, Method method, Object[] args) throws IOException {
        String base = BASE_URLS.containsKey(name) ? BASE_URLS.get(name) : name;
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(GET.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(GET.class).value();
        } else if (method.isAnnotationPresent(POST.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(POST.class).value();
        } else {
            throw new IllegalArgumentException("No HTTP method on " + method.getName());
        }
        Object body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    // The value goes into the path as written, unlike Retrofit, which URL-encodes
                    // a Path value unless it is marked encoded.
                    path = path.replace("{" + ((Path) annotation).value() + "}", String.valueOf(args[i]));
                } else if (annotation instanceof Body) {
                    body = args[i];
                }
            }
        }
        HttpUrl resolved = HttpUrl.get(base).resolve(path);
        if (resolved == null) {
            throw new IllegalArgumentException("Bad path " + path + " for " + base);
        }
        HttpUrl.Builder url = resolved.newBuilder();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    url.addQueryParameter(((Query) annotation).value(), String.valueOf(args[i]));
                }
            }
        }
        HttpUrl httpUrl = url.build();
        Request.Builder request = new Request.Builder().url(httpUrl);
        HeaderProvider provider = HEADERS.get(name);
        Map<String, String> headers = provider == null ? Collections.<String, String>emptyMap()
                : provider.headers(httpMethod, httpUrl.toString());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if ("POST".equals(httpMethod)) {
            request.post(RequestBody.create(JSON, body == null ? "{}" : GSON.toJson(body)));
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
            JsonObject object = json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
            boolean failed = !response.isSuccessful()
                    || (object != null && object.has("success") && !object.get("success").getAsBoolean());
            if (failed) {
                String message = object != null && object.has("error_msg")
                        ? object.get("error_msg").getAsString() : "HTTP " + response.code();
                throw new HttpException(response.code(), message);
            }
            if (object != null && object.has("success") && object.has("data")) {
                json = object.get("data");
            }
            Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            return GSON.fromJson(json, type);
        }
    }
}
