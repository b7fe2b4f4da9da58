/*
 * JobService that keeps a job with id 901 open until the DownloadManager it owns reports that all
 * downloads have finished. onStartJob holds on to the parameters of job 901 and finishes any other
 * job at once. The CompletionListener registered in onCreate then calls jobFinished on the held
 * parameters. Downloads themselves arrive as intents through onStartCommand, and onDestroy cancels
 * them.
 */
package com.galbevel.connect.core.internal.filemanager.download.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.galbevel.connect.core.internal.filemanager.download.DownloadManager;
import com.galbevel.connect.core.internal.filemanager.download.DownloadManager2;

@TargetApi(21)
public class FileDownloadJobService extends JobService
{
	private DownloadManager downloader;
	private JobParameters   pendingParams = null;

	@Override
	public boolean onStartJob(JobParameters params) {
		// Only one job 901 is held at a time: earlier held parameters are finished before the new
		// ones replace them.
		if (params.getJobId() == 901) {
			if (pendingParams != null)
				jobFinished(pendingParams, false);
			pendingParams = params;
		} else {
			jobFinished(params, false);
		}

		// Returning true tells the system that work goes on asynchronously, including for jobs
		// already finished above.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Asks for the job to be rescheduled only when it is job 901 and no download is in
		// progress.
		return (params.getJobId() == 901) && !downloader.isDownloading();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new DownloadManager(this);
		downloader.addListener(callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloader.cancel();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloader.handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	private DownloadManager2.CompletionListener callback = new DownloadManager2.CompletionListener() {
		@Override
		public void onAllFinished() {
			if (pendingParams != null)
				jobFinished(pendingParams, false);
		}
	};
}
