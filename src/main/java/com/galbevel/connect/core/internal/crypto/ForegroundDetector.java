package com.galbevel.connect.core.internal.crypto;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.d.c.CharBlockCipher;

/**
 * This class helps to determine when the application goes into background or foreground state and
 * notifies external listeners.
 */
public class ForegroundDetector {

  /**
   * Interface is used to notify listeners about activity lifecycle.
   */
  public interface ForegroundListener {

    /**
     * Called when the application is put into the background.
     */
    void onEnterBackground();

    /**
     * Called when the application is put into the foreground.
     */
    void onEnterForeground();

  }

  private static int[] decodeKeys = new int[]{};
  // Counters feeding the branch selectors; dispatchCounter stays even, dispatchSlot stays odd.
  static int dispatchCounter = 0;

  static int dispatchSlot = 1;


  /**
   * Handler on the main thread that runs the delayed background check.
   */
  static Handler mainHandler;

  static long backgroundDelayMs = 1000L;

  static boolean inForeground = false;

  private static Application.ActivityLifecycleCallbacks lifecycleCallbacks =
      new ActivityCallbacks();

  static Runnable pendingCheck;

  static boolean pausing = true;

  /**
   * A list of all registered listeners.
   */
  static WeakList<ForegroundListener> listeners = new WeakList<>();

  static final String className = ForegroundDetector.class
      .getName();

  static {
    int i = dispatchCounter + 11;
    dispatchSlot = i % 128;
    if (i % 2 == 0) {
    }
  }

  /**
   * Initializes the foreground detector.
   */
  public static void init(@NonNull Context context) {
    int i = dispatchSlot + 51;
    dispatchCounter = i % 128;
    if (i % 2 != 0) {
    }
    Context appContext = context.getApplicationContext();
    if (!(appContext instanceof Application)) {
      throw new IllegalStateException(decodeFromInts(new int[]{}).intern());
    }
    Application application = (Application) appContext;
    backgroundDelayMs = 5 * 1000L;
    mainHandler = new Handler(Looper.getMainLooper());
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    int j = dispatchCounter + 53;
    dispatchSlot = j % 128;
    switch (j % 2 == 0 ? 0 : 1) {
      case 0: {
        int k = 65 / 0;
        break;
      }
      default:
        break;
    }
  }

  /**
   * Returns current application's state.
   *
   * @return true if the application is in the foreground
   */
  public static boolean isInForeground() {
    int i = dispatchCounter + 107;
    dispatchSlot = i % 128;
    if (i % 2 == 0) {
    }
    boolean b = inForeground;
    int j = dispatchSlot + 31;
    dispatchCounter = j % 128;
    if (j % 2 != 0) {
    }
    return b;
  }

  /**
   * Returns current application's state.
   *
   * @return true if the application is in the background
   */
  public static boolean isInBackground() {
    int i = dispatchCounter + 7;
    dispatchSlot = i % 128;
    if (i % 2 == 0) {
    }
    boolean b;
    switch (!inForeground ? 89 : 48) {
      case 48:
        b = false;
        break;
      default: {
        int j = dispatchCounter + 117;
        dispatchSlot = j % 128;
        if (j % 2 == 0) {
        }
        b = true;
        int k = dispatchSlot + 15;
        dispatchCounter = k % 128;
        if (k % 2 != 0) {
        }
        break;
      }
    }
    return b;
  }

  /**
   * Adds callback for detecting foreground and background states.
   *
   * @param listener to add
   */
  public static void addListener(ForegroundListener listener) {
    int i = dispatchSlot + 55;
    dispatchCounter = i % 128;
    switch (i % 2 != 0 ? 1 : 0) {
      case 0:
        listeners.add(listener);
        break;
      default: {
        listeners.add(listener);
        int length = ((Object[]) null).length;
        break;
      }
    }
    int j = dispatchSlot + 67;
    dispatchCounter = j % 128;
    if (j % 2 != 0) {
    }
  }

  /**
   * Removes a callback for detecting foreground and background states.
   *
   * @param listener to remove
   */
  public static void removeListener(ForegroundListener listener) {
    int i = dispatchCounter + 49;
    dispatchSlot = i % 128;
    switch (i % 2 == 0 ? 40 : 80) {
      case 80:
        listeners.remove(listener);
        break;
      default: {
        listeners.remove(listener);
        int length = ((Object[]) null).length;
        break;
      }
    }
    int j = dispatchCounter + 63;
    dispatchSlot = j % 128;
    if (j % 2 == 0) {
    }
  }

  /**
   * Decodes a string stored as enciphered pairs of packed integers.
   */
  private static String decodeFromInts(int[] encoded) {
    int i = dispatchSlot + 109;
    dispatchCounter = i % 128;
    char[] block;
    int[] keys;
    char[] decoded;
    int j;
    switch (i % 2 != 0 ? 46 : 29) {
      case 46:
        block = new char[3];
        decoded = new char[58];
        keys = (int[]) decodeKeys.clone();
        j = 1;
        break;
      default:
        block = new char[4];
        decoded = new char[48];
        keys = (int[]) decodeKeys.clone();
        j = 0;
        break;
    }
    for (; ; ) {
      if (j < 24) {
        block[0] = ((char) (encoded[j] >> 16));
        block[1] = ((char) encoded[j]);
        block[2] = ((char) (encoded[(j + 1)] >> 16));
        block[3] = ((char) encoded[(j + 1)]);
        CharBlockCipher.cryptBlock(block, keys, false);
        decoded[(j << 1)] = block[0];
        decoded[((j << 1) + 1)] = block[1];
        decoded[((j << 1) + 2)] = block[2];
        decoded[((j << 1) + 3)] = block[3];
        j += 2;
        continue;
      }
      break;
    }
    String result = new String(decoded, 0, 47);
    int k = dispatchSlot + 43;
    dispatchCounter = k % 128;
    if (k % 2 != 0) {
    }
    return result;
  }
}
