/*
 * Exercises the sound handler. Effects load from raw resources into a sound pool and play only
 * after pending work has settled and only when the name is known. Music keeps at most one media
 * player: each new track replaces it, an unknown track keeps it, and stopping or pausing the game
 * releases it. Private fields are read through Calls.field to check the pool, the loaded-sound map
 * and the current player.
 */
package com.melravo.wsop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.google.common.util.concurrent.Uninterruptibles;
import com.melravo.wsop.start.Calls;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;

public class SoundHandlerTest extends GameTest {

    /**
     * Resolves a raw resource name to its ID, which is the form in which Robolectric's sound pool
     * records what was played.
     */
    private int raw(String name) {
        return device.app.getResources().getIdentifier(name, "raw", device.app.getPackageName());
    }

    @Test
    public void effectsLoadFromResourcesAndPlayOnlyWhenKnown() throws Exception {
        SoundHandler sounds = new SoundHandler(device.launch((String) null));
        sounds.onStart();
        // After onStart the handler is expected to hold 35 effects in its sound map.
        assertEquals(35, ((java.util.Map<?, ?>) Calls.field(sounds, "mSounds")).size());
        SoundPool pool = (SoundPool) Calls.field(sounds, "mSoundPool");
        sounds.playSound("chip_drop_allin_1");
        // Before device.settle runs the pending work, the effect has not played; after settle the
        // same call plays it.
        assertFalse(shadowOf(pool).wasResourcePlayed(raw("chip_drop_allin_1")));

        device.settle();
        sounds.playSound("chip_drop_allin_1");
        sounds.playSound("player_reward_2_bracelet");
        assertTrue(shadowOf(pool).wasResourcePlayed(raw("chip_drop_allin_1")));
        assertTrue(shadowOf(pool).wasResourcePlayed(raw("player_reward_2_bracelet")));

        sounds.playSound("no_such_sound");
        // An unknown name is logged under the SOUNDPLAYER tag instead of being played.
        assertEquals("Sound is not loaded no_such_sound", ShadowLog.getLogsForTag("SOUNDPLAYER").get(0).msg);

        // These lifecycle calls run in order only to show that they do not throw after playback.
        sounds.onPause();
        sounds.onResume();
        sounds.stopSounds();
        sounds.onDestroy();
    }

    @Test
    public void musicKeepsOnePlayerAndStopsWithTheGame() throws Exception {
        SoundHandler sounds = new SoundHandler(device.launch((String) null));
        sounds.onStart();
        // The player field is read only after settle, and by then it must hold a started, looping
        // player.
        sounds.playMusic("sfx_05_buy", true);
        device.settle();
        MediaPlayer first = (MediaPlayer) Calls.field(sounds, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        assertTrue(first.isLooping());

        // A new track ends the old player and puts a fresh one in the field.
        sounds.playMusic("lever_ro_01", false);
        device.settle();
        MediaPlayer second = (MediaPlayer) Calls.field(sounds, "mMediaPlayer");
        assertNotSame(first, second);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());

        // An unknown track leaves the current player in place.
        sounds.playMusic("no_such_music", true);
        device.settle();
        assertSame(second, Calls.field(sounds, "mMediaPlayer"));

        // onStop ends the player and sets the field to null.
        sounds.onStop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(Calls.field(sounds, "mMediaPlayer"));

        // The game pauses while the music's player is still being made: no music is left playing.
        CountDownLatch making = new CountDownLatch(1);
        CountDownLatch paused = new CountDownLatch(1);
        // The media-info hook blocks player creation: making signals that a player is being built,
        // and paused holds the build until onPause has run, so the pause lands in the middle of
        // creation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            making.countDown();
            Uninterruptibles.awaitUninterruptibly(paused);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        sounds.playMusic("sfx_05_buy", true);
        making.await();
        sounds.onPause();
        paused.countDown();
        device.settle();
        assertNull(Calls.field(sounds, "mMediaPlayer"));
        // Every printed plays line for this track must be matched by a stops line, so a player
        // finished after the pause cannot keep playing.
        assertEquals(printed("Music sfx_05_buy plays").size(), printed("Music sfx_05_buy stops").size());
    }
}
