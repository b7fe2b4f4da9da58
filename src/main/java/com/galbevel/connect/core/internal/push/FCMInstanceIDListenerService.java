package com.galbevel.connect.core.internal.push;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {
    private static int branchSeed = 0;
    private static int branchState = 1;
    private static char[] keyTable = {};
    private static char tableWidth = '\u0005';

    @Override
    public void onTokenRefresh() {
        int tokenSelector = 18;
        int registeredSelector = 1;
        String token = FirebaseInstanceId.getInstance().getToken();
        if (FileLogger.canLog(LogCategory.DEBUG, true)) {
            FileLogger.log(LogCategory.DEBUG, decode((byte) 82, "", 18).intern(), new StringBuilder().append(decode((byte) 103, "", 21).intern()).append(token).toString());
        }
        switch (TextUtils.isEmpty(token) ? 58 : tokenSelector) {
            case 58:
                break;
            default: {
                int checkFlow = branchSeed + 49;
                branchState = checkFlow % 128;
                if (checkFlow % 2 == 0) {}
                switch (!IMIconnect.isRegistered() ? 0 : registeredSelector) {
                    case 0:
                        return;
                    default: {
                        int registerFlow = branchState + 13;
                        branchSeed = registerFlow % 128;
                        if (registerFlow % 2 != 0) {}
                        PushRegistrar.register(null);
                        return;
                    }
                }
            }
        }
    }

    // Decodes an obfuscated string constant with a table-based pair substitution.
    private static String decode(byte offset, String encoded, int length) {
        char[] source = encoded.toCharArray();
        char[] table = keyTable;
        char width = tableWidth;
        char[] result = new char[length];
        switch (length % 2 != 0 ? 53 : 65) {
            case 53:
                length--;
                result[length] = (char) (source[length] - offset);
                break;
            default:
                break;
        }
        if (length > 1) {
            int startFlow = branchSeed + 107;
            branchState = startFlow % 128;
            if (startFlow % 2 == 0) {}
            int index = 0;
            while (true) {
                switch (index < length ? 1 : 0) {
                    case 0:
                        break;
                    default: {
                        int pairFlow = branchState + 65;
                        branchSeed = pairFlow % 128;
                        pairDone: {
                            char first;
                            char second;
                            samePair: {
                                switch (pairFlow % 2 != 0 ? 1 : 0) {
                                    case 0:
                                        first = source[index];
                                        second = source[index + 1];
                                        switch (first == second ? 1 : 0) {
                                            case 1:
                                                break samePair;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        first = source[index];
                                        second = source[index + 0];
                                        if (first == second) {
                                            break samePair;
                                        }
                                        break;
                                }
                                int firstRow = first / width;
                                int firstColumn = first % width;
                                int secondRow = second / width;
                                int secondColumn = second % width;
                                if (firstColumn == secondColumn) {
                                    int newFirstRow = (firstRow + width - 1) % width;
                                    int newSecondRow = (secondRow + width - 1) % width;
                                    result[index] = table[newFirstRow * width + firstColumn];
                                    result[index + 1] = table[newSecondRow * width + secondColumn];
                                    break pairDone;
                                }
                                switch (firstRow == secondRow ? 0 : 1) {
                                    case 1:
                                        result[index] = table[firstRow * width + secondColumn];
                                        result[index + 1] = table[firstColumn + secondRow * width];
                                        break;
                                    default: {
                                        int rowFlow = branchSeed + 69;
                                        branchState = rowFlow % 128;
                                        if (rowFlow % 2 == 0) {}
                                        int newFirstColumn = (firstColumn + width - 1) % width;
                                        int newSecondColumn = (secondColumn + width - 1) % width;
                                        result[index] = table[newFirstColumn + firstRow * width];
                                        result[index + 1] = table[newSecondColumn + secondRow * width];
                                        int rowExitFlow = branchSeed + 115;
                                        branchState = rowExitFlow % 128;
                                        if (rowExitFlow % 2 == 0) {}
                                        break;
                                    }
                                }
                                break pairDone;
                            }
                            result[index] = (char) (first - offset);
                            result[index + 1] = (char) (second - offset);
                        }
                        index += 2;
                        continue;
                    }
                }
                break;
            }
        }
        return new String(result);
    }
}
