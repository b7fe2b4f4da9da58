/*
 * Runs as a started Android service that requests chat messages through the shared messaging
 * singleton and passes on what arrives. onCreate caches the singleton and its message API. Each
 * start command stores the data-pass map from the intent and calls getMessages. Chat lines play a
 * chime and are broadcast, state changes are broadcast and may trigger the data pass, and
 * member-connected events record the agent and send the data pass. The service stops itself when
 * the chat is no longer in progress, a call returns 401, or the prerequisites are missing.
 */
package com.ixnotec.chat.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.DataPassAPI;
import com.ixnotec.chat.GetMessageAPI;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.constants.MessageTypes;
import com.ixnotec.chat.persistence.ChatData;

import java.util.HashMap;
import java.util.Map;

public class GetMessagingService extends Service {

    /**
     * Cached in onCreate, which Android runs before any onStartCommand, so getMessages and the
     * callbacks can rely on it.
     */
    NuanMessaging nuanInstance;
    GetMessageAPI getMessageService;
    /**
     * Replaced on each start command with the intent's "dataPass" extra, which may be null;
     * sendDataPass iterates it, so every caller checks for null and empty first.
     */
    HashMap<String, String> datapasses;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("@@@", " GetMessagingService onCreate");

        nuanInstance = NuanMessaging.getInstance();
        getMessageService = nuanInstance.getMessageAPIInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("@@@", "GetMessagingService onStartCommand");
        if(intent != null){
            datapasses = (HashMap<String, String>)intent.getSerializableExtra("dataPass");
            getMessages();
        }
        // START_STICKY lets the system recreate the service after it is killed; such a restart may
        // deliver a null intent, which the check above skips so no request is made.
        return Service.START_STICKY;
    }

    public void getMessages() {

        // All three conditions must hold before asking for messages; otherwise the service stops
        // at once.
        if(nuanInstance.getTokenService()!= null && nuanInstance.isChatInProgress() && getMessageService!=null) {
            getMessageService.getMessages(new OnSuccessListener<GetMessageResponse>() {
                @Override
                public void onResponse(GetMessageResponse response) {
                    Log.i("@@@1", response.getRawData());
                    if (response.getMessageType() == MessageTypes.TYPE_CHATLINE) {
                        nuanInstance.playChimeSound();
                        sendNotification(response);
                    } else if (response.getMessageType() == MessageTypes.TYPE_STATECHANGE) {
                        // Only the "assigned" state sends the data pass, and only when a non-empty
                        // map was given; the notification goes out in either case.
                        if(response.getProperty("state").equals("assigned") && datapasses != null && datapasses.size()>0) {
                            sendDataPass();
                        }
                        sendNotification(response);
                    } else if (response.getMessageType() == MessageTypes.TYPE_MEMBER_CONNECTED) {
                        // Member-connected events are not broadcast; they only store the agent's
                        // member id and alias.
                        nuanInstance.setAgentID(response.getProperty("chatroom.member.id"), response.getProperty("agent.alias"));
                        if(datapasses != null && datapasses.size()>0)
                            sendDataPass();
                    }

                    // Checked after every response type, so a message that ends the chat also
                    // stops the service.
                    if (nuanInstance.isChatInProgress() == false) {
                        stopSelf();
                    }
                }
            }, new OnErrorListener() {
                @Override
                public void onErrorResponse(Response response) {
                    // Only 401 stops the service; other status codes are ignored here.
                    if (response.getStatusCode() == 401) {
                        stopSelf();
                    }
                }
            });
        } else{
            stopSelf();
        }
    }

    private void sendNotification(GetMessageResponse response) {

        Intent intent = new Intent("com.ixnotec.chat.NEW_MESSAGE");
        // Restricting the broadcast to this app's package keeps the raw message from reaching
        // receivers in other apps.
        intent.setPackage(getPackageName());
        intent.putExtra("message", response.getRawData());
        Log.d("Nuan", response.getRawData());
        sendBroadcast(intent);
        // The minimized listener gets the parsed response in addition to the broadcast.
        if(nuanInstance.getMessageOnMinimizedListner()!= null) {
            nuanInstance.getMessageOnMinimizedListner().onResponse(response);
        }
    }

    private void sendDataPass() {

        // Copies every map entry into the builder, sends the result to the agent, then sets
        // ChatData's data pass to null.
        DataPassAPI.DataPassProps props = DataPassAPI.builder();

        for(Map.Entry<String, String> entry: datapasses.entrySet())
            props.add(entry.getKey(), entry.getValue());

        ((DataPassAPI.DataPassBuilder) props).build().sendDataPassToAgent();
        // Only ChatData's copy is reset; this service's datapasses map keeps its entries until the
        // next start command replaces it.
        ChatData.setDataPass(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("@@@", "Service onDestroy ");
        // onCreate fetches the API again if the service is later recreated.
        if(getMessageService!=null) {
            getMessageService = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
