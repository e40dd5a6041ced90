/*
 * The data is a map with string keys whose values may be of any type.
 */
package com.xd.intl.common.callback;

import java.util.Map;

/**
 * Told what a web page asked of the game: an action code (1: a game message, with its payload)
 * and its data.
 */
public interface WebActionCallback {
    void onAction(int action, Map<String, Object> data);
}
