/*
 * Turns geofence events into background work and holds each job open until that work finishes.
 * Callers enqueue an intent, and onHandleWork reads the event from it. For an enter or exit
 * transition, the refresh fence can start a scheduler round, and every other fence adds its cached
 * keys to one report that goes through MonitoringInitializer. Each round or report first raises
 * the lock-guarded activeCount. Its callback (RefreshRoundCallback or TransitionReportCallback)
 * lowers the count again, and onHandleWork polls it before returning.
 */
package com.galbevel.connect.core.internal.geofence;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Handles geofence transition events enqueued through {@link #enqueue(Context, Intent)}.
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService {

    /**
     * Guards activeCount so that increments from this thread and decrements from the callbacks
     * never interleave.
     */
    private final Object lock = new Object();
    /**
     * Number of started scheduler rounds and reports whose callbacks have not yet run; it must
     * return to zero for the wait loop to stop early.
     */
    private int activeCount = 0;

    public static void enqueue(Context context, Intent intent) {
        // JobIntentService requires this class to be enqueued with the same job id, 1203, on every
        // call.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, 1203, intent);
        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, decodeString(0,'\u6d39',22).intern(),decodeString(22,'\0',13).intern());
        }
    }

    /**
     * Accepts the intent sent to this JobIntentSevice
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, decodeString(0,'\u6d39',22).intern(),decodeString(35, '\u5cd3', 14).intern());
        }

        // The event is parsed from the intent; when it comes back null, nothing is logged and the
        // method returns without waiting.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if(geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceStatusMessages.codeToMessage(geofencingEvent.getErrorCode());
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    FileLogger.log(LogCategory.ERROR, decodeString(0,'\u6d39',22).intern(),errorMessage);
                }
                // Returning here skips the wait loop, which is fine because no work has been
                // started yet.
                return;
            }

            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                // Get the geofences that were triggered.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                String geofenceTransitionType = transitionName(geofenceTransition);
                Context geofencingContext = AppInfo.getContext();

                List<Object> geofencesToDownload = new ArrayList<>();

                for (Geofence geofence : triggeringGeofences) {

                    // The refresh fence never reaches the report list, because of the continue
                    // below.
                    if (geofence.getRequestId().equals(refreshFenceId())) {

                        // The refresh fence's transition name is checked against the same decoded
                        // value that transitionName returns for an exit, so only an exit from that
                        // fence starts a scheduler round.
                        if (geofenceTransitionType.equals(decodeString(126, '\u5978', 10).intern())) {

                            // The count is raised before the task starts, so a quick callback
                            // cannot push it below zero and the wait loop cannot see zero too
                            // early.
                            addToCount(1);
                            GeofenceScheduler scheduler = GeofenceScheduler.getInstance();
                            RefreshRoundCallback callback = new RefreshRoundCallback(this);
                            GeofenceSchedulerTask task = new GeofenceSchedulerTask(scheduler, callback);
                            scheduler.new TaskRunner().addTask(task).start();
                        }

                        continue;
                    }

                    /**
                     * get all geofences with this request id
                     */
                    geofencesToDownload.addAll(GeofenceHelper.getCache(geofencingContext).getKeys(geofence.getRequestId()));
                }

                /**
                 * report the matched geofences
                 */
                if (geofencesToDownload.size() > 0) {
                    HashMap<String, Object> data = new HashMap<>();
                    // All collected keys travel together as one JSONArray under a single key.
                    data.put(decodeString(163, '\0', 10).intern(), new JSONArray(geofencesToDownload));
                    // The count is taken before send for the same reason as the scheduler task;
                    // TransitionReportCallback releases it.
                    addToCount(1);
                    MonitoringInitializer.send(geofencingContext, data, geofenceTransitionType, new TransitionReportCallback(this));
                }

                // Get the transition details as a String.
                if (FileLogger.canLog(LogCategory.TRANSITION, true)) {
                    String geofenceTransitionDetails = describeTransition(geofenceTransition, triggeringGeofences);
                    FileLogger.log(LogCategory.TRANSITION,decodeString(0,'\u6d39',22).intern(), geofenceTransitionDetails);
                }

            } else {
                if (FileLogger.canLog(LogCategory.ERROR, true)) {
                    // Any other transition code, such as dwell, is logged with its number appended
                    // and nothing is sent.
                    FileLogger.log(LogCategory.ERROR, decodeString(0,'\u6d39',22).intern(), decodeString(80, '\0', 32).intern() + geofenceTransition);
                }
            }

            // Wait up to 30 seconds for pending background tasks to finish.
            int geofenceNonActivityDelayInSecs = 30;
            boolean sending = true;
            // Checks the count at most 30 times, sleeping one second between checks. For example,
            // if the count reaches zero after 3 seconds, the loop ends on its fourth check. An
            // interrupt skips the rest of that sleep but still uses up one check.
            for (int i = 0; i < geofenceNonActivityDelayInSecs && sending; i++) {
                try{
                    sending = isActive();
                    if (sending) {
                        Thread.sleep(1000);
                    }
                }
                catch (InterruptedException e){
                    // keep waiting
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (FileLogger.canLog(LogCategory.GENERAL, true)) {
            FileLogger.log(LogCategory.GENERAL, decodeString(0, '\u6d39', 22).intern(), decodeString(49, '\0', 31).intern());
        }
    }

    /**
     * Returns a human-readable String describing the transition.
     */
    private static String describeTransition(int transitionType, List<Geofence> triggeringGeofences) {

        String transitionTypeStr = transitionName(transitionType);

        List<String> ids = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            ids.add(geofence.getRequestId());
        }
        // The result is the transition name, a separator, and then all request ids joined by
        // another separator.
        String triggersIdsString = TextUtils.join(decodeString(112, '\0', 2).intern(), ids);

        return transitionTypeStr + decodeString(114, '\0', 2).intern() + triggersIdsString;
    }

    private static String transitionName(int transitionType) {

        // Only ENTER and EXIT reach this method from onHandleWork, so the empty default is not hit
        // there.
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return decodeString(116, 'p', 10).intern();
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return decodeString(126, '\u5978', 10).intern();
            default:
                return "";
        }
    }

    /** The request id of the scheduler's refresh fence. */
    static String refreshFenceId() {
        return decodeString(136, '\u3acd', 27).intern();
    }

    /**
     * A positive n registers pending work and a negative n releases it; the method returns the
     * count after the change.
     */
    final int addToCount(int n) {
        synchronized(lock) {
            activeCount += n;
            return activeCount;
        }
    }

    private boolean isActive() {
        synchronized(lock) {
            return activeCount > 0;
        }
    }

    private static long KEY = 6012874876444576404L;
    private static char[] KEY_A = {};

    /**
     * Builds each char by XORing KEY_A[offset + index] with index * KEY and with key, keeping the
     * low 16 bits. offset + length must not exceed KEY_A's length.
     */
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (KEY_A[offset + index] ^ index * KEY ^ key);
        }
        return new String(chars);
    }

}
