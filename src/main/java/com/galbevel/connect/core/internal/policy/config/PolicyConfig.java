/*
 * Holds three boolean switches read from a JSON policy object and keeps that object in
 * KeyValueStore so the switches survive a restart. The constructor reads the stored JSON and, when
 * it parses, feeds it to applyAll. applyConfig clears the switches and the stored copy, then
 * applies and stores a new object, while reset clears both without a replacement. applyAll walks
 * the object's keys, isKnownKey filters them and setFlag maps each accepted name to one field,
 * matching names without regard to case. Each method also steps the two static counters, whose
 * parity picks the branch each switch statement takes.
 */
package com.galbevel.connect.core.internal.policy.config;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.policy.json.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

public final class PolicyConfig {

	// Encoded character table and key read by decodeString.
	private static char[] encodedChars = {};
	/**
	 * Mixed into every decoded character after being multiplied by that character's position.
	 */
	private static long xorKey = -8324868013808977276L;

	private Context appContext;
	private boolean activeFlag;
	private boolean enabledFlag;
	private boolean pendingFlag;
	/**
	 * Cached by getCombinedId and null until it is first built.
	 */
	private String combinedId;
	// Branch selectors: evenCounter always stays even, oddCounter always stays odd.
	private static int evenCounter = 0;
	private static int oddCounter = 1;

	public PolicyConfig(Context context) {
		appContext = context;
		// Reads the same store entry that applyConfig writes and reset removes; a missing entry is
		// turned into an empty string before parsing, and when toJsonObject yields null all three
		// flags keep their false defaults.
		String storedJson = KeyValueStore.getString(decodeString(46, '\0', 8).intern());
		JSONObject json = JsonUtils.toJsonObject(StringUtils.nullToEmpty(storedJson));
		switch (json != null ? '\001' : '\000') {
			case 1:
				applyAll(json);
				break;
		}
	}

	public final boolean isActive() {
		// oddCounter plus 97 is even, so i % 2 is 0 and case 8 returns activeFlag.
		int i = oddCounter + 97;
		evenCounter = i % 128;
		switch (i % 2 != 0 ? '1' : '\b') {
			case 8:
				return activeFlag;
			default:
				Object obj = null;
				obj.hashCode();
				return activeFlag;
		}
	}

	public final boolean isEnabled() {
		// oddCounter plus 31 is even, which selects case 34.
		int i = oddCounter + 31;
		evenCounter = i % 128;
		switch (i % 2 != 0 ? '&' : '\"') {
			case 34:
				return enabledFlag;
			default:
				boolean value = enabledFlag;
				((PolicyConfig) null).superHashCode();
				return value;
		}
	}

	public final boolean isPending() {
		// evenCounter plus 5 is odd, so case 1 reads pendingFlag.
		int i = evenCounter + 5;
		oddCounter = i % 128;
		boolean value;
		switch (i % 2 == 0 ? '\000' : '\001') {
			case 1:
				value = pendingFlag;
				break;
			default:
				value = pendingFlag;
				int i2 = 26 / 0;
				break;
		}
		int i3 = evenCounter + 15;
		oddCounter = i3 % 128;
		return value;
	}

	public final String getCombinedId() {
		// The id is built once and cached, and a later call rebuilds it only while it is still
		// empty.
		if (TextUtils.isEmpty(combinedId)) {
			int i = oddCounter + 51;
			evenCounter = i % 128;
			String appId;
			String sessionId;
			trim: {
				// i is even here, so case 18 reads appId under the three-character key decoded at
				// offset 0.
				switch (i % 2 != 0 ? 'Y' : 18) {
					case 18:
						appId = KeyValueStore.getString(decodeString(0, '\0', 3).intern());
						sessionId = ConnectPreferenceKeys.getSessionId();
						// An empty session id skips the trimming below and is joined as it is.
						if (TextUtils.isEmpty(sessionId)) {
							break trim;
						}
						break;
					default:
						appId = KeyValueStore.getString(decodeString(0, '\0', 2).intern());
						sessionId = ConnectPreferenceKeys.getSessionId();
						if (TextUtils.isEmpty(sessionId)) {
							break trim;
						}
						break;
				}
				int i2 = evenCounter + 103;
				oddCounter = i2 % 128;
				// i2 is odd, so the default case applies: a session id of three characters or
				// fewer stays whole, while a longer one is cut to its first three; for example,
				// session id abcdef and app id 42 give abc42.
				switch (i2 % 2 == 0 ? 'O' : 'H') {
					case 'O':
						if (sessionId.length() <= 2) {
							break trim;
						}
						break;
					default:
						if (sessionId.length() <= 3) {
							break trim;
						}
						break;
				}
				sessionId = sessionId.substring(0, 3);
				int i3 = oddCounter + 27;
				evenCounter = i3 % 128;
			}
			combinedId = sessionId + appId;
			int i4 = evenCounter + 101;
			oddCounter = i4 % 128;
		}
		return combinedId;
	}

