/*
 * Static helpers that report device, locale and package facts as strings, and build an identifier
 * for a user who is not logged in. The guest identifier tries several sources in turn, and its
 * last fallback keeps a random UUID in a file under the app's private files directory so it stays
 * the same across calls. Nothing but that cache file is shared between calls. Most failures are
 * caught and logged, and the method then returns an empty string or zero instead of throwing.
 */
package com.tds.xdg.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tds.xdg.architecture.utils.TDSLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息工具类，提供设备相关信息的获取功能。
 *
 */
public class DeviceUtils {

    /**
     * Name of the file holding the cached random ID, inside CACHE_DEVICE_ID_DIR.
     */
    private static final String DEVICE_FILE_NAME = "GUID";
    /**
     * Directory under context.getFilesDir(); the leading dot makes it hidden on Unix-style
     * listings.
     */
    private static final String CACHE_DEVICE_ID_DIR = ".tds_GUIDHelper";

    /**
     * 获取屏幕分辨率
     *
     * @param context
     * @return
     */
    public static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Width comes first, joined by an underscore, for example "1080_2340".
        return width + "_" + height;
    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfo() {
        // Reports only the primary ABI string from Build.
        return Build.CPU_ABI;
    }

    /**
     * 获取当前用户国家/地区
     *
     * @param context
     * @return
     */
    public static String getCountry(Context context) {
        // Returns the country part of the resources' configuration locale, such as "US", or an
        // empty string when that locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * 获取RAM总内存大小
     *
     * @return
     */
    public static String getTotalRAM() {
        // The first line of /proc/meminfo is the total memory line, given in kB.
        String path = "/proc/meminfo";
        String first_line = "";
        String unit = "";
        double total = 0.0D;
        RandomAccessFile reader = null;
        DecimalFormat integerFormat = new DecimalFormat("#.##");
        double total_GB = 0.0D;
        double total_MB = 0.0D;
        double total_TB = 0.0D;

        try {
            reader = new RandomAccessFile(path, "r");
            String line = reader.readLine();
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(line);

            String total_str;
            // The empty loop body leaves total_str holding the last run of digits on the line,
            // e.g. "3868516" from "MemTotal: 3868516 kB".
            for (total_str = ""; matcher.find(); total_str = matcher.group(1)) {
            }

            reader.close();
            // The kB value is scaled by 1024 per step and the largest unit above 1 wins: 3868516
            // kB is about 3777.8 MB and 3.689 GB, so "#.##" gives "3.69 GB".
            total = Double.parseDouble(total_str);
            total_MB = total / 1024.0D;
            total_GB = total / 1024.0D / 1024.0D;
            total_TB = total / 1024.0D / 1024.0D / 1024.0D;
            if (total_TB > 1.0D) {
                unit = " TB";
                first_line = integerFormat.format(total_TB) + unit;
            } else if (total_GB > 1.0D) {
                unit = " GB";
                first_line = integerFormat.format(total_GB) + unit;
            } else if (total_MB > 1.0D) {
                unit = " MB";
                first_line = integerFormat.format(total_MB) + unit;
            } else {
                unit = " KB";
                first_line = integerFormat.format(total) + unit;
            }
        } catch (IOException e) {
            // On a read failure first_line keeps its initial "", so callers get an empty string.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                TDSLogger.e(e.getMessage());
            }

        }

        return first_line;
    }

    /**
     * 获取操作系统(OS)版本
     *
     * @return
     */
    public static String getOSVersion() {
        // The codename is in parentheses, for example "13(REL)" on a release build.
        return Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ")";
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Google" with model "Pixel 5" gives "Google
        // Pixel 5", while a model that already starts with the manufacturer, compared
        // case-sensitively, is only capitalized.
        return model.startsWith(manufacturer) ? capitalize(model) : capitalize(manufacturer) + " " + model;
    }

    /**
     * Upper-cases the first letter of each word, where a word starts after whitespace. Non-letters
     * before that letter do not consume the flag, so "1plus one" becomes "1Plus One". Null or
     * empty input is returned as is.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        int len = arr.length;

        for (int i = 0; i < len; ++i) {
            char c = arr[i];
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }

                phrase.append(c);
            }
        }

        return phrase.toString();
    }

    /**
     * 获取应用程序的包签名
     *
     * @param context
     * @return
     */
    public static String getPackageSignature(Context context) {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            // Arrays.toString joins each element's toString inside brackets.
            return Arrays.toString(info.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }
        return "";
    }

