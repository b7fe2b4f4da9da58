/*
 * Holds the state of one download as plain mutable fields with accessors: url, local file path,
 * name, status code, bytes downloaded, total size and a last-modified value. Every accessor also
 * steps the static branchSeed and branchState counters, which all instances share and which the
 * modulo keeps between 0 and 127. toString builds a text form from the fields and ends it with a
 * closing brace. It joins the fields with strings that decode produces by shifting, rotating and
 * optionally reversing characters.
 */
package com.galbevel.connect.core.internal.filemanager.download.db;

public final class DownloadRecord {
    /**
     * Static, so the value carries over between calls and between records; each accessor reads one
     * counter to compute the other.
     */
    private static int branchSeed = 0;
    private static int branchState = 1;
    /**
     * decode subtracts this from each char on its usual path and adds it on the other, so changing
     * it alters every string decode returns.
     */
    private static int charShift = 76;
    private String name;
    /**
     * No constructor sets status, so it stays 0 until setStatus is called.
     */
    private int status = 0;
    private String url;
    private String filePath;
    private long downloadedBytes;
    private long totalSize;
    private long lastModified;

    /**
     * Leaves every field at its default: null strings, status 0 and zero sizes and times.
     */
    public DownloadRecord() {
    }

    /**
     * downloadedBytes and totalSize stay 0 here, so this record reports no known size until
     * setTotalSize runs.
     */
    public DownloadRecord(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        this.lastModified = 0;
    }

    /**
     * Starts a record at 0 bytes received against a known totalSize.
     */
    public DownloadRecord(String url, String filePath, long totalSize) {
        this.url = url;
        this.filePath = filePath;
        this.downloadedBytes = 0;
        this.totalSize = totalSize;
        this.lastModified = 0;
    }

    /**
     * Both cases assign status to result; with branchSeed 0, (0 + 55) % 128 = 55 is odd, so 36 is
     * chosen and the default case runs.
     */
    public final int getStatus() {
        branchState = (branchSeed + 55) % 128;
        int result;
        switch (branchState % 2 == 0 ? 30 : 36) {
            case 30:
                result = status;
                ((DownloadRecord) null).superHashCode();
                break;
            default:
                result = status;
                break;
        }
        // The if has no body, so this line only leaves branchState at branchSeed + 57, modulo 128,
        // for the next accessor.
        branchState = (branchSeed + 57) % 128;
        if (branchState % 2 == 0) {
        }
        return result;
    }

    /**
     * Both cases store the argument; with branchSeed 0, branchState becomes 93, which is odd and
     * selects case 88.
     */
    public final void setStatus(int status) {
        branchState = (branchSeed + 93) % 128;
        switch (branchState % 2 == 0 ? 44 : 88) {
            case 88:
                this.status = status;
                break;
            default:
                this.status = status;
                ((DownloadRecord) null).superHashCode();
                break;
        }
    }

    /**
     * This accessor writes branchSeed from branchState, so calls feed one another: branchState 1
     * gives (1 + 23) % 128 = 24, which is even, so 28 selects the default case.
     */
    public final String getUrl() {
        branchSeed = (branchState + 23) % 128;
        String result;
        switch (branchSeed % 2 != 0 ? 59 : 28) {
            case 59:
                result = url;
                int trap = 78 / 0;
                break;
            default:
                result = url;
                break;
        }
        return result;
    }

    /**
     * The argument is stored as given, and null is accepted.
     */
    public final void setUrl(String string) {
        branchState = (branchSeed + 5) % 128;
        if (branchState % 2 == 0) {
        }
        url = string;
        branchState = (branchSeed + 29) % 128;
        if (branchState % 2 == 0) {
        }
    }

