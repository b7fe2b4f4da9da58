package com.galbevel.connect.core.internal.filemanager.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {
    private static int branchSeed = 0;
    private static int branchState = 1;
    private static char[] cipherTable = {};
    private static char gridSize = '\u0004';

    public DownloadDatabaseHelper(Context context) {
        super(context, decode("").intern(), null, 1);
    }

    // Decodes an obfuscated string literal using a grid-based pair substitution.
    private static String decode(String data) {
        char[] source = data.toCharArray();
        char[] table = cipherTable;
        char size = gridSize;
        char[] decoded = new char[15];
        decoded[14] = (char) (source[14] - 117);

        for (int i = 0; i < 14; ) {
            int first = source[i];
            int second = source[i + 1];
            if (first == second) {
                branchState = (branchSeed + 15) % 128;
                if (branchState % 2 == 0) {
                }

                first -= 117;
                decoded[i] = (char) first;
                second -= 117;
                decoded[i + 1] = (char) second;
            } else {
                int row1 = first / size;
                int col1 = first % size;
                int row2 = second / size;
                int col2 = second % size;
                if (col1 == col2) {
                    int prevRow1 = (row1 + size - 1) % size;
                    int prevRow2 = (row2 + size - 1) % size;
                    decoded[i] = table[prevRow1 * size + col1];
                    decoded[i + 1] = table[col2 + prevRow2 * size];

                    branchSeed = (branchState + 1) % 128;
                    if (branchSeed % 2 != 0) {
                    }
                } else if (row1 != row2) {
                    decoded[i] = table[row1 * size + col2];
                    decoded[i + 1] = table[row2 * size + col1];

                    branchSeed = (branchState + 121) % 128;
                    if (branchSeed % 2 != 0) {
                    }
                } else {
                    branchSeed = (branchState + 113) % 128;
                    if (branchSeed % 2 != 0) {
                    }

                    int prevCol1 = (col1 + size - 1) % size;
                    int prevCol2 = (col2 + size - 1) % size;
                    decoded[i] = table[prevCol1 + row1 * size];
                    decoded[i + 1] = table[prevCol2 + row2 * size];
                }
            }

            i += 2;

            branchState = (branchSeed + 75) % 128;
            if (branchState % 2 == 0) {
            }
        }

        String result = new String(decoded);

        branchState = (branchSeed + 43) % 128;
        if (branchState % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return result;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        branchState = (branchSeed + 3) % 128;

        switch (branchState % 2 == 0 ? 81 : '8') {
            case 81:
                DownloadStore.createTable(database);
                int length = ((Object[]) null).length;
                break;
            default:
                DownloadStore.createTable(database);
                break;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        branchState = (branchSeed + 125) % 128;
        if (branchState % 2 == 0) {
        }

        DownloadStore.recreateTable(database);
        DownloadStore.createTable(database);

        branchSeed = (branchState + 13) % 128;
        switch (branchSeed % 2 != 0 ? '<' : '9') {
            case '<':
                ((DownloadDatabaseHelper) null).superHashCode();
                break;
            default:
                break;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
