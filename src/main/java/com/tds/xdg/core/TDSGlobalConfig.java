/*
 * Configuration contract giving a channel string plus orientation and language type as ints.
 */
package com.tds.xdg.core;

public interface TDSGlobalConfig {
    String channel();

    int orientation();

    int langType();
}
