/*
 * Handles Firebase Cloud Messaging callbacks. For an incoming message it logs the sender, the data
 * map, the notification body and a tag field at DEBUG when FileLogger allows it. It then copies
 * every data pair into a Bundle and broadcasts it in an Intent restricted to the app's own
 * package. Send errors go to Logcat and, when enabled, to FileLogger; deleted-message notices are
 * logged at DEBUG. decode builds the log texts, keys and action from a shared character table.
 */
package com.galbevel.connect.core.internal.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.util.Iterator;
import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {
    private static int branchSeed = 0;
    private static int branchState = 1;
    private static char[] encodedChars = {};
    /**
     * Long mixed into every decoded character, scaled by that character's position.
     */
    private static long decodeKey = -4180205796373213411L;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // branchState starts at 1, so the first call computes 120, which is even, and takes the
        // else arm; the two arms differ only in the decoded key and the canLog flag.
        int entryFlow = branchState + 119;
        branchSeed = entryFlow % 128;
        Map<String, String> data;
        String tag;
        // The labeled block lets either arm skip the sender log when DEBUG is off and still go on
        // to the data handling.
        logged: {
            String from;
            if (entryFlow % 2 != 0) {
                from = remoteMessage.getFrom();
                data = remoteMessage.getData();
                tag = data.get(decode(0, '\0', 116).intern());
                if (!FileLogger.canLog(LogCategory.DEBUG, false)) {
                    break logged;
                }
            } else {
                from = remoteMessage.getFrom();
                data = remoteMessage.getData();
                tag = data.get(decode(0, '\0', 7).intern());
                if (!FileLogger.canLog(LogCategory.DEBUG, true)) {
                    break logged;
                }
            }
            FileLogger.log(LogCategory.DEBUG, decode(7, '\0', 19).intern(), decode(26, '\0', 6).intern().concat(String.valueOf(from)));
        }
        // The whole data map is logged only when it holds at least one entry.
        switch (remoteMessage.getData().size() > 0 ? 43 : 5) {
            case 5:
                break;
            default:
                if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                    FileLogger.log(LogCategory.DEBUG, decode(7, '\0', 19).intern(), decode(32, '\u28be', 22).intern().concat(String.valueOf(remoteMessage.getData())));
                }
                break;
        }
        // getNotification is tested first, so getBody is never called on a message without a
        // notification payload.
        if (remoteMessage.getNotification() != null && FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, decode(7, '\0', 19).intern(), decode(54, '\uae6f', 27).intern().concat(String.valueOf(remoteMessage.getNotification().getBody())));
            int notifyFlow = branchState + 13;
            branchSeed = notifyFlow % 128;
            switch (notifyFlow % 2 != 0 ? 1 : 0) {
                default:
                    break;
            }
        }
        if (FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, decode(7, '\0', 19).intern(), decode(81, '\uc722', 9).intern().concat(String.valueOf(tag)));
        }
        // Each data pair becomes a string extra, so receivers read the payload under the keys it
        // arrived with.
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            int loopFlow = branchState + 61;
            branchSeed = loopFlow % 128;
            if (loopFlow % 2 != 0) {}
            Map.Entry<String, String> entry = it.next();
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // setPackage limits delivery to receivers inside this app's package.
        Intent intent = new Intent(decode(90, '\0', 54).intern());
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    @Override
    public void onSendError(String str, Exception exception) {
        super.onSendError(str, exception);
        // Logcat always gets the message id, and FileLogger only when ERROR logging is on;
        // String.valueOf turns a null id into the text null.
        Log.e(decode(7, '\0', 19).intern(), decode(144, '\0', 7).intern().concat(String.valueOf(str)));
        if (FileLogger.canLog(LogCategory.ERROR, true)) {
            FileLogger.log(LogCategory.ERROR, decode(7, '\0', 19).intern(), decode(151, '\0', 8).intern().concat(String.valueOf(str)).concat(decode(159, '\ud6b4', 10).intern()).concat(String.valueOf(exception.getLocalizedMessage())));
            int errorFlow = branchSeed + 51;
            branchState = errorFlow % 128;
            if (errorFlow % 2 == 0) {}
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // Selector 0 means DEBUG logging is enabled, and only then is the fixed notice written.
        switch (FileLogger.canLog(LogCategory.DEBUG, true) ? 0 : 1) {
            case 1:
                break;
            default: {
                int entryFlow = branchState + 93;
                branchSeed = entryFlow % 128;
                if (entryFlow % 2 != 0) {}
                FileLogger.log(LogCategory.DEBUG, decode(7, '\0', 19).intern(), decode(169, '\0', 47).intern());
                int exitFlow = branchSeed + 23;
                branchState = exitFlow % 128;
                switch (exitFlow % 2 == 0 ? 58 : 71) {
                    default:
                        return;
                }
            }
        }
    }

    // Decodes an obfuscated string constant from the shared character table.
    private static String decode(int offset, char key, int length) {
        // Callers read back-to-back slices of the table: offset 7 with length 19 ends at 26, where
        // the next slice begins.
        char[] result = new char[length];
        int entryFlow = branchState + 51;
        branchSeed = entryFlow % 128;
        if (entryFlow % 2 != 0) {}
        int index = 0;
        while (true) {
            switch (index < length ? 81 : 5) {
                case 81:
                    // Character i is the table entry XOR i times decodeKey XOR key, narrowed
                    // through int to its low 16 bits; at index 0 the product is 0, so only key
                    // changes the first character.
                    result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                    index++;
                    continue;
                default: {
                    String decoded = new String(result);
                    int exitFlow = branchState + 51;
                    branchSeed = exitFlow % 128;
                    if (exitFlow % 2 != 0) {}
                    return decoded;
                }
            }
        }
    }
}
