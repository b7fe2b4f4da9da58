// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator;

import com.ixnotec.translator.recognition.EndpointingListener;
import com.ixnotec.translator.recognition.InterpretationListener;
import com.ixnotec.translator.recognition.RecognitionUpdateListener;
import com.ixnotec.translator.recognition.RecordingListener;
import com.ixnotec.translator.synthesis.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance whose isInitialized always reports false; setListeningMode and playPrompt do
 * nothing. The Observer keeps listeners of every kind in one list, so removing a listener that was
 * never added changes nothing.
 */
public class NinaMobileController {
    private static final NinaMobileController INSTANCE = new NinaMobileController();
    private final Observer observer = new Observer();

    public static NinaMobileController getInstance() {
        return INSTANCE;
    }

    public Observer getObserver() {
        return observer;
    }

    /**
     * No speech engine is set up here.
     */
    public boolean isInitialized() {
        return false;
    }

    public void setListeningMode(int mode) {
    }

    public void playPrompt(int rawResId) {
    }

    /**
     * Keeps the registered listeners; nothing calls them, as nothing is recognised.
     */
    public static class Observer {
        private final List<Object> listeners = new ArrayList<>();

        public void registerInterpretationListener(InterpretationListener l) { listeners.add(l); }

        public void unregisterInterpretationListener(InterpretationListener l) { listeners.remove(l); }

        public void registerRecognitionUpdateListener(RecognitionUpdateListener l) { listeners.add(l); }

        public void unregisterRecognitionUpdateListener(RecognitionUpdateListener l) { listeners.remove(l); }

        public void registerRecordingListener(RecordingListener l) { listeners.add(l); }

        public void unregisterRecordingListener(RecordingListener l) { listeners.remove(l); }

        public void registerPlaybackListener(PlaybackListener l) { listeners.add(l); }

        public void unregisterPlaybackListener(PlaybackListener l) { listeners.remove(l); }

        public void registerConnectionListener(ConnectionListener l) { listeners.add(l); }

        public void unregisterConnectionListener(ConnectionListener l) { listeners.remove(l); }

        public void registerEndpointingListener(EndpointingListener l) { listeners.add(l); }

        public void unregisterEndpointingListener(EndpointingListener l) { listeners.remove(l); }
    }
}