    /**
     * 获取版本名
     * @param context
     * @return
     */
    public static String getPackageVersion(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }
        return "";
    }

    /**
     * 获取版本号
     * @param context
     * @return
     */
    public static int getPackageVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            TDSLogger.e(e.getMessage());
        }
        // Zero is the value returned when the package lookup fails.
        return 0;
    }

    /**
     * 返回设备的android_id。<p />
     * <b>On Android 8.0 (API level 26) and higher versions of the platform, a 64-bit number (expressed as a hexadecimal string). This ID remains constant for the lifetime of the device.</b>
     *
     * @param context ctx
     * @return android id
     */
    public static String getAndroidId(Context context) {
        try {
            // A SecurityException from the lookup is logged and turned into "".
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            TDSLogger.e(e.getMessage());
        }
        return "";
    }

    /**
     * Builds a "language-country" tag such as "en-US"; if the locale has no country, the result
     * ends with a bare dash, as in "en-".
     */
    public static String getCurLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the first entry of the default locale list is the user's top
            // preference.
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 获取潜在用户的唯一标识（未登录） <br/>
     * 依次尝试：android id、GoogleAdsId、序列号与mac地址组合、缓存的随机UUID <br/>
     * @param context
     * @return UniqueId
     */
    public static String getUniqueIdForGuestUser(Context context) {
        // Each fallback runs only when every earlier source gave null or "". Because
        // makeUniqueDeviceIdByManual returns a non-empty UUID string unless it throws, the
        // file-cached random ID is reached only after an exception there.
        String deviceId = getAndroidId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = GoogleAdsIdUtils.getGoogleAdsIdSync();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = makeUniqueDeviceIdByManual();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = makeCacheRandomId(context);
        }
        return deviceId;
    }

    /**
     * 组合序列号、mac地址，生产唯一deviceId
     * @return
     */
    public static String makeUniqueDeviceIdByManual() {
        String deviceId = "";
        try {
            // 获取设备序列号
            String serialNumber = Build.SERIAL;
            // 获取设备的 MAC 地址
            String macAddress = getLocalMacAddress();
            // The serial's int hash, sign-extended, fills the high 64 bits and the MAC's hash
            // fills the low 64 bits; OR-ing with ((long) 0 << 32) leaves the value unchanged. An
            // empty MAC string hashes to 0, so the low half is then zero.
            UUID deviceUuid = new UUID(serialNumber.hashCode(),
                    macAddress.hashCode() | ((long) 0 << 32));
            return deviceUuid.toString();
        } catch (Exception e) {
            TDSLogger.e("makeUniqueDeviceIdByManual error " + e.getMessage());
        }
        return deviceId;
    }

    /**
     * 生成唯一deviceId，缓存在文件中
     * @param context
     * @return
     */
    public static String makeCacheRandomId(Context context) {
        String random_id = "";
        // May be null only if building the directory or file threw.
        File file = getAppDeviceFile(context);
        if (file != null) {
            // A missing or unreadable file yields null, which sends the method on to generate a
            // new ID.
            random_id = readDeviceInfoFromFile(file.getAbsolutePath());
        }
        if (TextUtils.isEmpty(random_id)) {
            random_id = UUID.randomUUID().toString();
            if (file != null) {
                // If this write fails, the error is only logged; the new ID is still returned but
                // a later call will make a different one.
                writeDeviceInfoFromFile(file.getAbsolutePath(), random_id);
            }
        }
        return random_id;
    }

    /**
     * 获取mac地址
     * @return
     */
    private static String getLocalMacAddress() {
        String mac = "";
        try {
            StringBuffer strBuf = new StringBuffer();
            // eth1 is tried first and wlan0 only if eth1 does not exist; with neither, "" is
            // returned.
            NetworkInterface ni = NetworkInterface.getByName("eth1");
            if (ni == null) {
                ni = NetworkInterface.getByName("wlan0");
            }
            if (null == ni) {
                return "";
            }
            byte[] addressBytes = ni.getHardwareAddress();
            for (byte b : addressBytes) {
                // Each byte becomes two upper-case hex digits with a colon; a negative byte such
                // as -1 prints as "FF", and Locale.US keeps the digits ASCII.
                strBuf.append(String.format(Locale.US, "%02X:", b));
            }
            if (strBuf.length() > 0) {
                // Drops the trailing colon, so two bytes give "0A:1B".
                strBuf.deleteCharAt(strBuf.length() - 1);
            }
            mac = strBuf.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取app设备缓存文件
     * @param context
     * @return
     */
    private static File getAppDeviceFile(Context context) {
        try {
            File fileDir = new File(context.getFilesDir(), CACHE_DEVICE_ID_DIR);
            if(!fileDir.exists()){
                // The result of mkdirs is not checked; a File is returned whether or not the
                // directory could be made.
                fileDir.mkdirs();
            }
            return new File(fileDir, DEVICE_FILE_NAME);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        return null;
    }

    /**
     * 读取设备信息
     * @param path
     * @return
     */
    private static String readDeviceInfoFromFile(String path) {
        String deviceInfo = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(path));
            // Only the first line is read. An empty file gives null, which callers treat as having
            // no cached ID.
            deviceInfo = bufferedReader.readLine();
        } catch (IOException ex) {
            TDSLogger.e(ex.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceInfo;
    }

    /**
     * 设备信息写入
     * @param path
     * @param deviceInfo
     */
    private static void writeDeviceInfoFromFile(String path, String deviceInfo) {
        FileWriter fileWriter = null;
        try {
            // FileWriter without the append flag truncates, so the file holds only the newest ID
            // and no line break.
            fileWriter = new FileWriter(path);
            fileWriter.write(deviceInfo);
            fileWriter.close();
        } catch (IOException ex) {
            TDSLogger.e(ex.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String getPlatform() {
        // A constant string that does not depend on the device.
        return "Android";
    }
}
