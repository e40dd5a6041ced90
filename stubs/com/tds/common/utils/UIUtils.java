// Stand-in for TapTap's common utilities (com.tds.common.utils.UIUtils): screen-unit conversion.
package com.tds.common.utils;

import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
