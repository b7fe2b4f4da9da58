/*
 * Reports the outcome of a topic subscription request to an ICSubscribeTopicCallback. onResponse
 * treats the reply as failed if MessagingApi flags an error body or if a particular array in it is
 * non-empty, logs the result, and passes the topic, callback and exception (null on success) to
 * MessagingApi.setSubscribeCallback. onResponseError wraps a network failure and reports it the
 * same way. All log and key strings come from slices of one shared character table through decode.
 */
package com.galbevel.connect.core.internal.rest;

import com.galbevel.connect.core.callbacks.ICSubscribeTopicCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import org.json.JSONArray;
import org.json.JSONObject;

final class TopicSubscribeHandler implements ResponseListener {
  private static char[] encodedChars = {};
  private static long xorKey = -1692751855161006093L;
  private String topic;
  private ICSubscribeTopicCallback callback;

  TopicSubscribeHandler(String topic, ICSubscribeTopicCallback callback) {
    this.topic = topic;
    this.callback = callback;
  }

  @Override
  public final void onResponse(Object o) {
    JSONObject response = (JSONObject) o;
    // An error reported by the body itself takes precedence; the array check below only runs when
    // this leaves e null.
    ICException e = MessagingApi.isErrorBody(response) ? MessagingApi.toException(response) : null;
    JSONArray rejected = response.optJSONArray(decode(0, '\u3e3a', 10).intern());
    // A non-empty array in an otherwise successful response still counts as a failure
    if (e == null && rejected != null && rejected.length() > 0)
      e = new ICRestException(ICErrorCode.Unknown.toInt(), decode(10, '\ubb3c', 13).intern());
    if (e != null) {
      if (FileLogger.isLoggable(LogCategory.ERROR))
        FileLogger.logThrowable(LogCategory.ERROR, decode(23, '\u18c6', 11).intern(),
            decode(34, '\0', 28).intern() + topic, e);
    } else {
      if (FileLogger.isLoggable(LogCategory.DEBUG))
        FileLogger.log(LogCategory.DEBUG, decode(23, '\u18c6', 11).intern(),
            decode(62, '\0', 53).intern() + topic);
    }
    MessagingApi.setSubscribeCallback(topic, callback, e);
  }

  @Override
  public final void onResponseError(NetworkResponseException error) {
    ICRestException exc = new ICRestException(error);
    if (FileLogger.isLoggable(LogCategory.ERROR))
      FileLogger.logThrowable(LogCategory.ERROR, decode(23, '\u18c6', 11).intern(),
          decode(115, '\ue4b5', 28).intern() + topic, exc);
    MessagingApi.setSubscribeCallback(topic, callback, exc);
  }

  // Decodes an obfuscated string constant from the shared character table.
  private static String decode(int offset, char key, int length) {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      // Each char is masked by a position-dependent term i*xorKey plus the per-string key, and the
      // cast keeps the low 16 bits; the offset and length pairs used here take back-to-back
      // slices, e.g. 0+10 ends where offset 10 begins and 10+13 ends at 23.
      chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
    }
    return new String(chars);
  }
}
