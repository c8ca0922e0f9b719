/*
 * Checks that AndroidEAAudioCore starts the native side only once: a second Startup is ignored and
 * repeated Shutdown calls release once. After shutdown, the one-argument Startup initialises
 * again.
 */
package com.ea.EAAudioCore;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.melravo.wsop.GameTest;

import org.junit.Test;

public class AndroidEAAudioCoreTest extends GameTest {

    @Test
    public void startupHandsTheOutputToTheNativeSideOnceUntilShutdown() {
        AndroidEAAudioCore.Startup(device.launch((String) null), 6);
        AndroidEAAudioCore.Startup(device.game(), 1);
        // The expected Init arguments include the device's native output rate for music streams,
        // read here rather than fixed.
        int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        assertEquals(1, printed("native AndroidEAAudioCore.Init(").size());
        assertPrinted("native AndroidEAAudioCore.Init(null, 0, 2, " + rate + ", 0, 1)");

        AndroidEAAudioCore.Shutdown();
        AndroidEAAudioCore.Shutdown();
        assertEquals(1, printed("native AndroidEAAudioCore.Release()").size());
        AndroidEAAudioCore.Startup(1);
        assertPrinted("native AndroidEAAudioCore.Init(null, 0, 1, " + rate + ", -1, 1)");
        AndroidEAAudioCore.Shutdown();
    }
}
