// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translatorpersona;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NinaTranslatorFragment extends Fragment {
    public static final String TAG = "NinaTranslatorFragment";

    public static NinaTranslatorFragment newInstance(Bundle args) {
        NinaTranslatorFragment fragment = new NinaTranslatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void playPrompt(String text) {
    }

    public void cancelListening() {
    }

    public void stopPlaying() {
    }

    public void setAgentStatus(boolean agentAvailable) {
    }

    public void recordingAnimation() {
    }

    public void sleepAnimation() {
    }

    public void processingAnimation() {
    }

    public void processingCompleteAnimation() {
    }

    public void recognitionCompleteAnimation() {
    }
}
