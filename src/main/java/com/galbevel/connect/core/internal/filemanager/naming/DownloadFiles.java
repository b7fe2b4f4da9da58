/*
 * Resolves a file in the downloads directory for a given name and, when that name is already taken
 * by a regular file, derives a free name in the same folder by inserting a growing counter between
 * the base name and the extension. uniqueDownloadFile builds on getDownloadFile, then probes
 * sibling names in the file's parent directory. The constant strings come from decodeString, which
 * runs each pair of chars through CharTeaDecipher with the four key fields.
 */
package com.galbevel.connect.core.internal.filemanager.naming;

import android.content.Context;
import android.os.Environment;

import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.crypto.FileUtils;

import java.io.File;

public final class DownloadFiles {

    // Keys passed to the string decoder, in call order
    private static char key1 = '\u9915';
    private static char key2 = '\u7060';
    private static char key3 = '\ua487';
    private static char key4 = '\ua693';

    public static File getDownloadFile(Context context, String filenameHint) {
        File file = null;
        // An empty hint returns null without touching storage.
        if (!(StringUtils.isEmpty(filenameHint))) {
            file = FileUtils.getOrCreateFile(context, decodeString("").intern(),
                    Environment.DIRECTORY_DOWNLOADS, filenameHint);
        }

        return file;
    }

    public static File uniqueDownloadFile(Context context, String filenameHint) {
        File file = null;
        if (!(StringUtils.isEmpty(filenameHint))) {
            file = getDownloadFile(context, filenameHint);
        }
        if (file != null) {
            try {
                if (FileUtils.isRegularFile(file)) { // Needs to be unique, check existence
                    int count = 1;
                    // A hint without a dot makes the substring below throw, and the catch then
                    // returns the existing file unchanged.
                    String filenameExtension = filenameHint.substring(filenameHint.lastIndexOf('.') + 1);
                    String baseName = filenameHint.substring(0, filenameHint.lastIndexOf('.')); // strip extension

                    File dir = file.getParentFile();
                    // With report.pdf taken, candidates are built from count 1, 2, and so on,
                    // until one is not a regular file.
                    while (FileUtils.isRegularFile(FileUtils.getChildFile(dir, filenameHint))) {
                        filenameHint = baseName + decodeString("").intern() + count
                                + decodeString("").intern() + filenameExtension;
                        count += 1;
                    }
                    file = FileUtils.getChildFile(dir, filenameHint);
                }
            } catch (Exception ignored) {
            }
        }

        return file;
    }

    // Decodes an obfuscated string two characters at a time; the first decoded char holds the length
    private static String decodeString(String encoded) {
        char[] source = encoded.toCharArray();
        char[] decoded = new char[source.length];
        char[] pair = new char[2];
        // Reads the input in pairs, so the encoded text must have an even length.
        for (int i = 0; i < source.length; i += 2) {
            pair[0] = source[i];
            pair[1] = source[i + 1];
            CharTeaDecipher.decryptBlock(pair, key1, key2, key3, key4);
            decoded[i] = pair[0];
            decoded[i + 1] = pair[1];
        }
        // The first decoded char is the length, and the text starts at index 1.
        return new String(decoded, 1, decoded[0]);
    }
}
