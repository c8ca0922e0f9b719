package com.melravo.wsop.start;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player: it prints the music it starts and stops (registered in
 * robolectric.properties).
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Override
    @Implementation
    protected void start() {
        super.start();
        System.out.println("Music " + name() + " plays");
    }

    @Override
    @Implementation
    protected void _stop() {
        stopped();
        super._stop();
    }

    @Override
    @Implementation
    protected void _reset() {
        stopped();
        super._reset();
    }

    @Override
    @Implementation
    protected void _release() {
        stopped();
        super._release();
    }

    private void stopped() {
        if (isPlaying()) {
            System.out.println("Music " + name() + " stops");
        }
    }

    private String name() {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId());
    }
}
