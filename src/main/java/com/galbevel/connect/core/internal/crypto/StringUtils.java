package com.galbevel.connect.core.internal.crypto;

import android.os.Bundle;
import android.text.TextUtils;

import com.d.c.CharPermutation;


import java.io.UnsupportedEncodingException;
import java.util.Collection;

public final class StringUtils {

	public static boolean isNotEmpty(String s) {
		// (null-safe)
		return !TextUtils.isEmpty(s);
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isEmpty(Object[] items) {
		return items == null || items.length == 0;
	}

	public static boolean isNotEmpty(Object[] items) {
		return !isEmpty(items);
	}

	public static boolean isNotEmpty(Bundle bundle) {
		return bundle != null && !bundle.isEmpty();
	}

	public static boolean isEmptyArray(Object[] items) {
		return isEmpty(items);
	}

	public static boolean hasItems(Collection<?> items) {
		return items != null && !items.isEmpty();
	}

	public static boolean isNotEmptyList(Collection<?> items) {
		return hasItems(items);
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static boolean isNotNull(Object o) {
		return o != null;
	}

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isBlank(String s) {
		return !hasText(s);
	}

	public static byte[] toBytes(String s) {
		byte[] strBytes = new byte[0];
		if (isNotEmpty(s)) {
			try {
				strBytes = s.getBytes(decryptString("").intern());
			} catch (UnsupportedEncodingException e) {
				// fallback to regular conversion (defaults to platform charset)
				strBytes = s.getBytes();
			}
		}
		return strBytes;
	}

	public static String nullToEmpty(String s) {
		if (isNotEmpty(s)) {
			return s;
		}
		return "";
	}

	public static String fromBytes(byte[] data) {
		String chars;
		if (data == null) {
			chars = "";
		} else {
			try {
				chars = new String(data, decryptString("").intern());
			} catch (UnsupportedEncodingException e) {
				// fallback to regular conversion (defaults to platform charset)
				chars = new String(data);
			}
		}
		return chars;
	}

	public static String stripInvalidChars(String s) {
		return StringUtils.hasText(s) ? s.replaceAll(decryptString("").intern(), "") : "";
	}

	public static String hashOf(String str) {
		return StringUtils.hasText(str) ? String.valueOf(str.hashCode()) : "";
	}

	// key for decoding obfuscated constants
	private static final long xorKey = -6614776645174445915L;

	// decrypt obfuscated constants
	private static String decryptString(final String obfusString) {
		char[] data = (obfusString).toCharArray();
		// phase 1 --> un-permute
		data = CharPermutation.permute(xorKey, data);
		// phase 2 --> un-xor
		for (int i = 4; i < data.length; i++) {
			data[i] = (char) (data[i] ^ data[i % 4] ^ ((i - 4) * xorKey));
		}

		// skip the first 4 pad chars
		return new String(data, 4, data.length - 4);
	}
}
