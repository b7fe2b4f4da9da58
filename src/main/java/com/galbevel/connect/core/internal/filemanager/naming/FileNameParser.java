/*
 * Derives a local file name for a download from metadata and the URL. getFileName first takes the
 * name captured by the static pattern in the metadata. Failing that, it takes the URL's last path
 * segment, cut at two decoded separators. If no name or no extension results, it falls back to the
 * URL's hash from StringHasher plus a decoded suffix. Static initializers run in textual order, so
 * decodeTable and decodeOffset are set before the static block compiles the pattern.
 */
package com.galbevel.connect.core.internal.filemanager.naming;

import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileNameParser {

    // Lookup table and offset used by decodeString
    private static char[] decodeTable = new char[]{};
    private static int decodeOffset = 57;

    private static final Pattern pattern;

    static {
        pattern = Pattern.compile(decodeString("").intern());
    }

    public static String getFileName(String url, String metaData) {
        String filenameExtension = null;

        String filenameHint = matchName(metaData);
        if (StringUtils.isEmpty(filenameHint)) {
            if (url == null) {
                filenameHint = null;
            } else {
                // lastIndexOf gives -1 when neither separator occurs, so +1 keeps the whole
                // string; each split keeps only the piece before its separator.
                filenameHint = url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\')) + 1).split(decodeString("").intern())[0].split(decodeString("").intern())[0];
            }
        }

        if (filenameHint != null) {
            int fileExtensionIndex = (filenameHint == null ? -1 : filenameHint.lastIndexOf('.'));
            int fileSepIndex = filenameHint == null ? -1 : Math.max(filenameHint.lastIndexOf('/'), filenameHint.lastIndexOf('\\'));
            // For dir.v2/file the dot is at 3 and the slash at 6, so no extension is taken.
            if (fileSepIndex > fileExtensionIndex) {
                fileExtensionIndex = -1; // No extension, extension is before the path separator
            }

            if (fileExtensionIndex == -1) {
                filenameExtension = "";
            } else {
                filenameExtension = filenameHint.substring(fileExtensionIndex + 1);
            }
        }

        String filename = filenameHint;
        // Also true when filenameExtension stayed null because no hint was found.
        if (StringUtils.isEmpty(filenameExtension)) {
            filename = StringHasher.hash(url) + decodeString("").intern();
        }

        return filename;
    }

    private static String matchName(String metaData) {
        String filename = null;
        try {
            if (metaData != null) {
                Matcher matcher = pattern.matcher(metaData);
                if (matcher.find()) {
                    filename = matcher.group(1);
                    if (filename != null) {
                        // Only the text after the last slash or backslash of the captured group is
                        // kept.
                        filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
                    }
                }
            }
        } catch (IllegalStateException e) {
            filename = null;
        }
        return filename;
    }

    // Decodes an obfuscated string through the lookup table, reading the bytes in reverse
    private static String decodeString(String encoded) {
        try {
            byte[] bytes = encoded.getBytes("");
            int length = bytes.length;
            char[] decoded = new char[length];
            for (int i = 0; i < length; i++) {
                // Characters are produced from the last byte backwards; adding 127 shifts a signed
                // byte to a table index.
                decoded[i] = (char) (decodeTable[bytes[length - 1 - i] + 127] - decodeOffset);
            }
            return new String(decoded);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates, and the return type
        // lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
