/*
 * Receives the server's answer to marking a batch of message ids as read. A failure is only
 * logged, with the ids. A success is logged and, while the ICMessaging singleton exists, each id
 * is loaded from the local store, given status Read and a read time, and saved again. Either way
 * the caller's callback, when given, gets the original id array and the exception, which is null
 * on success.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.callbacks.ICSetMessageStatusCallback;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.callbacks.SetMessageStatusCallback;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

final class ICMessagingReadCallback
  implements SetMessageStatusCallback
{
  private static final char[] TABLE = {};
  private static final long KEY = -2711902438583718310L;

  private final ICMessaging messaging;
  private final String[] messageIds;
  private final ICSetMessageStatusCallback callback;

  ICMessagingReadCallback(ICMessaging paramICMessaging, String[] paramArrayOfString, ICSetMessageStatusCallback paramICSetMessageStatusCallback)
  {
    this.messaging = paramICMessaging;
    this.messageIds = paramArrayOfString;
    this.callback = paramICSetMessageStatusCallback;
  }
  
  @Override
  public final void onSetMessageStatusComplete(JSONObject paramJSONObject, ICException paramICException)
  {
    if (paramICException != null)
    {
      if (FileLogger.isLoggable(LogCategory.ERROR)) {
        FileLogger.logThrowable(LogCategory.ERROR, decode(0, '\u80b4', 11).intern(), decode(11, '\ufc59', 40).intern() + Arrays.toString(this.messageIds), paramICException);
      }
    }
    else
    {
      if (FileLogger.isLoggable(LogCategory.INFO)) {
        FileLogger.log(LogCategory.INFO, decode(0, '\u80b4', 11).intern(), decode(51, '\0', 77).intern() + Arrays.toString(this.messageIds));
      }
      if (ICMessaging.getInstance() != null)
      {
        // One Date is taken before the loop, so every message in the batch gets the same read
        // time.
        Date localDate = new Date();
        for (String str : this.messageIds)
        {
          // Ids with no stored message are skipped without error; the server call has still
          // succeeded for them.
          ICMessage localICMessage = ICMessaging.getInstance().loadMessage(str);
          if (localICMessage != null)
          {
            localICMessage.setReadAt(localDate);
            localICMessage.setStatus(ICMessageStatus.Read);
            ICMessaging.getInstance().saveMessage(localICMessage);
          }
        }
      }
    }
    // The callback gets the full id array passed in, including ids that were not found locally.
    if (this.callback != null) {
      this.callback.onSetMessageStatusComplete(this.messageIds, paramICException);
    }
  }

  // Decodes an obfuscated string constant
  private static String decode(int offset, char mask, int length)
  {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (int) (TABLE[offset + i] ^ i * KEY ^ mask);
    }
    return new String(chars);
  }
}
