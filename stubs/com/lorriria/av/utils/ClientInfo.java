// Stand-in for the voice-chat engine's ClientInfo: the device facts it reads, here the system's SDK level.
package com.lorriria.av.utils;

import android.os.Build;

public class ClientInfo {
    public static final int VERSION_SDK_INT = Build.VERSION.SDK_INT;
}
