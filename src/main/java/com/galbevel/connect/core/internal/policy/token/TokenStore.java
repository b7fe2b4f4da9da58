/*
 * Keeps one string value in memory and mirrors it in KeyValueStore under a key produced by
 * decodeString. The constructor loads the stored value, loadValue replaces it with a field of a
 * JSON object, clearValue empties it, and getSharedValue returns the in-memory copy without
 * reading the store. Each method steps the static counters, and their parity selects the branch
 * taken.
 */
package com.galbevel.connect.core.internal.policy.token;

import android.content.Context;

import com.galbevel.connect.core.internal.crypto.KeyValueStore;

import org.json.JSONObject;

public final class TokenStore {

	private static long xorKey = 5595920249491890231L;

	private Context appContext;
	private String sharedValue;
	// Branch selectors: evenCounter always stays even, oddCounter always stays odd.
	private static int evenCounter = 0;
	private static int oddCounter = 1;

	public TokenStore(Context context) {
		this.sharedValue = "";
		appContext = context;
		// Replaces the empty default with whatever the store holds for the decoded key.
		sharedValue = KeyValueStore.getString(decodeString("").intern());
	}

	public final String getSharedValue() {
		int i = oddCounter + 123;
		evenCounter = i % 128;
		String val = sharedValue;
		int i2 = oddCounter + 117;
		evenCounter = i2 % 128;
		return val;
	}

	public final void loadValue(JSONObject data) {
		int i = oddCounter + 117;
		evenCounter = i % 128;
		// i is even, so the '\n' case runs: the old value is cleared from the field and the store
		// first, so a null data leaves both empty.
		switch (i % 2 != 0 ? '&' : '\n') {
			case '\n':
				sharedValue = "";
				KeyValueStore.remove(decodeString("").intern());
				switch (data != null ? (char) 1 : (char) 0) {
					case 0:
						return;
					default:
						break;
				}
				break;
			default:
				sharedValue = "";
				KeyValueStore.remove(decodeString("").intern());
				int i2 = 56 / 0;
				switch (data != null ? '\"' : '.') {
					case '\"':
						break;
					default:
						return;
				}
				break;
		}
		int i3 = oddCounter + 47;
		evenCounter = i3 % 128;
		// i3 is even, so the '&' case reads the field whose name is the same decoded string as the
		// store key and writes it back; org.json's optString gives an empty string when that field
		// is missing.
		switch (i3 % 2 != 0 ? 'A' : '&') {
			case '&':
				sharedValue = data.optString(decodeString("").intern());
				KeyValueStore.putString(decodeString("").intern(), sharedValue);
				return;
			default:
				sharedValue = data.optString(decodeString("").intern());
				KeyValueStore.putString(decodeString("").intern(), sharedValue);
				Object obj = null;
				obj.hashCode();
				return;
		}
	}

	public final void clearValue() {
		int i = oddCounter + 121;
		evenCounter = i % 128;
		sharedValue = "";
		KeyValueStore.remove(decodeString("").intern());
		int i2 = evenCounter + 59;
		oddCounter = i2 % 128;
	}

	// The first character of the encoded string seeds the decoding of the rest.
	private static String decodeString(String encoded) {
		int i = oddCounter + 55;
		evenCounter = i % 128;
		// An input of n characters yields n - 1; i3 is even, so the ';' case sets result[i2 - 1]
		// from buf[i2] XORed with i2 times the seed and with xorKey, narrowed to a char.
		char[] buf = encoded.toCharArray();
		char seed = buf[0];
		char[] result = new char[buf.length - 1];
		int i2 = 1;
		while (true) {
			switch (i2 < buf.length ? '3' : (char) 1) {
				case '3':
					int i3 = oddCounter + 107;
					evenCounter = i3 % 128;
					switch (i3 % 2 != 0 ? '=' : ';') {
						case ';':
							result[i2 - 1] = (char) (buf[i2] ^ i2 * seed ^ xorKey);
							i2++;
							break;
						default:
							result[i2 >> 0] = (char) ((buf[i2] ^ i2 / seed) - xorKey);
							i2 += 44;
							break;
					}
					break;
				default:
					String str = new String(result);
					int i4 = evenCounter + 91;
					oddCounter = i4 % 128;
					return str;
			}
		}
	}
}
