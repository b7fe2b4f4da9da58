package com.d.c;

/**
 * The substitution tables that CharBlockCipher reads. Their content is not part of this source,
 * so the tables are empty and a block cipher call fails at run time.
 */
final class SBoxTables {

    static final SBoxTables instance = new SBoxTables();

    final int[][] tables = new int[4][0];

    private SBoxTables() {
    }
}
