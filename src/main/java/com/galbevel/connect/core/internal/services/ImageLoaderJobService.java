/*
 * Loads a full image and its thumbnail in the background and hands both bitmaps back through a
 * ResultReceiver. onStartCommand stores the receiver from the starting Intent in a field, so it
 * must run before a load completes or the completion listener only logs an error. onStartJob reads
 * up to two addresses from the job extras, puts the non-empty ones in a map, and runs a
 * BitmapLoadTask with that map. The task's listener packs the bitmaps into a Bundle, sends it, and
 * ends the job with jobFinished.
 */
package com.galbevel.connect.core.internal.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.BitmapLoadTask;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageLoaderJobService extends JobService {
    /**
     * Character table read by decode; each call reads the slice from offset to offset plus length,
     * which must lie inside it.
     */
    private static char[] encodedChars = new char[]{};
    /**
     * XOR mask that decode multiplies by each character's position.
     */
    private static long stringKey = -2575713584485553647L;
    private static final String TAG = ImageLoaderJobService.class.getSimpleName();
    /**
     * Null until onStartCommand runs; the completion listener checks it before sending.
     */
    private ResultReceiver resultReceiver;
    private int requestCode;

    @Override
    public void onCreate() {
        super.onCreate();

        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, TAG, decode(0, '\0', 15).intern());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, TAG, decode(15, '\0', 17).intern());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resultReceiver = intent.getParcelableExtra(decode(32, '\uc52f', 41).intern());
        requestCode = intent.getIntExtra(decode(73, '\u4692', 54).intern(), -1);

        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, TAG, decode(127, '\u497d', 10).intern());
        }

        final String imageAddress = params.getExtras().getString(decode(137, '\uc6ce', 35).intern());
        final String thumbAddress = params.getExtras().getString(decode(172, '\0', 42).intern());

        Map<String, String> urls = new HashMap<>();

        // Null or empty addresses are left out of the map, so the task receives only the addresses
        // that are present.
        if (StringUtils.isNotEmpty(thumbAddress)) {
            urls.put(decode(214, '\u525d', 7).intern(), thumbAddress);
        }

        if (StringUtils.isNotEmpty(imageAddress)) {
            urls.put(decode(221, '\u3bfe', 8).intern(), imageAddress);
        }

        // Kept so the anonymous listener can end this job on the service.
        final ImageLoaderJobService self = this;

        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(getApplicationContext());
        bitmapLoadTask.setListener(new BitmapLoadTask.OnTaskCompletedListener() {
            @Override
            public void onTaskCompleted(Context context, Bitmap image, Bitmap thumb) {
                if (resultReceiver != null) {
                    Bundle finalResultData = new Bundle();
                    // Uses the same key that onStartCommand reads the int extra from, but stores
                    // the constant 1001, which is also the result code passed to send.
                    finalResultData.putInt(decode(73, '\u4692', 54).intern(), 1001);
                    finalResultData.putParcelable(decode(301, '\0', 38).intern(), image);
                    // The thumbnail bitmap goes under the same key as the thumbnail address extra.
                    finalResultData.putParcelable(decode(172, '\0', 42).intern(), thumb);
                    resultReceiver.send(1001, finalResultData);
                } else {
                    if (FileLogger.isLoggable(LogCategory.ERROR)) {
                        FileLogger.log(LogCategory.ERROR, TAG, decode(229, '\u497a', 72).intern());
                    }
                }

                // Called on both branches; false means the job is not rescheduled.
                self.jobFinished(params, false);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bitmapLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
        } else {
            bitmapLoadTask.execute(urls);
        }


        // True keeps the job active after return, until the listener calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks not to reschedule; the running BitmapLoadTask is not cancelled here.
        return false;
    }

    // Decodes an obfuscated string stored in the character table.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Each output character is the table character XORed with index times stringKey and
            // with key, then cut to 16 bits by the char cast.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }
}
