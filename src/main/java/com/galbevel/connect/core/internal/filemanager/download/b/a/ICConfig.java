/*
 * Concrete setServerDomain subclass that supplies the download hooks: an int code, a file opened
 * for random access at offset zero, and a label made from the class's simple name. Every method
 * also advances the two static counters, whose parity decides which branch runs. The three
 * saveData hooks do nothing beyond that counter step. Constant strings, such as the file access
 * mode, come from the private decode routine rather than from literals.
 */
package com.galbevel.connect.core.internal.filemanager.download.b.a;

import com.galbevel.connect.core.internal.filemanager.download.b.getServerDomain;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public final class ICConfig extends setServerDomain {
    // Counters used only by the control-flow obfuscation.
    private static int counterA = 0;
    private static int counterB = 1;
    // Key of the string decoder.
    private static long cipherKey = 6198066480604780766L;

    /**
     * Passes all four collaborators straight to setServerDomain; this class keeps no instance
     * state of its own.
     */
    public ICConfig(getServerDomain client, com.galbevel.connect.core.internal.filemanager.download.a.values saveData, setServerDomain.valueOf dataListener, com.galbevel.connect.core.internal.filemanager.download.d.values fileCheckStrategy) {
        super(client, saveData, dataListener, fileCheckStrategy);
    }

    @Override
    protected final int setServerDomain() {
        int i = counterA;
        int i2 = i + 17;
        counterB = i2 % 128;
        // With counterA at its starting 0, i2 is 17, which is odd, so the '-' branch is taken and
        // 200 is returned; an even i2 returns 22932 instead.
        return (i2 % 2 == 0 ? 'G' : '-') != '-' ? 22932 : 200;
    }

    @Override
    protected final Map<String, String> setServerDomain(com.galbevel.connect.core.internal.filemanager.download.a.values saveData) {
        // With counterB at its starting 1, i is 84, which is even, so z is set below and null is
        // returned as the map.
        int i = counterB + 83;
        counterA = i % 128;
        boolean z = false;
        if ((i % 2 == 0 ? '1' : 28) != 28) {
            z = true;
        }
        if (z) {
            int i3 = counterA + 107;
            counterB = i3 % 128;
            int i4 = i3 % 2;
            return null;
        }
        throw null;
    }

    @Override
    protected final RandomAccessFile getServerDomain(File saveFile, long startPoint) throws IOException {
        // The access mode comes from decode; the opened file is returned to the caller, who then
        // owns it and must close it.
        RandomAccessFile localFile = new RandomAccessFile(saveFile, decode("").intern());
        // Seeks to offset 0, so the caller begins reading or writing at the start of saveFile.
        localFile.seek(0);
        int i = counterA;
        int i2 = i + 51;
        counterB = i2 % 128;
        int i3 = i2 % 2;
        return localFile;
    }

    @Override
    protected final String allowUnencryptedDatabaseFallback() {
        int i = counterB + 119;
        counterA = i % 128;
        int i2 = i % 2;
        // getClass().getSimpleName() yields "ICConfig" here, since the class is final and cannot
        // be subclassed.
        String simpleName = getClass().getSimpleName();
        int i3 = counterA + 57;
        counterB = i3 % 128;
        if ((i3 % 2 == 0 ? 18 : '2') == '2') {
            return simpleName;
        }
        try {
            int i4 = 19 / 0;
            return simpleName;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String str) {
        Object obj;
        int i = counterB;
        int i2 = i + 67;
        counterA = i2 % 128;
        int i3 = i2 % 2;
        if (str != null) {
            int i4 = i + 47;
            counterA = i4 % 128;
            int i5 = i4 % 2;
            char[] charArray = str.toCharArray();
            if (i5 != 0) {
                Object nothing = null;
                nothing.hashCode();
            }
            obj = charArray;
        } else {
            obj = str;
        }
        char[] cArr = (char[]) obj;
        int length = cArr.length;
        // The first char is a per-string multiplier and is not copied out, so the result is one
        // char shorter than the input.
        char c = cArr[0];
        char[] cArr2 = new char[(length - 1)];
        for (int i7 = 1; i7 < length; i7++) {
            // Each char is XORed with its index times the multiplier and with cipherKey, and the
            // cast to char keeps only the low 16 bits; for a 3-char input, the two output chars
            // come from positions 1 and 2 with masks 1*c and 2*c.
            cArr2[i7 - 1] = (char) (int) (cArr[i7] ^ (i7 * c) ^ cipherKey);
        }
        return new String(cArr2);
    }

    @Override
    protected final void ICConfig(com.galbevel.connect.core.internal.filemanager.download.a.values saveData) {
        // Like valueOf and values below, this hook only advances the counters and leaves saveData
        // untouched.
        int i = counterB + 113;
        counterA = i % 128;
        int i2 = i % 2;
    }

    @Override
    protected final void valueOf(com.galbevel.connect.core.internal.filemanager.download.a.values saveData) {
        int i = counterB + 79;
        counterA = i % 128;
        int i2 = i % 2;
    }

    @Override
    protected final void values(com.galbevel.connect.core.internal.filemanager.download.a.values saveData) {
        int i = counterA + 39;
        counterB = i % 128;
        int i2 = i % 2;
    }
}
