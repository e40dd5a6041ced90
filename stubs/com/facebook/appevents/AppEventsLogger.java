// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook:facebook-core): the events
// reach no server; each logged event is kept (app id, name, value, parameters) so a caller
// can see what was sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /**
     * Events are kept here in memory, never sent or flushed, and the list only grows; the SDK's
     * logger batches events and uploads them.
     */
    private static final List<Event> LOGGED = Collections.synchronizedList(new ArrayList<Event>());

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    /**
     * The context and accessToken are ignored in this stub.
     */
    public static AppEventsLogger newLogger(Context context, String applicationId, AccessToken accessToken) {
        return new AppEventsLogger(applicationId == null || applicationId.isEmpty()
                ? FacebookSdk.getApplicationId() : applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        logEvent(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        logEvent(eventName, Double.valueOf(valueToSum), parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), parameters);
    }

    private void logEvent(String eventName, Double valueToSum, Bundle parameters) {
        LOGGED.add(new Event(applicationId, eventName, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    /** The events logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (LOGGED) {
            return new ArrayList<>(LOGGED);
        }
    }

    public static final class Event {
        public final String applicationId;
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String applicationId, String name, Double valueToSum, Bundle parameters) {
            this.applicationId = applicationId;
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }
}
