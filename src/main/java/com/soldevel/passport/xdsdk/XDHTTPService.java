/*
 * Wraps one shared asynchronous HTTP client for the SDK's requests, resolving relative paths
 * against one of two base addresses and decoding image downloads into bitmaps. Every request
 * method first calls inistallize_client, which builds the client and attaches a
 * PersistentCookieStore only on the first call, so all requests share the same client and cookies.
 * The JSON request methods wrap the caller's handler. Successes and JSON-bodied failures pass
 * straight through. A plain-text failure for a URL on the api.passport.example host reissues the
 * same request once against the api-gf host before the caller hears of the failure.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.soldevel.passport.xdsdk.helper.http.AsyncHttpClient;
import com.soldevel.passport.xdsdk.helper.http.AsyncHttpResponseHandler;
import com.soldevel.passport.xdsdk.helper.http.BinaryHttpResponseHandler;
import com.soldevel.passport.xdsdk.helper.http.JsonHttpResponseHandler;
import com.soldevel.passport.xdsdk.helper.http.PersistentCookieStore;
import com.soldevel.passport.xdsdk.helper.http.RequestParams;

import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class XDHTTPService {

    /**
     * Prefix used by getAbsoluteUrl, and so by get, get_copy, the form-params post and getImage.
     */
    private final static String BASE_URL = "https://api.passport.example";
    /**
     * Prefix used by getOauth2, and so by get_, post_, post_copy, the entity post and
     * postAddHeader.
     */
    private final static String Oauth2_URL = "https://api.passport.example/v1";
    /**
     * Stays null until the first request, then holds the single client that every method here
     * uses.
     */
    private static AsyncHttpClient client = null;

    /**
     * Later calls return the existing client and ignore ctx, so the cookie store stays built from
     * the activity passed on the first call.
     */
    public static AsyncHttpClient inistallize_client(Activity ctx) {
        if (client == null) {
            client = new AsyncHttpClient();

            PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
            int cookieCount = myCookieStore.getCookies().size();
            for (Cookie item : myCookieStore.getCookies()) {
                cookieCount = 2;
            }
            // Registering the store with the client is what lets cookies from one response be sent
            // with later requests.
            client.setCookieStore(myCookieStore);
        }
        return client;
    }

    /**
     * 是否需要切换到高防域名
     */
    public static boolean isNeedToGF(String url) {
        // True only for http or https URLs whose host is exactly api.passport.example followed by
        // a slash. An api-gf URL never matches, and that is what limits the host retry to one
        // attempt.
        return url.matches("^(http|https)://api\\.passport\\.example/.*");
    }

    /**
     * 切换域名
     */
    public static String changeToGF(String url) {
        return url.replace("//api.passport.example", "//api-gf.passport.example");
    }

    /**
     * Hands the caller's handler to the client directly, so no host retry happens on failure.
     */
    public static void get_copy(Activity ctx, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Relative paths resolve against BASE_URL. Only the onFailure overload with a text body can
     * trigger the host retry.
     */
    public static void get(final Activity ctx, final String url, final RequestParams params, final JsonHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.get(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject data) {
                Log.d("onSuccess", data.toString());
                responseHandler.onSuccess(data);
            }

            public void onSuccess(JSONArray data) {
                responseHandler.onSuccess(data);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);
            }

            public void onFailure(Throwable error, String content) {
                Log.d("onFailure", content);
                if(isNeedToGF(getAbsoluteUrl(url))) {
                    Log.d("切换到高防域名", "api-gf.passport.example");
                    get(ctx, changeToGF(getAbsoluteUrl(url)), params, responseHandler);
                }
                else {
                    responseHandler.onFailure(error, content);
                }
            }

            // A failure whose body parsed as JSON is forwarded at once, without trying the other
            // host.
            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });
    }

    public static void get_(Activity ctx, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.get(getOauth2(url), params, responseHandler);
    }

    /**
     * Sends form parameters to a BASE_URL-relative path, with the caller's handler attached
     * directly.
     */
    public static void post(Activity ctx, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Form-parameter post against Oauth2_URL, with the same single host retry as get.
     */
    public static void post_(final Activity ctx, final String url, final RequestParams params, final JsonHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.post(getOauth2(url), params, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject data) {
                Log.d("onSuccess", data.toString());
                responseHandler.onSuccess(data);
            }

            public void onSuccess(JSONArray data) {
                responseHandler.onSuccess(data);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);
            }

            public void onFailure(Throwable error, String content) {
                Log.d("onFailure", content);
                // The recursive call receives an absolute api-gf URL, which getOauth2 passes
                // through unchanged, so the retry cannot repeat.
                if(isNeedToGF(getOauth2(url))) {
                    Log.d("切换到高防域名", "api-gf.passport.example");
                    post_(ctx, changeToGF(getOauth2(url)), params, responseHandler);
                }
                else {
                    responseHandler.onFailure(error, content);
                }
            }

            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * Posts a raw entity with an explicit content type, with no wrapping and no retry.
     */
    public static void post_copy(final Activity ctx, String url, StringEntity params, final String contentType, final AsyncHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.post(null, getOauth2(url), params, contentType, responseHandler);
    }

    /**
     * Entity post with host retry. The retry reuses the same StringEntity object and content type.
     */
    public static void post(final Activity ctx, final String url, final StringEntity params, final String contentType, final JsonHttpResponseHandler responseHandler) {
        inistallize_client(ctx);
        client.post(null, getOauth2(url), params, contentType, new JsonHttpResponseHandler() {
            public void onSuccess(JSONObject data) {
                Log.d("onSuccess", data.toString());
                responseHandler.onSuccess(data);
            }

            public void onSuccess(JSONArray data) {
                responseHandler.onSuccess(data);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                responseHandler.onSuccess(statusCode, response);
            }

            public void onFailure(Throwable error, String content) {
                Log.d("onFailure", content);
                if(isNeedToGF(getOauth2(url))) {
                    Log.d("切换到高防域名", "api-gf.passport.example");
                    post(ctx, changeToGF(getOauth2(url)), params, contentType, responseHandler);
                }
                else {
                    responseHandler.onFailure(error, content);
                }
            }

            public void onFailure(Throwable e, JSONArray errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }

            public void onFailure(Throwable e, JSONObject errorResponse) {
                responseHandler.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * Like the entity post, but also passes header to the client's postAddHeader. The retry
     * forwards the same header.
     */
    public static void postAddHeader(final Activity ctx, final String url, final StringEntity params, final String contentType, final JsonHttpResponseHandler responseHandler, final String header) {
        inistallize_client(ctx);
        client.postAddHeader(null, getOauth2(url), params, contentType, new JsonHttpResponseHandler() {
                    public void onSuccess(JSONObject data) {
                        Log.d("onSuccess", data.toString());
                        responseHandler.onSuccess(data);
                    }

                    public void onSuccess(JSONArray data) {
                        responseHandler.onSuccess(data);
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        responseHandler.onSuccess(statusCode, response);
                    }

                    public void onFailure(Throwable error, String content) {
                        Log.d("onFailure", content);
                        if(isNeedToGF(getOauth2(url))) {
                            Log.d("切换到高防域名", "api-gf.passport.example");
                            postAddHeader(ctx, changeToGF(getOauth2(url)), params, contentType, responseHandler, header);
                        }
                        else {
                            responseHandler.onFailure(error, content);
                        }
                    }

                    public void onFailure(Throwable e, JSONArray errorResponse) {
                        responseHandler.onFailure(e, errorResponse);
                    }

                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        responseHandler.onFailure(e, errorResponse);
                    }
                }, header
        );
    }


    /**
     * Image URLs resolve against BASE_URL, not Oauth2_URL.
     */
    public static void getImage(final String url, final bitmapHandler handler, Activity ctx) {
        inistallize_client(ctx);
        Log.e("dasdasdas", url);
        // The binary handler is given these content types, so only GIF, JPEG or PNG responses are
        // accepted.
        String[] allowedTypes = new String[]{"image/gif", "image/jpeg", "image/png"};
        Log.d("image", getAbsoluteUrl(url));
        // bitmapHandler has only a success callback, so a failed download produces no call to
        // handler.
        client.get(getAbsoluteUrl(url),
                new BinaryHttpResponseHandler(allowedTypes) {
                    @Override
                    public void onSuccess(byte[] imageData) {
                        Log.d("image", "" + imageData.length);
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // BitmapFactory.decodeByteArray returns null when the bytes cannot be
                        // decoded, so handler may be called with null.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                        handler.onSuccess(bitmap);
                    }
                });
    }

    /**
     * Callback through which getImage delivers the decoded bitmap.
     */
    public interface bitmapHandler {
        void onSuccess(Bitmap bitmap);
    }

    private static String getOauth2(String url) {
        if (url.startsWith("/")) {
            return Oauth2_URL + url;
        }
        return url;
    }

    private static String getAbsoluteUrl(String url) {
        if (url.startsWith("/")) {
            return BASE_URL + url;
        }
        return url;
    }
}
