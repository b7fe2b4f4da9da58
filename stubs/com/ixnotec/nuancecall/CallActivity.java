// Call sub-SDK stand-in (the audio/video call base is not in the first commit, not served): the call
// screen base and its status; a call connects at once and carries no media.
package com.ixnotec.nuancecall;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnotec.call.NuanceCallSwitchFragment;
import com.ixnotec.chat.R;

/**
 * Base of the call screen: one container (R.id.call_fragments_container) showing the call, a
 * message, or the switch back to chat.
 */
public class CallActivity extends AppCompatActivity {

    protected CallFragment callFragment;
    protected MessageFragment callExitFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.call_fragments_container);
        setContentView(container);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.call_fragments_container, fragment).commitAllowingStateLoss();
    }

    protected void displayCallFragment() {
        callFragment = new CallFragment();
        show(callFragment);
    }

    protected void displayExitFragment(String message) {
        callExitFragment = MessageFragment.newInstance(message);
        show(callExitFragment);
    }

    protected void displayFailedFragment() {
        show(MessageFragment.newInstance(getString(R.string.nuance_call_error_customer)));
    }

    protected void displayCallInfoFragment() {
        show(MessageFragment.newInstance(getString(R.string.nuance_call_initialText)));
    }

    protected void displayChatSwitchFragment() {
        show(new NuanceCallSwitchFragment());
    }

    /**
     * The call itself: shown with the microphone permission it is connecting (waiting for the
     * agent's room); starting it joins the room at once, ending it disconnects.
     */
    public static class CallFragment extends Fragment {

        @Override
        public void onResume() {
            super.onResume();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            }
        }

        public void startCall(String customerID, String engagementID) {
            CallManager.broadcastStatus(1303);
        }

        public void endCall() {
            CallManager.broadcastStatus(1302);
            CallManager.broadcastStatus(1304);
        }

        public void onPermissionGranted() {
            if (CallManager.getCallStatus() == 0) {
                CallManager.broadcastStatus(1301);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            view.setGravity(Gravity.CENTER);
            view.setText(R.string.nuance_call_initialText);
            return view;
        }
    }

    public static class MessageFragment extends Fragment {

        static MessageFragment newInstance(String message) {
            MessageFragment fragment = new MessageFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            view.setGravity(Gravity.CENTER);
            view.setText(getArguments().getString("message"));
            return view;
        }
    }
}
