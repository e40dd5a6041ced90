/*
 * Receives a save's outcome; saveFile is null when no download was tried.
 */
package com.tds.moment.image;

import java.io.File;

public interface SaveImageCallback {
    void callback(boolean result, File saveFile);
}
