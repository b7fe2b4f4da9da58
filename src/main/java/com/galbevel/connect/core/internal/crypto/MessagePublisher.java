/*
 * Reads a message extra from an intent and publishes messages to a thread through the shared
 * messaging instance, logging both when message logging is enabled. publish builds the message and
 * sends it asynchronously. When a send fails, publish stores the message JSON in the local
 * database under the thread string and app key. A shared decoder turns packed int arrays into the
 * extra name and the log strings.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import android.content.Intent;

import com.galbevel.connect.core.callbacks.ICPublishMessageCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICMessaging;
import com.galbevel.connect.core.messaging.ICThread;
import com.d.c.CharBlockCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessagePublisher {

	private static int[] stringKey = {};

	public static String extractMessage(final Intent intent) {
		String msgVal = intent.getStringExtra(decodeString(new int[]{}, 6).intern());

		if (FileLogger.canLog(LogCategory.MESSAGE, true)) {
			FileLogger.log(LogCategory.MESSAGE, decodeString(new int[]{}, 18).intern(),
					decodeString(new int[]{}, 9).intern() + msgVal);
		}
		return msgVal;
	}

	public static boolean publish(final Context context,
	                              String threadString, String message) {

		// Becomes true as soon as the thread string is non-empty, before the asynchronous send
		// completes, so a later send failure does not change the returned value.
		boolean isMessagePublished = false;

		if (FileLogger.canLog(LogCategory.MESSAGE, true)) {
			FileLogger.log(LogCategory.MESSAGE,
					decodeString(new int[]{}, 18).intern(), decodeString(new int[]{}, 13).intern() + threadString
							+ decodeString(new int[]{}, 13).intern() + message);
		}


		if (StringUtils.isNotEmpty(threadString)) {
			isMessagePublished = true;

			final String threadData = threadString;
			final ICMessage messageToPublish = buildMessage(message, threadString);

			// Read before sending, so the failure callback records the app key in effect when
			// publish was called.
			final String appKey = ConnectPreferenceKeys.getAppKey();
			ICMessaging.getInstance().publishMessage(messageToPublish, new ICPublishMessageCallback() {
				@Override
				public final void onPublishMessageComplete(ICMessage icMessage, ICException e) {
					if (e != null) {
						// keep the unsent message in the database
						try {
							JSONObject messageToWriteJson = messageToPublish.toJSON();
							ConnectDatabase.getInstance(context)
							               .insertRecord(threadData, messageToWriteJson.toString(), appKey);
						} catch (JSONException e1) {

							// A message that cannot be serialized is only logged, so it is neither
							// stored nor kept for a later send.
							if (FileLogger.canLog(LogCategory.ERROR, true)) {
								FileLogger.log(LogCategory.ERROR, decodeString(new int[]{}, 18).intern(), e1.toString());
							}

						}
					}
				}
			});
		}
		return isMessagePublished;
	}

	private static ICMessage buildMessage(String message, String threadString) {
		ICMessage messageToPublish = new ICMessage();
		ICThread thread = null;
		messageToPublish.setMessage(message);

		// If the thread string is not valid JSON, the stack trace is printed and the message goes
		// out without a thread, yet publish still returns true for it.
		try {
			thread = ICThread.fromJSON(new JSONObject(threadString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (thread != null) {
			messageToPublish.setThread(thread);
		}
		return messageToPublish;
	}

	// decode an obfuscated constant
	private static String decodeString(int[] encoded, int length) {
		char[] block = new char[4];
		// Each int yields two chars, so 6 ints give 12 chars, of which only the first length are
		// returned; the cipher gets a clone so it never works on the shared static key array.
		char[] decoded = new char[encoded.length << 1];
		int[] key = (int[]) stringKey.clone();
		for (int i = 0; i < encoded.length; i += 2) {
			block[0] = (char) (encoded[i] >> 16);
			block[1] = (char) encoded[i];
			block[2] = (char) (encoded[i + 1] >> 16);
			block[3] = (char) encoded[i + 1];
			CharBlockCipher.cryptBlock(block, key, false);
			decoded[i << 1] = block[0];
			decoded[(i << 1) + 1] = block[1];
			decoded[(i << 1) + 2] = block[2];
			decoded[(i << 1) + 3] = block[3];
		}
		return new String(decoded, 0, length);
	}
}
