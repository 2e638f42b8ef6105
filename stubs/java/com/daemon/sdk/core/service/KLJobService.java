/*
 * Stand-in for the keep-alive daemon SDK's job service (com.daemon.sdk, not served): each scheduled
 * job starts the kept-alive service again.
 */
package com.daemon.sdk.core.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.daemon.sdk.core.KeepLiveManager;

public class KLJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        KeepLiveManager.getInstance().startService(params.getJobId());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
