package com.ixnotec.chat.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixnotec.chat.NuanMessaging;

/**
 * This service gets invoked when Firebase refreshes token and updates
 * the token back to the ChatAPI.
 */
public class NuanFirebaseMessagingIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Get your current token using
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token may be null if Firebase has not issued one yet.
        NuanMessaging.getInstance().onFCMTokenRefresh(refreshedToken, null);
    }
}
