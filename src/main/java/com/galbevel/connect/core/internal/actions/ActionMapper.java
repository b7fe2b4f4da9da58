/*
 * Turns the action string of an incoming Intent into one response and then cancels the
 * notification whose id the Intent carries. The responses are starting an activity for a URI from
 * the Intent, offering a URL through a chooser, launching the app, subscribing or unsubscribing a
 * topic, passing a reply on, or opening a web view. mapAction resolves the action to an index by
 * hash and exact string match, then runs that index's branch, and most branches report a status
 * through MessageStatusReporter. Every literal string is produced at run time by decode from a
 * char table filled in the static initializer. Static counters kept modulo 128 are read and
 * written by nearly every method, and their parity picks branches, so the order of earlier calls
 * affects which path later calls take.
 */
package com.galbevel.connect.core.internal.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.galbevel.connect.core.callbacks.ICSubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.activities.ReplyActivity;
import com.galbevel.connect.core.internal.activities.WebViewActivity;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.crypto.ConnectDatabase;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.MessagePublisher;
import com.galbevel.connect.core.internal.crypto.MessageStatusReporter;
import com.galbevel.connect.core.internal.crypto.NotificationHelper;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.messaging.ICMessaging;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * Holds only static members; mapAction is the single public entry point and every other method is
 * private.
 */
public class ActionMapper {

    // Counters advanced along the branches; their parity selects between code paths.
    private static int stateCounter = 0;
    /**
     * Each update stores a sum modulo 128, so both counters stay within 0 to 127; decode reads
     * stateOffset but never writes it, and the branch choices in mapAction, openWebView and
     * mergeExtras read one counter and write the other.
     */
    private static int stateOffset = 1;

    // Encoded string table read by decode().
    private static char[] encodedChars;

    /**
     * Multiplied by each character's position in decode, so the character at position 0 is changed
     * by the mask argument alone; it is set once in the static initializer.
     */
    private static long charKey;

    // State of the decoder behind subscribeRecordValue().
    private static int subscribeCounter = 0;
    private static int subscribeOffset = 1;
    /**
     * With this base, subscribeRecordValue computes a length of 19 − 15 = 4, so its branch that
     * takes the length from subscribeData is not used.
     */
    private static int subscribeLengthBase = 19;
    /**
     * Added to 1142442844 it gives 0, the starting point of the index arithmetic in
     * subscribeRecordValue.
     */
    private static int subscribeIndexBase = -1142442844;
    private static byte[] subscribeData = {};
    /**
     * Added to a constant in subscribeRecordValue to form the first character of its result.
     */
    private static int subscribeCharBase = -1650026829;

    // State of the decoder behind unsubscribeRecordValue().
    private static int unsubscribeCounter = 0;
    private static int unsubscribeOffset = 1;
    /**
     * Source characters that unsubscribeRecordValue slices before undoing its delta, rotation and
     * shift steps.
     */
    private static char[] unsubscribeChars = {};

    static {
        try {
            // Fills the 635-char table that decode reads: the bytes of a string taken as
            // ISO-8859-1 are viewed as big-endian chars, two bytes per char, and any failure is
            // rethrown through sneakyThrow, so class initialization fails instead of leaving the
            // table unset.
            char[] chars = new char[635];
            ByteBuffer wrap = ByteBuffer.wrap("".getBytes("ISO-8859-1"));

            CharBuffer asCharBuffer = wrap.asCharBuffer();

            asCharBuffer.get(chars, 0, 635);
            encodedChars = chars;

            charKey = -4541576940336008078L;
        } catch (Throwable theThrowable) {
            throw sneakyThrow(theThrowable);
        }
    }

