/*
 * Plays short game sound effects through a SoundPool and background music through one MediaPlayer,
 * driven by the activity's lifecycle calls. onStart must run first, because it builds the pool and
 * the name-to-entry map that playSound, stopSounds, onResume, onPause and onDestroy all use.
 * Effects load asynchronously, and the pool's load listener sets each entry's loaded flag, so
 * playSound ignores a sound until its load succeeds. Music is started by a MusicEntry task and
 * stopped by stopMusics; both lock on this handler, so a stop either finds the player and releases
 * it or makes the task release it.
 */
package com.melravo.wsop;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import com.melravo.wsop.gp.WSOPLog;

import java.util.HashMap;
import java.util.Map;

public class SoundHandler {
	private SoundPool mSoundPool;
	/**
	 * Keyed by raw resource name; only names that resolved to a resource get an entry.
	 */
	private HashMap<String, SoundEntry> mSounds;
	private MediaPlayer mMediaPlayer = null;
	private MusicEntry mMusicEntry;
	
	private GameAppActivity mActivity;
	
	/**
	 * Raw resource names loaded by onStart; a name with no matching resource is logged and
	 * skipped.
	 */
	String[] soundsName = {"card_flip_1", "card_flip_flop", "card_flip_turnorriver_1", "chip_drop_allin_1", "chip_drop_large_1", "chip_drop_medium_1", 
			"chip_drop_small_1", "end_tipthedealer_chipsrelease", "playercashwin","plyr_timerout", "playerleavetable", 
			 "playeryourturn_short", "plyrresp_preturn_confirm",  "plyrresp0_fold", "plyrresp1_check_1", "plyrresp2_call", 
		 "plyrresp3_betraise","raiseslider_drag","sfx_03_btn_buy_chips","sfx_05_buy","sfx_06_chats","sfx_07_btn_close","sfx_09_pop_up",
		"sfx_11_btn_generic","sfx_14_message_sent","sfx_15_btn_tab","sfx_slider_0_grab","sfx_slider_1_release",
		
		"sfx_all_in_bell",
		"lever_move_02",
		"lever_ro_01",
		"reels_stop_01",
		"last_reel_stop_01",
		"player_reward_1_ring",
		"player_reward_2_bracelet"
		
	};
	
	public SoundHandler(GameAppActivity activity) {
		mActivity = activity;
	}
	
	public void onStart() {
		LoadSoundEffects();
	}

	/**
	 * Creates, configures and starts the music player off the UI thread; the player goes into the
	 * outer mMediaPlayer so stopMusics can release it. A task stopped while it creates the player
	 * releases the player itself.
	 */
	private class MusicEntry extends AsyncTask<Void, Void, Void> {
		private int mMusicResourceId;
		private boolean mIsLooping;
		
		public MusicEntry(int musicResourceId, boolean isLooping) {
			mMusicResourceId = musicResourceId;
			mIsLooping = isLooping;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
          MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, mMusicResourceId);
          AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
          float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
          float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          // Scales the music to the current music-stream level, e.g. level 6 of a maximum 15 gives
          // 0.4 for both channels.
          float volume = actualVolume / maxVolume;
          // Same lock as the synchronized stopMusics, so the cancel check and publishing the
          // player can't interleave with a stop: if the cancel came first the new player is
          // released here, otherwise stopMusics finds it in mMediaPlayer.
          synchronized (SoundHandler.this) {
            if (isCancelled()) {
              mediaPlayer.release();
              return null;
            }
            mMediaPlayer = mediaPlayer;
            mMediaPlayer.setLooping(mIsLooping);
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.start();
          }
			
