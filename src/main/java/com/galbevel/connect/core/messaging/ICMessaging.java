/*
 * Acts as the single entry point for app messaging. A lazily created shared instance owns a
 * real-time transport connection, stops it or resets its auto-reconnect flag on foreground,
 * background and policy changes, and fronts MessagingApi for publishing, fetching, thread, topic
 * and read-status calls. Each public request first checks app registration and, for most calls,
 * the consent policy, then either forwards to MessagingApi with a wrapper callback that saves
 * results into the static message store, or reports the ICException straight to the caller's
 * callback. Listeners sit in a WeakList and are notified under its lock, and log texts are rebuilt
 * on demand from a character table.
 */
package com.galbevel.connect.core.messaging;

import android.os.Build;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.callbacks.ICCreateThreadCallback;
import com.galbevel.connect.core.callbacks.ICFetchMessagesCallback;
import com.galbevel.connect.core.callbacks.ICFetchThreadsCallback;
import com.galbevel.connect.core.callbacks.ICFetchTopicsCallback;
import com.galbevel.connect.core.callbacks.ICMessagingListener;
import com.galbevel.connect.core.callbacks.ICPublishMessageCallback;
import com.galbevel.connect.core.callbacks.ICSetMessageStatusCallback;
import com.galbevel.connect.core.callbacks.ICShutdownCallback;
import com.galbevel.connect.core.callbacks.ICSubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUpdateThreadCallback;
import com.galbevel.connect.core.enums.ICConnectionStatus;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.enums.ICMessageChannel;
import com.galbevel.connect.core.enums.ICMessageStatus;
import com.galbevel.connect.core.enums.ICThreadStatus;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.ForegroundDetector;
import com.galbevel.connect.core.internal.crypto.WeakList;
import com.galbevel.connect.core.internal.status.MessageStatusAction;
import com.galbevel.connect.core.internal.policy.PolicyListener;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.policy.json.store.PolicyStore;
import com.galbevel.connect.core.internal.policy.settings.store.PolicyConfigStore;
import com.galbevel.connect.core.internal.push.PushRegistrar;
import com.galbevel.connect.core.internal.rest.MessagingApi;
import com.galbevel.connect.core.internal.rtm.transport.MqttTransportHolder;
import com.galbevel.connect.core.internal.rtm.transport.connection.TransportConnection;
import com.galbevel.connect.core.messaging.store.ICMessageStore;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * Instances are only made through getInstance; once shutdown's completion clears the shared
 * reference, a later getInstance builds a fresh object with new listener registrations and a new
 * transport lookup.
 */
public class ICMessaging {
    /**
     * Shared instance read and created under the class lock; the shutdown completion wrapper sets
     * it back to null.
     */
    private static ICMessaging instance;
    /**
     * Characters behind every log and error text in this class, filled once by the static
     * initializer with 1136 entries, so each offset plus length passed to decryptString must stay
     * within that size; for example (1102, 34) ends exactly at 1136.
     */
    private static char[] stringTable;
    /**
     * Multiplier combined with each character's index in decryptString, set together with
     * stringTable in the static initializer.
     */
    private static long stringKey;
    /**
     * Obtained in the constructor from MqttTransportHolder; it stays null if that lookup throws,
     * and finishShutdown sets it back to null. Methods that use it either check for null or call
     * ensureTransportInitialized first.
     */
    TransportConnection transport = null;

    /**
     * Guarded by synchronizing on the list itself in register, unregister and both notify methods.
     */
    private final WeakList<ICMessagingListener> listeners = new WeakList<>();
    /**
     * Kept so shutdown can remove exactly the listener the constructor added to
     * ForegroundDetector.
     */
    private final ForegroundDetector.ForegroundListener foregroundListener;
    /**
     * Static, so one store is shared by every instance and outlives shutdown; while it is null,
     * fetched results are only passed to callbacks and never saved.
     */
    static ICMessageStore messageStore;

