package com.xd.sharing.mix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.core.content.FileProvider;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers the share tests share: platform apps on the device, media files, the file provider. */
public final class SharingTestSupport {

    private SharingTestSupport() {
    }

    /** FileProvider keeps its roots per authority in a static map; each test has new folders. */
    public static void resetFileProvider() throws ReflectiveOperationException {
        // sCache is static, so get(null) reads it without an instance. Clearing it makes the next
        // lookup rebuild its roots from the current app's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The SDK's config as the config file would give it. */
    public static void useConfig(XDConfig config) throws ReflectiveOperationException {
        // The config is written straight into the singleton's private xdConfig field, so later
        // getInstance() reads see it without any config file being parsed.
        Field field = XDConfigManager.class.getDeclaredField("xdConfig");
        field.setAccessible(true);
        field.set(XDConfigManager.getInstance(), config);
    }

    /** Platform apps installed by install(); packages stay on the shared device across tests. */
    private static final List<String> INSTALLED = new ArrayList<>();

    public static void install(Context context, String pkg, long versionCode) {
        // INSTALLED only lets uninstallAll find what to delete. A package installed twice is
        // listed twice and deleted twice.
        INSTALLED.add(pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The version code lets tests install an old build; ShareManagerTest's version code 1
        // yields the outdated failure, -4.
        info.setLongVersionCode(versionCode);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static void uninstallAll(Context context) {
        for (String pkg : INSTALLED) {
            shadowOf(context.getPackageManager()).deletePackage(pkg);
        }
        INSTALLED.clear();
    }

    public static String mediaFile(Context context, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes give a file that exists and is not empty; these helpers never read it
            // back.
            out.write(new byte[]{1, 2, 3});
        }
        return file.getAbsolutePath();
    }
}
