// Stand-in for Adjust's OnEventTrackingSucceededListener (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
