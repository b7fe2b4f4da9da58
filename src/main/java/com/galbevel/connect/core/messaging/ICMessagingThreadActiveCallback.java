/*
 * Wraps the caller's ICUpdateThreadCallback. When a thread update completes, it first marks the
 * returned thread Active and saves it locally, then forwards the thread and exception unchanged.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.callbacks.ICUpdateThreadCallback;
import com.galbevel.connect.core.enums.ICThreadStatus;
import com.galbevel.connect.core.exception.ICException;

final class ICMessagingThreadActiveCallback
  implements ICUpdateThreadCallback
{
  private final ICMessaging messaging;
  private final ICUpdateThreadCallback callback;

  ICMessagingThreadActiveCallback(ICMessaging paramICMessaging, ICUpdateThreadCallback paramICUpdateThreadCallback)
  {
    this.messaging = paramICMessaging;
    this.callback = paramICUpdateThreadCallback;
  }
  
  @Override
  public final void onUpdateThreadComplete(ICThread paramICThread, ICException paramICException)
  {
    // The status is set whenever a thread comes back and the singleton exists, even if an
    // exception is also passed; a null thread skips the save but is still forwarded.
    if ((ICMessaging.getInstance() != null) && (paramICThread != null))
    {
      paramICThread.setStatus(ICThreadStatus.Active);
      ICMessaging.getInstance().saveThread(paramICThread);
    }
    if (this.callback != null) {
      this.callback.onUpdateThreadComplete(paramICThread, paramICException);
    }
  }
}