	/**
	 * The flags and the stored copy are cleared first, so a null config leaves every flag false
	 * and nothing stored.
	 */
	public final void applyConfig(JSONObject config) {
		int i = oddCounter + 95;
		evenCounter = i % 128;
		activeFlag = false;
		enabledFlag = false;
		pendingFlag = false;
		KeyValueStore.remove(decodeString(46, '\0', 8).intern());
		switch (config != null ? (char) 0 : (char) 1) {
			case 0:
				int i2 = oddCounter + 87;
				evenCounter = i2 % 128;
				applyAll(config);
				// Stores the whole object, not only the known keys, so the constructor replays it
				// through applyAll on the next start.
				KeyValueStore.putString(decodeString(46, '\0', 8).intern(), config.toString());
				int i3 = oddCounter + 79;
				evenCounter = i3 % 128;
				return;
			default:
				break;
		}
	}

	private void applyAll(JSONObject json) {
		// If two keys differ only in case, both match, and whichever the iterator yields last
		// decides the flag.
		Iterator<String> keys = json.keys();
		while (true) {
			switch (keys.hasNext() ? '\001' : '\000') {
				case 1:
					String name = keys.next();
					switch (!TextUtils.isEmpty(name) ? 'S' : 'M') {
						case 'M':
							continue;
						default:
							if (isKnownKey(name)) {
								// JsonUtils.isTrue turns the raw value into the boolean that
								// setFlag stores.
								setFlag(JsonUtils.isTrue(JsonUtils.getValue(json, name)), name);
								int i = oddCounter + 81;
								evenCounter = i % 128;
							}
							continue;
					}
				default:
					int i2 = oddCounter + 81;
					evenCounter = i2 % 128;
					if (i2 % 2 != 0) {
						Object obj = null;
						obj.hashCode();
					}
					return;
			}
		}
	}

	private void setFlag(boolean value, String name) {
		// The name decoded at offset 3 sets activeFlag, the one at offset 19 sets enabledFlag and
		// the one at offset 29 sets pendingFlag; any other name changes nothing.
		switch (name.equalsIgnoreCase(decodeString(3, '\0', 16).intern()) ? 'H' : 'V') {
			case 'V':
				if (name.equalsIgnoreCase(decodeString(19, '\ua6d0', 10).intern())) {
					enabledFlag = value;
					int i = oddCounter + 85;
					evenCounter = i % 128;
					// i is even, so the 'W' case returns straight after enabledFlag is set.
					switch (i % 2 == 0 ? 'W' : 'Z') {
						case 'W':
							return;
						default:
							Object obj = null;
							obj.hashCode();
							return;
					}
				}
				if (name.equalsIgnoreCase(decodeString(29, '\ud980', 17).intern())) {
					pendingFlag = value;
				}
				int i2 = evenCounter + 123;
				oddCounter = i2 % 128;
				break;
			default:
				activeFlag = value;
				break;
		}
	}

	/**
	 * Accepts the three names setFlag handles: with oddCounter odd, i and i2 are both even, so the
	 * else-if checks on the names at offsets 19 and 29 are the ones made.
	 */
	private static boolean isKnownKey(String name) {
		if (!name.equalsIgnoreCase(decodeString(3, '\0', 16).intern())) {
			int i = oddCounter + 3;
			evenCounter = i % 128;
			if (i % 2 != 0) {
				if (name.equalsIgnoreCase(decodeString(106, '\ua6d0', 84).intern())) {
					return true;
				}
			} else if (name.equalsIgnoreCase(decodeString(19, '\ua6d0', 10).intern())) {
				return true;
			}
			int i2 = oddCounter + 49;
			evenCounter = i2 % 128;
			if (i2 % 2 != 0) {
				if (!name.equalsIgnoreCase(decodeString(6, '\ud980', 13).intern())) {
					return false;
				}
			} else if (!name.equalsIgnoreCase(decodeString(29, '\ud980', 17).intern())) {
				return false;
			}
		}
		return true;
	}

	public final void reset() {
		// i is even, so the default case clears all three flags and removes the stored policy, the
		// same entry the constructor reads.
		int i = oddCounter + 91;
		evenCounter = i % 128;
		switch (i % 2 != 0 ? 'D' : (char) 28) {
			case 'D':
				activeFlag = true;
				enabledFlag = true;
				pendingFlag = false;
				KeyValueStore.remove(decodeString(93, '\0', 35).intern());
				break;
			default:
				activeFlag = false;
				enabledFlag = false;
				pendingFlag = false;
				KeyValueStore.remove(decodeString(46, '\0', 8).intern());
				break;
		}
		int i2 = evenCounter + 1;
		oddCounter = i2 % 128;
		switch (i2 % 2 == 0 ? (char) 0 : (char) 1) {
			case 0:
				int i3 = 50 / 0;
				break;
			default:
				break;
		}
	}

	// Decodes length characters of encodedChars starting at offset.
	private static String decodeString(int offset, char key, int length) {
		// i is odd, so case 21 starts at index 0 and fills every position; each character is the
		// table entry XORed with index times xorKey and with key, narrowed to a char.
		int i = evenCounter + 71;
		oddCounter = i % 128;
		char[] result;
		int index;
		switch (i % 2 == 0 ? (char) 7 : (char) 21) {
			case 21:
				result = new char[length];
				index = 0;
				break;
			default:
				result = new char[length];
				index = 1;
				break;
		}
		while (index < length) {
			int i2 = oddCounter + 63;
			evenCounter = i2 % 128;
			result[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ key);
			index++;
			int i3 = evenCounter + 9;
			oddCounter = i3 % 128;
		}
		return new String(result);
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
