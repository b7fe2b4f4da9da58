/*
 * Handles the server reply to a request for a topic's messages since a given date, turning it into
 * an ICMessage array plus a more-available flag for the caller's callback. onResponse runs the
 * body through MessagingApi's decoding, then splits on MessagingApi.isErrorBody: the success
 * branch parses messages, while the error branch and onResponseError both build an exception. Each
 * path logs to FileLogger when its category is enabled and ends in one
 * MessagingApi.setFetchMessagesCallback call. Log and key strings are rebuilt at run time by
 * decode from packed ints and the shared static cipherKey.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.callbacks.ICFetchMessagesCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.CipherHelper;
import com.galbevel.connect.core.messaging.ICMessage;

import com.d.c.CharBlockCipher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FetchMessagesHandler implements ResponseListener {

  private static int[] cipherKey = {};
  private ICFetchMessagesCallback callback;
  private String topic;
  private Date since;

  FetchMessagesHandler(ICFetchMessagesCallback callback, String topic, Date since) {
    this.callback = callback;
    this.topic = topic;
    this.since = since;
  }

  @Override
  public final void onResponse(Object o) {
    JSONObject response = (JSONObject) o;
    // With no callback there is nobody to notify, so the reply is dropped before any decoding or
    // logging.
    if (callback == null)
      return;
    // Decoding follows the secure-mode flag as it stands when the reply arrives, and the error
    // check below must see the decoded body.
    response = MessagingApi.decodeResponse(response, CipherHelper.isSecureMode());
    if (!MessagingApi.isErrorBody(response)) {
      int currentCount = response.optInt(decode(new int[]{}, 5).intern(), 0);
      int maxCount = response.optInt(decode(new int[]{}, 5).intern(), 0);
      JSONArray array = response.optJSONArray(decode(new int[]{}, 8).intern());
      ICMessage[] messages = null;
      if (array != null) {
        int size = array.length();
        List<ICMessage> messages0 = new ArrayList<>();
        // Entries that are not JSON objects are skipped rather than failing, so messages can be
        // shorter than the array; an array with no objects yields an empty array, while a missing
        // array leaves messages null.
        for (int i = 0; i < size; ++i) {
          JSONObject item = array.optJSONObject(i);
          if (item != null)
            messages0.add(ICMessage.fromJSON(item));
        }
        messages = messages0.toArray(new ICMessage[messages0.size()]);
      }
      // More messages remain when the total exceeds the count returned, e.g. 50 against 20 gives
      // true; equal counts, or both absent and defaulting to 0, give false.
      boolean hasMore = maxCount > currentCount;
      if (FileLogger.isLoggable(LogCategory.DEBUG))
        FileLogger.log(LogCategory.DEBUG, decode(new int[]{}, 11).intern(),
            decode(new int[]{}, 27).intern() + topic + decode(new int[]{}, 14).intern() + since
            + decode(new int[]{}, 12).intern()
            + (messages != null ? messages : decode(new int[]{}, 2).intern()));
      MessagingApi.setFetchMessagesCallback(messages, hasMore, callback, null);
    } else {
      ICException exc = MessagingApi.toException(response);
      if (FileLogger.isLoggable(LogCategory.ERROR))
        FileLogger.logThrowable(LogCategory.ERROR, decode(new int[]{}, 11).intern(),
            decode(new int[]{}, 27).intern() + topic + decode(new int[]{}, 14).intern() + since, exc);
      MessagingApi.setFetchMessagesCallback(null, false, callback, exc);
    }
  }

  @Override
  public final void onResponseError(NetworkResponseException error) {
    ICRestException e = new ICRestException(error);
    if (FileLogger.isLoggable(LogCategory.ERROR))
      FileLogger.logThrowable(LogCategory.ERROR, decode(new int[]{}, 11).intern(),
          decode(new int[]{}, 27).intern() + topic + decode(new int[]{}, 14).intern() + since, e);
    MessagingApi.setFetchMessagesCallback(null, false, callback, e);
  }

  // Decodes an obfuscated string constant, two packed ints (four chars) per block.
  private static String decode(int[] encoded, int length) {
    char[] block = new char[4];
    char[] chars = new char[encoded.length << 1];
    // Working on a copy leaves the static key unchanged by whatever cryptBlock does with the array
    // it is given, so each call starts from the same key.
    int[] key = (int[]) cipherKey.clone();
    // Each pair of ints carries one four-char block: the high and low 16 bits of each int become
    // consecutive chars, and the decrypted block lands at position 2*i in the output.
    for (int i = 0; i < encoded.length; i += 2) {
      block[0] = (char) (encoded[i] >> 16);
      block[1] = (char) encoded[i];
      block[2] = (char) (encoded[i + 1] >> 16);
      block[3] = (char) encoded[i + 1];
      CharBlockCipher.cryptBlock(block, key, false);
      chars[i << 1] = block[0];
      chars[(i << 1) + 1] = block[1];
      chars[(i << 1) + 2] = block[2];
      chars[(i << 1) + 3] = block[3];
    }
    // The output holds two chars per int, so length trims block padding, e.g. four ints give eight
    // chars and length 5 keeps the first five.
    return new String(chars, 0, length);
  }
}
