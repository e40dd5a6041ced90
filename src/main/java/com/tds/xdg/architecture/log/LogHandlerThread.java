/*
 * Runs a background looper and creates the LogHandler on it once the looper is ready; write
 * forwards entries to that handler and drops them until then.
 */
package com.tds.xdg.architecture.log;

import android.os.HandlerThread;

import com.tds.xdg.architecture.log.entities.LogConfig;

public class LogHandlerThread extends HandlerThread {
    private LogHandler sHandler;
    public LogHandlerThread(String name) {
        super(name, 1);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        sHandler = new LogHandler(getLooper());
    }

    void write(LogConfig logConfig, String message, String customTag) {
        if (sHandler == null) {
            return;
        }
        sHandler.sendLogMessage(logConfig, message, customTag);
    }
}
