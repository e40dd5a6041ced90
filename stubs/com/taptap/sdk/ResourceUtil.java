// Stand-in for TapTap's SDK resources helper (com.taptap.sdk.ResourceUtil): finds the app's resources
// by name.
package com.taptap.sdk;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