    PolicyListener policyListener = new PolicyListener() {
        // Table and key used only by decodeListenerString below.
        private final char[] listenerStringTable = {};
        private final long listenerStringKey = -8251901161854445900L;

        // Decides on the old state's consent policy. If it is active, push registration is
        // requested again with no callback. If it is restricted and the location flag is set, a
        // connected transport is stopped and auto-reconnect reset, unless the new consent is also
        // restricted and isPolicyChanged finds no push, location or device difference; with the
        // location flag off nothing more happens. If the old consent is not restricted, a
        // connected transport is only stopped.
        @Override
        public final void onPolicyUpdate(PolicyState oldState, PolicyState newState) {
            // Starts true, so a new consent that is no longer restricted, or any policy
            // difference, leads to the stop and reconfigure below.
            boolean needsReconfigure = true;
            PolicyStore oldUserConsent = oldState.getConsentPolicy();
            if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                FileLogger.log(LogCategory.DEBUG, decodeListenerString(0, '\u8642', 11).intern(), new StringBuilder().append(decodeListenerString(11, '\u64e1', 15).intern()).append(oldUserConsent.isActive()).append(decodeListenerString(26, '\u4c16', 13).intern()).append(oldUserConsent.isRestricted()).toString());
            }
            if (oldUserConsent.isActive()) {
                PushRegistrar.register(null);
            }
            if (oldUserConsent.isRestricted()) {
                if (ConnectPreferenceKeys.isLocationEnabled()) {
                    PolicyStore newUserConsent = newState.getConsentPolicy();
                    boolean locationDisabled = newUserConsent.isRestricted();
                    // Example: old and new consent both restricted, push enabled in both, equal
                    // location config and equal device values; isPolicyChanged returns false,
                    // needsReconfigure becomes false and the transport is left alone. Flip the
                    // push flag in the new state and it is stopped and reconfigured.
                    if (locationDisabled && !isPolicyChanged(oldState, newState)) {
                        needsReconfigure = false;
                    }
                    if (needsReconfigure) {
                        // The disconnect comes first, then reconfigureTransport reads the push
                        // policy from PolicyManager's current state rather than from newState.
                        if (isTransportConnected(ICMessaging.this)) {
                            stopTransport();
                        }
                        reconfigureTransport();
                    }
                    // Both branches return, so the stop-only handling at the end applies just when
                    // the old consent was not restricted.
                    return;
                }
                return;
            }
            if (isTransportConnected(ICMessaging.this)) {
                stopTransport();
            }
        }

