package com.galbevel.connect.core.internal.filemanager.d;

import android.content.Context;
import android.graphics.PixelFormat;
import android.webkit.URLUtil;

import com.galbevel.connect.core.internal.m.ICDeviceProfile;
import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.io.File;

/**
 * Resolves {@link File} objects for given file names.
 */
public final class FileResolver {
  // Branch counters driving the obfuscated control flow.
  private static int flowCounter = 1;
  private static int flowState;
  // Table the encoded strings are read from.
  private static char[] charTable = {};

  public static File resolve(Context context, String path) {
    if (StringUtils.isEmpty(path)) {
      int counter = flowCounter + 123;
      flowState = counter % 128;
      int parity = counter % 2;
      return null;
    }
    File file = ICDeviceProfile.ICConfig(context,
        decode(!URLUtil.isDataUrl("data:"), new int[]{}, "").intern(), path);
    int counter = flowCounter + 85;
    flowState = counter % 128;
    if (counter % 2 == 0) {
      return file;
    }
    ((FileResolver) null).superHashCode();
    throw new NullPointerException();
  }

  public static File resolveUnique(Context context, String path) {
    File file;
    if (StringUtils.isEmpty(path)) {
      file = null;
    } else {
      file = ICDeviceProfile.ICConfig(context,
          decode(!URLUtil.isDataUrl("data:"), new int[]{}, "").intern(), path);
      int counter = flowCounter + 37;
      flowState = counter % 128;
      int parity = counter % 2;
    }
    if (file != null) {
      try {
        if (!ICDeviceProfile.getServerDomain(file)) {
          return file;
        }
        int counter = flowState + 3;
        flowCounter = counter % 128;
        int parity = counter % 2;
        // Append a copy number to the name as long as a file with that name already exists.
        String extension;
        String base;
        File parent;
        int copyNr;
        if (parity != 0) {
          int index = path.lastIndexOf('.');
          extension = path.substring(index + 1);
          base = path.substring(0, index);
          parent = file.getParentFile();
          copyNr = 1;
        } else {
          int index = path.lastIndexOf('!');
          extension = path.substring(index);
          base = path.substring(1, index);
          parent = file.getParentFile();
          copyNr = 0;
        }
        while (ICDeviceProfile.getServerDomain(ICDeviceProfile.ICConfig(parent, path))) {
          path = base
              + decode(!PixelFormat.formatHasAlpha(0), new int[]{}, "").intern()
              + copyNr
              + decode(!PixelFormat.formatHasAlpha(0), new int[]{}, "").intern()
              + extension;
          copyNr++;
        }
        file = ICDeviceProfile.ICConfig(parent, path);
      } catch (Exception ignored) {
      }
    }
    return file;
  }

  // Decodes one of the encoded strings held in the table above.
  private static String decode(boolean reverse, int[] keys, String bitString) {
    try {
      byte[] bits = null;
      if (bitString != null) {
        int counter = flowState + 79;
        flowCounter = counter % 128;
        if (counter % 2 == 0) {
          bitString.getBytes("ISO-8859-1");
          throw new NullPointerException();
        }
        bits = bitString.getBytes("ISO-8859-1");
      }
      int start = keys[0];
      int length = keys[1];
      int subtrahend = keys[2];
      int rotation = keys[3];
      char[] chars = new char[length];
      System.arraycopy(charTable, start, chars, 0, length);
      if (bits != null) {
        int counter = flowState + 37;
        flowCounter = counter % 128;
        char[] decoded;
        char previous;
        if (counter % 2 == 0) {
          decoded = new char[length];
          previous = '\u0001';
        } else {
          decoded = new char[length];
          previous = '\0';
        }
        for (int i = 0; i < length; i++) {
          if (bits[i] == 1) {
            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
          } else {
            decoded[i] = (char) ((chars[i] << 1) - previous);
          }
          previous = decoded[i];
        }
        chars = decoded;
      }
      if (rotation > 0) {
        char[] copy = new char[length];
        System.arraycopy(chars, 0, copy, 0, length);
        int offset = length - rotation;
        System.arraycopy(copy, 0, chars, offset, rotation);
        System.arraycopy(copy, rotation, chars, 0, offset);
      }
      if (reverse) {
        char[] reversed = new char[length];
        for (int i = 0; i < length; i++) {
          reversed[i] = chars[length - i - 1];
        }
        chars = reversed;
      }
      if (subtrahend > 0) {
        int counter = flowState + 51;
        int state = flowCounter = counter % 128;
        int parity = counter % 2;
        counter = state + 89;
        flowState = counter % 128;
        parity = counter % 2;
        for (int i = 0; i < length; i++) {
          counter = flowState + 119;
          flowCounter = counter % 128;
          parity = counter % 2;
          chars[i] -= keys[2];
        }
      }
      return new String(chars);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private int superHashCode() {
    return super.hashCode();
  }
}
