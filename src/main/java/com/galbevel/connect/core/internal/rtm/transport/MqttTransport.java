package com.galbevel.connect.core.internal.rtm.transport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.KeyValueStore;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.qos.QosLevel;
import com.galbevel.connect.core.internal.rtm.transport.connection.ConnectionCallback;
import com.galbevel.connect.core.internal.rtm.transport.connection.TransportConnection;
import com.galbevel.connect.core.internal.rtm.transport.network.NetworkUtils;
import com.galbevel.connect.core.internal.sync.MessageSynchronizer;

import java.util.Calendar;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Persistent MQTT transport implementation over Android Service.
 *
 */
public final class MqttTransport implements TransportConnection, MqttCallbackExtended {
    /**
     * Obfuscated character table used by {@link #decode(int, char, int)}.
     */
    private static char[] encodedChars = {};
    private static long decodeKey = 2251319394314147378L;

    private PendingIntent keepAliveIntent;
    private BroadcastReceiver keepAliveReceiver;
    private Context appContext;

    /**
     * The MQTT client.
     */
    private MqttAndroidClient mqttClient;

    /**
     * The object used to synchronize necessary parts of process
     */
    final Object stateLock = new Object();

    /**
     * True if the connection is (will be) Transport Layer Security.
     */
    private boolean useSsl = false;

    /**
     * The number of seconds to wait before attempting to reconnect. The
     * reconnect attempt will use a capped exponential backoff approach up to
     * a maximum of 30 seconds.
     */
    private int reconnectDelaySec = 1;

    /**
     * Handler used to reconnect on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True if a reconnect attempt is in progress.
     */
    boolean reconnectPending = false;

    /**
     * Connect has requested.
     */
    private boolean connectRequested = false;

    /**
     * Runnable task used to reconnect to the server. Once called, will evaluate
     * if the client has been disconnected, and if so, will attempt to reconnect.
     */
    private Runnable reconnectTask = new MqttTransportHolder(this);

