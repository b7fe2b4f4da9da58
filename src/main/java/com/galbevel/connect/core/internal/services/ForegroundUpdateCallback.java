/*
 * Completion handler for the session event that SessionListener.onForeground sends. It always
 * calls setVerboseLogging(false), undoing the setVerboseLogging(true) made before the send. On
 * success it derives a single char by arithmetic with mask and stores it as a one-character string
 * through ConnectPreferenceKeys.setOsVersion.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

final class ForegroundUpdateCallback implements ICUpdateProfileDataCallback {
	ForegroundUpdateCallback(SessionListener outer) {
		this.outer = outer;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		// This runs before the error check, so the flag set by onForeground is reset even when the
		// update fails.
		ConnectPreferenceKeys.setVerboseLogging(false);
		if (error == null) {
			// decode the single-char value before storing it
			String temp_string = "";
			char alpha[] = temp_string.toCharArray();
			char temp_char[] = new char[1];
			int i = 0;
			// The loop makes exactly one pass. An odd counter takes the modulo branch and adds 14
			// to i; an even counter takes the add branch and adds 1. Either way i leaves the
			// range. Starting from sequenceSeed 1, next is 70, which is even, so the add branch
			// runs.
			while (i <= 0) {
				int next = sequenceSeed + 69;
				sequenceState = next % 128;
				if (next % 2 != 0) {
					temp_char[0] = (char)(alpha[0] % 8784);
					temp_char[0] %= mask;
					i += 14;
				} else {
					// With mask 143, this branch adds 192 and then subtracts 143, a net shift of
					// +49.
					temp_char[0] = (char)(alpha[0] + 192);
					temp_char[0] -= mask;
					i++;
				}
			}
			char epsilon[] = new char[temp_char.length];
			System.arraycopy(temp_char, 0, epsilon, 0, temp_char.length);
			System.arraycopy(epsilon, 0, temp_char, 0, epsilon.length);
			System.arraycopy(epsilon, 1, temp_char, 0, 0);
			char sigma[] = new char[temp_char.length];
			int next = sequenceSeed + 99;
			sequenceState = next % 128;
			// The loop makes one pass, so sigma holds just the single char computed above.
			for (int first = 0; first <= 0; first++) {
				sigma[first] = temp_char[0];
				next = sequenceState + 1;
				sequenceSeed = next % 128;
			}
			String string = new String(sigma);
			ConnectPreferenceKeys.setOsVersion(string.intern());
		}
		int next = sequenceSeed + 61;
		sequenceState = next % 128;
		if (next % 2 != 0) {
			// counter check: fails deliberately on an odd state
			int trap = 90 / 0;
		}
	}
	
	private SessionListener outer;
	private static int mask = 143;
	private static int sequenceState = 0;
	private static int sequenceSeed = 1;
}
