/*
 * Checked exception that carries an integer error code next to a message, for download failures.
 * When a cause is given, its localized message is merged into the stored message. The two
 * cause-taking constructors set message before calling appendCauseMessage, so a description, when
 * present, comes first and the cause text follows a joining string built by decodeString.
 * getErrorCode returns 0 for the description-only constructor, since the field is never set there.
 */
package com.galbevel.connect.core.internal.filemanager.download.error;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 *
 * Exception intended to be used internally by library classes to generate error
 * response, mapped to error codes, descriptions and cause exceptions (optional)
 * <p>
 */
public final class DownloadException extends Exception
{
    /**
     * Lookup table for decodeString; each input byte plus 127 picks an entry, and decodeOffset is
     * then subtracted from it.
     */
    private static char[] decodeTable = {'\u0131', '\u0117'};
    private static int decodeOffset = 247;

    private int errorCode;
    private String message;

    public DownloadException(String description) {
		super(description);
        message = description;
    }

    public DownloadException(int errorCode, String description) {
		super(description);
	    this.errorCode = errorCode;
        message = description;
    }

    public DownloadException(int errorCode, Throwable exception) {
		super(exception);
	    this.errorCode = errorCode;
        appendCauseMessage(exception);
    }

    public DownloadException(int errorCode, String description, Throwable exception) {
		super(description, exception);
	    this.errorCode = errorCode;
        message = description;
        appendCauseMessage(exception);
    }

    public final int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Adds underlying exception message in case passed in
     * @param except Underlying exception
     */
    private void appendCauseMessage(Throwable except)
    {
        if (except != null)
        {
            String causeMessage = except.getLocalizedMessage();
            if (!TextUtils.isEmpty(causeMessage))
            {
                // With no description, as in the Throwable-only constructor, the cause text
                // becomes the whole message.
                if (TextUtils.isEmpty(message))
                {
                    message = causeMessage;
                }
                else
                {
                    // Joins the description and the cause text with a separator from decodeString;
                    // intern returns the pooled copy of that separator.
                    message += decodeString("").intern() + causeMessage;
                }
            }
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(String encoded)
    {
        byte[] bytes;
        try
        {
            bytes = encoded.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            // Rethrows the checked exception without declaring it; the throw keyword lets the
            // compiler treat this path as ending.
            throw sneakyThrow(e);
        }
        int length = bytes.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++)
        {
            // Bytes are read from last to first, so the output comes out reversed relative to the
            // input.
            result[i] = (char) (decodeTable[bytes[length - 1 - i] + 127] - decodeOffset);
        }
        return new String(result);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception escape as if it were unchecked; the
        // declared RuntimeException is never actually returned.
        throw (T) thrown;
    }

}