        // Decodes a string from this listener's own encoded table.
        private String decodeListenerString(int offset, char key, int length) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                // Each character is the table entry XORed with the index times the 64-bit key and
                // with the per-call key char, keeping the low 16 bits; at index 0 the product is
                // zero, so only the key char is applied.
                chars[index] = (char) (int) (listenerStringTable[offset + index] ^ index * listenerStringKey ^ key);
            }
            return new String(chars);
        }
    };

    /**
     * Private, so getInstance is the only way in. Registers in order: the foreground listener, the
     * transport lookup, the policy listener, then an early auto-reconnect setting. A failed
     * transport lookup is logged and leaves transport null, so connect, disconnect and
     * publishMessage later fail with NotInitialized instead of the constructor throwing.
     */
    private ICMessaging() {
        foregroundListener = new ForegroundDetector.ForegroundListener() {
            // Runs only when the location flag is set and the real-time feature is allowed, and
            // re-applies auto-reconnect unless the transport reports Connected or Connecting. With
            // no transport the status stays None, and reconfigureTransport then does nothing.
            @Override
            public final void onEnterForeground() {
                if (ConnectPreferenceKeys.isLocationEnabled() && isRTMFeatureSupported()) {
                    ICConnectionStatus status = ICConnectionStatus.None;
                    if (transport != null) {
                        status = transport.getStatus();
                    }
                    if (status != ICConnectionStatus.Connected && status != ICConnectionStatus.Connecting) {
                        reconfigureTransport();
                    }
                }
            }

            // Drops the connection and clears the push flag on every move to the background,
            // whatever the policy says.
            @Override
            public final void onEnterBackground() {
                stopTransport();
            }
        };
        ForegroundDetector.addListener(foregroundListener);
        try {
            transport = MqttTransportHolder.getInstance(AppInfo.getContext());
        } catch (Exception ex) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.log(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(730, '\0', 28).intern()).append(ex.getMessage()).toString());
            }
        }
        // This local shadows the static instance field and refers to the PolicyManager.
        PolicyManager instance = PolicyManager.getInstance();
        instance.addListener(policyListener);
        // Only below API level 26: with the location flag set and a restricted consent policy
        // already loaded, auto-reconnect is set from the push policy at start-up. The push policy
        // is read through a second getState call, not from the checked state.
        if (ConnectPreferenceKeys.isLocationEnabled() && Build.VERSION.SDK_INT < 26) {
            PolicyState state = instance.getState();
            if (state != null && state.getConsentPolicy().isRestricted()) {
                if (transport != null) {
                    transport.setAutoReconnect(PolicyManager.getInstance().getState().getPushPolicy().isEnabled());
                }
            }
        }
    }

    /**
     * The first call runs the constructor and its registrations; later calls return the same
     * object until shutdown's completion clears it.
     */
    public static synchronized ICMessaging getInstance() {
        if (instance == null) {
            instance = new ICMessaging();
        }
        return instance;
    }

    /**
     * Same as shutdown with no callback.
     */
    @Deprecated
    public static synchronized void shutdown() {
        shutdown(null);
    }

    /**
     * Removes the foreground listener at once, then hands the instance and a wrapping callback to
     * ICMessagingShutdownTask. The shared instance is cleared only when that wrapper runs, so
     * until then isStarted stays true and getInstance returns the old object. With no instance,
     * the caller's callback runs immediately on the calling thread.
     */
    public static synchronized void shutdown(final ICShutdownCallback callback) {
        if (instance != null) {
            final ICMessaging messaging = instance;
            // Clears the shared reference before the caller is told that shutdown is complete.
            final ICShutdownCallback oldCallback = new ICShutdownCallback() {
                @Override
                public final void onShutdownComplete() {
                    instance = null;
                    if (callback != null) {
                        callback.onShutdownComplete();
                    }
                }
            };
            ForegroundDetector.removeListener(messaging.foregroundListener);
            new ICMessagingShutdownTask(messaging, oldCallback).execute();
            return;
        }
        if (callback != null) {
            callback.onShutdownComplete();
        }
    }

    /**
     * True from getInstance until the shutdown wrapper clears the instance.
     */
    public static synchronized boolean isStarted() {
        return instance == null ? false : true;
    }

    /**
     * Replaces the store for all instances; passing null stops results from being saved.
     */
    public static synchronized void setMessageStore(ICMessageStore store) {
        messageStore = store;
    }

    public static synchronized ICMessageStore getMessageStore() {
        return messageStore;
    }

    /**
     * Unsynchronized read used by the fetch and thread wrappers inside their callbacks.
     */
    static ICMessageStore getStoreInternal() {
        return messageStore;
    }

    /**
     * No connect call is made here: once the registration, consent and transport checks pass, it
     * sets the transport's auto-reconnect flag from the current push policy and turns the
     * analytics flag on. A failed check is logged and rethrown before anything changes.
     */
    public void connect() throws ICException {
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            ensureTransportInitialized();
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(11, '\0', 9).intern(), e);
            }
            throw e;
        }
        if (transport != null) {
            transport.setAutoReconnect(PolicyManager.getInstance().getState().getPushPolicy().isEnabled());
        }
        ConnectPreferenceKeys.setAnalyticsEnabled(true);
    }

    /**
     * After the same checks as connect, disconnects the transport, clears the push flag and clears
     * the analytics flag; a failed check is logged and rethrown before any of that happens.
     */
    public void disconnect() throws ICException {
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            ensureTransportInitialized();
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(20, '\0', 12).intern(), e);
            }
            throw e;
        }
        if (transport != null) {
            transport.disconnect();
            ConnectPreferenceKeys.setPushEnabled(false);
        }
        // The analytics flag is cleared even when there is no transport.
        ConnectPreferenceKeys.setAnalyticsEnabled(false);
    }

    /**
     * Reports false when there is no transport.
     */
    public boolean isConnected() {
        boolean connected = false;
        if (transport != null) {
            connected = transport.isConnected();
        }
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(32, '\u245e', 24).intern()).append(connected ? decryptString(56, '\u6a59', 9).intern() : decryptString(65, '\uf48b', 13).intern()).toString());
        }
        return connected;
    }

    /**
     * Returns None when there is no transport, otherwise the transport's own status.
     */
    public ICConnectionStatus getConnectionStatus() {
        ICConnectionStatus status = ICConnectionStatus.None;
        if (transport != null) {
            status = transport.getStatus();
        }
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(78, '\0', 32).intern()).append(status).toString());
        }
        return status;
    }

    /**
     * ICException failures do not propagate: each one goes to the callback, if given, with the
     * message marked NotSent. Checks run in the order registration, consent, transport, message,
     * thread, thread id, thread type id. A closed thread is updated on the server first and the
     * message published from that update's callback; any other thread publishes directly through
     * ICMessagingPublishCallback.
     */
    public void publishMessage(final ICMessage message, final ICPublishMessageCallback callback) {
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            ensureTransportInitialized();
            if (message == null) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(110, '\u7713', 34).intern());
            }
            ICThread information = message.getThread();
            if (information == null) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(983, '\ue997', 25).intern());
            }
            if (TextUtils.isEmpty(information.getId())) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(1008, '\0', 28).intern());
            }
            if (TextUtils.isEmpty(information.getType().toStringId())) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(1036, '\u801a', 30).intern());
            }
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(144, '\0', 16).intern(), e);
            }
            // Without a callback the failure is only logged and the message's status is left as it
            // was.
            if (callback != null) {
                if (message != null) {
                    message.setStatus(ICMessageStatus.NotSent);
                }
                callback.onPublishMessageComplete(message, e);
                return;
            }
            return;
        }
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(160, '\u2a84', 19).intern()).append(message.toString()).toString());
        }
        // These assignments replace whatever the caller set, so the published sender, user id and
        // subject always come from the stored session id, app key and user id.
        message.setSender(ConnectPreferenceKeys.getSessionId());
        message.setUserId(ConnectPreferenceKeys.getAppKey());
        message.setSubject(ConnectPreferenceKeys.getUserId());
        message.setChannel(ICMessageChannel.AppMessaging);
        final ICThread thread = message.getThread();
        // A closed thread goes through the update call first; the message is published only after
        // that update succeeds.
        if (thread.getStatus() == ICThreadStatus.Closed) {
            // On an error it reports to the publish callback, if any, without publishing and
            // without changing the message status; on success it swaps in the returned thread when
            // there is one and then publishes.
            ICUpdateThreadCallback closeThreadThenPublishCallback = new ICUpdateThreadCallback() {
                // Constants used only by decodeCallbackString to shift the length, the table index
                // and the first character.
                private final int callbackLengthShift = 71;
                private final int callbackIndexBase = 1357965083;
                private final byte[] callbackStringTable = {};
                private final int callbackCharBase = -187648107;

                @Override
                public final void onUpdateThreadComplete(ICThread updatedThread, ICException error) {
                    if (error != null) {
                        if (FileLogger.isLoggable(LogCategory.ERROR)) {
                            FileLogger.logThrowable(LogCategory.ERROR, decodeCallbackString(-60, -1357965083, 187648180).intern(), decodeCallbackString(-57, -1357965073, 187648221).intern(), error);
                        }
                        if (callback != null) {
                            callback.onPublishMessageComplete(message, error);
                            return;
                        }
                        return;
                    }
                    if (updatedThread != null) {
                        message.setThread(updatedThread);
                    }
                    MessagingApi.publishMessage(message, new ICMessagingPublishCallback(ICMessaging.this, message, callback));
                }

                // Decodes a string from this callback's own table, walking it backwards
                // and accumulating each byte onto the previous character.
                private String decodeCallbackString(int offset, int indexShift, int charShift) {
                    StringBuilder builder = new StringBuilder();
                    // Length is offset plus 71, so offset -60 gives 11 characters and -57 gives
                    // 14; an offset of -72 instead takes the length from the table entry at the
                    // shifted index.
                    int length = offset + callbackLengthShift;
                    boolean lengthFromTable = length == -1;
                    if (lengthFromTable) {
                        length = (byte) (callbackStringTable[callbackIndexBase + indexShift] + callbackLengthShift);
                    }
                    if (length > 0) {
                        // The index counts down: with indexShift -1357965083 the base cancels to
                        // 0, so an 11-character string reads entries 9 down to 0; with -1357965073
                        // and length 14 it reads 22 down to 10. Each character after the first
                        // adds one table byte to the previous character.
                        int index = callbackIndexBase + (indexShift + length - 2) + (lengthFromTable ? 1 : 0);
                        char c = (char) (callbackCharBase + charShift);
                        builder.append(c);
                        for (int count = 1; count < length; count++) {
                            c = (char) (callbackStringTable[index] + c);
                            index--;
                            builder.append(c);
                        }
                    }
                    return builder.toString();
                }
            };
            // Re-checks registration and consent and requires a thread type and id before the
            // update; the transport check is not repeated on this path.
            try {
                AppInfo.checkRegistered();
                ensureRTMSupported();
                validateThread(thread);
                // Here this is the ICMessaging instance, handed with the continuation to
                // ICMessagingThreadActiveCallback.
                MessagingApi.sendThreadUpdate(thread, new ICMessagingThreadActiveCallback(this, closeThreadThenPublishCallback));
                return;
            } catch (ICException e) {
                if (FileLogger.isLoggable(LogCategory.ERROR)) {
                    FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(870, '\u76e3', 14).intern(), e);
                }
                // Routes a validation failure through the continuation so the publish callback
                // still hears about it.
                closeThreadThenPublishCallback.onUpdateThreadComplete(null, e);
                return;
            }
        }
        // Threads that are not closed skip the update step.
        MessagingApi.publishMessage(message, new ICMessagingPublishCallback(this, message, callback));
    }

    /**
     * Without a callback, only a warning is logged and nothing is requested. Otherwise, after the
     * registration and consent checks, fetches messages since the given date; the wrapper saves a
     * non-empty result into the store and then forwards everything unchanged, error included. A
     * failed check reaches the callback as (null, false, error).
     */
    @Deprecated
    public void fetchMessages(final String channelId, Date since, final ICFetchMessagesCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(194, '\u6de0', 44).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            MessagingApi.fetchMessagesSince(channelId, since, new ICFetchMessagesCallback() {
                @Override
                public final void onFetchMessagesComplete(ICMessage[] messages, boolean fullyFetched, ICException error) {
                    // Saving happens before the caller is told, and only when a store is set and
                    // at least one message came back.
                    if (ICMessaging.getStoreInternal() != null && messages != null && messages.length > 0) {
                        ICMessaging.getStoreInternal().saveMessages(messages);
                    }
                    if (callback != null) {
                        callback.onFetchMessagesComplete(messages, fullyFetched, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(179, '\u6e28', 15).intern(), e);
            }
            callback.onFetchMessagesComplete(null, false, e);
        }
    }

    /**
     * Passes topic, date and limit to MessagingApi.fetchMessages with the same save-then-forward
     * wrapper and the same failure reporting; a null callback means only a warning is logged and
     * no request is made.
     */
    public void fetchMessages(final String topicId, Date date_before, int limit, final ICFetchMessagesCallback callback) {
        if (callback != null) {
            try {
                AppInfo.checkRegistered();
                ensureRTMSupported();
                MessagingApi.fetchMessages(topicId, date_before, limit, new ICFetchMessagesCallback() {
                    @Override
                    public final void onFetchMessagesComplete(ICMessage[] messages, boolean fullyFetched, ICException error) {
                        if (ICMessaging.getStoreInternal() != null && messages != null && messages.length > 0) {
                            ICMessaging.getStoreInternal().saveMessages(messages);
                        }
                        if (callback != null) {
                            callback.onFetchMessagesComplete(messages, fullyFetched, error);
                        }
                    }
                });
                return;
            } catch (ICException e) {
                if (FileLogger.isLoggable(LogCategory.ERROR)) {
                    FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(179, '\u6e28', 15).intern(), e);
                }
                callback.onFetchMessagesComplete(null, false, e);
                return;
            }
        }
        if (FileLogger.isLoggable(LogCategory.WARNING)) {
            FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(194, '\u6de0', 44).intern());
        }
    }

    /**
     * Uses the same callback rules as the message fetches, saving a non-empty thread array into
     * the store before forwarding it.
     */
    @Deprecated
    public void fetchThreads(int limit, final ICFetchThreadsCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(252, '\u9a51', 43).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            MessagingApi.fetchThreads(limit, new ICFetchThreadsCallback() {
                @Override
                public final void onFetchThreadsComplete(ICThread[] threads, boolean fullyFetched, ICException error) {
                    if (ICMessaging.getStoreInternal() != null && threads != null && threads.length > 0) {
                        ICMessaging.getStoreInternal().saveThreads(threads);
                    }
                    if (callback != null) {
                        callback.onFetchThreadsComplete(threads, fullyFetched, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(238, '\0', 14).intern(), e);
            }
            callback.onFetchThreadsComplete(null, false, e);
        }
    }

    /**
     * Sends the date and limit to MessagingApi.fetchThreadsSince; otherwise it behaves like the
     * deprecated form, including the warning-only path for a null callback.
     */
    public void fetchThreads(Date date_before, int limit, final ICFetchThreadsCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(252, '\u9a51', 43).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            MessagingApi.fetchThreadsSince(date_before, limit, new ICFetchThreadsCallback() {
                @Override
                public final void onFetchThreadsComplete(ICThread[] threads, boolean fullyFetched, ICException error) {
                    if (ICMessaging.getStoreInternal() != null && threads != null && threads.length > 0) {
                        ICMessaging.getStoreInternal().saveThreads(threads);
                    }
                    if (callback != null) {
                        callback.onFetchThreadsComplete(threads, fullyFetched, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(238, '\0', 14).intern(), e);
            }
            callback.onFetchThreadsComplete(null, false, e);
        }
    }

    /**
     * A new thread needs a non-null object with a non-empty type id; unlike update and close, no
     * id is required. The thread returned by the server is saved when a store is set, then passed
     * on together with any error.
     */
    public void createThread(ICThread information, final ICCreateThreadCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(309, '\0', 43).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            if (information == null) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(983, '\ue997', 25).intern());
            }
            if (TextUtils.isEmpty(information.getType().toStringId())) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(1066, '\0', 36).intern());
            }
            MessagingApi.createThread(information, new ICCreateThreadCallback() {
                @Override
                public final void onCreateThreadComplete(ICThread thread, ICException error) {
                    if (ICMessaging.getStoreInternal() != null && thread != null) {
                        ICMessaging.getStoreInternal().saveThread(thread);
                    }
                    if (callback != null) {
                        callback.onCreateThreadComplete(thread, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(295, '\0', 14).intern(), e);
            }
            callback.onCreateThreadComplete(null, e);
        }
    }

    /**
     * validateThread requires the thread, its type id and its id; the returned thread is saved, if
     * a store is set, before the caller's callback runs.
     */
    public void updateThread(ICThread information, final ICUpdateThreadCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(366, '\uf75b', 43).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            validateThread(information);
            MessagingApi.updateThread(information, new ICUpdateThreadCallback() {
                @Override
                public final void onUpdateThreadComplete(ICThread thread, ICException error) {
                    if (ICMessaging.getStoreInternal() != null && thread != null) {
                        ICMessaging.getStoreInternal().saveThread(thread);
                    }
                    if (callback != null) {
                        callback.onUpdateThreadComplete(thread, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(352, '\0', 14).intern(), e);
            }
            callback.onUpdateThreadComplete(null, e);
        }
    }

    /**
     * Sends the thread through MessagingApi.patchThread. The returned thread is marked Closed only
     * when a store is set, just before it is saved; without a store the callback gets it with
     * whatever status the server returned.
     */
    public void closeThread(ICThread information, final ICUpdateThreadCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(422, '\ub139', 42).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            ensureRTMSupported();
            validateThread(information);
            MessagingApi.patchThread(information, new ICUpdateThreadCallback() {
                @Override
                public final void onUpdateThreadComplete(ICThread thread, ICException error) {
                    if (ICMessaging.getStoreInternal() != null && thread != null) {
                        // The status is changed on the returned object itself, so the caller also
                        // sees Closed when a store exists.
                        thread.setStatus(ICThreadStatus.Closed);
                        ICMessaging.getStoreInternal().saveThread(thread);
                    }
                    if (callback != null) {
                        callback.onUpdateThreadComplete(thread, error);
                    }
                }
            });
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(409, '\0', 13).intern(), e);
            }
            callback.onUpdateThreadComplete(null, e);
        }
    }

    /**
     * Only registration and a non-empty topic id are checked, not the consent policy. The caller's
     * callback, which may be null, goes straight to MessagingApi; on a failed check it is called
     * with the topic id and the error when present.
     */
    public void subscribeTopic(String topicId, ICSubscribeTopicCallback callback) {
        try {
            AppInfo.checkRegistered();
            if (TextUtils.isEmpty(topicId)) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(464, '\u5d69', 33).intern());
            }
            if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(513, '\ued18', 28).intern()).append(topicId).toString());
            }
            MessagingApi.subscribeTopic(topicId, callback);
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(497, '\0', 16).intern(), e);
            }
            if (callback != null) {
                callback.onSubscribeTopicComplete(topicId, e);
            }
        }
    }

    /**
     * Mirrors subscribeTopic, with the same checks and error reporting, through
     * MessagingApi.unsubscribeTopic.
     */
    public void unsubscribeTopic(String topicId, ICUnsubscribeTopicCallback callback) {
        try {
            AppInfo.checkRegistered();
            if (TextUtils.isEmpty(topicId)) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(464, '\u5d69', 33).intern());
            }
            if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(559, '\0', 30).intern()).append(topicId).toString());
            }
            MessagingApi.unsubscribeTopic(topicId, callback);
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), decryptString(541, '\ue0ce', 18).intern(), e);
            }
            if (callback != null) {
                callback.onUnsubscribeTopicComplete(topicId, e);
            }
        }
    }

    /**
     * Requires a callback; after the registration check, the limit and callback go straight to
     * MessagingApi.fetchTopics, and a failure is reported as (null, false, error).
     */
    public void fetchTopics(int limit, ICFetchTopicsCallback callback) {
        if (callback == null) {
            if (FileLogger.isLoggable(LogCategory.WARNING)) {
                FileLogger.log(LogCategory.WARNING, decryptString(0, '\0', 11).intern(), decryptString(613, '\0', 42).intern());
                return;
            }
            return;
        }
        try {
            AppInfo.checkRegistered();
            if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(589, '\0', 24).intern()).append(limit).toString());
            }
            MessagingApi.fetchTopics(limit, callback);
        } catch (ICException e) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(589, '\0', 24).intern()).append(limit).toString(), e);
            }
            callback.onFetchTopicsComplete(null, false, e);
        }
    }

    /**
     * An empty id is answered directly with InvalidParameterValue and a null result, before any
     * registration check; otherwise the id is wrapped in a one-element array for
     * setMessagesAsRead.
     */
    public void setMessageAsRead(String messageId, ICSetMessageStatusCallback callback) {
        if (!StringUtils.isNotEmpty(messageId)) {
            if (callback != null) {
                callback.onSetMessageStatusComplete(null, new ICException(ICErrorCode.InvalidParameterValue, decryptString(655, '\0', 39).intern()));
            }
            return;
        }
        setMessagesAsRead(new String[]{messageId}, callback);
    }

    /**
     * The action is fixed to READ, so the READ log text and the READ switch branch are the ones
     * taken. Registration and a non-empty id array are checked, and a failure is logged and given
     * to the callback, if any, with a null result. On success the ids go to
     * MessagingApi.setMessageStatus with an ICMessagingReadCallback built from this instance, the
     * ids and the caller's callback.
     */
    public void setMessagesAsRead(final String[] messageIds, final ICSetMessageStatusCallback callback) {
        ICException error;

        MessageStatusAction action = MessageStatusAction.READ;
        try {
            AppInfo.checkRegistered();
            if (StringUtils.isEmpty(messageIds)) {
                throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(758, '\u4ff1', 42).intern());
            }
        } catch (ICException e) {
            error = e;
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                LogCategory logCategory = LogCategory.ERROR;
                String tag = decryptString(0, '\0', 11).intern();
                String text = action == MessageStatusAction.READ ? decryptString(800, '\0', 19).intern() : decryptString(819, '\u19d6', 11).intern();
                FileLogger.logThrowable(logCategory, tag, text, error);
            }
            if (callback != null) {
                callback.onSetMessageStatusComplete(null, error);
                return;
            }
            return;
        }
        switch (action) {
            case READ:
                if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                    FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(830, '\u0be6', 40).intern()).append(Arrays.toString(messageIds)).toString());
                }
                MessagingApi.setMessageStatus(MessageStatusAction.READ, messageIds, null, new ICMessagingReadCallback(this, messageIds, callback));
                return;
            default:
                return;
        }
    }

    /**
     * The value is stored through setLocationEnabled, the same flag that the constructor, the
     * foreground listener and the policy listener check before acting on the transport.
     */
    public void allowJavascriptInWebviews(boolean allowed) {
        if (FileLogger.isLoggable(LogCategory.DEBUG)) {
            FileLogger.log(LogCategory.DEBUG, decryptString(0, '\0', 11).intern(), new StringBuilder().append(decryptString(694, '\u5171', 36).intern()).append(allowed).toString());
        }
        ConnectPreferenceKeys.setLocationEnabled(allowed);
    }

    /**
     * Repeated registration of the same listener is ignored.
     */
    public void registerListener(ICMessagingListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(ICMessagingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run on the calling thread while the list lock is held, and null entries are
     * skipped.
     */
    final void notifyMessageReceived(ICMessage message) {
        synchronized (listeners) {
            for (ICMessagingListener listener: listeners) {
                if (listener != null) {
                    listener.onMessageReceived(message);
                }
            }
        }
    }

    /**
     * Same delivery rules as notifyMessageReceived, for status changes with an optional error.
     */
    final void notifyConnectionStatusChanged(ICConnectionStatus status, ICException error) {
        synchronized (listeners) {
            for (ICMessagingListener listener: listeners) {
                if (listener != null) {
                    listener.onConnectionStatusChanged(status, error);
                }
            }
        }
    }

    /**
     * Only updates the auto-reconnect flag from the current push policy; with no transport it does
     * nothing.
     */
    final void reconfigureTransport() {
        if (transport != null) {
            transport.setAutoReconnect(PolicyManager.getInstance().getState().getPushPolicy().isEnabled());
        }
    }

    /** Lets go of the transport once it is stopped and its instance cleared. */
    static void finishShutdown(ICMessaging messaging) {
        messaging.transport = null;
    }

    /**
     * Returns false when no store is set, otherwise the store's own result.
     */
    boolean saveMessage(ICMessage message) {
        return messageStore != null && messageStore.saveMessage(message);
    }

    boolean saveThread(ICThread thread) {
        return messageStore != null && messageStore.saveThread(thread);
    }

    /**
     * Returns null when no store is set.
     */
    ICMessage loadMessage(String messageId) {
        return messageStore == null ? null : messageStore.loadMessage(messageId);
    }

    /**
     * Shared by the background handler and the policy listener; disconnects and clears the push
     * flag only when a transport exists.
     */
    final void stopTransport() {
        if (transport != null) {
            transport.disconnect();
            ConnectPreferenceKeys.setPushEnabled(false);
        }
    }

    /**
     * Used by connect, disconnect and publishMessage to turn a missing transport into
     * NotInitialized.
     */
    private void ensureTransportInitialized() throws ICException {
        if (transport == null) {
            throw new ICException(ICErrorCode.NotInitialized, decryptString(927, '\0', 37).intern());
        }
    }

    /**
     * Turns a failed consent check into FeatureNotSupported.
     */
    private void ensureRTMSupported() throws ICException {
        if (!isRTMFeatureSupported()) {
            throw new ICException(ICErrorCode.FeatureNotSupported, decryptString(964, '\uaef3', 19).intern());
        }
    }

    /**
     * The feature counts as supported exactly when PolicyManager's current consent policy reports
     * restricted; protected, so a subclass can override it.
     */
    protected boolean isRTMFeatureSupported() {
        return PolicyManager.getInstance().getState().getConsentPolicy().isRestricted();
    }

    /**
     * The order decides which error is reported: a null thread first, then an empty type id, then
     * an empty id.
     */
    private static void validateThread(ICThread thread) throws ICException {
        if (thread == null) {
            throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(983, '\ue997', 25).intern());
        }
        if (TextUtils.isEmpty(thread.getType().toStringId())) {
            throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(1066, '\0', 36).intern());
        }
        if (TextUtils.isEmpty(thread.getId())) {
            throw new ICException(ICErrorCode.InvalidParameterValue, decryptString(1102, '\0', 34).intern());
        }
    }

    /**
     * Sleeps 500 ms on the calling thread; an interrupt ends the wait early and is not rethrown.
     */
    static void sleepHalfSecond() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
        }
    }

    // True when the push, location or any device setting differs between the two policy states.
    static boolean isPolicyChanged(PolicyState oldState, PolicyState newState) {
        boolean changed;
        if (oldState.getPushPolicy().isEnabled() != newState.getPushPolicy().isEnabled()) {
            changed = true;
        } else {
            changed = false;
        }
        // Each later comparison only runs while nothing has differed yet, so the first difference
        // found settles the result.
        if (!changed && !oldState.getLocationPolicy().getConfig().equals(newState.getLocationPolicy().getConfig())) {
            changed = true;
        }
        if (!changed) {
            PolicyConfigStore oldDevice = oldState.getDevicePolicy();
            PolicyConfigStore newDevice = newState.getDevicePolicy();
            boolean messagingPolicyChanged = !oldDevice.getDeviceId().equals(newDevice.getDeviceId()) ? true : false;
            boolean databasePolicyChanged = !oldDevice.getFirstValue().equals(newDevice.getFirstValue()) ? true : false;
            boolean fileSystemPolicyChanged = !oldDevice.getSecondValue().equals(newDevice.getSecondValue()) ? true : false;
            boolean notificationPolicyChanged = !oldDevice.getThirdValue().equals(newDevice.getThirdValue()) ? true : false;
            boolean juidPolicyChanged = !oldDevice.getFourthValue().equals(newDevice.getFourthValue()) ? true : false;
            // Any one of the five device values differing makes the result true.
            if (!messagingPolicyChanged && !databasePolicyChanged && !fileSystemPolicyChanged && !notificationPolicyChanged && !juidPolicyChanged) {
                return false;
            }
            return true;
        }
        return changed;
    }

    /**
     * Null-safe connection check used by the policy listener.
     */
    static boolean isTransportConnected(ICMessaging messaging) {
        return messaging.transport != null ? messaging.transport.isConnected() : false;
    }

    /**
     * Each character is the table entry at offset plus index, XORed with the index times stringKey
     * and then with the key char, keeping the low 16 bits; at index 0 the product is zero, so only
     * the key char changes the entry.
     */
    private static String decryptString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (((long) stringTable[offset + index]) ^ (((long) index) * stringKey));
            chars[index] = (char) (((long) chars[index]) ^ ((long) key));
        }
        return new String(chars);
    }

    /**
     * The cast to an unchecked type parameter lets a checked Throwable be thrown without a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(...) so flow
     * analysis sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Reads the bytes of a string literal as ISO-8859-1, views them two bytes per char and
        // copies 1136 chars into the table; any failure is passed on unchanged through rethrow, so
        // class initialization fails.
        try {
            char[] tempStringTable = new char[1136];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(tempStringTable, 0, 1136);
            stringTable = tempStringTable;
            stringKey = -6334786803889340424L;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
