package com.galbevel.connect.core.internal.crypto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.io.ByteArrayOutputStream;

/**
 * Utility class used to encode and decode {@link Bitmap} data using BASE64-encoded {@link String} representations.
 */
public final class BitmapCodec {

    private static char[] alphabet;
    private static int charOffset;
    private static final Bitmap.CompressFormat imageFormat;
    static {
        alphabet = new char[]{};
        charOffset = 289;
        imageFormat = Bitmap.CompressFormat.JPEG;
    }

    /**
     * Decodes the {@link Bitmap} data in the supplied {@link String} and produces a new
     * {@link Bitmap} representation.
     *
     * @param bitmapData the {@link String} with {@link Bitmap} data to be decoded.
     * @return the resulting {@link Bitmap} from the supplied data.
     */
    public static Bitmap decodeBitmap(final String bitmapData) {
        Bitmap bitmap = null;
        try {
            final byte[] blob = Base64.decode(bitmapData, 0);
            bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        } catch (final Exception ev) {
            if (FileLogger.isLoggable(LogCategory.GENERAL)) {
                FileLogger.logThrowable(LogCategory.GENERAL,
                        decodeString("").intern(),
                        decodeString("").intern() + ev.getLocalizedMessage(), ev);
            }
        }

        return bitmap;
    }

    /**
     * Encodes the supplied {@link Bitmap} and returns a BASE64-encoded
     * {@link String} representation.
     *
     * @param bitmap the {@link Bitmap} image to be encoded.
     * @return the BASE64-encoded {@link String} representing the re-encoded {@link Bitmap}.
     */
    public static String encodeBitmap(final Bitmap bitmap) {
        return compressBitmap(bitmap, imageFormat);
    }

    /**
     * Compresses the supplied {@link Bitmap} using the specified {@link Bitmap.CompressFormat} for the compression algorithm.
     *
     * @param bitmap the {@link Bitmap} to be compressed.
     * @param format the compression algorithm to use when compressing the bitmap.
     * @return a BASE64-encoded {@link String} representing the compressed {@link Bitmap} data.
     */
    private static String compressBitmap(final Bitmap bitmap, final Bitmap.CompressFormat format) {
        String value = "";
        // Transform the supplied bitmap to a String representation using the specified format.
        try {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(format, 50, stream);
            final byte[] data = stream.toByteArray();

            // Convert the compressed image data into a BASE64 String.
            value = Base64.encodeToString(data, 0);
        } catch (final Exception pouringDown) {
            if (FileLogger.isLoggable(LogCategory.GENERAL)) {
                FileLogger.logThrowable(LogCategory.GENERAL,
                        decodeString("").intern(),
                        decodeString("").intern() + pouringDown.getLocalizedMessage(),
                        pouringDown);
            }
        }
        return value;
    }

    // Maps each byte, read back to front, through the alphabet and subtracts the offset.
    private static String decodeString(String s) {
        try {
            final byte[] bytes = s.getBytes("");
            final char[] table = alphabet;
            final int offset = charOffset;
            final int length = bytes.length;
            final char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (table[bytes[length - 1 - i] + 127] - offset);
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
