package com.d.c;

public final class CharPermutation {

    /**
     * Set bits fill slots 0 to 3 in order, and the rest fill from slot 4. Long shifts use only six
     * bits, so flag bits repeat from index 64.
     */
    public static char[] permute(long flag, char[] a) {
        char source[] = a;
        char[] result = new char[source.length];

        int si = 0;
        int sk = 4;

        for (int i = 0; i < source.length; ++i) {
            // Bit i of the flag decides whether the char goes into the first four slots.
            int offset = (int) ((flag >>> i) & 0x00000001);
            if (offset == 1 && si < 4 || sk >= result.length) {
                result[si++] = source[i];
            } else {
                result[sk++] = source[i];
            }
        }

        return result;
    }
}
