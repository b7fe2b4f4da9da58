/*
 * Completion handler for the session value that SessionListener.onBackground sends. Whatever the
 * outcome, it calls setDebugMode(false), undoing the setDebugMode(true) that onBackground makes
 * before sending. Only on success does it build a one-character string from keyChars and keyLong
 * and store it through ConnectPreferenceKeys.setOsVersion.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

final class BackgroundUpdateCallback implements ICUpdateProfileDataCallback {
	BackgroundUpdateCallback(SessionListener outer) {
		this.outer = outer;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		int next = sequenceState + 5;
		sequenceSeed = next % 128;
		// This runs before the error check, so the flag is reset on failure as well as on success.
		ConnectPreferenceKeys.setDebugMode(false);
		if (error == null) {
			next = sequenceState + 93;
			sequenceSeed = next % 128;
			char alpha[] = new char[1];
			// The loop makes one pass, with i = 0. The product i * keyLong is then 0, so the char
			// is keyChars[0] unchanged.
			for (int i = 0; i <= 0; i++) {
				alpha[i] = (char)((int)(keyChars[i] ^ i * keyLong));
				next = sequenceSeed + 99;
				sequenceState = next % 128;
			}
			String string = new String(alpha);
			ConnectPreferenceKeys.setOsVersion(string.intern());
		}
	}
	
	private SessionListener outer;
	private static int sequenceState = 0;
	private static int sequenceSeed = 1;
	private static char[] keyChars = {'0' };
	private static long keyLong = 5036957508696323234L;
}
