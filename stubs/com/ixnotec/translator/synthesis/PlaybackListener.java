// Speech translator sub-SDK stand-in (not in the first commit, not served): lets the chat screen
// compile and run with R.bool.translator off; it recognises and speaks nothing.
package com.ixnotec.translator.synthesis;

import com.ixnotec.translator.result.Error;

public interface PlaybackListener {
    void onPlaybackStarted();

    void onPlaybackStopped();

    void onPlaybackQueueEmptied();

    void onPlaybackError(Error error);
}
