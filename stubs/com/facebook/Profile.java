// Stand-in for the Facebook SDK's Profile (com.facebook:facebook-core): the signed-in user,
// set by the login stand-in and cleared on log out; trackers hear each change.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static volatile Profile current;
    static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Calls trackers at once on this thread, even when nothing changed; the SDK notifies them by
     * broadcast, and only on a change.
     */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        List<ProfileTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
