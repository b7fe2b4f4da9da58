package com.dratemex.deeplink;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name of the Class: DeeplinkModule
 * Purpose: To handle the Deeplink Methods
 */
@ReactModule(name = DeeplinkModule.MODULE_NAME)
public class DeeplinkModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "DeeplinkModule";

    /**
     * Kept so sendEvent can emit events to JS.
     */
    ReactApplicationContext reactContext;


    public DeeplinkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Method:      handleDeeplink
     * Description: Extracts the notification action from the payload and sends it to JS
     *
     * @param payload Action for the Deeplink
     * @callback Provide the JS event for below going messages
     *          - none
     */
    public void handleDeeplink(String payload){
        // payload must not be null. A payload such as ICMessage{"extras":{...}} loses the word but
        // keeps the brace, so the rest parses as a JSON object.
        if(payload.startsWith("ICMessage{")){
            payload = payload.replace("ICMessage", "");
        }
        // Bound to the calling thread's Looper, so this method must be called on a thread that has
        // one.
        Handler handler = new Handler();
        try {
            JSONObject object = new JSONObject(payload);
            // Only extras.notificationaction is forwarded, as a JSON string. If either object is
            // missing, getJSONObject throws and no event is sent.
            payload = object.getJSONObject("extras").getJSONObject("notificationaction").toString();

            final WritableMap payloadMap = Arguments.createMap();
            payloadMap.putString("payload", payload);

            // A zero delay still defers the emit to a later pass of the Looper instead of emitting
            // inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEvent("deeplinkEvent", payloadMap);
                }
            }, 0);
        }catch (JSONException jsonException){

        }catch (Throwable throwable){

        }
    }


    /**
     * Method:      sendEvent
     * Description: Called for sending events
     *
     * @param eventName Name of the Event
     * @param params WritableMap for sending data
     * @callback
     * Eg:
     *  - deeplinkEvent
     *          Payload : the notification action details taken from the payload.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
