/*
 * Holds one messaging topic read from a JSON object and writes it back to JSON. The private
 * constructor, reached through fromJSON, copies the id, name, title, group, subscribed flag,
 * description and creation date from keys produced by decodeString. toJSON rebuilds an object from
 * the same keys, and toString puts another decoded string in front of that JSON text. Most methods
 * also advance the two static counters flowCounter and flowState, which all instances share.
 */
package com.galbevel.connect.core.messaging;

import android.text.TextUtils;

import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.internal.crypto.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  A class representing a messaging topic.
 */
public class ICTopic {
  /**
   * Both counters are static and shared by every instance; each update stores a sum modulo 128, so
   * from non-negative starts they stay between 0 and 127.
   */
  private static int flowCounter = 0;
  private static int flowState = 1;
  /**
   * The four char keys are passed to CharTeaDecipher.decryptBlock in the order D, A, C, B for
   * every block.
   */
  private static char decryptorA = '\u32ec';
  private static char decryptorB = '\u583f';
  private static char decryptorC = '\uca4c';
  private static char decryptorD = '\ud925';
  /**
   * Filled from DateUtils.parseDate in the constructor; toJSON writes the date key only when this
   * is non-null.
   */
  private Date createdOn;
  private String description;
  private String group;
  private String id;
  private String name;
  /**
   * Set with optBoolean, so a missing key leaves it false.
   */
  private boolean subscribed;
  private String title;

  public String getId()
  {
    int step = flowState + 45;
    flowCounter = step % 128;
    String s;
    if (step % 2 != 0) {
      s = id;
      int length = ((Object[]) null).length;
    } else {
      s = id;
    }
    return s;
  }

  public String getName()
  {
    int step = flowState + 105;
    flowCounter = step % 128;
    String s = name;
    int next = flowCounter + 73;
    flowState = next % 128;
    return s;
  }

  public String getTitle()
  {
    int step = flowCounter + 37;
    flowState = step % 128;
    String s = title;
    int next = flowState + 67;
    flowCounter = next % 128;
    return s;
  }

  public String getGroup()
  {
    int step = flowState + 93;
    flowCounter = step % 128;
    String s = group;
    int next = flowCounter + 107;
    flowState = next % 128;
    if (next % 2 == 0) {
      ((ICTopic) null).superHashCode();
    }
    return s;
  }

  public boolean isSubscribed()
  {
    int step = flowCounter + 97;
    flowState = step % 128;
    boolean value;
    if (step % 2 == 0) {
      value = subscribed;
      int trap = 59 / 0;
    } else {
      value = subscribed;
    }
    int next = flowCounter + 53;
    flowState = next % 128;
    return value;
  }

  public String getDescription()
  {
    int step = flowCounter + 97;
    flowState = step % 128;
    String s = description;
    int next = flowState + 101;
    flowCounter = next % 128;
    return s;
  }

  public Date getCreatedOn()
  {
    int step = flowCounter + 23;
    flowState = step % 128;
    Date date;
    if (step % 2 == 0) {
      date = createdOn;
      int length = ((Object[]) null).length;
    } else {
      date = createdOn;
    }
    return date;
  }

  private ICTopic(JSONObject json)
  {
    // Each key name is decoded and interned at call time; optString returns an empty string for an
    // absent key, so the string fields are then empty rather than unset.
    id = json.optString(decodeString("").intern());
    name = json.optString(decodeString("").intern());
    title = json.optString(decodeString("").intern());
    group = json.optString(decodeString("").intern());
    subscribed = json.optBoolean(decodeString("").intern());
    description = json.optString(decodeString("").intern());
    // An absent date key reaches DateUtils.parseDate as an empty string.
    createdOn = DateUtils.parseDate(json.optString(decodeString("").intern()));
  }

