// Stand-in for Adjust's OnEventTrackingFailedListener (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
