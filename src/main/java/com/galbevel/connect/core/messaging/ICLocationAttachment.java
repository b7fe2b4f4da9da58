/*
 * Location attachment holding a latitude and longitude on top of the fields ICAttachment handles.
 * JSON comes in through fromJSON or the JSON constructor, which reads both coordinates after the
 * superclass has parsed its part, and toJSON adds the same two values to the superclass's JSON.
 * Each accessor, the constructor's setters and the serializer advance the two static counters,
 * which all instances share, so the branch a call takes depends on the order of earlier calls
 * anywhere in the class.
 */
package com.galbevel.connect.core.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class ICLocationAttachment
  extends ICAttachment
{
  // Counters driving the opaque branch predicates below.
  private static int decodeStateA = 0;
  private static int decodeStateB = 1;
  private static char[] decodeAlphabet = "".toCharArray();
  /**
   * Side length of the square grid decodeString indexes into; with 4, a char of value 9 sits at
   * row 2, column 1.
   */
  private static char decodeModulus = '\004';
  /**
   * Stays 0.0 after the no-argument constructor; the JSON constructor stores NaN when the key is
   * absent, since optDouble returns NaN for a missing or non-numeric value.
   */
  private double latitude;
  private double longitude;
  
  public double getLatitude()
  {
    // The counter plus a constant, kept below 128, is stored in the other counter; its parity
    // picks a branch, and both branches read the same field.
    int i = decodeStateB + 55;
    decodeStateA = i % 128;
    double d;
    if (i % 2 != 0)
    {
      d = latitude;
      int j = 62 / 0;
    }
    else
    {
      d = latitude;
    }
    i = decodeStateA + 47;
    decodeStateB = i % 128;
    if (i % 2 == 0) {
      ((ICLocationAttachment)null).superHashCode();
    }
    return d;
  }
  
  public void setLatitude(double value)
  {
    int i = decodeStateA + 21;
    decodeStateB = i % 128;
    if (i % 2 == 0)
    {
      latitude = value;
      int j = 60 / 0;
    }
    else
    {
      latitude = value;
    }
  }
  
  public double getLongitude()
  {
    int i = decodeStateB + 1;
    decodeStateA = i % 128;
    double d;
    if (i % 2 != 0)
    {
      d = longitude;
      ((ICLocationAttachment)null).superHashCode();
    }
    else
    {
      d = longitude;
    }
    i = decodeStateB + 7;
    decodeStateA = i % 128;
    if (i % 2 != 0) {}
    return d;
  }
  
  public void setLongitude(double value)
  {
    int i = decodeStateA + 61;
    decodeStateB = i % 128;
    if (i % 2 == 0) {}
    longitude = value;
    i = decodeStateA + 107;
    decodeStateB = i % 128;
    if (i % 2 == 0) {
      ((ICLocationAttachment)null).superHashCode();
    }
  }
  
  public ICLocationAttachment() {}
  
  public ICLocationAttachment(JSONObject json)
  {
    super(json);
    setLatitude(json.optDouble(decodeString((byte)51, "", 8).intern()));
    setLongitude(json.optDouble(decodeString((byte)12, "", 9).intern()));
  }
  
  @Override
  public JSONObject toJSON()
    throws JSONException
  {
    // Which key arguments are used depends on the counter's parity; the branch taken on an even
    // sum passes the same arguments as the JSON constructor, so that constructor can read its
    // output back.
    int i = decodeStateB + 3;
    decodeStateA = i % 128;
    JSONObject json;
    if (i % 2 != 0)
    {
      json = super.toJSON();
      json.put(decodeString((byte)34, "", 81).intern(), latitude);
      json.put(decodeString((byte)57, "", 96).intern(), longitude);
    }
    else
    {
      json = super.toJSON();
      json.put(decodeString((byte)51, "", 8).intern(), latitude);
      json.put(decodeString((byte)12, "", 9).intern(), longitude);
    }
    return json;
  }
  
  public static ICLocationAttachment fromJSON(JSONObject json)
  {
    ICLocationAttachment attachment = null;
    int i = decodeStateA + 115;
    decodeStateB = i % 128;
    if (i % 2 == 0) {
      ((ICLocationAttachment)null).superHashCode();
    }
    // A null object yields null rather than an exception, so callers must check the result.
    if (json == null)
    {
      i = decodeStateB + 81;
      decodeStateA = i % 128;
      if (i % 2 != 0) {
        ((ICLocationAttachment)null).superHashCode();
      }
      return attachment;
    }
    attachment = new ICLocationAttachment(json);
    return attachment;
  }
  
  // Decodes an obfuscated string constant.
  private static String decodeString(byte shift, String encoded, int length)
  {
    // Characters are decoded two at a time; an odd length first decodes its last char alone by
    // subtracting shift, so length 9 handles index 8, then pairs 0-1 through 6-7.
    char[] input = encoded.toCharArray();
    char[] alphabet = decodeAlphabet;
    char modulus = decodeModulus;
    char[] output = new char[length];
    if (length % 2 != 0)
    {
      length -= 1;
      output[length] = ((char)(input[length] - shift));
    }
    if (length > 1)
    {
      int i = decodeStateA + 117;
      decodeStateB = i % 128;
      if (i % 2 == 0) {}
      int pos = 0;
      while (pos < length)
      {
        char first = input[pos];
        char second = input[(pos + 1)];
        // An identical pair is decoded by arithmetic with shift instead of the grid, and the
        // counter's parity chooses the arithmetic.
        if (first == second)
        {
          int k = decodeStateB + 19;
          decodeStateA = k % 128;
          if (k % 2 != 0)
          {
            output[pos] = ((char)(first / shift));
            output[(pos >> 1)] = ((char)(second % shift));
          }
          else
          {
            output[pos] = ((char)(first - shift));
            output[(pos + 1)] = ((char)(second - shift));
          }
        }
        else
        {
          // Each char becomes a grid position, value divided by modulus for the row and the
          // remainder for the column; a shared column moves both up one row with wraparound, a
          // shared row moves both left one column, and otherwise the two swap columns.
          int row1 = first / modulus;
          int col1 = first % modulus;
          int row2 = second / modulus;
          int col2 = second % modulus;
          if (col1 == col2)
          {
            int newRow1 = (row1 + modulus - 1) % modulus;
            int newRow2 = (row2 + modulus - 1) % modulus;
            output[pos] = alphabet[(newRow1 * modulus + col1)];
            output[(pos + 1)] = alphabet[(newRow2 * modulus + col2)];
          }
          else if (row1 == row2)
          {
            int newCol1 = (col1 + modulus - 1) % modulus;
            int newCol2 = (col2 + modulus - 1) % modulus;
            output[pos] = alphabet[(newCol1 + row1 * modulus)];
            output[(pos + 1)] = alphabet[(newCol2 + row2 * modulus)];
          }
          else
          {
            output[pos] = alphabet[(row1 * modulus + col2)];
            output[(pos + 1)] = alphabet[(col1 + row2 * modulus)];
          }
        }
        pos += 2;
      }
    }
    return new String(output);
  }
  
  private int superHashCode()
  {
    return super.hashCode();
  }
}
