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

    /** The game stops its music by resetting the player. */
    @Override
    @Implementation
    protected void _reset() {
        if (isPlaying()) {
            System.out.println("Music " + name() + " stops");
        }
        super._reset();
    }

    private String name() {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId());
    }
}
