/*
 * Media attachment that adds a media id, a size and a URL to ICAttachment's fields. The JSON
 * constructor, reached directly or through fromJSON, reads all three after the superclass has
 * parsed its part, and toJSON writes them back under the same decoded keys, so a serialized
 * attachment can be read back. A URL that fails to parse is logged and left unset instead of
 * failing construction. All accessors share two static counters with decodeString, so branch
 * choices depend on the sequence of calls across every instance.
 */
package com.galbevel.connect.core.messaging;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ICMediaAttachment
  extends ICAttachment
{
  // Counters driving the opaque branch predicates below.
  private static int decodeStateA = 0;
  private static int decodeStateB = 1;
  private static char[] decodeAlphabet = "".toCharArray();
  /**
   * Grid side for decodeString: with 5, a char of value 12 sits at row 2, column 2.
   */
  private static char decodeModulus = '\005';
  private String mediaId;
  /**
   * Read with optLong, so a missing or non-numeric value leaves 0.
   */
  private long size;
  /**
   * Null until a valid URL is set or parsed; toJSON writes an empty string in that case.
   */
  private URL url;
  
  public void setMediaId(String value)
  {
    // The branch follows the parity of the counter plus a constant, kept below 128 by the modulus;
    // both branches store the same value.
    int i = decodeStateA + 75;
    decodeStateB = (i % 128);
    if (i % 2 == 0)
    {
      mediaId = value;
      ((ICMediaAttachment)null).superHashCode();
    }
    else
    {
      mediaId = value;
    }
    i = decodeStateB + 75;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {
      ((ICMediaAttachment)null).superHashCode();
    }
  }
  
  public String getMediaId()
  {
    int i = decodeStateA + 123;
    decodeStateB = (i % 128);
    String value;
    if (i % 2 == 0)
    {
      value = mediaId;
      int length = ((Object[])null).length;
    }
    else
    {
      value = mediaId;
    }
    i = decodeStateA + 117;
    decodeStateB = (i % 128);
    if (i % 2 == 0) {}
    return value;
  }
  
  public long getSize()
  {
    int i = decodeStateB + 123;
    decodeStateA = (i % 128);
    long l;
    if (i % 2 != 0)
    {
      l = size;
      int k = 91 / 0;
    }
    else
    {
      l = size;
    }
    i = decodeStateB + 65;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
    return l;
  }
  
  public void setSize(long value)
  {
    int i = decodeStateB + 91;
    decodeStateA = i % 128;
    if (i % 2 != 0)
    {
      size = value;
      ((ICMediaAttachment)null).superHashCode();
    }
    else
    {
      size = value;
    }
    i = decodeStateB + 123;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
  }
  
  public URL getURL()
  {
    int i = decodeStateA + 57;
    decodeStateB = (i % 128);
    URL localURL;
    if (i % 2 == 0)
    {
      localURL = url;
      ((ICMediaAttachment)null).superHashCode();
    }
    else
    {
      localURL = url;
    }
    i = decodeStateB + 5;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {
      ((ICMediaAttachment)null).superHashCode();
    }
    return localURL;
  }
  
  public void setURL(URL value)
  {
    int i = decodeStateB + 7;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {}
    url = value;
    i = decodeStateB + 75;
    decodeStateA = (i % 128);
    if (i % 2 != 0) {
      ((ICMediaAttachment)null).superHashCode();
    }
  }
  
  public ICMediaAttachment() {}
  
  public ICMediaAttachment(JSONObject json)
  {
    super(json);
    setSize(json.optLong(decodeString((byte)15, "", 4).intern()));
    // When the key is missing, optString gives an empty string rather than null.
    setMediaId(json.optString(decodeString((byte)118, "", 2).intern()));
    try
    {
      // An empty or malformed string makes the URL constructor throw MalformedURLException, which
      // is logged at ERROR only if that category is loggable, and url keeps its previous value.
      setURL(new URL(json.optString(decodeString((byte)120, "", 4).intern())));
    }
    catch (MalformedURLException e)
    {
      if (FileLogger.isLoggable(LogCategory.ERROR)) {
        FileLogger.log(LogCategory.ERROR, decodeString((byte)35, "", 17).intern(), e.toString());
      }
    }
  }
  
  @Override
  public JSONObject toJSON()
    throws JSONException
  {
    int i = decodeStateA + 37;
    decodeStateB = i % 128;
    if (i % 2 == 0) {}
    JSONObject json = super.toJSON();
    json.put(decodeString((byte)15, "", 4).intern(), size);
    json.put(decodeString((byte)118, "", 2).intern(), mediaId);
    // A null url is written as an empty string; read back by the constructor, that string fails
    // URL parsing, is logged, and url stays null again.
    String key = decodeString((byte)120, "", 4).intern();
    String urlString;
    if (url != null)
    {
      i = decodeStateB + 47;
      decodeStateA = i % 128;
      if (i % 2 != 0) {}
      urlString = url.toString();
      i = decodeStateA + 9;
      decodeStateB = i % 128;
    }
    else
    {
      urlString = "";
    }
    json.put(key, urlString);
    return json;
  }
  
  public static ICMediaAttachment fromJSON(JSONObject json)
  {
    int i = decodeStateA + 63;
    decodeStateB = i % 128;
    if (i % 2 == 0) {}
    ICMediaAttachment attachment;
    // Null input returns null; otherwise parsing is handed to the JSON constructor.
    if (json == null)
    {
      i = decodeStateA + 57;
      decodeStateB = i % 128;
      if (i % 2 == 0) {}
      attachment = null;
    }
    else
    {
      attachment = new ICMediaAttachment(json);
      i = decodeStateA + 47;
      decodeStateB = i % 128;
      if (i % 2 == 0) {
        ((ICMediaAttachment)null).superHashCode();
      }
    }
    return attachment;
  }
  
  // Decodes an obfuscated string constant.
  private static String decodeString(byte shift, String encoded, int length)
  {
    char[] input = encoded.toCharArray();
    char[] alphabet = decodeAlphabet;
    char modulus = decodeModulus;
    char[] output = new char[length];
    // Odd length: the last char is decoded alone by subtracting shift, and the pair loop covers
    // the rest.
    if (length % 2 != 0)
    {
      length -= 1;
      output[length] = ((char)(input[length] - shift));
    }
    if (length > 1)
    {
      int i = decodeStateB + 61;
      decodeStateA = i % 128;
      int pos;
      // The loop's start index and the index of each pair's second char both depend on the
      // counter's parity.
      if (i % 2 != 0) {
        pos = 1;
      } else {
        pos = 0;
      }
      i = decodeStateB + 75;
      decodeStateA = i % 128;
      if (i % 2 != 0) {}
      while (pos < length)
      {
        i = decodeStateB + 91;
        decodeStateA = (i % 128);
        char first;
        char second;
        if (i % 2 == 0)
        {
          first = input[pos];
          second = input[(pos + 1)];
        }
        else
        {
          first = input[pos];
          second = input[(pos << 1)];
        }
        // Equal chars are shifted back by shift; different chars go through the grid: a shared
        // column moves both up a row, a shared row moves both left a column, both with wraparound,
        // and otherwise they swap columns.
        if (first == second)
        {
          output[pos] = ((char)(first - shift));
          output[(pos + 1)] = ((char)(second - shift));
        }
        else
        {
          int row1 = first / modulus;
          int col1 = first % modulus;
          int row2 = second / modulus;
          int col2 = second % modulus;
          if (col1 == col2)
          {
            int k = decodeStateA + 5;
            decodeStateB = k % 128;
            if (k % 2 == 0) {}
            // With modulus 5, chars 7 (row 1, column 2) and 17 (row 3, column 2) share column 2;
            // the rows become 0 and 2, so they take alphabet entries 2 and 12.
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
            int k = decodeStateA + 35;
            decodeStateB = k % 128;
            if (k % 2 == 0) {}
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