    /**
     * Works in two passes: the first switch maps action to an index from 0 to 11, leaving -1 when
     * nothing matches, and the second runs that index's branch. Most branches catch their own
     * exceptions and log them, so a failure there does not stop the notification cancel at the
     * end. action must be non-null, since hashCode is called on it directly.
     */
    public static void mapAction(final Context context, String action, final Intent intent) {
        // Set only by index 11, whose sole work is the status report after the switch.
        boolean sendStatus = false;
        int actionIndex = -1;

        // The labels are hashCode values; each case still compares the full decoded string with
        // equals, so a different action whose hash collides keeps index -1.
        switch (action.hashCode()) {
            case -1905312150: {
                if (action.equals(decode('\u400c', 7, 106).intern())) {
                    actionIndex = 11;
                }
                break;
            }
            case -1558724943: {
                if (action.equals(decode('\0', 11, 38).intern())) {
                    // Example: with stateOffset at 1, step is 72, which is even, so the index is
                    // 5; an odd step gives 2. The same action can therefore map differently on
                    // later calls as stateOffset changes.
                    int step = stateOffset + 71;
                    stateCounter = step % 128;
                    actionIndex = step % 2 != 0 ? 2 : 5;
                }
                break;
            }
            case -993530582: {
                if (action.equals(decode('\0', 9, 29).intern())) {
                    actionIndex = 4;
                }
                break;
            }
            case -421952302: {
                if (action.equals(decode('\0', 15, 62).intern())) {
                    actionIndex = 7;
                }
                break;
            }
            case -115936743: {
                if (action.equals(decode('\0', 13, 49).intern())) {
                    // decode has just left stateCounter at (stateOffset + 77) % 128, so with
                    // stateOffset at 1, step is 78 + 73 = 151, odd, giving index 6 and storing 151
                    // % 128 = 23 in stateOffset; an even step gives 2.
                    int step = stateCounter + 73;
                    stateOffset = step % 128;
                    actionIndex = step % 2 == 0 ? 2 : 6;
                }
                break;
            }
            case 67005413: {
                if (action.equals(decode('\0', 9, 97).intern())) {
                    actionIndex = 10;
                }
                break;
            }
            case 67172480: {
                if (action.equals(decode('\0', 9, 88).intern())) {
                    actionIndex = 9;
                }
                break;
            }
            case 78862271: {
                if (action.equals(decode('\ud8ac', 5, 16).intern())) {
                    actionIndex = 2;
                }
                break;
            }
            case 279254668: {
                if (action.equals(decode('\0', 8, 21).intern())) {
                    int step = stateOffset + 83;
                    stateCounter = step % 128;
                    actionIndex = 3;
                }
                break;
            }
            case 279273946: {
                if (action.equals(decode('\u7d5a', 8, 0).intern())) {
                    int step = stateOffset + 77;
                    stateCounter = step % 128;
                    actionIndex = 0;
                }
                break;
            }
            case 1411860198: {
                if (action.equals(decode('\0', 8, 8).intern())) {
                    int step = stateOffset + 17;
                    stateCounter = step % 128;
                    actionIndex = 1;
                }
                break;
            }
            case 1515905615: {
                if (action.equals(decode('\u5a59', 11, 77).intern())) {
                    actionIndex = 8;
                }
                break;
            }
        }
        switch (actionIndex) {
            case 0:
                try {
                    // The same extra key is read as a URL in indexes 0, 1, 2 and 10 and as a topic
                    // in 4 and 5, since each read passes identical arguments to decode.
                    String url = intent.getStringExtra(decode('\0', 5, 113).intern());
                    if (StringUtils.isNotEmpty(url)) {
                        // mergeExtras adds a fixed set of flags and selected extras from the
                        // incoming Intent to the new one and returns that same object.
                        Intent viewUrlIntent = mergeExtras(intent, new Intent(decode('\0', 26, 588).intern()));
                        // Index 0 trims the URL before parsing; index 1 passes it unchanged, which
                        // besides the log message is the only difference between them.
                        viewUrlIntent.setData(Uri.parse(url.trim()));
                        context.startActivity(viewUrlIntent);
                        // Reported only after startActivity returns; if starting throws, the catch
                        // logs and no status is sent.
                        MessageStatusReporter.sendStatusFromIntent(context, intent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\u564f', 36, 130).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 1:
                try {
                    String url = intent.getStringExtra(decode('\0', 5, 113).intern());
                    if (StringUtils.isNotEmpty(url)) {
                        Intent viewUrlIntent = mergeExtras(intent, new Intent(decode('\0', 26, 588).intern()));
                        viewUrlIntent.setData(Uri.parse(url));
                        context.startActivity(viewUrlIntent);
                        MessageStatusReporter.sendStatusFromIntent(context, intent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 22, 166).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 2:
                try {
                    String url = intent.getStringExtra(decode('\0', 5, 113).intern());

                    if (StringUtils.isNotEmpty(url)) {
                        Intent shareUrlIntent = new Intent();
                        // The inner Intent carries the trimmed URL as a text extra with a fixed
                        // type, and the chooser title is decoded with the same arguments as the
                        // action string matched for hash 78862271.
                        shareUrlIntent.setAction(decode('\0', 26, 188).intern());
                        shareUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareUrlIntent.putExtra(decode('\0', 25, 214).intern(), url.trim());
                        shareUrlIntent.setType(decode('\0', 10, 239).intern());
                        // Extras are merged into the chooser Intent, not the inner one, so the
                        // inner one sets FLAG_ACTIVITY_NEW_TASK itself.
                        context.startActivity(mergeExtras(intent, Intent.createChooser(shareUrlIntent, decode('\ud8ac', 5, 16).intern())));
                        MessageStatusReporter.sendStatusFromIntent(context, intent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 36, 249).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 3:
                try {
                    // Unlike the other branches, the status is reported before anything is
                    // started, so it is sent even when no launch Intent exists and nothing opens.
                    MessageStatusReporter.sendStatusFromIntent(context, intent);

                    String packageName = context.getApplicationContext().getPackageName();

                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; that case is skipped without logging.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                    if (launchIntent != null) {
                        int step = stateCounter + 87;
                        stateOffset = step % 128;
                        context.startActivity(mergeExtras(intent, launchIntent));
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 38, 285).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 4:
                try {
                    final String topic = intent.getStringExtra(decode('\0', 5, 113).intern());

                    if (StringUtils.isNotEmpty(topic)) {
                        ICMessaging messaging = ICMessaging.getInstance();
                        // The app key is read when the action runs and captured by the callback,
                        // so a later change to it does not affect the record written on failure.
                        final String appKey = ConnectPreferenceKeys.getAppKey();
                        // The status below is reported as soon as subscribeTopic returns, whether
                        // or not the callback has run by then.
                        messaging.subscribeTopic(topic, new ICSubscribeTopicCallback() {
                            @Override
                            public void onSubscribeTopicComplete(String topicId, ICException e) {
                                // Only a failed subscription writes anything: the topic, the value
                                // from subscribeRecordValue and the captured app key go to
                                // upsertRecord.
                                if (e != null) {
                                    ConnectDatabase.getInstance(context).upsertRecord(topic, subscribeRecordValue().intern(), appKey);
                                }
                            }
                        });
                        MessageStatusReporter.sendStatusFromIntent(context, intent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 28, 323).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 5:
                try {
                    final String topic = intent.getStringExtra(decode('\0', 5, 113).intern());
                    if (StringUtils.isNotEmpty(topic)) {
                        ICMessaging messaging = ICMessaging.getInstance();
                        final String appKey = ConnectPreferenceKeys.getAppKey();
                        messaging.unsubscribeTopic(topic, new ICUnsubscribeTopicCallback() {
                            @Override
                            public void onUnsubscribeTopicComplete(String topicId, ICException e) {
                                // The callback advances the unsubscribe counters rather than the
                                // shared ones and, as in the subscribe branch, writes a record
                                // only when e is non-null.
                                int step = unsubscribeOffset + 3;
                                unsubscribeCounter = step % 128;
                                if (e != null) {
                                    int nextStep = unsubscribeCounter + 45;
                                    unsubscribeOffset = nextStep % 128;
                                    ConnectDatabase.getInstance(context).upsertRecord(topic, unsubscribeRecordValue().intern(), appKey);
                                }
                            }
                        });
                        MessageStatusReporter.sendStatusFromIntent(context, intent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\ue97b', 30, 351).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 6:
                try {
                    // Below API level 24 the Intent itself is redirected to ReplyActivity; from 24
                    // on, the reply text is read from the RemoteInput results the Intent carries.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // setClass and setPackage change the caller's Intent in place, so the
                        // status report below receives the redirected Intent.
                        intent.setClass(context, ReplyActivity.class);
                        intent.setPackage(ReplyActivity.class.getPackage().getName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        context.startActivity(intent);
                    } else {
                        // getResultsFromIntent returns null when the Intent holds no RemoteInput
                        // results; replyMessage then stays null and nothing is published.
                        Bundle results = RemoteInput.getResultsFromIntent(intent);

                        CharSequence replyMessage = null;
                        if (results != null) {
                            int step = stateCounter + 3;
                            stateOffset = step % 128;
                            replyMessage = results.getCharSequence(decode('\ua4e5', 22, 566).intern());
                        }

                        if (replyMessage != null) {
                            // The message being answered comes from the Intent; the reply is
                            // published only when that message is non-empty, otherwise the empty
                            // value is logged.
                            String subscribedMessage = MessagePublisher.extractMessage(intent);

                            if (StringUtils.isNotEmpty(subscribedMessage)) {
                                int step = stateOffset + 27;
                                stateCounter = step % 128;
                                MessagePublisher.publish(context, subscribedMessage, replyMessage.toString());
                                if (step % 2 != 0) {
                                    // Throws NullPointerException when reached.
                                    int guard = ((Object[]) null).length;
                                }
                            } else {
                                if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                                    FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\u33bb', 35, 381).intern() + subscribedMessage);
                                }
                            }
                        }
                    }

                    // Reached on both API paths, including when no reply text was found.
                    MessageStatusReporter.sendStatusFromIntent(context, intent);
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 26, 416).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 7:
                try {
                    // Same redirect as the pre-24 path of index 6, but with one extra added before
                    // ReplyActivity is started.
                    intent.setClass(context, ReplyActivity.class);
                    intent.setPackage(ReplyActivity.class.getPackage().getName());

                    intent.putExtra(decode('\0', 11, 442).intern(), decode('\0', 4, 453).intern());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                    MessageStatusReporter.sendStatusFromIntent(context, intent);
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\u7090', 26, 457).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 8:
                // Indexes 8 and 9 differ only in the boolean passed; neither has its own
                // try/catch, so an exception from openWebView reaches the caller of mapAction and
                // the cancel below is skipped.
                openWebView(context, intent, true);
                break;
            case 9:
                openWebView(context, intent, false);
                break;
            case 10:
                try {
                    String url = intent.getStringExtra(decode('\0', 5, 113).intern());

                    // Checks null and empty directly rather than through StringUtils, puts the URL
                    // back under the same key on the new Intent, and reports no status.
                    if ((url != null) && (url.length() > 0)) {
                        Intent richPushIntent = mergeExtras(intent, new Intent(decode('\0', 18, 488).intern()));
                        richPushIntent.putExtra(decode('\0', 5, 113).intern(), url);
                        context.startActivity(richPushIntent);
                    }
                } catch (Exception e) {
                    if (FileLogger.isLoggable(LogCategory.ACTIONS)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 19, 506).intern() + e.getLocalizedMessage());
                    }
                }
                break;
            case 11:
                sendStatus = true;
                break;
            default:
                break;
        }

        if (sendStatus) {
            MessageStatusReporter.sendStatusFromIntent(context, intent);
        }

        // Runs for every action, unknown ones included; an Intent without the id extra passes 0.
        // The call sits outside any try, so its exceptions propagate.
        int id = intent.getIntExtra(decode('\uca36', 41, 525).intern(), 0);
        NotificationHelper.cancelNotification(context, id);
    }


    /**
     * Redirects the incoming Intent itself to WebViewActivity, stores showTitle as a boolean extra
     * and reports the status after starting. Both parity branches do the same steps and differ
     * only in the offset given to decode for the extra's key.
     */
    private static void openWebView(Context context, Intent intent, boolean showTitle) {

        int step = stateCounter + 11;
        stateOffset = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            default:
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra(decode('\0', 5, 483).intern(), showTitle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MessageStatusReporter.sendStatusFromIntent(context, intent);
                break;
            case 1:
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra(decode('\0', 5, 8049).intern(), showTitle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MessageStatusReporter.sendStatusFromIntent(context, intent);
                break;
        }
    }

    /**
     * Adds flags to mappedIntent, copies one string extra and one Bundle extra from givenIntent
     * under the same keys, and returns mappedIntent itself, changed in place. The string is copied
     * whenever givenIntent has any extras, even if that string is null; the Bundle only when
     * present. Exceptions are logged and mappedIntent is still returned.
     */
    private static Intent mergeExtras(Intent givenIntent, Intent mappedIntent) {
        // Example: from index 0 with stateOffset at 1, decode leaves stateCounter at 78, so step
        // is 93, odd, the first branch runs and stateOffset becomes 93.
        int step = stateCounter + 15;
        stateOffset = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            default:
                mappedIntent.addFlags(335544320);
                try {
                    Bundle extras = givenIntent.getExtras();

                    if (extras != null) {
                        mappedIntent.putExtra(decode('\u4472', 3, 614).intern(), givenIntent.getStringExtra(decode('\u4472', 3, 614).intern()));
                        Bundle data = extras.getBundle(decode('\0', 10, 617).intern());
                        if (data != null)
                            mappedIntent.putExtra(decode('\0', 10, 617).intern(), data);
                    }
                } catch (Exception e) {
                    if (FileLogger.canLog(LogCategory.ACTIONS, true)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 8, 627).intern() + e.getLocalizedMessage());
                        int logStep = stateOffset + 39;
                        stateCounter = logStep % 128;
                    }
                }
                return mappedIntent;
            case 1:
                mappedIntent.addFlags(335544320);

                try {
                    Bundle extras = givenIntent.getExtras();
                    // Throws NullPointerException when reached.
                    int guard = ((Object[]) null).length;

                    if (extras == null) {
                        return mappedIntent;
                    }

                    String customKey = givenIntent.getStringExtra(decode('\u4472', 3, 614).intern());

                    mappedIntent.putExtra(decode('\u4472', 3, 614).intern(), customKey);

                    Bundle data = extras.getBundle(decode('\0', 10, 617).intern());
                    if (data != null) {
                        mappedIntent.putExtra(decode('\0', 10, 617).intern(), data);
                        return mappedIntent;
                    }
                    return mappedIntent;
                } catch (Exception e) {
                    if (FileLogger.canLog(LogCategory.ACTIONS, true)) {
                        FileLogger.log(LogCategory.ACTIONS, decode('\0', 12, 118).intern(), decode('\0', 8, 627).intern() + e.getLocalizedMessage());
                        int logStep = stateOffset + 39;
                        stateCounter = logStep % 128;
                    }
                }
        }
        return mappedIntent;
    }

    // Decodes length chars of encodedChars starting at offset.
    private static String decode(final char mask, final int length, int offset) {
        int step = stateOffset + 57;
        stateCounter = step % 128;
        final char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = (char) (((int) (encodedChars[offset + i])) ^ (((int) i) * (charKey)) ^ mask);
        }

        String result = new String(text);
        int nextStep = stateOffset + 77;
        stateCounter = nextStep % 128;
        // The test depends only on stateOffset, which decode never changes: with stateOffset odd,
        // as at 1 where nextStep is 78, the result is returned.
        if (nextStep % 2 != 0) {
            // Throws NullPointerException when reached.
            int guard = ((Object[]) null).length;
        }
        return result;
    }

    // Decodes the value stored when a topic subscription completes with an error.
    private static String subscribeRecordValue() {
        StringBuilder builder = new StringBuilder();
        int length = subscribeLengthBase - 15;
        boolean fromData;
        // The length comes from subscribeLengthBase unless that gives -1, in which case the first
        // byte of subscribeData plus the base is used instead.
        if (length == -1) {
            int step = subscribeCounter + 95;
            subscribeOffset = step % 128;
            fromData = true;
        } else {
            int step = subscribeCounter + 71;
            subscribeOffset = step % 128;
            fromData = false;
        }
        if (fromData) {
            if (subscribeData != null) {
                int step = subscribeOffset + 83;
                subscribeCounter = step % 128;
                length = (byte) (subscribeData[subscribeIndexBase + 1142442844] + subscribeLengthBase);
            } else {
                length = (short) (((short[]) null)[subscribeIndexBase + 1142442844] + subscribeLengthBase);
            }
        }
        if (length > 0) {
            int step = subscribeOffset + 17;
            subscribeCounter = step % 128;
            int index = length + 1142442844 - 2 + subscribeIndexBase + (fromData ? 1 : 0);
            char c = (char) (1650026945 + subscribeCharBase);
            builder.append(c);
            for (int i = 1; i < length; i++) {
                int loopStep = subscribeCounter + 83;
                subscribeOffset = loopStep % 128;
                if (loopStep % 2 == 0) {
                    // Throws ArithmeticException when reached.
                    int guard = 57 / 0;
                }
                if (subscribeData != null) {
                    // c is a char, so the compound addition wraps modulo 65536 and each character
                    // depends on every earlier one.
                    c += (byte) subscribeData[index] ^ 0xffffffa5;
                } else {
                    c += (short) ((short[]) null)[index] ^ 0xffffffa5;
                }
                index--;
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Decodes the value stored when a topic unsubscription completes with an error.
    private static String unsubscribeRecordValue() {
        try {
            int[] layout = {};
            byte[] flags = "".getBytes("ISO-8859-1");
            int start = layout[0];
            int length = layout[1];
            int shift = layout[2];
            int rotation = layout[3];
            char[] chars = new char[length];
            System.arraycopy(unsubscribeChars, start, chars, 0, length);
            if (flags != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                // Each output char is twice the input, plus 1 where the flag byte is 1, minus the
                // previous output. Example: inputs 5 and 6 with flags 0 and 1 give 10, then 12 + 1
                // − 10 = 3.
                for (int i = 0; i < length; i++) {
                    if (flags[i] == 1) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                        int step = unsubscribeCounter + 109;
                        unsubscribeOffset = step % 128;
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            if (rotation > 0) {
                // Rotates left by rotation: for "abcde" and rotation 2 the first two chars move to
                // the end, giving "cdeab".
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (shift > 0) {
                int step = unsubscribeOffset + 3;
                unsubscribeCounter = step % 128;
                for (int i = 0; i < length; i++) {
                    // char subtraction wraps, so a character smaller than shift ends up near 65535
                    // rather than negative.
                    chars[i] -= shift;
                }
            }
            return new String(chars);
        } catch (Throwable theThrowable) {
            throw sneakyThrow(theThrowable);
        }
    }

    /**
     * Throws thrown unchanged, checked or not, without declaring it, because the cast to the type
     * parameter is unchecked and erased. It never returns; the RuntimeException return type lets
     * callers write throw sneakyThrow(t) so the compiler treats the statement as ending the
     * method.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
