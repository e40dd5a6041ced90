/*
 * Immutable holder for one queued log entry, holding its config, text and optional tag as
 * LogHandler batches and serializes it.
 */
package com.tds.xdg.architecture.log.entities;

public class LogMessage {
    public final LogConfig logConfig;
    public final String message;
    public final String customTag;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }

    /**
     * equals is not overridden, so removeAll in LogHandler matches entries by identity.
     */
    @Override
    public String toString() {
        return "LogMessage{" +
                "logConfig=" + logConfig +
                ", message='" + message + '\'' +
                ", customTag='" + customTag + '\'' +
                '}';
    }
}
