// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here; the
// served Play services Tasks carry its answers). No Google server is reached: the app instance
// id is made once and kept on the device, and each logged event is kept so a caller can see it.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static volatile FirebaseAnalytics instance;

    private final Context context;
    private final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Events are only kept in memory; the real FirebaseAnalytics uploads them and has no call
        // like getLoggedEvents to read them back.
        events.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public Task<String> getAppInstanceId() {
        // The id is a random UUID with its dashes removed, made on this device and kept in these
        // preferences, whereas in Firebase the SDK assigns it.
        SharedPreferences prefs = context.getSharedPreferences("firebase-analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }

    /** The events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String PURCHASE = "purchase";
        public static final String PURCHASE_REFUND = "purchase_refund";
    }

    public static final class Param {
        public static final String LEVEL = "level";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String QUANTITY = "quantity";
    }
}
