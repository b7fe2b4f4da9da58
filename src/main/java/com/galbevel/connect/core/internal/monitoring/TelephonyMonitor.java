/*
 * Watches the platform's service-state and signal-strength callbacks and passes telephony values
 * to a single ValueListener. Callers register event types through addListener. On each
 * service-state change, every registered type is read from the TelephonyManager and compared with
 * a stored value from ConnectPreferenceKeys using MonitoringReporter.equalsNormalized. The
 * listener is notified only when the two differ. Cell ID and subscriber ID are read only inside a
 * permission-request callback that reports every permission granted. Signal strength is not kept
 * in the list; it is switched on and off by a boolean flag that gates onSignalStrengthsChanged.
 */
package com.galbevel.connect.core.internal.monitoring;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.MonitoringReporter;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.permission.PermissionCallback;
import com.galbevel.connect.core.internal.permission.PermissionHelper;
import com.galbevel.connect.core.internal.permission.PermissionResult;

import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to monitor telephony changes
 */
public final class TelephonyMonitor extends PhoneStateListener {
    /**
     * Tag passed to FileLogger for each line this class logs. DECODE_OFFSET is a compile-time
     * constant, so decode sees its value here even though it is declared later.
     */
    private final static String logTag = decode(15, 25, 111, "", true).intern();
    /**
     * Event types checked on each service-state change, guarded by locking on the list itself.
     * Duplicates are kept, and remove drops only one occurrence.
     */
    private final List<EventType> listeners = new ArrayList<>();
    private final Context context;
    private final ValueListener listener;
    /**
     * Gates signal-strength reporting in onSignalStrengthsChanged; it is set and cleared only by
     * SIGNAL_STRENGTH registrations.
     */
    private boolean isRoaming = false;

    /**
     * May be null if the system service lookup returns null, in which case onServiceStateChanged
     * returns without doing anything.
     */
    private final TelephonyManager telephonyManager;

    /**
     * Create Telephony monitor
     *
     * @param context  Context
     * @param listener ValueListener
     */
    public TelephonyMonitor(Context context, ValueListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        this.telephonyManager = (TelephonyManager)
                context.getSystemService(decode(4, 5, 114, "", true).intern());
    }

    /**
     * Adds a phone event listener
     *
     * @param timestampedCallback Timestamped event listener
     */
    public final void addListener(@NonNull final TimestampedCallback timestampedCallback) {
        // Adding SIGNAL_STRENGTH twice and then removing it once turns reporting off, because it
        // is a flag rather than a counted list entry.
        EventType eventType = timestampedCallback.getCallback();
        if (eventType == EventType.SIGNAL_STRENGTH) {
            isRoaming = true;
        } else {
            synchronized (listeners) {
                listeners.add(eventType);
            }
        }
    }

    /**
     * Removes a phone event listener
     *
     * @param timestampedCallback Timestamped event listener
     */
    public final void removeListener(@NonNull final TimestampedCallback timestampedCallback) {
        EventType eventType = timestampedCallback.getCallback();
        if (eventType == EventType.SIGNAL_STRENGTH) {
            isRoaming = false;
        } else {
            synchronized (listeners) {
                listeners.remove(eventType);
            }
        }
    }

