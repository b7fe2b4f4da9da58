/*
 * Handles incoming SMS broadcasts once ICUserAuthentication.registerSmsReceiver has registered
 * this receiver. It rebuilds SmsMessage objects from the PDU array in the intent extras, one per
 * PDU. For each message whose sender address contains the stored phone number, it notifies
 * onPinReceived, takes the text before the first separator as the PIN and passes it to
 * validatePin. That validation later releases the timer and unregisters this receiver.
 */
package com.galbevel.connect.core.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Subtracted from every shifted char in decode.
     */
    private static int charOffset = 131;
    /**
     * These fields are overwritten on every loop iteration, so after onReceive they hold the
     * values of the last message processed.
     */
    private String lastMessageBody;
    private String originatingAddress;
    private String action;
    private ICUserAuthentication authentication;

    SMSBroadcastReceiver(ICUserAuthentication authentication) {
        super();
        this.authentication = authentication;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decoded once per broadcast and reused as the tag for every log line below.
        String tag = decode(true, 20, 20, "", 232).intern();
        this.action = intent.getAction();
        if (FileLogger.canLog(LogCategory.DEBUG, true))
        {
            FileLogger.log(LogCategory.DEBUG, tag, decode(false, 8, 12, "", 221).intern());
        }

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            Object[] pdus = (Object[]) extras.get(decode(true, 4, 4, "", 242).intern());
            // A broadcast without the PDU array is logged and ignored.
            if (pdus == null)
            {
                if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                    FileLogger.log(LogCategory.DEBUG, tag, decode(true, 30, 36, "", 226).intern());
                }
                return;
            }
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++)
            {
                // On API 23 and later the format-aware createFromPdu is used, with the format read
                // from the same extras; older releases use the single-argument form.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    String format = extras.getString(decode(false, 5, 6, "", 239).intern());
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                }
                else {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                this.originatingAddress = messages[i].getOriginatingAddress();
                this.lastMessageBody = messages[i].getDisplayMessageBody();
                // The match is a substring test: a stored number 5550100 matches the address
                // +15550100.
                if (this.originatingAddress.contains(this.authentication.phoneNumber))
                {
                    if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                        FileLogger.log(LogCategory.DEBUG, tag, decode(true, 3, 12, "", 220).intern());
                    }

                    // Called as soon as the sender matches, before the body is checked, so it
                    // fires even when no PIN can be extracted.
                    this.authentication.authCallback.onPinReceived();
                    if (this.lastMessageBody != null)
                    {
                        this.lastMessageBody = this.lastMessageBody.trim();
                        if (this.lastMessageBody.length() > 0)
                        {
                            // With a limit of 2, the split yields the text before the first
                            // separator and the remainder; if there is no separator, parts[0] is
                            // the whole trimmed body.
                            String[] parts = this.lastMessageBody.split(decode(true, 1, 1, "", 163).intern(), 2);
                            if (parts == null) {
                                continue;
                            }
                            if ((parts[0] != null) && (parts[0].length() > 0))
                            {
                                String pin = parts[0];
                                if (FileLogger.isLoggable(LogCategory.DEBUG)) {
                                    FileLogger.log(LogCategory.DEBUG, tag, decode(true, 2, 5, "", 195).intern());
                                }

                                // Each matching message in the same broadcast triggers its own
                                // validatePin call.
                                this.authentication.validatePin(pin);
                            }
                        }
                    }
                }
                else if (FileLogger.canLog(LogCategory.DEBUG, true)) {
                    FileLogger.log(LogCategory.DEBUG, tag, decode(false, 21, 29, "", 230).intern());
                }
            }
        }
    }

    // Decodes an embedded string: shifts each char, rotates the result and optionally reverses it.
    private static String decode(boolean reverse, int rotation, int length, String source, int shift) {
        // Each char becomes source char plus shift minus charOffset, truncated to 16 bits, and the
        // result is rotated left by rotation and optionally reversed. For example, with length 4
        // and rotation 1, abcd becomes bcda, and reversed it gives adcb. The source needs at least
        // length chars, and rotation must not exceed length.
        char[] chars = source.toCharArray();
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (chars[i] + shift);
            shifted[i] -= charOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
