// Stand-in for the Facebook SDK's CallbackManager (com.facebook:facebook-core): keeps the
// callbacks that login and share register, by request code, and hands them their answers.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    int REQUEST_LOGIN = 0xface;
    int REQUEST_SHARE = 0xface + 1;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<?> callback);

    void unregisterCallback(int requestCode);

    /** Hands the callback registered under requestCode a success, or an error when result is a FacebookException. */
    void deliver(int requestCode, Object result);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

        /**
         * This stub ignores resultCode and data and calls no callback: it only reports whether one
         * is registered under requestCode, unlike the SDK, whose manager passes the result on to
         * that callback.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Login and share answer their callbacks themselves; a result is only claimed.
            return callbacks.containsKey(requestCode);
        }

        @Override
        public void registerCallback(int requestCode, FacebookCallback<?> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public void unregisterCallback(int requestCode) {
            callbacks.remove(requestCode);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void deliver(int requestCode, Object result) {
            FacebookCallback<Object> callback = (FacebookCallback<Object>) callbacks.get(requestCode);
            if (callback == null) {
                return;
            }
            if (result instanceof FacebookException) {
                callback.onError((FacebookException) result);
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
