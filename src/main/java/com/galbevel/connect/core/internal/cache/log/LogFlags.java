package com.galbevel.connect.core.internal.cache.log;

import java.io.UnsupportedEncodingException;

public final class LogFlags {

  public static final int FIRST = 1;
  public static final int SECOND = 2;

  private static int mixIndex = 0;

  private static int seedState = 1;

  private static char[] charTable = //
      {'\u00bb', '\u00c2', '\u00bf', '\u009c', '6',//
          'h', 'T', 'Y', 'n', 'p', 'q'};

  private static final int[] codes;

  static {
    decode(true, new int[]{0, 4, 86, 4}, null).intern();
    decode(false, new int[]{4, 7, 0, 2}, "\0\u0001\0\0\u0001\u0001\0").intern();
    codes = new int[]{1, 2};
    int counter = mixIndex + 105;
    seedState = counter % 128;
    if (counter % 2 == 0) {
      int trap = 22 / 0;
    }
  }

  protected LogFlags() {
  }

  public static int[] values() {
    int counter = seedState + 31;
    mixIndex = counter % 128;
    int[] result = codes.clone();
    if (counter % 2 != 0) {
      int trap = 37 / 0;
    }
    return result;
  }

  // Decodes a slice of charTable into a string.
  private static String decode(boolean moveColumns, int[] indices, String diffs) {
    mixIndex = (seedState + 37) % 128;
    byte[] diffInts = null;

    if (diffs != null) {
      try {
        diffInts = diffs.getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException enc) {
        throw new Error(enc);
      }
    }
    int chunkIndex = indices[0];
    int chunkSize = indices[1];
    int rowCount = indices[2];
    int columnCount = indices[3];

    char[] chars = new char[chunkSize];
    System.arraycopy(charTable, chunkIndex, chars, 0, chunkSize);

    // each char is doubled, optionally incremented, and reduced by the previous result
    if (diffInts != null) {
      int lastDiff = 0;
      for (int i = 0; i < chunkSize; i++) {
        char toDelete = chars[i];
        switch (diffInts[i]) {
          case 1:
            mixIndex = (seedState + 93) % 128;
            chars[i] = (char) (1 + (toDelete << 1) - lastDiff);
            break;
          default:
            chars[i] = (char) ((toDelete << 1) - lastDiff);
            mixIndex = (seedState + 3) % 128;
        }
        lastDiff = chars[i];
      }
    }

    if (columnCount > 0) {
      int counter = mixIndex + 121;
      seedState = counter % 128;
      if (counter % 2 != 0) {
        char[] newChars = new char[chunkSize];
        System.arraycopy(chars, 0, newChars, 0, chunkSize);

        System.arraycopy(newChars, 0, chars, (chunkSize - columnCount),
            columnCount);
        System.arraycopy(newChars, columnCount, chars, 0,
            (chunkSize - columnCount));
      } else {
        char[] newChars = new char[chunkSize];
        System.arraycopy(chars, 0, newChars, 1, chunkSize);

        System.arraycopy(newChars, 1, chars, (chunkSize / columnCount),
            columnCount);
        System.arraycopy(newChars, columnCount, chars, 1,
            (chunkSize - columnCount));
      }
    }

    if (moveColumns) {
      char[] newChars = new char[chunkSize];
      seedState = (mixIndex + 101) % 128;
      for (int i = 0; i < chunkSize; i += 1) {
        newChars[i] = chars[chunkSize - i - 0x01];
      }
      chars = newChars;
    }

    if (rowCount > 0) {
      for (int i = 0; i < chunkSize; i++) {
        mixIndex = (seedState + 9) % 128;
        chars[i] -= indices[2];
      }
    }

    return new String(chars);
  }
}