			return null;
		}
		
	}
	
	private class SoundEntry {
		public SoundEntry(int soundId, boolean isLoaded) {
			mSoundId = soundId;
			mIsLoaded = isLoaded;
			mStreamId = 0;
		}
		public int mSoundId;
		public boolean mIsLoaded;
		/**
		 * Stream id of the most recent play of this sound, or 0; each play overwrites it, so
		 * stopSounds only stops the latest stream of each sound.
		 */
		public int mStreamId;
	}
	
	private void LoadSoundEffects() {

			    AudioAttributes attributes = new AudioAttributes.Builder()
			        .setUsage(AudioAttributes.USAGE_GAME)
			        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			        .build();

			   
			    mSoundPool = new SoundPool.Builder()
			        .setMaxStreams(10)
			        .setAudioAttributes(attributes)
			        .build();
		
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
				SoundEntry soundEntry = getEntry(soundId);
				if (soundEntry != null) {
					// Status 0 means the load succeeded; any other status leaves the sound
					// unplayable.
					soundEntry.mIsLoaded = (status == 0);
				}
			}
		});
		
		mSounds = new HashMap<String, SoundEntry>();
		//Add the sound
		for (String soundName : soundsName) {
			addSoundToSoundPool(soundName, mSoundPool);
		}
		
		
	}
	
	
	private void addSoundToSoundPool(String soundName, SoundPool soundPool) {
		// getIdentifier returns 0 when no raw resource has this name.
		int rawId = mActivity.getResources().getIdentifier(soundName, "raw", mActivity.getPackageName());
		if (rawId != 0) {
			int soundId = soundPool.load(mActivity, rawId, 0);
			SoundEntry soundEntry = new SoundEntry(soundId, false);
			mSounds.put(soundName, soundEntry);
		} else {
			LogError("Error loading: " + soundName);
		}

	}
	
	/**
	 * Linear search over all entries by pool sound id; returns null for an id not in the map,
	 * which the load listener then ignores.
	 */
	private SoundEntry getEntry(int soundId) {
		for (Map.Entry<String, SoundEntry> entry: mSounds.entrySet()) {
			SoundEntry entity = entry.getValue();
			if (entity.mSoundId == soundId) {
				return entity;
			}
		}
		return null;
	}
	
	
	public void onStop() {
		stopMusics();
	}
	
	public void onResume() {
		mSoundPool.autoResume();
	}
	
	
	public void onPause() {
		mSoundPool.autoPause();
		
		stopMusics();
	}
	
	public void stopSounds() {
		for (Map.Entry<String, SoundEntry> entry: mSounds.entrySet()) {
			SoundEntry entity = entry.getValue();
			
			// A stream id of 0 means the sound was never played or the play failed, so there is
			// nothing to stop.
			if ((entity != null) && (entity.mStreamId > 0)) {
				mSoundPool.stop(entity.mStreamId);
				entity.mStreamId = 0;
			}
		}
	}
	
	public synchronized void stopMusics() {
		if (mMusicEntry != null) {
			mMusicEntry.cancel(true);
			mMusicEntry = null;
		}
		
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	
	public void onDestroy() {
		// Once released, the pool can't be used again until onStart builds a new one.
		mSoundPool.release();
		stopMusics();
	}
	
	private static void LogDebug(String message) {
		WSOPLog.d("SOUNDPLAYER", message);
	}
	
	private static void LogError(String message) {
		WSOPLog.e("SOUNDPLAYER", message);
	}
	
	public void playSound(String soundName) {

		SoundEntry entry =  mSounds.get(soundName);	
		if (entry != null) {
			// An entry whose load is still pending or failed is skipped without a log, unlike a
			// name that has no entry.
			if ((entry.mSoundId > 0) && (entry.mIsLoaded)) {
				  float leftVolume = 0.99f;
			      float rightVolume = 0.99f;
			      // Play the sound with the correct volume
			      entry.mStreamId = mSoundPool.play(entry.mSoundId, leftVolume, rightVolume, 1, 0, 1f);
			}
		} else {
			LogError("Sound is not loaded " + soundName);
		}
	}
	
	public void playMusic(String musicName, boolean looping) {
		int rawId = mActivity.getResources().getIdentifier(musicName, "raw", mActivity.getPackageName());
		if (rawId != 0) {

			// Stops any playing or still-starting music before launching the next task, so the
			// previous player is released.
			if (mMusicEntry != null) {
				stopMusics();
			}
			
			mMusicEntry = new MusicEntry(rawId, looping);
	        mMusicEntry.execute();
		} else {
			LogError("Cannot find music " + musicName + " in the res/raw folder");
		}
	}
}
