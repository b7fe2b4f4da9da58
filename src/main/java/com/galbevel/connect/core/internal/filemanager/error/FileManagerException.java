package com.galbevel.connect.core.internal.filemanager.error;

import android.text.TextUtils;

public final class FileManagerException extends Exception {

    private int errorCode;
    private String message;

    public FileManagerException(String message) {
        super(message);
        this.message = message;
    }

    public FileManagerException(int code, String message) {
        super(message);
        this.errorCode = code;
        this.message = message;
    }

    public FileManagerException(int code, Throwable cause) {
        super(cause);
        this.errorCode = code;
        appendCauseMessage(cause);
    }

    public FileManagerException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
        this.message = message;
        appendCauseMessage(cause);
    }

    public final int getErrorCode() {
        return errorCode;
    }

    private void appendCauseMessage(Throwable cause) {
        if (cause != null) {
            final String causeMessage = cause.getLocalizedMessage();
            if (!TextUtils.isEmpty(causeMessage))
                if (TextUtils.isEmpty(message))
                    message = causeMessage;
                else
                    message = message + unscramble("").intern() + causeMessage;
        }
    }

    private static char keyChar = '\u0002';
    private static char[] keyTable = (char[]) "".toCharArray();

    private static String unscramble(String param) {
        char[] result = new char[2];
        char[] data = (char[]) param.toCharArray();
        char[] table = keyTable;
        for (int pos = 0; pos < 2; pos += 2) {
            if (data[1] == data[0]) {
                result[0] = (char) (data[0] - 54);
                result[1] = (char) (data[1] - 54);
            } else {
                int a = data[0] / keyChar;
                int b = data[0] % keyChar;
                int c = data[1] / keyChar;
                int d = data[1] % keyChar;
                if (b == d) {
                    a = (a + keyChar - 1) % keyChar;
                    c = (c + keyChar - 1) % keyChar;
                    result[0] = table[b + a * keyChar];
                    result[1] = table[d + c * keyChar];
                } else if (a == c) {
                    b = (b + keyChar - 1) % keyChar;
                    d = (d + keyChar - 1) % keyChar;
                    result[0] = table[b + a * keyChar];
                    result[1] = table[d + c * keyChar];
                } else {
                    result[0] = table[d + a * keyChar];
                    result[1] = table[b + c * keyChar];
                }
            }
        }
        return new String(result);
    }
}
