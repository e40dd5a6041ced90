/*
 * A process-wide singleton wraps the system JobScheduler. buildJob registers PullJobService to run
 * every fifteen minutes whenever any network is available.
 */
package com.soldevel.passport.xdsdk.pull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules the SDK's periodic pull job (PullJobService), which shows the push message the
 * passport last fetched; scheduling again replaces the earlier job.
 */
public class JobSchedulerManager {
    /**
     * A fixed id makes each schedule call replace the previous job instead of adding another one.
     */
    private static final int JOB_ID = 0x7471;
    /**
     * Fifteen minutes in milliseconds: 15*60*1000 = 900000. Android does not run periodic jobs
     * more often than that.
     */
    private static final long PERIOD = 15 * 60 * 1000L;
    private static JobSchedulerManager instance;
    private final Context mContext;

    private JobSchedulerManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized JobSchedulerManager getInstance(Context context) {
        // The instance is created once. Later calls ignore their context and return the first
        // instance.
        if (instance == null) instance = new JobSchedulerManager(context);
        return instance;
    }

    public void buildJob() {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, PullJobService.class))
                .setPeriodic(PERIOD)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(job);
    }
}
