// Stand-in for Adjust's AdjustEventSuccess (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String message;
    public String timestamp;
    public String eventToken;

    @Override
    public String toString() {
        return "Event Success msg:" + message + " time:" + timestamp + " event:" + eventToken;
    }
}
