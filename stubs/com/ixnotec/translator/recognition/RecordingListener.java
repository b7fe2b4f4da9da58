// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator.recognition;

public interface RecordingListener {
    void onRecordingStarted();

    void onRecordingStopped();

    void onRecordingError();
}