    /**
     * @return number of listeners
     */
    public final int getListenerCount() {
        // The count excludes SIGNAL_STRENGTH and reads the size without taking the list lock.
        return listeners.size();
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        if (telephonyManager == null || listener == null) {
            return;
        }
        // Holding the lock while iterating stops a concurrent add or remove from breaking the
        // loop. Listener callbacks for the synchronous cases also run under this lock.
        synchronized (listeners) {
            for (final EventType eventType : listeners) {
                String normalizedValue;
                switch (eventType) {
                    case ROAMING:
                        // The roaming state is reported as one of two decoded strings rather than
                        // as a boolean.
                        final String state = telephonyManager.isNetworkRoaming()
                                ? decode(1, 1, 56, "", true).intern()
                                : decode(1, 1, 55, "", false).intern();
                        if (FileLogger.canLog(LogCategory.TELEPHONY, true)) {
                            FileLogger.log(LogCategory.TELEPHONY, logTag,
                                    new StringBuilder().append(decode(16, 26, 104, "", true).intern()).append(state).toString());
                        }
                        // The roaming value is compared with the stored carrier-name value; an
                        // equal value produces no callback.
                        normalizedValue =
                                ConnectPreferenceKeys.getCarrierName();
                        if (!MonitoringReporter.equalsNormalized(normalizedValue, state)) {
                            listener.onValueChanged(eventType, state);
                        }
                        break;
                    case OPERATOR_NAME:
                        // A null or empty operator name is turned into "", so the comparison and
                        // callback never receive null.
                        final String name = !TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())
                                ? telephonyManager.getNetworkOperatorName()
                                : "";
                        if (FileLogger.canLog(LogCategory.TELEPHONY, true)) {
                            FileLogger.log(LogCategory.TELEPHONY, logTag,
                                    new StringBuilder().append(decode(33, 33, 104, "", true).intern()).append(name).toString());
                        }
                        normalizedValue =
                                ConnectPreferenceKeys.getUserAgent();
                        if (!MonitoringReporter.equalsNormalized(normalizedValue, name)) {
                            listener.onValueChanged(eventType, name);
                        }
                        break;
                    case MCC:
                        final String mobileCountryCode = telephonyManager.getNetworkOperator();
                        // The network operator string begins with the three-digit MCC, e.g.
                        // "310260" gives "310".
                        final String mcc = !TextUtils.isEmpty(mobileCountryCode) ? mobileCountryCode.substring(0, 3) : "";
                        normalizedValue = ConnectPreferenceKeys.getServerUrl();
                        if (!MonitoringReporter.equalsNormalized(normalizedValue, mcc)) {
                            listener.onValueChanged(eventType, mcc);
                        }
                        break;
                    case MNC:
                        final String mobileNetworkCode = telephonyManager.getNetworkOperator();
                        // Everything after the first three characters is the MNC, which can be two
                        // or three digits, e.g. "310260" gives "260".
                        final String mnc = !TextUtils.isEmpty(mobileNetworkCode) ? mobileNetworkCode.substring(3) : "";
                        normalizedValue = ConnectPreferenceKeys.getApiKey();
                        if (!MonitoringReporter.equalsNormalized(normalizedValue, mnc)) {
                            listener.onValueChanged(eventType, mnc);
                        }
                        break;
                    case CELL_ID:
                        // Uses request code 101. The permission result arrives through the
                        // callback, possibly after this loop and its lock have finished. The
                        // anonymous class captures the current eventType.
                        PermissionHelper.createRequest(context,
                                new String[]{decode(15, 41, 94, "", true).intern()}, 101)
                                .requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onComplete(PermissionResult permissionResult) {
                                        if (permissionResult.isAllGranted()) {
                                            final CellLocation location = telephonyManager.getCellLocation();
                                            // Only a GSM cell location yields an ID; other
                                            // location types and null produce no callback.
                                            if (location instanceof GsmCellLocation) {
                                                final String cellId = String.valueOf(((GsmCellLocation) location).getCid());
                                                // The cell ID is compared against the same stored
                                                // value used for MNC.
                                                if (!MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getApiKey(), cellId)) {
                                                    listener.onValueChanged(eventType, cellId);
                                                }
                                            }
                                        }
                                    }
                                });
                        break;
                    case SUBSCRIBER_ID:
                        // Uses request code 102; the subscriber ID is read only if every requested
                        // permission was granted.
                        PermissionHelper.createRequest(context,
                                new String[]{decode(27, 35, 97, "", true).intern()}, 102)
                                .requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onComplete(PermissionResult permissionResult) {
                                        if (permissionResult.isAllGranted()) {
                                            // The value may be null and is passed unchanged to
                                            // equalsNormalized and the listener.
                                            final String subscriberId = telephonyManager.getSubscriberId();
                                            if (!MonitoringReporter.equalsNormalized(ConnectPreferenceKeys.getBundleId(), subscriberId)) {
                                                listener.onValueChanged(eventType, subscriberId);
                                            }
                                        }
                                    }
                                });
                        break;
                }
            }
        }
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // No work is done unless a SIGNAL_STRENGTH registration is active.
        if (isRoaming) {
            // Below API 7, 0 is used, which leads to -113 being reported.
            int gsmSignalStrength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
                    ? signalStrength.getGsmSignalStrength() : 0;
            // Converts the GSM ASU reading to dBm with 2 × ASU − 113, e.g. 15 gives -83; the
            // variable named asu holds this dBm value.
            int asu = gsmSignalStrength * 2 - 113;
            final String signalStrengthStr = String.valueOf(asu);
            // 99 is the GSM "unknown" reading and is never reported. The listener null check comes
            // last, so the comparison runs even without a listener.
            if (gsmSignalStrength != 99 && !MonitoringReporter.equalsNormalized(
                    ConnectPreferenceKeys.getDeviceModel(), signalStrengthStr)
                    && listener != null) {
                listener.onValueChanged(EventType.SIGNAL_STRENGTH, signalStrengthStr);
            }
        }
    }

    /**
    * Decode String method
    *
    * @param flag number of characters to rotate
    * @param size length of the string
    * @param key  decode key
    * @param message string to decode
    * @param reverse whether to reverse the result
    * @return string after decode
    */
    private static String decode(int flag, int size, int key, String message, boolean reverse) {
        // Reads the first size characters of message, so message must be at least size characters
        // long.
        char[] input = message.toCharArray();
        char[] output = new char[size];
        for (int i = 0; i < size; i++) {
            // Shifts each character by key − DECODE_OFFSET, e.g. key 10 adds 3 to each code.
            output[i] = (char) (input[i] + key - DECODE_OFFSET);
        }
        // Rotates left by flag positions: size 5, flag 2 turns "abcde" into "cdeab". flag must not
        // exceed size, or remainder goes negative.
        if (flag > 0) {
            char[] temp = new char[size];
            int remainder = size - flag;
            System.arraycopy(output, 0, temp, 0, size);
            // The first flag characters move to the tail; the copy in temp keeps the source intact
            // while output is overwritten.
            System.arraycopy(temp, 0, output, remainder, flag);
            System.arraycopy(temp, flag, output, 0, remainder);
        }
        // Reversal is applied after rotation, so "cdeab" becomes "baedc".
        if (reverse) {
            char[] temp = new char[size];
            for (int i = 0; i < size; i++) {
                temp[i] = output[size - i - 1];
            }
            output = temp;
        }
        return new String(output);
    }

    /**
     * Offset subtracted from each character while decoding
     */
    private final static int DECODE_OFFSET = 7;

    /**
     * Value listener
     */
    public interface ValueListener {
        /**
         * Value change notifier
         *
         * @param eventType type of change
         * @param newValue  new value of the event
         */
        void onValueChanged(EventType eventType, String newValue);
    }
}