    /**
     * With branchSeed 0, branchState ends at 57, which is odd and selects case 5.
     */
    public final String getFilePath() {
        branchState = (branchSeed + 31) % 128;
        if (branchState % 2 == 0) {
        }
        String filepath = filePath;
        branchState = (branchSeed + 57) % 128;
        switch (branchState % 2 == 0 ? 28 : 5) {
            case 5:
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
        return filepath;
    }

    /**
     * The path is stored before the switch; with branchState 1, (1 + 99) % 128 = 100 is even and
     * selects the empty default.
     */
    public final void setFilePath(String filepath) {
        branchSeed = (branchState + 119) % 128;
        if (branchSeed % 2 != 0) {
        }
        this.filePath = filepath;
        branchSeed = (branchState + 99) % 128;
        switch (branchSeed % 2 != 0 ? 0 : 1) {
            case 0:
                int trap = 26 / 0;
                break;
            default:
                break;
        }
    }

    /**
     * Both cases copy name; branchState 1 gives (1 + 123) % 128 = 124, which is even, so 0 is
     * chosen and the default case runs.
     */
    public final String getName() {
        branchSeed = (branchState + 123) % 128;
        String result;
        switch (branchSeed % 2 != 0 ? 1 : 0) {
            case 1:
                result = name;
                int trap = 50 / 0;
                break;
            default:
                result = name;
                break;
        }
        // This switch uses the new branchSeed: 124 + 107 = 231, and 231 % 128 = 103, which is odd,
        // so 1 selects the default case.
        branchState = (branchSeed + 107) % 128;
        switch (branchState % 2 != 0 ? 1 : 0) {
            case 0:
                ((DownloadRecord) null).superHashCode();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * With branchSeed 0, branchState ends at 27, which is odd, so 99 is picked and the default
     * case runs.
     */
    public final void setName(String string) {
        branchState = (branchSeed + 61) % 128;
        if (branchState % 2 == 0) {
        }
        name = string;
        branchState = (branchSeed + 27) % 128;
        switch (branchState % 2 == 0 ? 44 : 99) {
            case 44:
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
    }

    /**
     * With branchState 1, branchSeed becomes 14 and then branchState becomes 53, which is odd and
     * selects case 0.
     */
    public final long getDownloadedBytes() {
        branchSeed = (branchState + 13) % 128;
        if (branchSeed % 2 != 0) {
        }
        long bytes = downloadedBytes;
        branchState = (branchSeed + 39) % 128;
        switch (branchState % 2 == 0 ? 1 : 0) {
            case 0:
                break;
            default:
                ((DownloadRecord) null).superHashCode();
                break;
        }
        return bytes;
    }

    /**
     * No range check is made, so a negative count or one above totalSize is stored as given; with
     * branchSeed 0 the counters become 41 and then 10, which selects the default case.
     */
    public final void setDownloadedBytes(long bytes) {
        branchState = (branchSeed + 41) % 128;
        if (branchState % 2 == 0) {
        }
        downloadedBytes = bytes;
        branchSeed = (branchState + 97) % 128;
        switch (branchSeed % 2 != 0 ? 0 : 1) {
            case 0:
                ((DownloadRecord) null).superHashCode();
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for a record built without a size until setTotalSize runs.
     */
    public final long getTotalSize() {
        branchState = (branchSeed + 9) % 128;
        if (branchState % 2 == 0) {
        }
        long totalSize = this.totalSize;
        branchState = (branchSeed + 13) % 128;
        if (branchState % 2 == 0) {
        }
        return totalSize;
    }

    /**
     * Both cases store the size; branchState 1 gives branchSeed 90, which is even and picks 82,
     * the default case.
     */
    public final void setTotalSize(long totalSize) {
        branchSeed = (branchState + 89) % 128;
        switch (branchSeed % 2 != 0 ? 4 : 82) {
            case 4:
                this.totalSize = totalSize;
                int length = ((Object[]) null).length;
                break;
            default:
                this.totalSize = totalSize;
                break;
        }
    }

    /**
     * branchState 1 gives branchSeed 74, which is even, so case 71 returns lastModified directly.
     */
    public final long getLastModified() {
        branchSeed = (branchState + 73) % 128;
        long result;
        switch (branchSeed % 2 != 0 ? 95 : 71) {
            case 71:
                result = lastModified;
                break;
            default:
                result = lastModified;
                int length = ((Object[]) null).length;
                break;
        }
        branchSeed = (branchState + 83) % 128;
        if (branchSeed % 2 != 0) {
        }
        return result;
    }

    /**
     * The parameter is written to lastModified even though it is named size.
     */
    public final void setLastModified(long size) {
        branchState = (branchSeed + 41) % 128;
        if (branchState % 2 == 0) {
        }
        this.lastModified = size;
        branchSeed = (branchState + 41) % 128;
        if (branchSeed % 2 != 0) {
        }
    }

    /**
     * Interleaves decode results with the field values. url, filePath and name are each followed
     * by a quote, and StringBuilder appends a null string field as the text null.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        // The arguments are, in order: rotation, output length, offset, input, and whether to
        // reverse. The length argument alone fixes how many chars each piece has.
        builder.append(decode(16, 24, 176, "", true).intern());
        builder.append(status);
        builder.append(decode(1, 8, 148, "", false).intern());
        builder.append(url);
        builder.append('\'');
        builder.append(decode(3, 8, 150, "", false).intern());
        builder.append(filePath);
        builder.append('\'');
        builder.append(decode(5, 14, 159, "", false).intern());
        builder.append(name);
        builder.append('\'');
        builder.append(decode(1, 9, 161, "", false).intern());
        builder.append(downloadedBytes);
        builder.append(decode(4, 7, 151, "", false).intern());
        builder.append(totalSize);
        builder.append(decode(12, 12, 164, "", true).intern());
        builder.append(lastModified);
        builder.append('}');
        String result = builder.toString();

        // This update runs after the string is built, so it cannot change the result.
        branchSeed = (branchState + 25) % 128;
        switch (branchSeed % 2 != 0 ? 38 : 67) {
            case 38:
                ((DownloadRecord) null).superHashCode();
                break;
            default:
                break;
        }

        return result;
    }

    // Decodes an obfuscated string literal: shifts each char, optionally rotates and reverses the result.
    private static String decode(int rotation, int length, int offset, String data, boolean reverse) {
        // The output length comes from the length argument, not from data, and the loop reads data
        // by the same index.
        branchSeed = (branchState + 93) % 128;
        if (branchSeed % 2 != 0) {
        }
        char[] source = data.toCharArray();
        char[] decoded = new char[length];

        // When (branchSeed + 77) % 128 is odd, each char becomes the source char plus offset minus
        // charShift, wrapped by the char type. For example, 65 with offset 148 and charShift 76
        // gives 137.
        for (int i = 0; i < length; ) {
            branchState = (branchSeed + 77) % 128;
            if (branchState % 2 == 0) {
                decoded[i] = (char) (offset >>> source[i]);
                decoded[i] += charShift;
                i += 59;
            } else {
                decoded[i] = (char) (source[i] + offset);
                decoded[i] -= charShift;
                i++;
            }
        }

        // A rotation of k moves the first k chars to the end, so with length 5 and rotation 2,
        // abcde becomes cdeab. The copy keeps the old order readable while both halves are written
        // back into decoded.
        if (rotation > 0) {
            branchState = (branchSeed + 57) % 128;
            if (branchState % 2 == 0) {
            }
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);

            branchState = (branchSeed + 99) % 128;
            if (branchState % 2 == 0) {
            }
        }
        char[] result;
        // Reversing runs after rotation, so cdeab becomes baedc.
        if (reverse) {
            result = new char[length];
            for (int j = 0; j < length; j++) {
                result[j] = decoded[length - j - 1];
            }
        } else {
            result = decoded;
        }

        return new String(result);
    }

    /**
     * Calls the inherited hashCode through super.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
