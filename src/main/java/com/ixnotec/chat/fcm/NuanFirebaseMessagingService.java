/*
 * Receives push messages, prints every data entry to standard output, and rebroadcasts chat pushes
 * inside the app as an intent carrying the data.
 */
package com.ixnotec.chat.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NuanFirebaseMessagingService extends FirebaseMessagingService {
    public NuanFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //Check if this is Nuance Chat Push message and trigger broadcast receiver
        Map<String , String > data = remoteMessage.getData();
        System.out.println("push message");
        Set<String> s = data.keySet();
        Iterator<String> it = s.iterator();
        while (it.hasNext()) {
            String key = it.next();
            System.out.println(key + ":" +data.get(key));
        }
        // Only the exact value "true" under nuan_push_message triggers the broadcast. A missing
        // key or any other value, such as "TRUE", is ignored.
        if(data.get("nuan_push_message")!=null && data.get("nuan_push_message").equals("true")) {
            Intent intent = new Intent("com.ixnotec.chat.NEW_PUSH_MESSAGE");
            // The whole data map is passed as one toString text rather than as separate extras, so
            // receivers must parse that text.
            intent.putExtra("message", data.toString()); //String or Bundle
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
