/*
 * Rewrites slot (step+3)%4 of both arrays: a takes a remainder modulo 0xFFFF, b a quotient by
 * 0xFFFF.
 */
package com.d.c;

public final class ModularMixer {
    public static void mixStep(char[] a, char[] b, int step) {
        char tmp = (char)((a[step % 4] * 0x7FCE + b[(step + 2) % 4]) % 0xFFFF);
        b[(step + 3) % 4] = (char)((a[(step + 3) % 4] * 0x7FCE + b[(step + 2) % 4]) / 0xFFFF);
        a[(step + 3) % 4] = tmp;
    }
}
