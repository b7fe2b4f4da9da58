/*
 * Runs N Feistel rounds keyed by P[i] over two int halves, mixing bytes through the four S tables,
 * then XORs in P's last two words and writes the halves swapped to out.
 */
package com.d.c;

public final class BlockCipherCore {

    public static void processBlock(int xl, int xr, boolean encrypt, int N, int[] P, int[][] S, int[] out) {

        if (!encrypt) {
            // Reversing P in place runs the subkeys backwards; it is restored below, so P is
            // altered during the call.
            reverseWords(P);
        }

        for (int i = 0; i < N; ++i) {
            int z = xl ^ P[i];
            z = (S[0][z >>> 24] + S[1][(z >>> 16) & 0xFF] ^
                    S[2][(z >>> 8) & 0xFF]) + S[3][z & 0xFF];

            z ^= xr;
            xr = xl ^ P[i];
            xl = z;
        }

        xl = xl ^ P[P.length - 2];
        xr = xr ^ P[P.length - 1];

        if (!encrypt) {
            reverseWords(P);
        }

        out[0] = xr;
        out[1] = xl;
    }

    private static void reverseWords(int[] p) {
        int i = 0;
        int j = p.length - 1;

        while (i < p.length / 2) {
            int tp = p[i];
            p[i] = p[j - i];
            p[j - i] = tp;
            i++;
        }
    }
}
