/*
 * Hosts the file upload screen in its own activity by inflating file_upload_activity. Each
 * overridden lifecycle method and dispatchTouchEvent first reports the event to the AppDynamics
 * InstrumentationCallbacks and then calls the framework's own method. A static block sets a
 * BuildInfo flag when the class is loaded.
 */
package com.ixnotec.chat.upload;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.ixnotec.chat.R;

public class FileUploadActivity extends FragmentActivity {
    static {
        // Runs once when the class loads and sets the BuildInfo flag to true; any Throwable is
        // swallowed so loading the class never fails here.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a) {
                BuildInfo.appdynamicsGeneratedBuildId_a2a3b1e0_b57c_4f67_a5fd_47cc65d6224a = true;
            }
        } catch (Throwable t) {}
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The event is reported before super.onCreate and setContentView run.
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
super.onCreate(savedInstanceState);
        // The upload UI comes from this layout; FileUploadFragment.close finishes this activity
        // when the fragment is hosted here.
        setContentView(R.layout.file_upload_activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
// The event is reported, then passed on unchanged, and the framework's result is returned.
return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, newConfig);
super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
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
