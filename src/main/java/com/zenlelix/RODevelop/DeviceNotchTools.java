/*
 * Decides whether the screen has a notch or cutout for a given window. CheckIsNotchScreen picks a
 * check by API level. From P it reads the window's display cutout insets. On O it uses
 * DeviceBrandTools to pick one brand-specific probe, and below O it answers false. The probes read
 * a system property, call brand classes by reflection, query a package-manager feature or look up
 * framework resources, and most of them catch their own exceptions and fall back to false.
 */
package com.zenlelix.RODevelop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceNotchTools {

    private static final String TAG = DeviceNotchTools.class.getSimpleName();

    /** Android P and above: the display cutout's bounding rects tell whether there is a notch.
     *  Android O: vendor-specific checks by device brand.
     */
    public static boolean CheckIsNotchScreen(Window window) {
        // A null window yields false before any API-level branch runs.
        if (null == window) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return CheckOnAndroidP(window);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return CheckOnAndroidO(window);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private static boolean CheckOnAndroidP(Window _window) {
        // getRootWindowInsets is null while the decor view is not attached, so calling this before
        // the window is shown reports no notch.
        WindowInsets windowInsets = _window.getDecorView().getRootWindowInsets();
        if (null == windowInsets) return false;
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (null == cutout) return false;
        List<Rect> rects = cutout.getBoundingRects();
        // A cutout whose bounding-rect list is null or empty counts as no notch.
        return rects != null && rects.size() != 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckOnAndroidO(Window _window) {
        DeviceBrandTools brandTools = DeviceBrandTools.getInstance();
        // Brands are tested in this fixed order and only the first match is probed; a device
        // matching none of them reports no notch.
        if (brandTools.isMiui()) {
            return CheckMiui(_window);
        } else if (brandTools.isHuawei()) {
            return CheckHuawei(_window);
        } else if (brandTools.isSamsung()) {
            return CheckSamsung(_window);
        } else if (brandTools.isVivo()) {
            return CheckVivo(_window);
        } else if (brandTools.isOppo()) {
            return CheckOppo(_window);
        } else if (brandTools.isLenovo()) {
            return CheckLenovo(_window);
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckMiui(Window _window) {
        // Only the exact property value "1" counts as a notch; a missing property or any other
        // value gives false.
        return "1".equals(DeviceBrandTools.getInstance().getSystemProperty("ro.miui.notch"));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckHuawei(Window _window) {
        boolean ret = false;
        try {
            ClassLoader classLoader = _window.getContext().getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the class object passed as
            // receiver is ignored; a missing class or method, or any failure during the call, is
            // logged and leaves ret false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Notch CheckHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "Notch CheckHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.d(TAG, "Notch CheckHuawei Exception");
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckSamsung(Window _window) {
        boolean ret = false;
        try {
            Resources resources = _window.getContext().getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = resourceId > 0 ? resources.getString(resourceId) : null;
            // getIdentifier returns 0 when the resource does not exist, which leaves spec null;
            // any non-empty cutout spec string counts as a notch.
            ret = null != spec && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckVivo(Window _window) {
        boolean ret = false;
        try {
            ClassLoader classLoader = _window.getContext().getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            final int VIVO_NOTCH = 0x00000020;
            // isFeatureSupport is called statically with the VIVO_NOTCH flag, and its boolean
            // answer is returned unchanged.
            ret = (boolean)get.invoke(ftFeature,VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckOppo(Window _window) {
        Context context = _window.getContext();
        // The answer comes from a package-manager system feature, and this probe has no exception
        // handling of its own.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static boolean CheckLenovo(Window _window) {
        boolean ret = false;
        try {
            Resources resources = _window.getContext().getResources();
            int resourceId = resources.getIdentifier("config_screen_has_notch", "bool", "android");
            // When the bool resource is absent (id 0), ret keeps its false default.
            ret = resourceId > 0 ? resources.getBoolean(resourceId) : ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
