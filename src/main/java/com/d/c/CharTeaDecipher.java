/*
 * Runs 16 rounds on a two-char block in place, subtracting a keyed shift-add-XOR mix from b and
 * then from a, with the sum starting at DELTHA*16 wrapped to a char and falling by DELTHA each
 * round.
 */
package com.d.c;

public final class CharTeaDecipher {

    private static final char DELTHA = 40503;

    public static void decryptBlock(
                char[] block,
                char k0,
                char k1,
                char k2,
                char k3) {

        char a = block[0];
        char b = block[1];

        char s = (char)(DELTHA * 16);
        for (long i = 0; i < 16; ++i) {
            b -= (a + s) ^ ((a << 4) + k2) ^ ((a >>> 5) + k3);
            a -= (b + s) ^ ((b << 4) + k0) ^ ((b >>> 5) + k1);

            // Decrement sum
            s -= DELTHA;
        }

        block[0] = a;
        block[1] = b;
    }
}
