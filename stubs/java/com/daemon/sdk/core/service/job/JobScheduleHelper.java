/*
 * Stand-in for the keep-alive daemon SDK's job scheduling (com.daemon.sdk, not served): a periodic
 * job on KLJobService under the given id.
 */
package com.daemon.sdk.core.service.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.daemon.sdk.core.service.KLJobService;

public final class JobScheduleHelper {
    private JobScheduleHelper() {
    }

    public static void scheduleJob(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, KLJobService.class))
                    .setPeriodic(15 * 60 * 1000L).setPersisted(false).build());
        }
    }
}
