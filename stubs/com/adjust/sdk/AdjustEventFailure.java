// Stand-in for Adjust's AdjustEventFailure (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public class AdjustEventFailure {
    public String message;
    public String timestamp;
    public String eventToken;
    public boolean willRetry;

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " time:" + timestamp + " event:" + eventToken + " will retry:" + willRetry;
    }
}
