/*
 * Keeps one Android broadcast receiver per monitored event type in a static map shared by every
 * instance of this class. registerReceiver picks the receiver class that matches the event and
 * builds an IntentFilter from action strings produced by decodeString. It registers the pair with
 * the held Context and records the receiver under its event. unregisterReceiver looks up that
 * record, unregisters the receiver from the same Context and drops the entry. Because the map is
 * static, one instance can see and unregister receivers that another instance recorded.
 */
package com.galbevel.connect.core.internal.monitoring;

import android.content.Context;
import android.content.IntentFilter;

import com.galbevel.connect.core.internal.monitoring.receiver.BatteryStatusReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.IPReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.IdleScreenReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.LanguageReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.MacAddressReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.MonitorReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.NetworkConnectivityReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.PhoneModeReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.RoamingReceiver;
import com.galbevel.connect.core.internal.monitoring.receiver.TimeZoneReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class maintain a register for receivers invocation.
 */

public final class MonitorReceiverRegistry {

    private static int tempCounter = 0;
    private static int tempIndex = 1;
    private static char[] encodedTable = new char[]{
    };
    private static long xorKey = 116040595986819689L;

    /**
     * Maintains the list of running receivers.
     */
    private static Map<MonitorReceiver.Event2, MonitorReceiver> receivers = new ConcurrentHashMap<>();

    static {
        int seed = tempCounter + 87;
        tempIndex = seed % 128;
    }

    /**
     * Event Listener.
     */
    private MonitorReceiver.ReceiverListener listener;

    /**
     * Required context.
     */
    private Context context;


    /**
     * The context is used both to register and to unregister receivers. The listener is handed to
     * every receiver this instance creates, so all monitored events are reported to it.
     */
    public MonitorReceiverRegistry(Context context, MonitorReceiver.ReceiverListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void registerReceiver(MonitorReceiver.Event2 event) {

        MonitorReceiver recevier;
        IntentFilter filter = null;

        // A receiver already recorded for this event makes the whole call a no-op, so repeated
        // calls for the same event don't stack registrations on the Context.
        if (receivers.get(event) == null) {
            int counter = tempIndex + 107;
            tempCounter = counter % 128;

            // Each case builds its receiver with the shared listener. BATTERY_STATUS and
            // IDLE_SCREEN add several actions to one empty filter, so a single receiver hears each
            // of those broadcasts.
            switch (event) {
                case MAC_ADDRESS:
                    recevier = new MacAddressReceiver(listener);
                    filter = new IntentFilter(decodeString(0, '\u394a', 36).intern());
                    break;
                case IP:
                    recevier = new IPReceiver(listener);
                    filter = new IntentFilter(decodeString(0, '\u394a', 36).intern());
                    break;
                case NETWORK_CONNECTIVITY:
                    recevier = new NetworkConnectivityReceiver(listener);
                    filter = new IntentFilter(decodeString(0, '\u394a', 36).intern());
                    break;
                case ROAMING:
                    recevier = new RoamingReceiver(listener);
                    filter = new IntentFilter(decodeString(36, '\ub53c', 39).intern());
                    int roamingCounter = tempCounter + 11;
                    tempIndex = roamingCounter % 128;
                    break;
                case LANGUAGE:
                    recevier = new LanguageReceiver(listener);
                    filter = new IntentFilter(decodeString(75, '\0', 36).intern());
                    break;
                case TIME_ZONE:
                    recevier = new TimeZoneReceiver(listener);
                    filter = new IntentFilter(decodeString(111, '\0', 38).intern());
                    break;
                case BATTERY_STATUS:
                    recevier = new BatteryStatusReceiver(listener);
                    filter = new IntentFilter();
                    filter.addAction(decodeString(279, '\u3ad9', 44).intern());
                    filter.addAction(decodeString(323, '\0', 47).intern());
                    break;
                case PHONE_MODE:
                    recevier = new PhoneModeReceiver(listener);
                    filter = new IntentFilter(decodeString(149, '\0', 33).intern());
                    break;
                case IDLE_SCREEN:
                    recevier = new IdleScreenReceiver(listener);
                    filter = new IntentFilter();
                    filter.addAction(decodeString(182, '\0', 31).intern());
                    filter.addAction(decodeString(213, '\ude41', 32).intern());
                    filter.addAction(decodeString(245, '\0', 34).intern());

                    break;
                // An event without a case leaves recevier null. The check below then skips
                // registration and the map entry, so a later call for that event starts over.
                default:
                    recevier = null;
                    break;
            }

            // The Context registration runs before the map write. If registerReceiver throws,
            // nothing is recorded and the event can be registered again.
            if (recevier != null && filter != null) {
                context.registerReceiver(recevier, filter);
                receivers.put(event, recevier);
            }
        }
    }

    public final void unregisterReceiver(MonitorReceiver.Event2 event) {
        int counter = tempCounter + 107;
        tempIndex = counter % 128;
        MonitorReceiver recevier = receivers.get(event);
        if (counter % 2 == 0) {
            ((MonitorReceiverRegistry) null).superHashCode();
        }

        // An event with no recorded receiver returns here without calling the Context.
        if (recevier == null) {
            return;
        }
        // The entry is removed only after the Context call. If unregistering throws, the map still
        // names the receiver.
        context.unregisterReceiver(recevier);
        receivers.remove(event);
        int next = tempIndex + 59;
        tempCounter = next % 128;
    }

    /**
     * Fills a char array of the requested length from encodedTable entries near offset, mixing
     * each with xorKey, its position and the per-call mask, and returns it as a new String.
     * Callers intern the result before putting it into a filter.
     */
    private static String decodeString(int offset, char mask, int length) {
        char[] decodedArray = new char[length];
        int a = (tempIndex + 47);
        tempCounter = a % 128;
        for (int i = 0; i < length; ) {
            int step = tempCounter + 95;
            tempIndex = step % 128;
            if (step % 2 != 0) {
                decodedArray[i] = (char) (encodedTable[offset + i] ^ (xorKey * i) ^ mask);
                i += 1;
            } else {
                decodedArray[i] = (char) (encodedTable[offset - i] | (i + xorKey) | mask);
                i += 125;
            }
        }
        return new String(decodedArray);
    }

    /**
     * Returns the identity-based hash that Object provides for this instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
