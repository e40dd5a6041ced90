/*
 * Buffers log entries per topic on a looper thread and posts them in JSON batches over HTTP.
 * sendLogMessage posts a message that handleMessage routes to the per-entry path. That path
 * appends the entry to its topic's queue and uploads a batch as soon as the queue holds a full
 * group. A failed send or a queue left non-empty schedules a delayed flush, which drains every
 * queue in batches. Queue state is touched only from handleMessage, so it and the blocking HTTP
 * calls run on this handler's looper thread.
 */
package com.tds.xdg.architecture.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.MediaType;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.Response;
import com.tds.xdg.architecture.log.constants.CommonHeader;
import com.tds.xdg.architecture.log.constants.CommonParam;
import com.tds.xdg.architecture.log.entities.LogConfig;
import com.tds.xdg.architecture.log.entities.LogMessage;
import com.tds.xdg.architecture.utils.TDSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHandler extends Handler {
    /**
     * Message what codes: LOG_TYPE carries one LogMessage in obj, while LOG_DELAY carries nothing
     * and triggers a flush of all queues.
     */
    private static final int LOG_TYPE = 1;
    private static final int LOG_DELAY = 2;

    public static final String REPORT_URL = "https://tap-android-logs.cn-beijing.log.aliyuncs.com/logstores/tds-sdk-logs/track";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final int DELAY_MILLIS = 5 * 1000;
    public static final int MESSAGES_EXCEED = 2000;

    public Map<String, String> headers = new HashMap<>();
    /**
     * Pending entries keyed by LogConfig.topic; each list is created on first use and drained from
     * the front as batches succeed.
     */
    Map<String, List<LogMessage>> messageListMap = new HashMap<>();
    public OkHttpClient okHttpClient;

    public LogHandler(Looper looper) {
        super(looper);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    @Override
    public void handleMessage(Message msg) {
        // Other what codes are ignored, and a LOG_TYPE message whose obj is not a LogMessage is
        // dropped.
        if (msg.what != LOG_TYPE && msg.what != LOG_DELAY) {
            return;
        }
        if (msg.what == LOG_TYPE) {
            if (!(msg.obj instanceof LogMessage)) {
                return;
            }
            LogMessage message = (LogMessage) msg.obj;
            doUploadLog(message);
        } else {
            doUploadLog();
        }
    }

    public void sendLogMessage(LogConfig logConfig, String message, String customTag) {
        // Callable from any thread; the entry only reaches the queues when the looper runs
        // handleMessage.
        Message msg = Message.obtain(this, LOG_TYPE, new LogMessage(logConfig, message, customTag));
        this.sendMessage(msg);
    }

    public void sendLogMessageDelayed() {
        Message msg = Message.obtain(this, LOG_DELAY);
        // Each call queues its own message, so several flushes can be pending at once; a flush
        // over empty queues sends nothing.
        this.sendMessageDelayed(msg, DELAY_MILLIS);
    }

    private boolean checkShouldUpload() {
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            List<LogMessage> messages = entry.getValue();
            if (messages.size() > 0) {
                return true;
            }
        }
        return false;
    }

    // A queue holding this many messages is treated as stuck and no longer accepts or uploads logs
    private boolean checkAbnormal(List<LogMessage> messages) {
        if (messages != null && messages.size() >= MESSAGES_EXCEED) {
            return true;
        }
        return false;
    }

    private void doUploadLog(LogMessage message) {
        LogConfig logConfig = message.logConfig;
        List<LogMessage> messages;
        // The first entry for a topic creates its list, and later entries with the same topic
        // share that queue.
        if (messageListMap.containsKey(logConfig.topic)) {
            messages = messageListMap.get(logConfig.topic);
        } else {
            messages = new ArrayList<>();
            messageListMap.put(logConfig.topic, messages);
        }
        if (messages != null) {

            // At the limit the incoming entry is dropped instead of being queued.
            if (checkAbnormal(messages)) {
                return;
            }

            messages.add(message);
            // Example: with groupSize 10, the first nine entries only wait, and the tenth brings
            // the size to 10, so the first 10 are posted together.
            if (messages.size() >= logConfig.groupSize) {

                // This is a view over the front of the queue, not a copy, and removeAll takes it
                // after a successful post.
                List<LogMessage> sendMessages = messages.subList(0, logConfig.groupSize);

                try {
                    RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(sendMessages).toString());
                    // Every batch carries the same fixed API version and raw body size headers.
                    Request request = new Request.Builder()
                            .url(REPORT_URL)
                            .addHeader(CommonHeader.X_LOG_API_VERSION, "0.6.0")
                            .addHeader(CommonHeader.X_LOG_BODYRAWSIZE, "3145728")
                            .post(body)
                            .build();
                    // execute() blocks the looper thread until the server answers, so entries
                    // posted meanwhile wait behind it.
                    Response response = okHttpClient.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    response.close();
                    // On failure the entries stay queued, and a flush after DELAY_MILLIS retries
                    // them.
                    if (success) {
                        messages.removeAll(sendMessages);
                    } else {
                        sendLogMessageDelayed();
                    }

                } catch (Exception e) {
                    TDSLogger.e(e.getMessage());
                    sendLogMessageDelayed();
                    // Skips checkShouldUpload because a flush is already scheduled.
                    return;
                }
            }
            // Entries short of a full group, or left over after a send, get a flush scheduled so
            // they are not held until the topic fills.
            if (checkShouldUpload()) {
                sendLogMessageDelayed();
            }
        }
    }

    /**
     * Flush path: for each topic, posts batches from the front of the queue until it is empty or a
     * send fails.
     */
    private void doUploadLog() {
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            List<LogMessage> messages = entry.getValue();
            if (messages != null) {
                while (messages.size() > 0) {
                    LogMessage message = messages.get(0);
                    LogConfig logConfig = message.logConfig;

                    // Example: 3 queued with groupSize 10 gives one batch of 3; 25 queued gives
                    // batches of 10, 10 and 5.
                    int groupSize = Math.min(messages.size(), logConfig.groupSize);
                    try {
                        // A queue at the limit ends the whole flush, so later topics are not sent
                        // in this run.
                        if (checkAbnormal(messages)) {
                            return;
                        }
                        List<LogMessage> sendMessages = messages.subList(0, groupSize);

                        RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(sendMessages).toString());
                        Request request = new Request.Builder()
                                .url(REPORT_URL)
                                .addHeader(CommonHeader.X_LOG_API_VERSION, "0.6.0")
                                .addHeader(CommonHeader.X_LOG_BODYRAWSIZE, "3145728")
                                .post(body)
                                .build();
                        Response response = okHttpClient.newCall(request).execute();
                        boolean success = response.isSuccessful();
                        response.close();
                        if (success) {
                            messages.removeAll(sendMessages);
                        } else {
                            sendLogMessageDelayed();
                            // break leaves this topic's loop only, and the remaining topics are
                            // still tried.
                            break;
                        }

                    } catch (Exception e) {
                        sendLogMessageDelayed();
                        e.printStackTrace();
                        // An exception ends the flush for all topics; the scheduled retry starts
                        // again from the first topic.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds one request body: group fields taken from the first entry, then one object per entry
     * under LOGS.
     */
    private JSONObject makeUploadJsonObject(List<LogMessage> messages) throws JSONException {
        JSONObject jsonObjectRoot = new JSONObject();
        JSONArray logs = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {

            LogMessage item = messages.get(i);
            LogConfig logConfig = item.logConfig;
            // Topic, source and tags come from the first entry only, so the other entries' source
            // and tags are not sent.
            if (i == 0) {
                jsonObjectRoot.put(CommonParam.TOPIC, logConfig.topic);
                if (!TextUtils.isEmpty(logConfig.source)) {
                    jsonObjectRoot.put(CommonParam.SOURCE, logConfig.source);
                }
                JSONObject tags = new JSONObject();
                for (Map.Entry<String, String> entry : logConfig.tagsMap.entrySet()) {
                    // Tags with empty or null values are left out.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        tags.put(entry.getKey(), entry.getValue());
                    }
                }

                jsonObjectRoot.put(CommonParam.TAGS, tags);
            }

            JSONObject jsonMessage = new JSONObject();
            jsonMessage.put(CommonParam.MESSAGE, item.message);
            if (!TextUtils.isEmpty(item.customTag)) {
                jsonMessage.put(CommonParam.LOG_TAG, item.customTag);
            }
            // Every entry is labelled with the same log type.
            jsonMessage.put(CommonParam.LOGTYPE, "Debug");

            jsonMessage.put(CommonParam.SDK_VERSION_CODE, String.valueOf(logConfig.sdkVersionCode));
            jsonMessage.put(CommonParam.SDK_VERSION_NAME, logConfig.sdkVersionName);
            logs.put(jsonMessage);

        }
        // An empty input gives an empty object, because the group fields are also set only inside
        // the loop.
        if (logs.length() > 0) {
            jsonObjectRoot.put(CommonParam.LOGS, logs);
        }
        return jsonObjectRoot;
    }
}
