/*
 * Completion handler for a profile update that reschedules expiry through
 * MonitoringInitializer.scheduleExpiry. On success it calls MonitorConnection.access$6300 and
 * schedules with -1. On failure it reschedules with the value from MonitorConnection.access$5900,
 * but only when that value is non-zero. The key string for both calls comes from decodeString,
 * which runs two-char blocks through CharTeaDecipher.decryptBlock using the four static key chars.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.monitoring.MonitoringInitializer;

final class ExpiryUpdateCallback implements ICUpdateProfileDataCallback {
	ExpiryUpdateCallback(MonitorConnection service) {
		this.service = service;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		int next = sequenceState + 23;
		sequenceSeed = next % 128;
		if (next % 2 == 0) {
			// counter check: fails deliberately on an even state
			int trap = 20 / 0;
		}
		if (error == null) {
			MonitorConnection.access$6300(service);
			// The success path passes -1L. The failure path below passes the value read from the
			// service.
			MonitoringInitializer.scheduleExpiry(MonitorConnection.getContext(service), decodeString("").intern(), -1L);
			return;
		}
		next = sequenceState + 13;
		sequenceSeed = next % 128;
		// A zero value means there is nothing to reschedule, so the call is skipped.
		if (MonitorConnection.access$5900(service) != 0L) {
			MonitoringInitializer.scheduleExpiry(MonitorConnection.getContext(service), decodeString("").intern(), MonitorConnection.access$5900(service));
		}
	}
	
	private MonitorConnection service;
	private static char cipherKeyD = '\u5ae4';
	private static char cipherKeyC = '\u8144';
	private static char cipherKeyB = '\u2f1f';
	private static char cipherKeyA = '\uf58d';
	private static int sequenceState = 0;
	private static int sequenceSeed = 1;
	// decodes two chars per block; the first decoded char holds the length
	private static String decodeString(String textA) {
		int next = sequenceState + 3;
		sequenceSeed = next % 128;
		// The loop reads diff[first + 1], so the input length must be even.
		char[] diff = textA.toCharArray();
		char temp_string[] = new char[diff.length];
		char temp_array_char[] = new char[2];
		for (int first = 0; first < diff.length; first += 2) {
			temp_array_char[0] = diff[first];
			temp_array_char[1] = diff[first + 1];
			// The key chars are passed in the order D, A, C, B, not the order the fields are
			// declared in. Changing that order changes every string this method returns.
			CharTeaDecipher.decryptBlock(temp_array_char, cipherKeyD, cipherKeyA, cipherKeyC, cipherKeyB);
			temp_string[first] = temp_array_char[0];
			temp_string[first + 1] = temp_array_char[1];
			next = sequenceSeed + 63;
			sequenceState = next % 128;
		}
		// Index 0 is not copied into the result. For example, if temp_string[0] decodes to 3, the
		// result is temp_string[1] to temp_string[3].
		return new String(temp_string, 1, temp_string[0]);
	}
}
