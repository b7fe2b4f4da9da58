package com.galbevel.connect.core.authentication;

import android.text.TextUtils;

import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.rest.NetworkResponseException;
import com.galbevel.connect.core.internal.rest.ResponseListener;

import org.json.JSONObject;

final class GeneratePinListener implements ResponseListener {
    private static char[] cipherTable = {};
    private static char gridSize = '\u0006';
    private ICUserAuthentication authentication;
    private boolean resend;

    GeneratePinListener(ICUserAuthentication authentication, boolean resend) {
        this.authentication = authentication;
        this.resend = resend;
    }

    @Override
    public final void onResponse(Object o) {
        onResponse((JSONObject) o);
    }

    public final void onResponse(JSONObject object) {
        int code = object.optInt(decode((byte) 108, "", 4).intern(), -1);
        ICException exception = null;
        if (code == 0) {
            if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                FileLogger.log(LogCategory.DEBUG, decode((byte) 126, "", 20).intern(), decode((byte) 55, "", 42).intern());
            }

            String phoneNumber = object.optString(decode((byte) 49, "", 8).intern());
            if (!TextUtils.isEmpty(phoneNumber)) {
                this.authentication.phoneNumber = phoneNumber;
            }

            if (this.resend) {
                ICUserAuthentication.startListening(this.authentication);
            }
            this.authentication.authCallback.onPinGenerated();

        } else if (code == 8050) {
            exception = new ICException(ICErrorCode.FeatureNotSupported, decode((byte) 86, "", 53).intern());
        } else {
            String message = object.optString(decode((byte) 78, "", 11).intern());
            exception = new ICRestException(code, message);
        }

        if (exception != null) {
            if (FileLogger.isLoggable(LogCategory.ERROR)) {
                FileLogger.logThrowable(LogCategory.ERROR, decode((byte) 126, "", 20).intern(), decode((byte) 98, "", 13).intern(), exception);
            }
            this.authentication.authCallback.onError(exception);
        }
    }

    @Override
    public final void onResponseError(NetworkResponseException ex) {
        ICRestException error = new ICRestException(ex);
        if (FileLogger.isLoggable(LogCategory.ERROR)) {
            FileLogger.logThrowable(LogCategory.ERROR, decode((byte) 126, "", 20).intern(), decode((byte) 98, "", 13).intern(), error);
        }
        this.authentication.authCallback.onError(error);
    }

    // Decodes an embedded string pair by pair using a square character grid.
    private static String decode(byte shift, String source, int length) {
        char[] chars = source.toCharArray();
        char[] table = cipherTable;
        char size = gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = first / size;
                    int firstColumn = first % size;
                    int secondRow = second / size;
                    int secondColumn = second % size;
                    if (firstColumn == secondColumn) {
                        int newFirstRow = (firstRow + size - 1) % size;
                        int newSecondRow = (secondRow + size - 1) % size;
                        result[i] = table[newFirstRow * size + firstColumn];
                        result[i + 1] = table[newSecondRow * size + secondColumn];
                    } else if (firstRow == secondRow) {
                        int newFirstColumn = (firstColumn + size - 1) % size;
                        int newSecondColumn = (secondColumn + size - 1) % size;
                        result[i] = table[newFirstColumn + firstRow * size];
                        result[i + 1] = table[newSecondColumn + secondRow * size];
                    } else {
                        result[i] = table[firstRow * size + secondColumn];
                        result[i + 1] = table[firstColumn + secondRow * size];
                    }
                }
            }
        }
        return new String(result);
    }
}
