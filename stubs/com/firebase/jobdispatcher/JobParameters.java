// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {
    static final String TAG = "jobdispatcher.tag";
    final android.app.job.JobParameters platform;

    JobParameters(android.app.job.JobParameters platform) {
        this.platform = platform;
    }

    public String getTag() {
        return platform.getExtras().getString(TAG);
    }

    public Bundle getExtras() {
        return new Bundle(platform.getExtras());
    }
}
