package com.galbevel.connect.core.internal.crypto;

import android.content.Context;

import com.events.counter.EventCounter;
import com.galbevel.connect.core.internal.appinfo.AppInfo;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.event.EventType;
import com.galbevel.connect.core.internal.monitoring.TimestampedCallback;
import com.galbevel.connect.core.internal.policy.PolicyManager;
import com.galbevel.connect.core.internal.policy.PolicyState;
import com.galbevel.connect.core.internal.policy.storage.PolicyStore;
import com.galbevel.connect.core.internal.services.MonitorConnection;
import com.galbevel.connect.core.internal.services.MonitorService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonitoringReporter {

    private static char[] decodeTable = new char[]{};
    private static char tableWidth = '\u0006';
    private static String LOG_TAG = MonitoringReporter.class.getSimpleName();

    public static void collectAndSend() {
        List<TimestampedCallback> active = new ArrayList<>();
        List<TimestampedCallback> inactive = new ArrayList<>();
        classifyEvents(active, inactive);

        int activeRequestCount = active.size();
        if (activeRequestCount + inactive.size() > 0) {
            KeyValueStore.putString(decode((byte) 60, "", 15).intern(),
                    activeRequestCount > 0 ? decode((byte) 3, "", 4).intern() : decode((byte) 6, "", 5).intern());
            persistEvents(active);

            int flag = extractValue(active);
            Context context = AppInfo.getContext();
            MonitorConnection conn = context != null ? MonitorService.getConnection(AppInfo.getAppIdentifier()) : null;
            if (conn != null) {
                MonitorConnection connection = context != null ? MonitorService.getConnection(AppInfo.getAppIdentifier()) : null;
                connection.send(inactive);
            }
            EventCounter.record(flag);
        }
    }

    private static void classifyEvents(List<TimestampedCallback> active, List<TimestampedCallback> inactive) {
        PolicyState policyState = PolicyManager.getInstance().getState();
        PolicyStore policy = policyState.getNotificationPolicy();
        boolean policyEnabled = policyState.getPushPolicy().isEnabled();
        boolean checkFlag = policyEnabled && policy.isDataSharing();

        TimestampedCallback adsEvent = new TimestampedCallback(EventType.ADS, policy.getRetentionDays());
        if (checkFlag) {
            active.add(adsEvent);
        } else {
            inactive.add(adsEvent);
        }

        boolean checkFlag2 = policyEnabled && policy.isMarketingAllowed();
        TimestampedCallback analyticsEvent = new TimestampedCallback(EventType.ANALYTICS, policy.getMaxRetries());
        if (checkFlag2) {
            active.add(analyticsEvent);
        } else {
            inactive.add(analyticsEvent);
        }

        boolean checkFlag3 = policyEnabled && policy.isEmailOptIn();
        TimestampedCallback crashEvent = new TimestampedCallback(EventType.CRASH_REPORTING, policy.getSessionTimeout());
        if (checkFlag3) {
            active.add(crashEvent);
        } else {
            inactive.add(crashEvent);
        }

        boolean checkFlag4 = policyEnabled && policy.isAnalyticsEnabled();
        TimestampedCallback diagnosticsEvent = new TimestampedCallback(EventType.DIAGNOSTICS);
        if (checkFlag4) {
            active.add(diagnosticsEvent);
        } else {
            inactive.add(diagnosticsEvent);
        }

        boolean checkFlag5 = policyEnabled && policy.getRemote();
        TimestampedCallback autoSyncEvent = new TimestampedCallback(EventType.AUTO_SYNC);
        if (checkFlag5) {
            active.add(autoSyncEvent);
        } else {
            inactive.add(autoSyncEvent);
        }

        boolean checkFlag6 = policyEnabled && policy.isCrashReporting();
        TimestampedCallback pushEvent = new TimestampedCallback(EventType.PUSH);
        if (checkFlag6) {
            active.add(pushEvent);
        } else {
            inactive.add(pushEvent);
        }

        boolean checkFlag7 = policyEnabled && policy.isCachePersist();
        TimestampedCallback locationEvent = new TimestampedCallback(EventType.LOCATION);
        if (checkFlag7) {
            active.add(locationEvent);
        } else {
            inactive.add(locationEvent);
        }

        boolean checkFlag8 = policyEnabled && policy.isNotifications();
        TimestampedCallback notificationsEvent = new TimestampedCallback(EventType.NOTIFICATIONS);
        if (checkFlag8) {
            active.add(notificationsEvent);
        } else {
            inactive.add(notificationsEvent);
        }

        boolean checkFlag9 = policyEnabled && policy.isSmsOptIn();
        TimestampedCallback cookiesEvent = new TimestampedCallback(EventType.COOKIES);
        if (checkFlag9) {
            active.add(cookiesEvent);
        } else {
            inactive.add(cookiesEvent);
        }

        boolean checkFlag10 = policyEnabled && policy.isAutoSync();
        TimestampedCallback betaEvent = new TimestampedCallback(EventType.BETA);
        if (checkFlag10) {
            active.add(betaEvent);
        } else {
            inactive.add(betaEvent);
        }

        boolean checkFlag11 = policyEnabled && policy.getBeta();
        TimestampedCallback smsEvent = new TimestampedCallback(EventType.SMS);
        if (checkFlag11) {
            active.add(smsEvent);
        } else {
            inactive.add(smsEvent);
        }

        boolean checkFlag12 = policyEnabled && policy.isActive();
        TimestampedCallback thirdPartyEvent = new TimestampedCallback(EventType.THIRD_PARTY);
        if (checkFlag12) {
            active.add(thirdPartyEvent);
        } else {
            inactive.add(thirdPartyEvent);
        }

        boolean checkFlag13 = policyEnabled && policy.isPushAllowed();
        TimestampedCallback emailEvent = new TimestampedCallback(EventType.EMAIL);
        if (checkFlag13) {
            active.add(emailEvent);
        } else {
            inactive.add(emailEvent);
        }

        boolean checkFlag14 = policyEnabled && policy.isAdsEnabled();
        TimestampedCallback sponsoredEvent = new TimestampedCallback(EventType.SPONSORED);
        if (checkFlag14) {
            active.add(sponsoredEvent);
        } else {
            inactive.add(sponsoredEvent);
        }

        boolean checkFlag15 = policyEnabled && policy.isSecure();
        TimestampedCallback marketingEvent = new TimestampedCallback(EventType.MARKETING);
        if (checkFlag15) {
            active.add(marketingEvent);
        } else {
            inactive.add(marketingEvent);
        }

        boolean checkFlag16 = policyEnabled && policy.isLocationAllowed();
        TimestampedCallback debugEvent = new TimestampedCallback(EventType.DEBUG);
        if (checkFlag16) {
            active.add(debugEvent);
        } else {
            inactive.add(debugEvent);
        }

        boolean checkFlag17 = policyEnabled && policy.isDebugMode();
        TimestampedCallback backgroundEvent = new TimestampedCallback(EventType.BACKGROUND);
        if (checkFlag17) {
            active.add(backgroundEvent);
        } else {
            inactive.add(backgroundEvent);
        }

        boolean checkFlag18 = policyEnabled && policy.isEnabledOverall();
        TimestampedCallback dataSharingEvent = new TimestampedCallback(EventType.DATA_SHARING);
        if (checkFlag18) {
            active.add(dataSharingEvent);
        } else {
            inactive.add(dataSharingEvent);
        }

        boolean checkFlag19 = policyEnabled && policy.isEncrypted();
        TimestampedCallback trackingEvent = new TimestampedCallback(EventType.TRACKING);
        if (checkFlag19) {
            active.add(trackingEvent);
        } else {
            inactive.add(trackingEvent);
        }

        boolean checkFlag20 = policyEnabled && policy.isCompressed();
        TimestampedCallback compressedEvent = new TimestampedCallback(EventType.COMPRESSED);
        if (checkFlag20) {
            active.add(compressedEvent);
        } else {
            inactive.add(compressedEvent);
        }
    }

    private static int extractValue(List<TimestampedCallback> callbacks) {
        Iterator<TimestampedCallback> it = callbacks.iterator();
        int result = 5;
        while (it.hasNext()) {
            TimestampedCallback callback = it.next();
            switch (callback.getCallback()) {
                case ADS:
                case ANALYTICS:
                case CRASH_REPORTING:
                    result = (int) callback.getTimestamp();
                    break;
                default:
                    continue;
            }
            break;
        }
        if (FileLogger.canLog(LogCategory.MONITORING, true)) {
            FileLogger.log(LogCategory.MONITORING, LOG_TAG, decode((byte) 8, "", 41).intern() + result);
        }
        return result;
    }

    public static void sendQueued() {
        List<TimestampedCallback> pending = new ArrayList<>();
        classifyEvents(pending, pending);

        Context context = AppInfo.getContext();
        MonitorConnection svc = context != null ? MonitorService.getConnection(AppInfo.getAppIdentifier()) : null;
        if (svc != null) {
            MonitorConnection cachedService = context != null ? MonitorService.getConnection(AppInfo.getAppIdentifier()) : null;
            cachedService.send(pending);
        }
    }

    private static void persistEvents(List<TimestampedCallback> callbacks) {
        String serialized = "";
        Iterator<TimestampedCallback> it = callbacks.iterator();
        while (it.hasNext()) {
            TimestampedCallback callback = it.next();
            EventType eventType = callback.getCallback();
            long timestamp = callback.getTimestamp();

            serialized += eventType.getCode() + decode((byte) 85, "", 1).intern() + timestamp + decode((byte) 37, "", 1).intern();
        }

        if (FileLogger.canLog(LogCategory.MONITORING, true)) {
            FileLogger.log(LogCategory.MONITORING, decode((byte) 97, "", 12).intern(), serialized);
        }
        KeyValueStore.putString(decode((byte) 72, "", 12).intern(), serialized);
    }

    public static List<TimestampedCallback> loadEvents() {
        String raw = KeyValueStore.getString(decode((byte) 72, "", 12).intern());
        String[] entries = raw.split(decode((byte) 37, "", 1).intern());
        List<TimestampedCallback> result = new java.util.ArrayList<>();

        for (String entry : entries) {
            String[] parts = entry.split(decode((byte) 84, "", 2).intern());
            int value = parts.length > 1 && parts[1].trim().length() > 0 ? Integer.parseInt(parts[1]) : 0;

            EventType eventType = EventType.fromCode(parts[0]);
            if (eventType != EventType.UNKNOWN) {
                result.add(new TimestampedCallback(eventType, value));
            }
        }
        return result;
    }

    public static boolean equalsNormalized(String a, String b) {
        return StringUtils.nullToEmpty(a).equals(StringUtils.nullToEmpty(b));
    }
    public static boolean containsType(java.util.List<TimestampedCallback> list, EventType type) {
        for (TimestampedCallback m : list) {
            if (m.getCallback() == type) {
                return true;
            }
        }
        return false;
    }

    // Decodes an obfuscated string by substituting character pairs through the decode table.
    private static String decode(byte shift, String encoded, int length) {
        char[] input = encoded.toCharArray();
        char[] table = decodeTable;
        char width = tableWidth;
        char[] output = new char[length];
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = input[i];
                char second = input[i + 1];
                if (first == second) {
                    output[i] = (char) (first - shift);
                    output[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = first / width;
                    int firstCol = first % width;
                    int secondRow = second / width;
                    int secondCol = second % width;
                    if (firstCol == secondCol) {
                        int prevFirstRow = (firstRow + width - 1) % width;
                        int prevSecondRow = (secondRow + width - 1) % width;
                        output[i] = table[prevFirstRow * width + firstCol];
                        output[i + 1] = table[secondCol + prevSecondRow * width];
                    } else if (firstRow == secondRow) {
                        int prevFirstCol = (firstCol + width - 1) % width;
                        int prevSecondCol = (secondCol + width - 1) % width;
                        output[i] = table[prevFirstCol + firstRow * width];
                        output[i + 1] = table[prevSecondCol + secondRow * width];
                    } else {
                        output[i] = table[firstRow * width + secondCol];
                        output[i + 1] = table[secondRow * width + firstCol];
                    }
                }
            }
        }
        return new String(output);
    }
}