  /**
   * String fields are written only when TextUtils.isEmpty is false, so empty values from a sparse
   * input are left out of the output instead of being written as empty strings.
   */
  public JSONObject toJSON()
    throws JSONException
  {
    JSONObject result = new JSONObject();
    if (!TextUtils.isEmpty(id))
    {
      int step = flowState + 113;
      flowCounter = step % 128;
      if (step % 2 != 0) {
        result.put(decodeString("").intern(), id);
        int trap = 62 / 0;
      } else {
        result.put(decodeString("").intern(), id);
      }
    }
    if (!TextUtils.isEmpty(name))
    {
      int step = flowState + 91;
      flowCounter = step % 128;
      result.put(decodeString("").intern(), name);
    }
    if (!TextUtils.isEmpty(title))
    {
      int step = flowState + 67;
      flowCounter = step % 128;
      result.put(decodeString("").intern(), title);
    }
    if (!TextUtils.isEmpty(group))
    {
      int step = flowState + 55;
      flowCounter = step % 128;
      if (step % 2 != 0) {
        result.put(decodeString("").intern(), group);
        ((ICTopic) null).superHashCode();
      } else {
        result.put(decodeString("").intern(), group);
      }
    }
    // Unlike the other fields this is always written, so a topic read without the key is written
    // back with false.
    result.put(decodeString("").intern(), subscribed);
    if (!TextUtils.isEmpty(description)) {
      result.put(decodeString("").intern(), description);
    }
    // DateUtils.formatDate is the counterpart of parseDate in the constructor, so the date goes
    // out in the form it was read.
    if (createdOn != null) {
      result.put(decodeString("").intern(), DateUtils.formatDate(createdOn));
    }
    int step = flowState + 85;
    flowCounter = step % 128;
    return result;
  }

  /**
   * Returns null for a null argument and otherwise a new topic built from the object.
   */
  public static ICTopic fromJSON(JSONObject json)
  {
    ICTopic topic = null;
    int step = flowCounter + 121;
    flowState = step % 128;
    if (step % 2 == 0) {
      ((ICTopic) null).superHashCode();
    }
    if (json != null) {
      return new ICTopic(json);
    }
    int next = flowState + 67;
    flowCounter = next % 128;
    return topic;
  }

  @Override
  public String toString()
  {
    // The result is a decoded prefix followed by the toJSON text; if toJSON throws JSONException,
    // the stack trace is printed and a different decoded string is returned instead.
    String s;
    try {
      s = new StringBuilder().append(decodeString("").intern())
          .append(toJSON().toString()).toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return decodeString("").intern();
    }
    int step = flowCounter + 79;
    flowState = step % 128;
    if (step % 2 == 0) {
      ((ICTopic) null).superHashCode();
    }
    return s;
  }

  /**
   * Decrypts an encoded string two characters at a time; the first decoded
   * character holds the length of the result.
   */
  private static String decodeString(String encoded) {
    int step = flowState + 93;
    flowCounter = step % 128;
    // The input is handled in pairs of chars, so its length is expected to be even; each pair is
    // deciphered as one block with the four static keys.
    char[] source = encoded.toCharArray();
    char[] decoded = new char[source.length];
    char[] block = new char[2];
    int index = 0;
    while (index < source.length) {
      int pass = flowCounter + 5;
      flowState = pass % 128;
      if (pass % 2 != 0) {
        block[0] = source[index];
        block[1] = source[index + 1];
        CharTeaDecipher.decryptBlock(block, decryptorD, decryptorA, decryptorC, decryptorB);
        decoded[index] = block[0];
        decoded[index + 1] = block[1];
        index += 2;
      } else {
        block[1] = source[index];
        block[0] = source[index + 1];
        CharTeaDecipher.decryptBlock(block, decryptorD, decryptorA, decryptorC, decryptorB);
        decoded[index] = block[1];
        decoded[index + 1] = block[0];
        index += 106;
      }
    }
    // The first deciphered char gives the result length: a value of 5 yields the string made of
    // decoded[1] through decoded[5].
    char length = decoded[0];
    return new String(decoded, 1, length);
  }

  /**
   * Calls Object.hashCode, since ICTopic does not override hashCode itself.
   */
  private int superHashCode() {
    return super.hashCode();
  }
}
