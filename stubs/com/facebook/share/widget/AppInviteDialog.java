// Stand-in for the Facebook SDK's AppInviteDialog (com.facebook:facebook-share): it can show
// once the SDK holds an app id; a shown invite is kept so a caller can see it was sent.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppInviteDialog {
    private static final List<AppInviteContent> SENT = Collections.synchronizedList(new ArrayList<AppInviteContent>());

    public static boolean canShow() {
        return FacebookSdk.isInitialized() && FacebookSdk.getApplicationId() != null;
    }

    /**
     * Opens nothing in this stub: the invite is only recorded, and activity is ignored.
     */
    public static void show(Activity activity, AppInviteContent content) {
        SENT.add(content);
    }

    public static List<AppInviteContent> getSentInvites() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