    /**
     * Constructs a MQTT transport instance.
     *
     * @param context
     *      the context
     *
     */
    MqttTransport(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /*
    * (non-Javadoc)
    * @see TransportConnection#isConnected()
    */
    @Override
    public final boolean isConnected() {
        synchronized (stateLock) {
            if (mqttClient != null) {
                try {
                    return mqttClient.isConnected();
                } catch (Exception e) {}
            }
        }
        return false;
    }


    /**
     * Connection status.
     */
    private ICConnectionStatus connectionStatus = ICConnectionStatus.None;

    /**
     * Returns connection status.
     *
     * @return
     *      Connection status
     */
    @Override
    public final ICConnectionStatus getStatus() {
        synchronized (stateLock) {
            return connectionStatus;
        }
    }

    /**
     * Returns connect request flag.
     *
     * @return
     *      is Connect Requested.
     */
    final boolean isConnectRequested() {
        synchronized (stateLock) {
            return connectRequested;
        }
    }

    /**
     * Establishes a connection to the server.
     *
     * @param setSsl True if the connection should use TLS
     */
    @Override
    public final void setAutoReconnect(boolean setSsl) {
        synchronized (stateLock) {
            connectRequested = true;
        }
        // Return if setting the same config
        if (useSsl != setSsl ||
            (getStatus() != ICConnectionStatus.Connecting &&
             getStatus() != ICConnectionStatus.Connected)) {

            useSsl = setSsl;

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doConnect();
                }
            });
        } else if (getStatus() == ICConnectionStatus.Connected) {
            ICConnectionStatus connectStatus = ICConnectionStatus.Connected;
            synchronized (stateLock) {
                connectionStatus = connectStatus;
            }
            notifyStatus(connectStatus, null);
        }
    }

    /**
     * Internal method not meant for consumption.
     */
    final void doConnect() {
        // If no network display an error
        if (!NetworkUtils.isConnected(appContext)) {
            ICConnectionStatus connectStatus = ICConnectionStatus.Error;
            ICException connectError = new ICException(
                    ICErrorCode.ConnectionFailure,
                    decode(0, '\0', 40).intern()
            );

            synchronized (stateLock) {
                connectionStatus = connectStatus;
            }

            notifyStatus(connectStatus, connectError);

            scheduleReconnect();
            return;

        }

        if (getStatus() == ICConnectionStatus.Disconnecting) {
            scheduleReconnect();
            return;
        }

        boolean wasSsl = useSsl;
        PolicyState state = PolicyManager.getInstance().getState();
        String brokerAddress = state.getLocationPolicy().getBrokerAddress();
        String serverUrl = state.getDevicePolicy().formatEndpoint(wasSsl, brokerAddress);

        if (FileLogger.canLog(LogCategory.CONNECTION, true)) {
            FileLogger.log(LogCategory.CONNECTION, decode(40, '\u12cd', 13).intern(),
                    decode(53, '\u9634', 30).intern() + serverUrl);
        }
        if (mqttClient == null || !mqttClient.getServerURI().equalsIgnoreCase(serverUrl)) {
            if (mqttClient != null) {
                teardown();

                ICConnectionStatus connectStatus = ICConnectionStatus.None;
                synchronized (stateLock) {
                    connectionStatus = connectStatus;
                }

                notifyStatus(connectStatus, null);

                mqttClient.setCallback(null);
            }
            KeyValueStore.putString(decode(83, '\0', 3).intern(), serverUrl);

            mqttClient = new MqttAndroidClient(appContext, serverUrl, AppInfo.getUserAgent());
            mqttClient.setCallback(this);
        }

        ICConnectionStatus connectStatus = ICConnectionStatus.Connecting;

        synchronized (stateLock) {
            connectionStatus = connectStatus;
        }

        notifyStatus(connectStatus, null);

        // Initialize keepalive
        if (keepAliveReceiver == null) {
            keepAliveReceiver = new KeepAlivePingReceiver();
            appContext.registerReceiver(keepAliveReceiver, new IntentFilter(decode(86, '\0', 43).intern()));
            scheduleKeepAlive();
        }

        MqttConnectOptions connOpts = new MqttConnectOptions();

        if (useSsl) {
            connOpts.setSocketFactory(SSLSocketFactory.getDefault());
        }

        try {
            connOpts.setUserName(ConnectPreferenceKeys.getPushToken());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        connOpts.setPassword(KeyValueStore.getString(decode(129, '\0', 3).intern()).toCharArray());

        // Try to connect
        try {
            mqttClient.connect(connOpts, null, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribe message to the provided {@code topic}.
     *
     * @param topic the topic to subscribe
     * @param qos the desired QoS level.
     */
    private void subscribe(String topic, int qos) {
        if (topic == null || topic.length() == 0) {
            new ICException(ICErrorCode.InvalidParameterValue, decode(132, '\u1494', 28).intern());
            return;
        }

        if (!isConnected()) {
            new ICException(ICErrorCode.NotConnected, decode(160, '\0', 13).intern());
            return;
        }

        String sessionId = ConnectPreferenceKeys.getSessionId();

        ActionCallback callback = new ActionCallback(null, ICErrorCode.SubscribeFailed);

        try {
            mqttClient.subscribe(
                    sessionId + decode(173, '\0', 1).intern() + topic, qos, null, callback);
        } catch (Exception e) {
            new ICException(ICErrorCode.SubscribeFailed, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see TransportConnection#connect(java.lang.String, ConnectionCallback)
     */
    @Override
    public final void connect(String topic, ConnectionCallback callback) {
        if (topic == null || topic.length() == 0) {
            callback.onError(new ICException(ICErrorCode.InvalidParameterValue, decode(132, '\u1494', 28).intern()));
        } else {
            if (!isConnected()) {
                callback.onError(new ICException(ICErrorCode.NotConnected, decode(160, '\0', 13).intern()));
            } else {
                String sessionId = ConnectPreferenceKeys.getSessionId();

                ActionCallback connectCallback = new ActionCallback(callback, ICErrorCode.UnsubscribeFailed);
                try {
                    mqttClient.unsubscribe(sessionId + decode(173, '\0', 1).intern() + topic, null, connectCallback);
                } catch (Exception e) {
                    callback.onError(new ICException(ICErrorCode.UnsubscribeFailed, e));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see TransportConnection#disconnect()
     */
    @Override
    public final void disconnect() {
        synchronized (stateLock) {
            connectRequested = false;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                teardown();
            }
        });
    }

    /**
     * Internal method not meant for consumption.
     */
    final void teardown() {
        mainHandler.removeCallbacks(reconnectTask);
        if (mqttClient != null) {
            // Unregister keepalive checks
            if (keepAliveReceiver != null) {
                cancelKeepAlive();
                appContext.unregisterReceiver(keepAliveReceiver);
                keepAliveReceiver = null;
            }

            // Try to disconnect the client
            if (getStatus() == ICConnectionStatus.Connected) {
                ICConnectionStatus disconnectStatus = ICConnectionStatus.Disconnecting;
                synchronized (stateLock) {
                    connectionStatus = disconnectStatus;
                }

                notifyStatus(disconnectStatus, null);
                try {
                    mqttClient.disconnect();
                } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Called when the connection has been made to the MQTT server successfully.
     *
     * @param wasReconnect True if this connection attempt was an automatic reconnect
     * @param serverUrl The URL of the server that was connected to
     */
    @Override
    public final void connectComplete(boolean wasReconnect, String serverUrl) {
        // Reset reconnect settings
        reconnectDelaySec = 1;

        PolicyManager.getInstance().getState().getLocationPolicy().onConnected();

        // Subscribe to the default topics
        if (!ConnectPreferenceKeys.isAnalyticsEnabled()) {
            subscribe(ConnectPreferenceKeys.getAppKey(), QosLevel.DEFAULT.getLevel());
            subscribe(decode(426, '\0', 15).intern(), QosLevel.DEFAULT.getLevel());

            MessageSynchronizer.synchronizeMessages();
            ConnectPreferenceKeys.setPushEnabled(true);
        }

        ICConnectionStatus connectStatus = ICConnectionStatus.Connected;
        synchronized (stateLock) {
            connectionStatus = connectStatus;
        }

        notifyStatus(connectStatus, null);

        if (!isConnectRequested()) {
            mainHandler.post(new MqttTeardownTask(this));
        }
    }

    /**
     * Called when the client has disconnected from the MQTT server (or not connected when
     * {@link MqttAndroidClient#connect()} was called).
     *
     * @param throwable the cause of the loss, or null if the connection was closed.
     */
    @Override
    public final void connectionLost(Throwable throwable) {
        if (throwable == null) {
            ICConnectionStatus closeStatus = ICConnectionStatus.Closed;
            synchronized (stateLock) {
                connectionStatus = closeStatus;
            }

            notifyStatus(closeStatus, null);
        } else {
            ICConnectionStatus connectStatus = ICConnectionStatus.Error;
            ICException connectError = new ICException(ICErrorCode.ConnectionFailure, throwable);
            synchronized (stateLock) {
                connectionStatus = connectStatus;
            }

            notifyStatus(connectStatus, connectError);

            scheduleReconnect();
        }
    }

    /**
     * Broadcasts MQTT connection status to the locally registered receivers.
     *
     * @param status the status.
     * @param error optional error to report.
     */
    private void notifyStatus(ICConnectionStatus status, ICException error) {
        Bundle statusData = new Bundle();
        statusData.putSerializable(decode(174, '\u7bdb', 43).intern(), status);
        statusData.putSerializable(decode(217, '\u5be0', 46).intern(), error);
        broadcastEvent(decode(263, '\u7415', 18).intern(), statusData);
    }

    /**
     * Broadcasts MQTT event to the locally registered receivers.
     *
     * @param mqttEvent the event.
     * @param eventData optional data provided with event.
     */
    private void broadcastEvent(String mqttEvent, Bundle eventData) {
        final Intent intent = new Intent(decode(351, '\0', 35).intern());
        intent.setPackage(appContext.getPackageName());
        intent.putExtras(eventData);
        intent.putExtra(decode(386, '\ua5ef', 40).intern(), mqttEvent);
        appContext.sendBroadcast(intent);
    }

    /**
     * Schedules a reconnect attempt using backoff strategy. The delay used for connecting is
     * determined by the last settings to {@link #reconnectDelaySec}.
     */
    private void scheduleReconnect() {
        if (isConnectRequested()) {
            synchronized (stateLock) {
                // Ignore if a reconnect attempt is active.
                if (reconnectPending) {
                    return;
                }

                reconnectPending = true;
            }

            // Adjust the backoff seconds delay.
            reconnectDelaySec = Math.min(
                    (reconnectDelaySec << 1),
                    30);

            mainHandler.postDelayed(reconnectTask, reconnectDelaySec * 1000);
        }
    }

    /**
     * Schedules the next keepalive signal.
     */
    private void scheduleKeepAlive() {
        keepAliveIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(decode(86, '\0', 43).intern()), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, 90);
        AlarmManager aMgr = (AlarmManager) appContext.getSystemService(decode(441, '\0', 5).intern());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            aMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), keepAliveIntent);
        } else {
            aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), keepAliveIntent);
        }
    }

    /**
     * Cancels the next keep alive signal.
     */
    private void cancelKeepAlive() {
        if (keepAliveIntent != null) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(decode(441, '\0', 5).intern());
            alarmManager.cancel(keepAliveIntent);
            keepAliveIntent = null;
        }
    }

    /**
     * Executes task on the main thread.
     *
     * @param task the task to execute.
     */
    private void runOnMainThread(Runnable task) {
        if (mainHandler.getLooper().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /*
     * (non-Javadoc)
     * @see MqttCallback#messageArrived(String, MqttMessage)
     */
    @Override
    public final void messageArrived(String topic, MqttMessage message) throws Exception {
        final Bundle payload = new Bundle();
        payload.putString(decode(281, '\u87cc', 31).intern(), topic);
        payload.putString(decode(312, '\u9b17', 25).intern(), new String(message.getPayload()));
        broadcastEvent(decode(337, '\u39ca', 14).intern(), payload);
    }

    /**
     * Decodes a string from the obfuscated character table.
     *
     * @param offset start position in the table.
     * @param key per-string key.
     * @param length number of characters.
     * @return the decoded string.
     */
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /*
     * (non-Javadoc)
     * @see MqttCallback#deliveryComplete(IMqttDeliveryToken)
     */
    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {
        // Not used.
    }

    /**
     * Keepalive ping receiver
     */
    public class KeepAlivePingReceiver extends BroadcastReceiver {
        private char[] encodedAction = {};
        private long actionKey = -5347740223216495300L;
        private MqttTransport transport;


        /**
         * Constructs a KeepAlivePingReceiver instance.
         */
        public KeepAlivePingReceiver() {
            super();
            this.transport = MqttTransport.this;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // Decode the keepalive action name.
            char[] chars = new char[43];
            for (int i = 0; i < 43; i++) {
                chars[i] = (char) (encodedAction[i] ^ i * actionKey);
            }

            if (new String(chars).intern().equals(intent.getAction())) {
                if (transport.isConnectRequested()) {
                    if (!transport.isConnected()) {
                        transport.doConnect();
                    }
                }
                transport.scheduleKeepAlive();
            }
        }
    }

    /**
     * Proxy for {@link ConnectionCallback}.
     */
    final class ActionCallback implements IMqttActionListener {
        private MqttTransport transport;
        private ConnectionCallback callback;
        private ICErrorCode failureCode;


        /**
         * Constructs a ActionCallback instance.
         *
         * @param callback the callback.
         * @param errorCode error code if failed.
         */
        ActionCallback(ConnectionCallback callback, ICErrorCode errorCode) {
            this.transport = MqttTransport.this;
            this.callback = callback;
            this.failureCode = errorCode;
        }


        @Override
        public final void onSuccess(IMqttToken asyncActionToken) {
            if (callback != null) {
                callback.onError(null);
            }
        }

        @Override
        public final void onFailure(IMqttToken asyncActionToken, Throwable ex) {
            ICException error = new ICException(failureCode, ex);
            if (callback != null) {
                callback.onError(error);
            }
        }
    }
}
