/*
 * WorkManager worker that carries an app id and an array of payload strings. It schedules them as
 * unique one-time work that needs a connected network, and it can cancel that work by tag. When
 * run, it sorts the payloads into marker entries and geofence lookups, then sends the lookup
 * results as a profile data update. A two-count latch lets the run wait, up to a limit, for both
 * asynchronous steps to finish. A static stopped flag records the reason reported through
 * getServerDomain(valueOf).
 */
package com.galbevel.connect.core.internal.geofence;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.m.getStringSet;
import com.galbevel.connect.core.internal.workers.InterruptibleSyncWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class GeofenceTransitionsWorker extends InterruptibleSyncWorker {
    // Counters used only by the control-flow obfuscation.
    private static int counterB = 0;
    // Keys of the string decoder.
    private static char cipherKey1;
    private static int counterA = 1;
    /**
     * Written by getServerDomain(valueOf) and read by the static getServerDomain(); the static
     * initializer resets it to false when the class loads.
     */
    private static boolean stopped;
    private static char cipherKey3;
    private static char cipherKey4;
    private static char cipherKey2;

    static {
        // The keys must be set before any decode call, including those made in the constructor and
        // in the static scheduling methods.
        initCipherKeys();
        stopped = false;
        int i = counterA + 53;
        counterB = i % 128;
        if ((i % 2 != 0 ? 30 : '$') != '$') {
            try {
                Object obj = null;
                obj.hashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public GeofenceTransitionsWorker(Context context, WorkerParameters workerParams) {
        // The third argument is a decoded name handed to InterruptibleSyncWorker.
        super(context, workerParams, decode("").intern());
    }

    public static boolean getServerDomain() {
        int counter = counterA;
        int i = counter + 47;
        counterB = i % 128;
        if (i % 2 == 0) {
            boolean result = stopped;
            counter += 13;
            counterB = counter % 128;
            if (counter % 2 == 0) {
                return result;
            }
            throw null;
        }
        throw null;
    }

    public static void getServerDomain(Context context, String appId, String[] payloadsJson) {
        // The work runs only with a connected network, and on API 24 and up the trigger content
        // max delay is capped at 20 minutes.
        Constraints.Builder constraintBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
        if (Build.VERSION.SDK_INT >= 24) {
            int i = counterB + 69;
            counterA = i % 128;
            int i1 = i % 2;
            constraintBuilder.setTriggerContentMaxDelay(20, TimeUnit.MINUTES);
            int i2 = counterB + 123;
            counterA = i2 % 128;
            int i3 = i2 % 2;
        }
        Data.Builder dataBuilder = new Data.Builder();
        // appId and the payload array are stored under two decoded keys, which values() later
        // reads back with the same decode calls.
        dataBuilder.put(decode("").intern(), appId);
        dataBuilder.put(decode("").intern(), payloadsJson);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(GeofenceTransitionsWorker.class).setConstraints(constraintBuilder.build()).setInputData(dataBuilder.build()).addTag(decode("").intern()).build();
        // With KEEP, while work under this unique name is still pending or running, the new
        // request is dropped, so payloads passed in meanwhile are not queued.
        WorkManager.getInstance(context).enqueueUniqueWork(decode("").intern(), ExistingWorkPolicy.KEEP, request);
    }

    public static void setServerDomain(Context context) {
        int i = counterB + 63;
        counterA = i % 128;
        char c = i % 2 == 0 ? 'N' : 27;
        WorkManager manager = WorkManager.getInstance(context);
        if (c != 27) {
            // Cancels every request that carries the tag added when the work was scheduled.
            manager.cancelAllWorkByTag(decode("").intern());
            Object obj = null;
            obj.hashCode();
        } else {
            manager.cancelAllWorkByTag(decode("").intern());
        }
    }

    @Override
    public final void getServerDomain(InterruptibleSyncWorker.valueOf worker) {
        int i = counterB + 61;
        counterA = i % 128;
        int i2 = i % 2;
        boolean z = false;
        // stopped becomes false only when the reported value equals valueOf.setServerDomain; any
        // other value, null included, sets it to true.
        if (worker == InterruptibleSyncWorker.valueOf.setServerDomain) {
            int i3 = counterB + 21;
            counterA = i3 % 128;
            int i4 = i3 % 2;
        } else {
            z = true;
        }
        stopped = z;
        int i5 = counterB + 25;
        counterA = i5 % 128;
        int i6 = i5 % 2;
    }

    @Override
    public final void values() {
        String appId = getInputData().getString(decode("").intern());
        String[] payloadsJson = getInputData().getStringArray(decode("").intern());
        // The sync goes ahead only when getStringSet.setServerDomain(appId) returns false and,
        // below, getStringSet.getServerDomain(payloadsJson) also returns false; otherwise no sync
        // is started.
        if ((!getStringSet.setServerDomain(appId) ? 30 : 'S') != 'S') {
            int i = counterA + 97;
            counterB = i % 128;
            int i2 = i % 2;
            if (!getStringSet.getServerDomain(payloadsJson)) {
                try {
                    // The count of 2 matches doSync's two release points, one for the
                    // enter-or-exit step and one for the profile update, so the wait ends once
                    // both have finished.
                    CountDownLatch latch = new CountDownLatch(2);
                    doSync(com.galbevel.connect.core.internal.i.valueOf.setServerDomain(), latch, appId, payloadsJson);
                    // Waits up to 30 seconds; in either case the method then returns normally.
                    latch.await(30, TimeUnit.SECONDS);
                    return;
                } catch (Exception exception) {
                    // The exception is passed on to getServerDomain in package j only when its
                    // check with the same setServerDomain.values argument and true returns true;
                    // it is never rethrown.
                    if (com.galbevel.connect.core.internal.j.getServerDomain.getServerDomain(com.galbevel.connect.core.internal.j.c.setServerDomain.values, true)) {
                        com.galbevel.connect.core.internal.j.getServerDomain.getServerDomain(com.galbevel.connect.core.internal.j.c.setServerDomain.values, decode("").intern(), decode("").intern(), exception);
                        return;
                    }
                    return;
                }
            }
        }
        int i3 = counterB + 17;
        counterA = i3 % 128;
        if (!(i3 % 2 == 0)) {
            return;
        }
        Object obj = null;
        obj.hashCode();
    }

    @Override
    public void onStopped() {
        int i2 = counterA + 105;
        counterB = i2 % 128;
        boolean z = false;
        if (i2 % 2 != 0) {
            z = true;
        }
        super.onStopped();
        if (!z) {
            return;
        }
        try {
            Object obj = null;
            obj.hashCode();
        } catch (Throwable th) {
            throw th;
        }
    }

    private void doSync(Context context, final CountDownLatch countDownLatch, String appId, String[] timestamps) {
        String[] strArr = timestamps;
        // Gathers the objects returned by every geofence lookup made for the non-marker payloads.
        List<Object> geoFenceJSONObjectList = new ArrayList<>();
        boolean enterOrExit = false;
        int length = strArr.length;
        int i = 0;
        while (i < length) {
            int i2 = counterB + 51;
            counterA = i2 % 128;
            char c = i2 % 2 != 0 ? '2' : 19;
            String timestamp = strArr[i];
            if (c != '2') {
                timestamp.equals(decode("").intern());
                Object obj = null;
                obj.hashCode();
            } else if (timestamp.equals(decode("").intern())) {
                enterOrExit = appId.equals(decode("").intern());
            } else {
                // Any other payload is handed to the geofence valueOf instance for this context,
                // and every object it returns is appended to the list.
                geoFenceJSONObjectList.addAll(com.galbevel.connect.core.internal.geofence.valueOf.getServerDomain(context).valueOf(timestamp));
            }
            i++;
        }
        if (enterOrExit) {
            // The first latch count is released from this callback once
            // setAllowUnencryptedDatabaseFallback.getServerDomain reports back, whatever boolean
            // it passes.
            setAllowUnencryptedDatabaseFallback.getServerDomain(new setAllowUnencryptedDatabaseFallback.valueOf() {
                @Override
                public final void ICConfig(boolean z) {
                    countDownLatch.countDown();
                }
            });
        } else {
            // Without a marker match, the first count is released at once.
            countDownLatch.countDown();
            int i4 = counterB + 13;
            counterA = i4 % 128;
            int i5 = i4 % 2;
        }
        if (geoFenceJSONObjectList.size() > 0) {
            HashMap<String, Object> dataValues = new HashMap<>();
            // The collected objects go out as one JSONArray under a decoded key, and the second
            // count is released when the profile update completes, with or without an ICException.
            dataValues.put(decode("").intern(), new JSONArray(geoFenceJSONObjectList));
            com.galbevel.connect.core.internal.monitoring.ICConfig.setServerDomain(context, dataValues, appId, new ICUpdateProfileDataCallback() {
                @Override
                public final void onUpdateComplete(Bundle bundle, ICException e) {
                    countDownLatch.countDown();
                }
            });
            int i6 = counterB + 101;
            counterA = i6 % 128;
            int i7 = i6 % 2;
            return;
        }
        // With nothing collected, the second count is released immediately, so if enterOrExit is
        // also false, values() stops waiting at once.
        countDownLatch.countDown();
    }

    // Decodes an obfuscated string constant, two chars at a time.
    private static String decode(String str) {
        int i = 0;
        int i2 = 29;
        if (str != null) {
            i2 = 'W';
        }
        char[] charArray = i2 != 29 ? str.toCharArray() : null;
        // The input length must be even, because each step reads chars i3 and i3+1 as one block
        // for CharTeaDecipher.decryptBlock.
        char[] cArr = new char[charArray.length];
        char[] cArr2 = new char[2];
        int i3 = i;
        while (i3 < charArray.length) {
            int i4 = counterB + 91;
            counterA = i4 % 128;
            int i5 = i4 % 2;
            cArr2[0] = charArray[i3];
            cArr2[1] = charArray[i3 + 1];
            CharTeaDecipher.decryptBlock(cArr2, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
            cArr[i3] = cArr2[0];
            cArr[i3 + 1] = cArr2[1];
            i3 += 2;
        }
        // The first decrypted char holds the result length, and the string is taken from the chars
        // after it; for a 6-char input whose first decrypted char is 3, chars 1 to 3 form the
        // result.
        String str2 = new String(cArr, 1, cArr[i]);
        int i6 = counterA + 53;
        counterB = i6 % 128;
        int i7 = i6 % 2;
        return str2;
    }

    static void initCipherKeys() {
        // Fixed key values, assigned from the static initializer before any decode call.
        cipherKey3 = (char) 17166;
        cipherKey4 = (char) 9761;
        cipherKey2 = (char) 788;
        cipherKey1 = (char) 52227;
    }
}
