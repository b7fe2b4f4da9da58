/*
 * Runs a background job that requests the profile from the messaging API when a session exists and
 * applies the geofences in the response. enqueueUpdate schedules the work, and onHandleWork sends
 * the asynchronous profile request and then polls the busy flag. handleProfileResponse is called
 * from the response listener; it applies the geofences, calls GeofenceHelper.drainPending and
 * clears busy so the polling ends. Log text is built at run time by decodeString. The static
 * counters opCounterA and opCounterB are updated throughout, and their parity picks between
 * branches.
 */
package com.galbevel.connect.core.internal.geofence;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.rest.NetworkResponseException;
import com.galbevel.connect.core.internal.rest.ResponseListener;

import org.json.JSONObject;

/**
 * A background service that fetches the profile from the server and applies the geofences it contains.
 */
public class GeofenceUpdateJobIntentService extends JobIntentService {

	/**
	 * Enqueues a new job into the JobIntentService.
	 *
	 * @param context applicable context
	 * @param intent  intent describing the work
	 */
	static void enqueueUpdate(Context context, Intent intent) {
		// The parity of the counter picks the job id. For example, with opCounterB at its initial
		// value of 1, the counter is 60, which is even, so the work is queued under id 1202.
		int counter = opCounterB + 59;
		opCounterA = counter % 128;
		if (counter % 2 == 0) {
			enqueueWork(context, GeofenceUpdateJobIntentService.class, 1202, intent);
		} else {
			enqueueWork(context, GeofenceUpdateJobIntentService.class, 25309, intent);
		}
		// Logging is checked after enqueueing, so the job is queued whether or not logging is
		// enabled.
		if (FileLogger.canLog(LogCategory.GENERAL, true)) {
			FileLogger.log(LogCategory.GENERAL, decodeString(13, 17, 217, "", false).intern(), decodeString(13, 13, 217, "", true).intern());
			counter = opCounterB + 25;
			opCounterA = counter % 128;
		}
		counter = opCounterA + 35;
		opCounterB = counter % 128;
	}

	/**
	 * Invoked when a job needs to be processed.  When a session exists, requests the profile from the
	 * server and waits up to 30 seconds for the response to be handled.
	 *
	 * @param intent intent received by the job scheduler
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		int counter;
		if (FileLogger.canLog(LogCategory.GENERAL, true)) {
			counter = opCounterB + 57;
			opCounterA = counter % 128;
			if (counter % 2 == 0) {
				FileLogger.log(LogCategory.GENERAL, decodeString(13, 17, 217, "", false).intern(), decodeString(11, 14, 214, "", false).intern());
			} else {
				FileLogger.log(LogCategory.GENERAL, decodeString(43, 34, 2164, "", false).intern(), decodeString(73, 52, 7294, "", true).intern());
			}
		}

		if (FileLogger.canLog(LogCategory.GENERAL, true)) {
			counter = opCounterB + 115;
			opCounterA = counter % 128;
			FileLogger.log(LogCategory.GENERAL, decodeString(13, 17, 217, "", false).intern(), decodeString(3, 19, 214, "", true).intern());
		}

		// With no session id, no request is sent and the job ends without waiting.
		if (!TextUtils.isEmpty(ConnectPreferenceKeys.getSessionId())) {
			// busy must be set before the request is sent, because the listener may clear it
			// before the wait loop starts.
			busy = true; // mark as busy

			// Both callbacks go to handleProfileResponse, passing this service so the handler can
			// clear its busy flag.
			MessagingApi.getProfile(new ResponseListener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					handleProfileResponse(GeofenceUpdateJobIntentService.this, jsonObject, null);
				}

				@Override
				public void onResponseError(NetworkResponseException error) {
					handleProfileResponse(GeofenceUpdateJobIntentService.this, null, error);
				}
			});
			// Wait up to 30 seconds until the profile response has been handled
			int count = 0;
			// The loop polls once a second and stops after 30 iterations or as soon as busy is
			// false. Returning from onHandleWork ends this unit of work.
			while (count < 30 && busy) {
				try {
					// An interrupted sleep is swallowed and still counts as one iteration, so
					// interrupts can shorten the total wait.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					// do nothing
				}
				count++;
			}
		}

		counter = opCounterB + 51;
		opCounterA = counter % 128;
		if (counter % 2 != 0) {
			int length = ((Object[]) null).length;
		}
	}

	/**
	 * Logs a message when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		int counter;
		if (FileLogger.canLog(LogCategory.GENERAL, true)) {
			counter = opCounterB + 125;
			opCounterA = counter % 128;
			FileLogger.log(LogCategory.GENERAL, decodeString(13, 17, 217, "", false).intern(), decodeString(7, 31, 211, "", false).intern());
		}
		counter = opCounterB + 101;
		opCounterA = counter % 128;
	}

	/**
	 * Applies the geofences from a profile response, or logs the error, and then clears the busy flag.
	 */
	static void handleProfileResponse(GeofenceUpdateJobIntentService service, JSONObject response, NetworkResponseException error) {
		if (FileLogger.canLog(LogCategory.GENERAL, true)) {
			FileLogger.log(LogCategory.GENERAL, decodeString(13, 17, 217, "", false).intern(), decodeString(2, 24, 218, "", true).intern());
			int counter = opCounterA + 33;
			opCounterB = counter % 128;
		}

		if (response != null) {
			// If applyGeofences returns false, busy is cleared without calling drainPending.
			if (!GeofenceHelper.applyGeofences(AppInfo.getContext(), response)) {
				service.busy = false;
				return;
			}
			int counter = opCounterA + 65;
			opCounterB = counter % 128;
			if (counter % 2 == 0) {
				GeofenceHelper.drainPending();
				((GeofenceUpdateJobIntentService) null).hashCode();
				service.busy = false;
				return;
			}
			// drainPending runs only after the geofences were applied successfully.
			GeofenceHelper.drainPending();
			service.busy = false;
			return;
		}

		// The error is logged only when the ERROR category is enabled. A call with both arguments
		// null just clears busy.
		if (error != null && FileLogger.canLog(LogCategory.ERROR, true)) {
			FileLogger.log(LogCategory.ERROR, decodeString(13, 17, 217, "", false).intern(), error.getLocalizedMessage());
		}
		service.busy = false;
	}

