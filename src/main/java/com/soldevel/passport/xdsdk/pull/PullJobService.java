/*
 * Shows the stored push answer's message as a notification when the job runs, at most once per
 * distinct message. The message is read from the SDK's settings and compared with the last one
 * shown. It is then posted under notification id 1 and saved as the new history. All work happens
 * synchronously in onStartJob, so the job leaves nothing pending.
 */
package com.soldevel.passport.xdsdk.pull;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The periodic pull job: shows the push message the passport last fetched (the "msg" of an answer
 * whose "ret" is 0) once, and records it in the push history so it is not shown again.
 */
public class PullJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        String content = SP.getString(this, Constants.PUSH_CONTENT, "");
        try {
            // An empty or missing setting parses as an empty object, so ret falls back to -1 and
            // msg stays empty; malformed text throws and is only printed.
            JSONObject json = new JSONObject(TextUtils.isEmpty(content) ? "{}" : content);
            String msg = json.optInt("ret", -1) == 0 ? json.optString("msg") : "";
            // Only the most recent shown message is remembered, so after A then B, a repeated A is
            // shown again.
            if (!msg.isEmpty() && !msg.equals(SP.getString(this, Constants.PUSH_HISTORY, ""))) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder b;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 a notification must name a channel, so the channel is created
                    // before the builder that uses its id.
                    nm.createNotificationChannel(new NotificationChannel("txwy_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
                    b = new Notification.Builder(this, "txwy_push");
                } else {
                    b = new Notification.Builder(this);
                }
                // The fixed id 1 makes a newer message replace an earlier one still in the tray.
                nm.notify(1, b.setSmallIcon(getApplicationInfo().icon).setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                        .setContentText(msg).setAutoCancel(true).build());
                // The history is written only after notify, so a failure before this point lets
                // the next run try the same message again.
                SP.putString(this, Constants.PUSH_HISTORY, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // False tells the scheduler the work is already done, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
