package com.allenor.fakecall;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Host set-up: Robolectric's MediaPlayer gives no playback params; this keeps them in a field. */
@Implements(MediaPlayer.class)
public class PlaybackParamsShadow extends ShadowMediaPlayer {
    /**
     * Starts with default params, so the getter never gives null before a set.
     */
    private PlaybackParams playbackParams = new PlaybackParams();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams playbackParams) {
        // Only stores the object, so a test can read back the speed the screen set.
        this.playbackParams = playbackParams;
    }
}
