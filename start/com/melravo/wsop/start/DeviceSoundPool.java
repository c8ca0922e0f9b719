package com.melravo.wsop.start;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The device's sound pool: a sound it loads from a resource reports that it has loaded, on the
 * main looper, as a device's does once the sample is decoded, and each sound it plays is printed
 * (registered in robolectric.properties).
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {
    private final SparseArray<String> names = new SparseArray<>();

    @Override
    @Implementation
    protected int load(Context context, int resId, int priority) {
        int soundId = super.load(context, resId, priority);
        names.put(soundId, context.getResources().getResourceEntryName(resId));
        new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
        return soundId;
    }

    @Override
    @Implementation
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        System.out.println("Sound " + names.get(soundId));
        return super._play(soundId, leftVolume, rightVolume, priority, loop, rate);
    }
}
