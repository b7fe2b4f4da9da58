/*
 * Describes one local file for a transfer. It caches the file's name and length at construction,
 * tracks bytes downloaded through a setter, and derives a whole-number percentage from the two.
 * toString builds its summary from labels produced by decode.
 */
package com.galbevel.connect.core.internal.filemanager.download3;

import java.io.File;

public final class FileEntry {
    /**
     * Subtracted from every char in decode after the shift is added.
     */
    private static int textOffset = 21;

    private String path;
    private long downloaded, size;
    private String name;
    private File file;

    public FileEntry(File file, String path) {
        this.file = file;
        this.path = path;
        this.name = file.getName();
        // If reading the length throws, size stays 0, and getPercent then reports 0.
        try { size = file.length(); } catch (Exception e) {}
    }

    public final File getFile() {
        return file;
    }

    public final String getName() {
        return name;
    }

    public final long getDownloaded() {
        return downloaded;
    }

    public final void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public final long getSize() {
        return size;
    }

    public final int getPercent() {
        int percent = 0;
        // Integer division truncates, so 512 of 2048 bytes gives 51200 / 2048 = 25; a size of 0
        // throws ArithmeticException, which is caught so the result stays 0.
        try { percent = (int) ((downloaded * 100) / size); } catch (Exception e) {}
        return percent;
    }

    public final String getPath() {
        return path;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append(decode(6, 25, 119, "", false).intern()).append(file)
                .append(decode(3, 12, 105, "", false).intern()).append(name)
                .append(decode(4, 12, 112, "", false).intern()).append(downloaded)
                .append(decode(2, 10, 106, "", true).intern()).append(size)
                .append('}').toString();
    }

    // Shifts each char, rotates the result left by the given count and optionally reverses it
    private static String decode(int rotation, int length, int shift, String text, boolean reverse) {
        // Reads the first length chars of text, so text must hold at least that many. Each output
        // char is source + shift - textOffset, so a shift of 25 nets +4 and turns 'a' into 'e'.
        char[] source = text.toCharArray();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (source[i] + shift);
            chars[i] -= textOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // The first rotation chars move to the end and the rest slide to the front, so length
            // 6 with rotation 2 turns "abcdef" into "cdefab"; reversal, when requested, comes
            // after this step.
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) reversed[i] = chars[length - i - 1];
            chars = reversed;
        }
        return new String(chars);
    }

}
