/*
 * Receives a notification action intent and, when its action equals a decoded string, rebroadcasts
 * a copy (with the same extras) to receivers in this app's package. It then hands a string extra
 * and the original intent to ActionMapper.mapAction. Before that, ProxyHelper.launch runs only if
 * ConfigGuard's check returns AppConstants.EXPECTED_TOKEN and ProxyHelper reports that a launch is
 * required. onCreate ends with finish, so the activity closes in the same pass. Each lifecycle and
 * touch override reports to InstrumentationCallbacks before delegating to the superclass.
 */
package com.galbevel.connect.core.internal.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.galbevel.connect.core.internal.AppConstants;
import com.galbevel.connect.core.internal.ConfigGuard;
import com.galbevel.connect.core.internal.actions.ActionMapper;
import com.galbevel.connect.core.internal.crypto.StringUtils;
import com.galbevel.connect.core.internal.m.ProxyHelper;

/**
 * This is a Proxy activity that holds the logic of processing the intent of any notification action.
 */

public class NotificationActionProxyActivity extends Activity {
  // Branch counters driving the obfuscated control flow.
  private static int flowCounter = 1;
  private static int flowState;
  // Tables the encoded strings are read from.
  private static short[] shortTable;
  private static byte[] byteTable = {};
  private static int charBase = -998386826;
  private static int lengthBias = 24;
  private static int indexBase = -2006579566;

