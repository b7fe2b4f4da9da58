// Firebase JobDispatcher replacement (not served here): hands jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public final class FirebaseJobDispatcher {
    private final Context context;

    public FirebaseJobDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        // Jobs are keyed by tag.hashCode() here, so two tags with one hash share a job, while the
        // library keys jobs by the tag itself.
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        if (job.network) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (job.recurring) {
            info.setPeriodic(Math.max(job.windowEnd, 1) * 1000L);
        } else {
            info.setMinimumLatency(job.windowStart * 1000L).setOverrideDeadline(job.windowEnd * 1000L);
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(JobParameters.TAG, job.tag);
        info.setExtras(extras);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (!job.replaceCurrent && scheduler.getPendingJob(job.tag.hashCode()) != null) {
            return 0;
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS ? 0 : 1;
    }

    public int cancel(String tag) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(tag.hashCode());
        return 0;
    }
}
