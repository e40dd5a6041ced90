// Stand-in for the Facebook SDK's ProfileTracker (com.facebook:facebook-core).
package com.facebook;

public abstract class ProfileTracker {
    private boolean tracking;

    /**
     * Unlike the Facebook SDK, which throws here before the SDK is initialized, this stub starts
     * tracking at once.
     */
    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (Profile.TRACKERS) {
            if (!tracking) {
                Profile.TRACKERS.add(this);
                tracking = true;
            }
        }
    }

    public void stopTracking() {
        synchronized (Profile.TRACKERS) {
            Profile.TRACKERS.remove(this);
            tracking = false;
        }
    }

    public boolean isTracking() {
        return tracking;
    }
}