  @Override protected void onCreate(Bundle savedInstanceState) {
    InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    // When the guard check returns anything other than the expected token, the launch step is
    // skipped and processing goes straight to the intent.
    if (ConfigGuard.check(ConfigGuard.KEY) == AppConstants.EXPECTED_TOKEN) {
      int counter = flowCounter + 29;
      flowState = counter % 128;
      if (counter % 2 != 0) {
        boolean launchRequired = ProxyHelper.isLaunchRequired(this);
        int trap = 0 / 0;
        if (launchRequired) {
          ProxyHelper.launch(this);
        }
      } else if (ProxyHelper.isLaunchRequired(this)) {
        ProxyHelper.launch(this);
      }
    }
    // A null intent skips all forwarding and falls through to finish.
    if (intent != null) {
      int counter = flowCounter + 105;
      flowState = counter % 128;
      int parity = counter % 2;
      String action = intent.getAction();
      int actionLength = PhoneNumberUtils.toaFromString("") - 154;
      byte actionKey = (byte) View.MeasureSpec.getMode(0);
      long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
      short actionDelta = (short) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 76);
      int actionIndex = 2006579565 - TextUtils.indexOf("", '0', 0, 0);
      long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
      // Only an intent whose action equals the decoded, interned string is forwarded; equals
      // returns false for a null action, so such intents are just finished.
      if (decrypt(actionLength, actionKey, actionDelta, actionIndex,
          998386926 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern()
          .equals(action)) {
        Intent proxyIntent = new Intent();
        int broadcastLength = -25 - (ViewConfiguration.getTouchSlop() >> 8);
        byte broadcastKey = (byte) (-1 - android.os.Process.getGidForName(""));
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        proxyIntent.setAction(decrypt(broadcastLength, broadcastKey,
            (short) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 76),
            View.resolveSize(0, 0) + 2006579566, 998386924 - TextUtils.indexOf("", '0', 0)).intern());
        // setPackage limits delivery of the broadcast to receivers inside this app's own package.
        proxyIntent.setPackage(getPackageName());
        if (intent.getExtras() != null) {
          counter = flowState + 43;
          flowCounter = counter % 128;
          if (counter % 2 == 0) {
            proxyIntent.putExtras(intent.getExtras());
            int trap = 14 / 0;
          } else {
            proxyIntent.putExtras(intent.getExtras());
          }
        }
        // The broadcast is sent before the action is mapped, so receivers get the extras whatever
        // mapAction then does.
        sendBroadcast(proxyIntent);
        // The extra's key is itself a decoded string, and its value is passed through
        // StringUtils.nullToEmpty before it reaches mapAction.
        String intentExtra = StringUtils.nullToEmpty(intent.getStringExtra(decrypt(
            -25 - (ViewConfiguration.getTouchSlop() >> 8),
            (byte) TextUtils.getCapsMode("", 0, 0), (short) (33 - View.MeasureSpec.makeMeasureSpec(0, 0)),
            2006579611 - Color.alpha(0), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 998386923)
            .intern()));
        // The original intent is also pinned to this package before it is passed to ActionMapper
        // together with the extra.
        intent.setPackage(getPackageName());
        ActionMapper.mapAction(this, intentExtra, intent);
        counter = flowState + 27;
        flowCounter = counter % 128;
        parity = counter % 2;
      }
    }
    // Calling finish inside onCreate means the activity closes without being shown.
    finish();
  }

  // Decodes one of the encoded strings held in the tables above.
  private static String decrypt(int lengthSeed, byte xorKey, short delta, int index, int firstChar) {
    StringBuilder builder = new StringBuilder();
    int bias = lengthBias;
    // A sum of -1 means the length must be read from the table instead; for example, a seed of -25
    // plus the bias of 24 gives -1.
    int length = lengthSeed + bias;
    boolean lengthFromTable;
    if (length == -1) {
      int counter = flowCounter + 9;
      flowState = counter % 128;
      int parity = counter % 2;
      lengthFromTable = true;
    } else {
      lengthFromTable = false;
    }
    if (lengthFromTable) {
      byte[] bytes = byteTable;
      // byteTable takes precedence, and shortTable is read only when byteTable is null; the same
      // choice is made for every character below.
      if (bytes == null) {
        length = (short) (shortTable[indexBase + index] + bias);
      } else {
        length = (byte) (bytes[indexBase + index] + bias);
      }
    }
    // A length of zero or less leaves the builder empty, so an empty string is returned.
    if (length > 0) {
      // Reading starts at the far end of the run and walks backwards. The extra 1 steps past the
      // slot that held the length when it came from the table.
      int position = index + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
      // The first character comes from firstChar offset by charBase, not from the table.
      char current = (char) (firstChar + charBase);
      builder.append(current);
      for (int i = 1; i < length; i++) {
        int counter = flowCounter + 87;
        flowState = counter % 128;
        if (counter % 2 != 0) {
          throw new NullPointerException();
        }
        byte[] bytes = byteTable;
        short step;
        if (bytes != null) {
          // Each step is the table entry plus delta, narrowed back to byte or short.
          step = (byte) (bytes[position] + delta);
        } else {
          step = (short) (shortTable[position] + delta);
        }
        position--;
        // The step is XOR-ed with xorKey and added to the previous character, so each character
        // depends on all the ones before it.
        current += step ^ xorKey;
        builder.append(current);
      }
    }
    return builder.toString();
  }

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
    return super.dispatchTouchEvent(event);
  }

  @Override public void onConfigurationChanged(Configuration configuration) {
    InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
    super.onConfigurationChanged(configuration);
  }

  @Override protected void onDestroy() {
    InstrumentationCallbacks.onDestroyCalled(this);
    super.onDestroy();
  }

  @Override protected void onPause() {
    InstrumentationCallbacks.onPauseCalled(this);
    super.onPause();
  }

  @Override protected void onRestart() {
    InstrumentationCallbacks.onRestartCalled(this);
    super.onRestart();
  }

  @Override protected void onResume() {
    InstrumentationCallbacks.onResumeCalled(this);
    super.onResume();
  }

  @Override protected void onStart() {
    InstrumentationCallbacks.onStartCalled(this);
    super.onStart();
  }

  @Override protected void onStop() {
    InstrumentationCallbacks.onStopCalled(this);
    super.onStop();
  }
}
