/*
 * Sets up audio output once for the native mixer and tears it down again. Startup chooses native
 * output on API 9 and up, or a Java AudioTrack on older devices. It then reads the device's native
 * sample rate, works out a buffer size in frames, and passes all of it to native Init. Shutdown
 * releases the track if one was made and calls native Release. The static flags carry state
 * between the two calls, so a repeated Startup does nothing until Shutdown has run.
 */
package com.ea.EAAudioCore;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AndroidEAAudioCore
{
	static public AudioTrack sAudioTrack;
	private static boolean sInit = false;
	/**
	 * -1 means unknown, 0 means no other music and 1 means other music was active. Only the
	 * Activity overload of Startup sets it, and Shutdown resets it to -1.
	 */
	private static int sIsOtherMusicPlaying = -1;
	/**
	 * -1 before Startup, then 1 for native output or 0 for the AudioTrack path.
	 */
	private static int sUseNativeCode = -1;
	
	static public void Startup()
	{
		Startup(2);	//defaults to stereo	
	}
			
	static public void Startup(int channels)
	{
		if (sInit == false)
		{
			int bufferFrames = 0;
			
			//native audio output on SDK 9 and above, otherwise fall back to an AudioTrack
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				sUseNativeCode = 1;
			} else {
				sUseNativeCode = 0;
			}
			
			// Only the upper bound is clamped; 1 selects mono below and any other value gets the
			// stereo preset.
			if (channels > 2)	//limit us to stereo or mono
				channels = 2;
			
			int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			
			//channels are mapped to android channel presets
			int androidChannelMap = AudioFormat.CHANNEL_OUT_STEREO;	//stereo
			if (channels == 1)		//mono
				androidChannelMap = AudioFormat.CHANNEL_OUT_MONO;	//mono			
			
			if (sUseNativeCode == 0) {
				// The result is a size in bytes, not frames.
				bufferFrames = AudioTrack.getMinBufferSize(sampleRate, 
						   androidChannelMap,
						   AudioFormat.ENCODING_PCM_16BIT);
				
				sAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
						   sampleRate,
						   androidChannelMap,
						   AudioFormat.ENCODING_PCM_16BIT, 
						   bufferFrames,
						   AudioTrack.MODE_STREAM); 
			}
			// Converts bytes to frames by dividing by 2 bytes per 16-bit sample times the channel
			// count, e.g. 4096 bytes in stereo gives 4096 / 4 = 1024 frames. On the native path
			// bufferFrames stays 0 and no track is created here.
			Init(sAudioTrack, bufferFrames / ((16/8) * channels), channels, sampleRate, sIsOtherMusicPlaying, sUseNativeCode);
			sInit = true;
		}
	}
	
	static public void Startup(Activity activityContext, int channels)
	{
		if (sInit == false)
		{
			//find out if any background audio (especially music) is already playing
			AudioManager mgr = (AudioManager) activityContext.getSystemService(Context.AUDIO_SERVICE);
			// Checked before Startup runs, so native Init learns whether other music was already
			// playing.
			if (mgr.isMusicActive() == false) {
				sIsOtherMusicPlaying = 0;
			} else {
				sIsOtherMusicPlaying = 1;
			}
			Startup(channels);
		}
	}
	
	static public void Shutdown()
	{
		if (sInit == true)
		{
			if (sUseNativeCode == 0) {
				sAudioTrack.flush();
				sAudioTrack.release();
			}
			Release();
			sInit = false;
			sIsOtherMusicPlaying = -1;
			sUseNativeCode = -1;
		}
	}
	
	private static native void Init(AudioTrack audioTrack, int bufferSizeInFrames, int channels, int sampleRate, int isOtherMusicPlaying, int useNativeCode);
	private static native void  Release();
}
