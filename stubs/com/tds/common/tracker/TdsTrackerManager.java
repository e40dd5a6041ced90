// Stand-in for TapTap's tracker (com.tds.common.tracker.TdsTrackerManager): TapTap's event host
// cannot be had, so track() writes the event as one JSON line to the log.
package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.NetworkStateModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TdsTrackerManager {
    private static final String TAG = "TdsTracker";
    private static final TdsTrackerManager INSTANCE = new TdsTrackerManager();

    public static TdsTrackerManager getInstance() {
        return INSTANCE;
    }

    public Event withTrackerType(int trackerType) {
        return new Event(trackerType);
    }

    public static class Event {
        private final int trackerType;
        private NetworkStateModel networkStateModel;

        Event(int trackerType) {
            this.trackerType = trackerType;
        }

        public Event withNetworkStateModel(NetworkStateModel model) {
            this.networkStateModel = model;
            return this;
        }

        public void track() {
            try {
                JSONObject event = new JSONObject().put("tracker_type", trackerType);
                if (networkStateModel != null) event.put("network_state", networkStateModel.toJson());
                Log.i(TAG, event.toString());
            } catch (JSONException e) {
                Log.w(TAG, "track failed: " + e.getMessage());
            }
        }
    }
}
