/*
 * Activity lifecycle listener that MonitorConnection.send registers while the SESSION event is
 * enabled. Each hook first re-checks the policy through MonitorConnection.getEvents and then
 * compares ConnectPreferenceKeys.getOsVersion with a string from decodeCipher. On the foreground
 * hook, if they differ and isLoggingEnabled is false, it calls setVerboseLogging(true) and sends a
 * one-entry event carrying sessionTime with ForegroundUpdateCallback. On the background hook, if
 * they differ and isRemoteConfigEnabled is false, it calls setDebugMode(true) and sends a SESSION
 * value with BackgroundUpdateCallback. Each callback clears its own flag when the update
 * completes.
 */
package com.galbevel.connect.core.internal.services;

import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.monitoring.ActivityLifecycleTracker;

import java.util.HashMap;

final class SessionListener implements ActivityLifecycleTracker.Listener {
	SessionListener(MonitorConnection service) {
		this.service = service;
	}
	
	@Override
	public final void onForeground() {
		HashMap event = new HashMap<>();
		// The key is built before the policy check, so decodeCipher advances the counters even
		// when sessions are disabled.
		event.put(decodeCipher((byte)20, "", 11).intern(), MonitorConnection.sessionTime());
		if (MonitoringReporter.isEventEnabled(MonitorConnection.getEvents(service), EventType.SESSION)) {
			int next = sequenceState + 63;
			sequenceSeed = next % 128;
			boolean matches;
			// The parity of the counter picks which string is compared. On the first call,
			// decodeCipher above sets sequenceState to (1 + 9) % 128 = 10. That gives next = 73,
			// which is odd, so the 112 branch runs.
			if (next % 2 == 0) {
				matches = MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getOsVersion(), decodeCipher((byte)95, "", 1).intern());
			} else {
				matches = MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getOsVersion(), decodeCipher((byte)112, "", 1).intern());
			}
			if (!matches && !ConnectPreferenceKeys.isLoggingEnabled()) {
				// This is set before the send. ForegroundUpdateCallback sets it back to false on
				// success and on failure.
				ConnectPreferenceKeys.setVerboseLogging(true);
				MonitorConnection.sendEvent(service, event, "", new ForegroundUpdateCallback(this));
				return;
			}
			next = sequenceState + 63;
			sequenceSeed = next % 128;
			if (next % 2 == 0) {
				// counter check: fails deliberately on an even state
				((SessionListener) null).superHashCode();
			}
		}
	}
	
	@Override
	public final void onBackground() {
		int next = sequenceState + 5;
		sequenceSeed = next % 128;
		if (next % 2 == 0) {
			boolean enabled = MonitoringReporter.isEventEnabled(MonitorConnection.getEvents(service), EventType.SESSION);
			// counter check: fails deliberately on an even state
			((SessionListener) null).superHashCode();
			if (!enabled) {
				return;
			}
		} else if (!MonitoringReporter.isEventEnabled(MonitorConnection.getEvents(service), EventType.SESSION)) {
			return;
		} 
		// The same decoded string is compared here and sent as the session value below.
		if (!MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getOsVersion(), decodeCipher((byte)39, "", 1).intern())) {
			next = sequenceSeed + 115;
			sequenceState = next % 128;
			if (!ConnectPreferenceKeys.isRemoteConfigEnabled()) {
				// This is set before the send. BackgroundUpdateCallback calls setDebugMode(false)
				// when the update completes.
				ConnectPreferenceKeys.setDebugMode(true);
				MonitorConnection.sendValue(service, EventType.SESSION, decodeCipher((byte)39, "", 1).intern(), new BackgroundUpdateCallback(this));
			} 
		} 
	}
	
	private int superHashCode() {
		return super.hashCode();
	}
	
	private MonitorConnection service;
	private static int sequenceState = 0;
	private static int sequenceSeed = 1;
	// decodes char pairs through a square lookup table of side alphabetSize
	private static String decodeCipher(byte textA, String key, int magnitude) {
		int next = sequenceSeed + 9;
		sequenceState = next % 128;
		// For an odd magnitude, the last key char is shifted down by textA on its own. If that
		// leaves magnitude at 1 or less, only that char is returned.
		char temp_char_offset[] = key.toCharArray();
		char temp_array[] = tableChars;
		char base = alphabetSize;
		char temp_char_magnitude[] = new char[magnitude];
		if (magnitude % 2 != 0) {
			magnitude--;
			temp_char_magnitude[magnitude] = (char)(temp_char_offset[magnitude] - textA);
		} 
		if (magnitude <= 1)
			return new String(temp_char_magnitude); 
		for (int line = 0; line < magnitude; line += 2) {
			char col_one = temp_char_offset[line];
			char col_two = temp_char_offset[line + 1];
			// A pair of equal chars is not looked up in the table. Each char is just shifted down
			// by textA.
			if (col_one == col_two) {
				next = sequenceState + 35;
				sequenceSeed = next % 128;
				temp_char_magnitude[line] = (char)(col_one - textA);
				temp_char_magnitude[line + 1] = (char)(col_two - textA);
				continue;
			} 
			// Each char is split into a row and column of a square of side base. With base 4, char
			// 9 becomes row 2, column 1. Unless a pair is equal, its chars must stay below base *
			// base, and tableChars needs base * base entries.
			int row_one = col_one / base;
			col_one %= base;
			int row_two = col_two / base;
			col_two %= base;
			if (col_one == col_two) {
				// When the columns match, each row steps back one and wraps. For example, with
				// base 4, chars 5 and 9 sit at rows 1 and 2, column 1. They become rows 0 and 1,
				// which gives table indices 1 and 5.
				row_one = (row_one + base - 1) % base;
				row_two = (row_two + base - 1) % base;
				temp_char_magnitude[line] = temp_array[row_one * base + col_one];
				temp_char_magnitude[line + 1] = temp_array[row_two * base + col_two];
				continue;
			} 
			if (row_one == row_two) {
				// When the rows match, each column steps back one and wraps around within the row.
				col_one = (char)((col_one + base - 1) % base);
				col_two = (char)((col_two + base - 1) % base);
				temp_char_magnitude[line] = temp_array[row_one * base + col_one];
				temp_char_magnitude[line + 1] = temp_array[row_two * base + col_two];
				continue;
			} 
			// Otherwise the columns swap. With base 4, chars 1 (row 0, column 1) and 6 (row 1,
			// column 2) give table indices 2 and 5.
			temp_char_magnitude[line] = temp_array[row_one * base + col_two];
			temp_char_magnitude[line + 1] = temp_array[row_two * base + col_one];
		} 
		return new String(temp_char_magnitude);
	}
	private static char alphabetSize = '\004';
	private static char[] tableChars = {};
}
