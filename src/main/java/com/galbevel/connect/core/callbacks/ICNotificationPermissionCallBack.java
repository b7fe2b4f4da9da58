/*
 * Callback interface whose single onComplete method receives a boolean result.
 */
package com.galbevel.connect.core.callbacks;

public interface ICNotificationPermissionCallBack {
   void onComplete(boolean value);
}
