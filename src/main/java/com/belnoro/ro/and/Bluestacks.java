/*
 * Answers whether the device looks like an emulator, first by matching build properties against
 * known emulator markers and then by probing a fixed list of file paths; either test alone is
 * enough to return "true".
 */
package com.belnoro.ro.and;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the game runs in an emulator (BlueStacks or another), from the device's build
 * properties and the files an emulator leaves; Unity reads the answer as "true" or "false".
 */
public class Bluestacks {
    private static final String[] EMULATOR_FILES = {
            "/data/.bluestacks.prop", "/system/bin/qemu-props", "/dev/qemu_pipe", "/dev/socket/qemud"
    };

    public String isEmulator(Context context) {
        // Any single match decides. The manufacturer is lowercased only for its second test, so
        // every other match here is case-sensitive.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.MANUFACTURER.toLowerCase().contains("bluestacks")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        // The file probe runs even when a build property already matched. It can only turn the
        // answer to true, never back to false.
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) emulator = true;
        }
        return String.valueOf(emulator);
    }
}
