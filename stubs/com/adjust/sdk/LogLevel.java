// Stand-in for Adjust's LogLevel (com.adjust.sdk:adjust-android).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
