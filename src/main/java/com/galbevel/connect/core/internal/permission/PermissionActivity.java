/*
 * Runs a runtime permission request on behalf of code that has no activity of its own.
 * PermissionHelper.requestPermissions starts it with a ResultReceiver, a permission array and a
 * request code as intent extras; onCreate asks the system for the permissions, or, when every one
 * is already granted, replies at once. Either reply goes through sendResult, which packs the
 * permissions, grant codes and request code into a Bundle, sends it through the ResultReceiver and
 * finishes the activity. Each lifecycle override reports the callback to the instrumentation
 * runtime before calling the Activity method.
 */
package com.galbevel.connect.core.internal.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.d.c.CharTeaDecipher;

public class PermissionActivity extends Activity {
    /**
     * Taken from the launching intent in onCreate and used by sendResult, which needs it to be
     * non-null.
     */
    private ResultReceiver resultReceiver;

    static {
        // Runs once when the class loads and sets the instrumentation build flag; any Throwable is
        // swallowed so that loading the activity cannot fail here.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a) {
                BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a = true;
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        int step = counterOdd + 39;
        counterEven = step % 128;
        if (step % 2 != 0) ;
        super.onCreate(savedInstanceState);
        // Without an intent, the activity finishes at once and sends no reply.
        if (getIntent() != null) {
            step = counterEven + 109;
            counterOdd = step % 128;
            if (step % 2 == 0) ;
            // These extra keys must decode to the same strings that
            // PermissionHelper.requestPermissions decodes when it fills the intent, or the values
            // come back null.
            resultReceiver = getIntent().getParcelableExtra(decode("").intern());
            String[] permissions = getIntent().getStringArrayExtra(decode("").intern());
            // 123 is used as the request code when the intent has none.
            int requestCode = getIntent().getIntExtra(decode("").intern(), 123);

            // For a null or empty array nothing is requested, no result is sent and the activity
            // is not finished.
            if (permissions != null && permissions.length > 0) {
                boolean canRequest = true;
                step = counterOdd + 79;
                counterEven = step % 128;
                if (step % 2 != 0) ;
                // The loop stops at the first permission that is not granted; one missing
                // permission is enough to request the whole array, including entries that are
                // already granted.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        step = counterOdd + 115;
                        counterEven = step % 128;
                        if (step % 2 != 0) ;
                        canRequest = false;
                        break;
                    }
                }
                if (!canRequest) {
                    // The system answers through onRequestPermissionsResult, which forwards the
                    // outcome to sendResult.
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, requestCode);
                } else {
                    // permission already granted shortcut: one PERMISSION_GRANTED (0) per permission
                    sendResult(requestCode, permissions, new int[permissions.length]);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The request code is sent both as the ResultReceiver result code and inside the bundle, next
     * to the permissions and their grant codes at matching indexes; the activity finishes right
     * after sending, so each launch replies once.
     */
    private void sendResult(int requestCode, String[] permissions, int[] grantResults) {
        Bundle extras = new Bundle();
        extras.putStringArray(decode("").intern(), permissions);
        extras.putIntArray(decode("").intern(), grantResults);
        extras.putInt(decode("").intern(), requestCode);
        resultReceiver.send(requestCode, extras);
        finish();
        int step = counterEven + 49;
        counterOdd = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int step = counterEven + 39;
        counterOdd = step % 128;
        if (step % 2 == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            sendResult(requestCode, permissions, grantResults);
            int length = ((Object[]) null).length;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            sendResult(requestCode, permissions, grantResults);
        }
        step = counterOdd + 39;
        counterEven = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Obfuscation counters: counterEven stays even and counterOdd stays odd,
    // so the branches they guard are fixed.
    private static int counterEven = 0;
    private static int counterOdd = 1;
    /**
     * Each class has its own key set, so an encoded literal from another class would not decode
     * correctly here.
     */
    private static char secondKey = '\uf635';
    private static char fourthKey = '\uc5af';
    private static char thirdKey = '\u8822';
    private static char firstKey = '\ucdaa';

    // Decodes an obfuscated string; the first decoded char holds the length.
    private static String decode(String encoded) {
        // Uses the same pair-by-pair scheme as the other decode helpers; the block only ever holds
        // two chars from the input, whatever its size.
        int step = counterOdd + 119;
        counterEven = step % 128;
        char[] decoded, input, block;
        if (step % 2 != 0) {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[3];
        } else {
            input = encoded.toCharArray();
            decoded = new char[input.length];
            block = new char[2];
        }
        step = counterEven + 37;
        counterOdd = step % 128;
        if (step % 2 == 0) ;
        for (int index = 0; index < input.length; index += 2) {
            block[0] = input[index];
            block[1] = input[index + 1];
            CharTeaDecipher.decryptBlock(block, firstKey, secondKey, thirdKey, fourthKey);
            decoded[index] = block[0];
            decoded[index + 1] = block[1];
        }
        return new String(decoded, 1, decoded[0]);
    }

    /**
     * The touch event is reported first, and the value from Activity is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Configuration changes are reported and then passed on; since onCreate does not run again, no
     * second request is made.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        // Reported before the Activity teardown, like each lifecycle override below.
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
