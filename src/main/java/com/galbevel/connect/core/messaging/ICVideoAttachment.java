/*
 * Extends ICMediaAttachment with a duration and a preview bitmap, read from and written to JSON
 * alongside the parent's fields. The JSON constructor lets the parent read its keys first, then
 * takes the duration as a long and the preview as a string that BitmapCodec turns into a Bitmap.
 * toJSON mirrors this by adding both keys to the parent's object. Key names come from
 * decodeString, which combines slices of a static char table with a per-key char and the static
 * mask.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Bitmap;

import com.galbevel.connect.core.internal.crypto.BitmapCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  A class representing a video attachment.
 */
public class ICVideoAttachment extends ICMediaAttachment {
  private static int flowCounter = 0;
  private static int flowState = 1;
  private static char[] table = {};
  /**
   * Multiplied by the char index in decodeString; the long product is XORed and then cut to its
   * low 16 bits by the char cast.
   */
  private static long mask = -6126690265378901030L;
  private long duration;
  private Bitmap previewImage;

  public long getDuration()
  {
    int step = flowState + 73;
    flowCounter = step % 128;
    long value;
    if (step % 2 != 0) {
      value = duration;
      int length = ((Object[]) null).length;
    } else {
      value = duration;
    }
    int next = flowCounter + 21;
    flowState = next % 128;
    if (next % 2 == 0) {
      int length = ((Object[]) null).length;
    }
    return value;
  }

  public void setDuration(long duration)
  {
    int step = flowState + 23;
    flowCounter = step % 128;
    if (step % 2 != 0) {
      this.duration = duration;
      int trap = 83 / 0;
    } else {
      this.duration = duration;
    }
  }

  public Bitmap getPreviewImage()
  {
    int step = flowState + 31;
    flowCounter = step % 128;
    Bitmap bitmap = previewImage;
    int next = flowCounter + 27;
    flowState = next % 128;
    if (next % 2 == 0) {
      int trap = 61 / 0;
    }
    return bitmap;
  }

  public void setPreviewImage(Bitmap bitmap)
  {
    int step = flowCounter + 21;
    flowState = step % 128;
    previewImage = bitmap;
    int next = flowState + 5;
    flowCounter = next % 128;
    if (next % 2 != 0) {
      int trap = 67 / 0;
    }
  }

  /**
   * Leaves duration at 0 and previewImage null for callers that fill the object through the
   * setters.
   */
  public ICVideoAttachment()
  {
  }

  public ICVideoAttachment(JSONObject json)
  {
    super(json);
    // optLong yields 0 when the duration key is missing.
    setDuration(json.optLong(decodeString(0, '\u5f09', 8).intern()));
    setPreviewImage(BitmapCodec.decodeBitmap(json.optString(decodeString(8, '\u0f98', 7).intern())));
  }

  @Override
  public JSONObject toJSON()
    throws JSONException
  {
    JSONObject result = super.toJSON();
    // The same offset, key and length arguments as in the constructor, so the written keys match
    // the ones read; the two keys are adjacent table slices, offset 0 for 8 chars and offset 8 for
    // 7.
    result.put(decodeString(0, '\u5f09', 8).intern(), duration);
    String key = decodeString(8, '\u0f98', 7).intern();
    String encoded;
    if (previewImage != null) {
      int step = flowCounter + 17;
      flowState = step % 128;
      encoded = BitmapCodec.encodeBitmap(previewImage);
    } else {
      encoded = null;
    }
    // Android's JSONObject.put removes the mapping when the value is null, so an attachment
    // without a preview has no preview key at all.
    result.put(key, encoded);
    int step = flowCounter + 49;
    flowState = step % 128;
    return result;
  }

  /**
   * Returns null for a null argument and otherwise a new attachment built through the JSON
   * constructor.
   */
  public static ICVideoAttachment fromJSON(JSONObject json)
  {
    ICVideoAttachment attachment = null;
    int step = flowState + 63;
    flowCounter = step % 128;
    if (step % 2 != 0) {
      int trap = 0 / 0;
    }
    if (json == null) {
      int next = flowCounter + 43;
      flowState = next % 128;
      if (next % 2 == 0) {
        int length = ((Object[]) null).length;
      }
      return attachment;
    }
    attachment = new ICVideoAttachment(json);
    return attachment;
  }

  /**
   * Decodes a string from a slice of the character table using the given key.
   */
  private static String decodeString(int offset, char key, int length) {
    int step = flowState + 71;
    flowCounter = step % 128;
    char[] decoded = new char[length];
    int index = 0;
    while (index < length) {
      int pass = flowCounter + 75;
      flowState = pass % 128;
      if (pass % 2 != 0) {
        // Each char is table[offset + index] XOR index * mask XOR key, keeping the low 16 bits; at
        // index 0 the product is 0, so the first char is just table[offset] XOR key.
        decoded[index] = (char) (int) (table[offset + index] ^ index * mask ^ key);
        index++;
      } else {
        decoded[index] = (char) (int) (table[offset - index] ^ index % mask | key);
        index += 44;
      }
    }
    String s = new String(decoded);
    int next = flowCounter + 89;
    flowState = next % 128;
    return s;
  }
}
