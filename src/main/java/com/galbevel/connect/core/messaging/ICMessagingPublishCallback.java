/*
 * Receives the server's answer to publishing one message and updates that message before telling
 * the caller. On failure the message is marked NotSent and the error is logged. On success it
 * takes the transaction id and submit time from the reply JSON and, for plain messages while the
 * ICMessaging singleton exists, moves the thread's update time forward and saves both thread and
 * message. In every case the caller's callback, when given, gets the same message object and the
 * exception, which is null on success.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.callbacks.ICPublishMessageCallback;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.enums.ICMessageType;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.callbacks.PublishMessageCallback;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONObject;

final class ICMessagingPublishCallback
  implements PublishMessageCallback
{
  private static final char[] TABLE = {};
  private static final int KEY = 39;

  private final ICMessaging messaging;
  private final ICMessage message;
  private final ICPublishMessageCallback callback;

  ICMessagingPublishCallback(ICMessaging paramICMessaging, ICMessage paramICMessage, ICPublishMessageCallback paramICPublishMessageCallback)
  {
    this.messaging = paramICMessaging;
    this.message = paramICMessage;
    this.callback = paramICPublishMessageCallback;
  }
  
  @Override
  public final void onPublishMessageComplete(JSONObject paramJSONObject, ICException paramICException)
  {
    if (paramICException != null)
    {
      this.message.setStatus(ICMessageStatus.NotSent);
      if (FileLogger.isLoggable(LogCategory.ERROR)) {
        FileLogger.logThrowable(LogCategory.ERROR, decode("").intern(), decode("").intern() + this.message.toString(), paramICException);
      }
    }
    else
    {
      this.message.setTransactionId(paramJSONObject.optString(decode("").intern()));
      Date localDate = DateUtils.parseDate(paramJSONObject.optString(decode("").intern()));
      // When the reply has no parsable date, the current time is used, so getSubmittedAt is never
      // null for the comparison below.
      this.message.setSubmittedAt(localDate == null ? new Date() : localDate);
      // Only ICMessageType.Message updates the thread and is saved, and only while the singleton
      // exists; other types, or a publish that completes after shutdown, keep the new id and time
      // in memory only.
      if ((this.message.getType() == ICMessageType.Message) && (ICMessaging.getInstance() != null))
      {
        // The message must carry a thread here, since getUpdatedAt is called on it without a null
        // check.
        ICThread localICThread = this.message.getThread();
        Date localDate1 = localICThread.getUpdatedAt();
        Date localDate2 = this.message.getSubmittedAt();
        // The thread keeps the later of its own update time and the message's submit time
        if ((localDate1 != null) && (!localDate2.after(localDate1))) {
          localDate2 = localDate1;
        }
        // For example, a thread updated at 10:05 with a message submitted at 10:03 keeps 10:05; a
        // message submitted at 10:07 moves it to 10:07. A thread with no update time takes the
        // submit time.
        localICThread.setUpdatedAt(localDate2);
        ICMessaging.getInstance().saveThread(localICThread);
        this.message.setThread(localICThread);
        ICMessaging.getInstance().saveMessage(this.message);
      }
      if (FileLogger.isLoggable(LogCategory.INFO)) {
        FileLogger.log(LogCategory.INFO, decode("").intern(), decode("").intern() + this.message.toString());
      }
    }
    // A null callback is allowed; the caller sees success when the exception is null.
    if (this.callback != null) {
      this.callback.onPublishMessageComplete(this.message, paramICException);
    }
  }

  // Decodes an obfuscated string constant
  private static String decode(String encoded)
  {
    try
    {
      byte[] bytes = encoded.getBytes("");
      int length = bytes.length;
      char[] chars = new char[length];
      for (int i = 0; i < length; i++) {
        chars[i] = (char) (TABLE[bytes[length - 1 - i] + 127] - KEY);
      }
      return new String(chars);
    }
    catch (UnsupportedEncodingException e)
    {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so the checked exception is thrown unchanged; the
    // RuntimeException return type lets callers write throw sneakyThrow(e), and nothing is ever
    // returned.
    throw (T) thrown;
  }
}