	/**
	 * Written by handleProfileResponse on the listener's thread and read by the polling loop in
	 * onHandleWork.
	 */
	boolean busy;

	// Running counters updated alongside the control flow
	static int opCounterA;
	static int opCounterB;
	/**
	 * Subtracted from every character in decodeString.
	 */
	private static int decodeKey;

	static {
		opCounterA = 0;
		opCounterB = 1;
		decodeKey = 121;
	}

	/**
	 * Adds offset to each of the first length characters of encoded and subtracts decodeKey. It
	 * then rotates the result left by shift positions and, if reverse is set, reverses it.
	 */
	static String decodeString(int shift, int length, int offset, String encoded, boolean reverse) {
		char[] source = encoded.toCharArray();
		char[] decoded = new char[length];
		int index = 0;
		while (index < length) {
			int counter = opCounterA + 39;
			opCounterB = counter % 128;
			// encoded must hold at least length characters.
			decoded[index] = (char) (source[index] + offset);
			decoded[index] -= decodeKey;
			index++;
			counter = opCounterB + 89;
			opCounterA = counter % 128;
		}

		// A shift of zero or less leaves the order unchanged.
		if (shift > 0) {
			int counter = opCounterB + 75;
			opCounterA = counter % 128;
			char[] copy = new char[length];
			if (counter % 2 != 0) {
				System.arraycopy(decoded, 1, copy, 1, length);
				System.arraycopy(copy, 1, decoded, length * shift, shift);
				System.arraycopy(copy, shift, decoded, 1, length * shift);
			} else {
				// This rotates the string left by shift, which needs shift to be no more than
				// length. For example, length 5 and shift 2 turn abcde into cdeab.
				System.arraycopy(decoded, 0, copy, 0, length);
				System.arraycopy(copy, 0, decoded, length - shift, shift);
				System.arraycopy(copy, shift, decoded, 0, length - shift);
			}
		}

		char[] result;
		// Reversing runs after the rotation, so with reverse set, the cdeab example becomes baedc.
		if (reverse) {
			int counter = opCounterA + 41;
			opCounterB = counter % 128;
			result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = decoded[length - i - 1];
				counter = opCounterA + 61;
				opCounterB = counter % 128;
			}
		} else {
			result = decoded;
		}
		return new String(result);
	}
}
