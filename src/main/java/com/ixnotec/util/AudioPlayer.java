/*
 * Plays a raw sound resource once per call; each call creates its own MediaPlayer, which releases
 * itself when playback ends.
 */
package com.ixnotec.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound resource, such as the chime for a new agent line.
 */
public class AudioPlayer {
    private final Context context;
    private final int soundResId;

    public AudioPlayer(Context context, int soundResId) {
        this.context = context;
        this.soundResId = soundResId;
    }

    public void playSound() {
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion frees each player without the caller keeping a
                    // reference.
                    mp.release();
                }
            });
            player.start();
        }
    }
}
