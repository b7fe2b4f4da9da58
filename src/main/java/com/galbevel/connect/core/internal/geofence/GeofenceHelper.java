/*
 * Manages a geofence update cycle: it starts, stops or cancels GeofenceScheduler according to the
 * location policy, queues GeofenceUpdateJobIntentService when a start time is newer than the one
 * stored, and applies a JSON list of regions to a GeofenceStore and a GeofenceTable. A long under
 * the key built by decryptString(140, ...) holds the newest region timestamp; it is read by
 * enqueueDelayed, zeroed by the refresh and reset methods and written by applyGeofences. Most
 * methods also rewrite the shared static counter and parity, whose values choose between
 * alternative branches. All keys and log texts come from decryptString.
 */
package com.galbevel.connect.core.internal.geofence;

import android.content.Context;
import android.content.Intent;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.policy.PolicyManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeofenceHelper {
	// rotating counters; their parity selects between alternative code paths
	private static int counter = 0;
	private static int parity = 1;

	/**
	 * Mixed into every character produced by decryptString together with xorKeys and the per-call
	 * xorWith.
	 */
	private static long keyStep = -8449750906511512894l;

	/**
	 * Starts the scheduler only when it is not yet scheduled and the notification policy allows
	 * location. Any exception from the policy lookup or from scheduling is logged at error level
	 * and not rethrown.
	 */
	public synchronized static void logFailure() {
		parity = (counter + 57) % 128;
		try {
			// nothing to do while the scheduler is already running
			if (GeofenceScheduler.isScheduled()) {
				return;
			}
			counter = (parity + 39) % 128;
			if (!PolicyManager.getInstance().getState().getNotificationPolicy().isLocationAllowed()) {
				return;
			}
			parity = (counter + 43) % 128;
			GeofenceScheduler.schedule();
		} catch (Exception e) {
			if (FileLogger.canLog(LogCategory.ERROR, true)) {
				FileLogger.logThrowable(LogCategory.ERROR,
						decryptString(0, Character.MIN_VALUE, 15).intern(),
						decryptString(15, '\ud3d4', 26).intern(), e);
			}
		}
	}

	/**
	 * Cancels the scheduler unconditionally, with no policy check.
	 */
	public synchronized static void reset() {
		parity = (counter + 37) % 128;
		GeofenceScheduler.cancel();
		parity = (counter + 15) % 128;
	}

	/**
	 * When the scheduler is not running, this hands over to logFailure, which may schedule it, and
	 * returns without starting a job. Otherwise it starts a Job on the singleton with an
	 * UpdateCallback attached.
	 */
	public synchronized static void scheduleUpdate() {
		parity = (counter + 23) % 128;
		if (parity % 2 == 0) {
			GeofenceScheduler.isScheduled();
			Object obj = null;
			obj.hashCode();
		}
		if (!GeofenceScheduler.isScheduled()) {
			logFailure();
			return;
		}
		// trigger the geofence service
		GeofenceScheduler geofenceScheduler = GeofenceScheduler.getInstance();
		// UpdateCallback and Job are inner classes, so they are created through the scheduler
		// instance.
		GeofenceScheduler.UpdateCallback callback = geofenceScheduler.new UpdateCallback();
		geofenceScheduler.new Job().withCallback(callback).start();
		counter = (parity + 55) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}
	}

	/**
	 * A running scheduler is stopped; when none is scheduled, the call instead tries to schedule
	 * one through logFailure.
	 */
	public synchronized static void drainPending() {
		counter = (parity + 27) % 128;
		if (GeofenceScheduler.isScheduled()) {
			parity = (counter + 83) % 128;
			GeofenceScheduler.getInstance().stop();
		} else {
			logFailure();
			counter = (parity + 57) % 128;
		}
	}

	/**
	 * Queues an update only when startUp is positive and greater than the stored timestamp, which
	 * defaults to 0. Example: stored 1000 and startUp 1500 queues the job; startUp 900 does
	 * nothing. In the branch taken when counter is odd, a startUp of 1 is also rejected.
	 */
	public synchronized static void enqueueDelayed(Context context, long startUp) {
		counter = (parity + 7) % 128;
		boolean check;
		if (counter % 2 != 0) {
			check = startUp > 1;
		} else {
			check = startUp > 0;
		}
		boolean shouldUpdate = false;
		if (check) {
			// A missing value reads as 0, so the first positive startUp after a reset always
			// queues.
			if (KeyValueStore.getLong(decryptString(140, '\ua473', 16).intern(), 0L) < startUp) {
				shouldUpdate = true;
				parity = (counter + 95) % 128;
			}
		} else {
			parity = (counter + 29) % 128;
		}
		if (shouldUpdate) {
			Intent intent = new Intent(context, GeofenceUpdateJobIntentService.class);
			GeofenceUpdateJobIntentService.enqueueUpdate(context, intent);
			counter = (parity + 109) % 128;
		}
	}

	/**
	 * Runs its clearing and rescheduling once: the flag defaults to 1, case 1 falls through to
	 * break, and 2 is then written. Example: on the first call the flag is missing, so it reads 1
	 * and the work runs; later calls read 2 and skip straight to the write.
	 */
	public static void refresh() {
		switch (KeyValueStore.getInt(decryptString(41, '\u00dd', 11).intern(), 1)) {
			case 1:
				ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceReceiver().hasAny();
				// Empties the geofence table through clearAll.
				ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceClient().clearAll();
				// With the stored timestamp zeroed, the enqueueDelayed call below sees 0 <
				// DateUtils.now() and queues the update job.
				KeyValueStore.putLong(decryptString(140, '\ua473', 16).intern(), 0);
				// Only a registered client restarts updates; otherwise the data stays cleared
				// until a later update.
				if (IMIconnect.isRegistered()) {
					parity = (counter + 89) % 128;
					if (parity % 2 == 0) {
						scheduleUpdate();
						enqueueDelayed(AppInfo.getContext(), DateUtils.now());
						Object obj = null;
						obj.hashCode();
					} else {
						scheduleUpdate();
						enqueueDelayed(AppInfo.getContext(), DateUtils.now());
					}
				}
			default:
				break;
		}
		KeyValueStore.putInt(decryptString(41, '\u00dd', 11).intern(), 2);
		counter = (parity + 33) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.toString();
		}
	}

	/**
	 * Performs the same clear, timestamp zeroing and rescheduling as the first pass of refresh,
	 * but on every call, and it neither reads nor writes the flag.
	 */
	public static void refreshNow() {
		counter = (parity + 45) % 128;
		ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceReceiver().hasAny();
		ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceClient().clearAll();
		KeyValueStore.putLong(decryptString(140, '\ua473', 16).intern(), 0);
		if (IMIconnect.isRegistered()) {
			parity = (counter + 77) % 128;
			if (parity % 2 == 0) {
				scheduleUpdate();
				enqueueDelayed(AppInfo.getContext(), DateUtils.now());
				int crash = 46 / 0;
			} else {
				scheduleUpdate();
				enqueueDelayed(AppInfo.getContext(), DateUtils.now());
			}
		}
		counter = (parity + 105) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.toString();
		}
	}

	/**
	 * Returns the geofence store.
	 */
	public static GeofenceStore getStore(Context context) {
		counter = (parity + 107) % 128;
		GeofenceStore geofenceStore = ConnectDatabase.getInstance(context).getHelper().getGeofenceReceiver();
		counter = (parity + 73) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.toString();
		}
		return geofenceStore;
	}

	/**
	 * Returns the geofence table.
	 */
	public static GeofenceTable getCache(Context context) {
		counter = (parity + 59) % 128;
		GeofenceTable geofenceTable = ConnectDatabase.getInstance(context).getHelper().getGeofenceClient();
		counter = (parity + 105) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}

		return geofenceTable;
	}

	/**
	 * Clears the table and zeroes the stored timestamp without starting any scheduler or job.
	 */
	public static void resetState() {
		parity = (counter + 123) % 128;
		ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceReceiver().hasAny();
		ConnectDatabase.getInstance(AppInfo.getContext()).getHelper().getGeofenceClient().clearAll();
		KeyValueStore.putLong(decryptString(140, '\ua473', 16).intern(), 0);
		counter = (parity + 77) % 128;
		if (counter % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}
	}

	/**
	 * Returns false when the string is not a valid JSON object or when applying it throws; the
	 * exception is logged, not rethrown.
	 */
	public synchronized static boolean updateFromJson(Context context, String json) {
		boolean result;
		try {
			// convert the string to json object
			JSONObject jsonObject = new JSONObject(json);

			// update the geofence database and cache.
			result = applyGeofences(context, jsonObject);
		} catch (Exception e) {
			if (FileLogger.canLog(LogCategory.ERROR, true)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, Character.MIN_VALUE, 15).intern(),
						decryptString(52, Character.MIN_VALUE, 45).intern(), e);
				counter = (parity + 65) % 128;
			}
			return false;
		}
		parity = (counter + 47) % 128;
		if (parity % 2 == 0) {
			Object obj = null;
			obj.hashCode();
		}
		return result;
	}

	/**
	 * Returns true only when the response holds a non-empty array under the key chosen by variant.
	 * A missing or empty array leaves the store, the table and the stored timestamp untouched.
	 */
	static synchronized boolean applyGeofences(Context context, JSONObject responseObject) {
		parity = (counter + 67) % 128;
		int variant = parity % 2;
		boolean result = false;
		try {
			GeofenceStore geofenceStore = ConnectDatabase.getInstance(context).getHelper().getGeofenceReceiver();
			GeofenceTable geofenceTable = ConnectDatabase.getInstance(context).getHelper().getGeofenceClient();

			// step i: retrieve the json array.
			JSONArray jsonArray;
			if (variant != 0) {
				jsonArray = responseObject.optJSONArray(
						decryptString(97, Character.MIN_VALUE, 9).intern());
			} else {
				jsonArray = responseObject.optJSONArray(
						decryptString(70, Character.MIN_VALUE, 15).intern());
			}
			if (jsonArray != null) {
				// step ii: parse the json array
				if (jsonArray.length() > 0) {
					// Stays 0 when no withdrawn region is seen and the store is empty, and 0 is
					// then written.
					long timestamp = 0;
					counter = (parity + 45) % 128;
					for (int i = 0; i < jsonArray.length(); i++) {
						// let's construct the geofence object
						JSONObject geofence = jsonArray.optJSONObject(i);
						// Elements that are not JSON objects leave this null, and the loop moves
						// on to the next element.
						GeofenceRegion geofenceRegion = null;
						if (geofence != null) {
							geofenceRegion = new GeofenceRegion();
							geofenceRegion.setRadius(
									(float) geofence.optDouble(decryptString(116, '\ufe67', 6).intern(), 0f));
							geofenceRegion
									.setLatitude(geofence.optDouble(decryptString(122, Character.MIN_VALUE, 3).intern(), 0f));
							geofenceRegion.setLongitude(
									geofence.optDouble(decryptString(125, '\u69cc', 4).intern(), 0f));
							geofenceRegion.setType(geofence.optString(
									decryptString(129, Character.MIN_VALUE, 9).intern()));
							geofenceRegion.setTimestamp(
									geofence.optLong(decryptString(138, '\u6210', 2).intern()));
						}

						// a region needs a positive radius and a position other than (0, 0)
						boolean hasRegion = geofenceRegion != null && geofenceRegion.getRadius() > 0
								&& !(geofenceRegion.getLatitude() == 0 && geofenceRegion.getLongitude() == 0);
						if (hasRegion) {
							String requestId;
							// Selects which JSON key supplies the region's own id.
							parity = (counter + 9) % 128;
							if (parity % 2 == 0) {
								requestId = geofence.optString(
										decryptString(84, '\u9dd3', 34).intern());
							} else {
								requestId = geofence.optString(
										decryptString(106, '\u9dd3', 10).intern());
							}
							// Regions without that id are skipped entirely.
							if (StringUtils.isNotEmpty(requestId)) {
								// update the geofence and cache.
								// calculate the request id
								geofenceRegion.setRequestId(geofenceRegion.serialize());
								// The timestamp is overwritten by each withdrawn region, so the
								// last one in the array wins, not the largest. Example: withdrawn
								// regions stamped 100, then 50, leave 50.
								if (geofenceRegion.isValidType()) {
									// a region of this type is withdrawn: a stored one loses its entry, and its time counts
									if (geofenceStore.existsById(geofenceRegion.getRequestId())) {
										geofenceTable.removeEntry(geofenceRegion.getRequestId());
									}
									timestamp = geofenceRegion.getTimestamp();
								} else {
									// The JSON id and the serialized id are passed to the table,
									// and the region to the store.
									geofenceTable.containsEntry(requestId, geofenceRegion.getRequestId());
									geofenceStore.contains(geofenceRegion);
								}
							}
						}
					}
					// Keeps the larger of the loop's timestamp and the timestamp of the store's
					// first region. Example: a loop value of 50 and a first region stamped 80
					// store 80.
					GeofenceRegion latestRegion = geofenceStore.findFirst();
					if (latestRegion != null) {
						if (timestamp < latestRegion.getTimestamp()) {
							parity = (counter + 113) % 128;
							timestamp = latestRegion.getTimestamp();
						}
					}

					// Written even when the value is 0, so the next positive start time in
					// enqueueDelayed triggers an update.
					KeyValueStore.putLong(decryptString(140, '\ua473', 16).intern(), timestamp);
					result = true;
				}
			}
		} catch (Exception e) {
			if (FileLogger.canLog(LogCategory.ERROR, true)) {
				FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, Character.MIN_VALUE, 15).intern(),
						decryptString(52, Character.MIN_VALUE, 45).intern(), e);
			}
			result = false;
		}

		return result;
	}

	private static char[] xorKeys = {};

	/**
	 * Fills a char array of the given length and returns it as a String; a length of 0 yields an
	 * empty string. In the branch taken when parity is odd, character i is xorKeys[start + i] XOR
	 * (i * keyStep) XOR xorWith, narrowed to char, and i then advances by one.
	 */
	private static String decryptString(int start, char xorWith, int length) {
		counter = (parity + 37) % 128;
		char[] decryptedChars;
		int i;
		if (counter % 2 != 0) {
			decryptedChars = new char[length];
			i = 1;
		} else {
			decryptedChars = new char[length];
			i = 0;
		}

		while (true) {
			switch (i < length ? 1 : 0) {
				case 1:
					parity = (counter + 21) % 128;
					if (parity % 2 == 0) {
						decryptedChars[i] = (char) ((xorKeys[start << i] | i - keyStep) ^ xorWith);
						i += 12;
					} else {
						decryptedChars[i] = (char) (xorKeys[start + i] ^ i * keyStep ^ xorWith);
						i++;
					}
					break;
				default:
					return new String(decryptedChars);
			}
		}
	}
}
