// Stand-in for Twitter Kit's Logger (com.twitter.sdk.android:twitter-core).
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);

    void e(String tag, String text);
}
