package com.d.c;

public final class CharBlockCipher {

    /**
     * Chars are unsigned, so block[0]=0x0001, block[1]=0x0002 gives xl 0x00010002. The key needs
     * 18 words. For decryption it is reversed for the rounds and restored afterwards. The block is overwritten.
     */
    public static int[] cryptBlock(char[] block, int[] key, boolean encrypt) {

        int xl = (block[0] << 16) + block[1];
        int xr = (block[2] << 16) + block[3];

        if (!encrypt) {
            reverseWords(key);
        }
        for (int i = 0; i < 16; ++i) {
            int z = xl ^ key[i];
            z = (SBoxTables.instance.tables[0][z >>> 24]
                    + SBoxTables.instance.tables[1][(z >>> 16) & 0xFF]
                    ^ SBoxTables.instance.tables[2][(z >>> 8) & 0xFF]) + SBoxTables.instance.tables[3][z & 0xFF];
            z ^= xr;
            xr = xl ^ key[i];
            xl = z;
        }

        xl = xl ^ key[16];
        xr = xr ^ key[17];

        int[] out = new int[] {xr, xl};

        block[0] = (char)(out[0] >>> 16);
        block[1] = (char)out[0];
        block[2] = (char)(out[1] >>> 16);
        block[3] = (char)out[1];

        if (!encrypt) {
            reverseWords(key);
        }

        return out;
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
