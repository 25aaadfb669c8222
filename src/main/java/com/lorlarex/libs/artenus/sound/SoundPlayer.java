package com.lorlarex.libs.artenus.sound;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Plays the short res/raw sounds through a SoundPool, each loaded on its first use and played
 * once loaded, and loops one music file from the assets through a MediaPlayer.
 */
public final class SoundPlayer {

	private static Context context;
	private static SoundPool pool;
	/**
	 * Raw resource id to SoundPool sample id.
	 */
	private static Map<Integer, Integer> sounds;
	/**
	 * Sample ids whose loading ended with success.
	 */
	private static Set<Integer> loaded;
	// Rates of the sounds asked for before their loading ended, by SoundPool id.
	private static Map<Integer, Float> pending;
	private static MediaPlayer player;
	private static String music;

	private SoundPlayer() {
	}

	/**
	 * Called again, it releases the old pool; every sound is then loaded anew.
	 */
	public static synchronized void init(Context context) {
		// The application context, so no activity is held.
		SoundPlayer.context = context.getApplicationContext();
		if (pool != null) {
			pool.release();
		}
		sounds = new HashMap<Integer, Integer>();
		loaded = new HashSet<Integer>();
		pending = new HashMap<Integer, Float>();
		// At most 8 sounds play at once.
		pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The same lock as playSound, so a request is either played there or found pending
				// here.
				synchronized (SoundPlayer.class) {
					// Callbacks from a pool replaced by init are ignored; status 0 is success.
					if (soundPool == pool && status == 0) {
						loaded.add(sampleId);
						Float rate = pending.remove(sampleId);
						if (rate != null) {
							// Only the last rate asked for plays; several requests while loading
							// play once.
							pool.play(sampleId, 1f, 1f, 1, 0, rate);
						}
					}
				}
			}
		});
	}

	public static void playSound(int id) {
		playSound(id, 1f);
	}

	/**
	 * rate is the playback speed, 0.5 to 2.
	 */
	public static synchronized void playSound(int id, float rate) {
		Integer sound = sounds.get(id);
		if (sound == null) {
			// The sample id is stored while still loading, so each resource is loaded only once.
			sound = pool.load(context, id, 1);
			sounds.put(id, sound);
		}
		if (loaded.contains(sound)) {
			pool.play(sound, 1f, 1f, 1, 0, rate);
		} else {
			pending.put(sound, rate);
		}
	}

	/**
	 * Loops the given asset; the one playing keeps on when asked again, null stops the music.
	 */
	public static synchronized void playMusic(String assetName) {
		// The same asset again, or null with no music set, changes nothing.
		if (assetName == null ? music == null : assetName.equals(music)) {
			return;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		// Kept even if it cannot play, so asking for it again does not retry.
		music = assetName;
		if (assetName != null) {
			MediaPlayer next = new MediaPlayer();
			// openFd needs the asset stored uncompressed.
			try (AssetFileDescriptor file = context.getAssets().openFd(assetName)) {
				next.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				next.setLooping(true);
				// prepare blocks while the file is read, holding the class lock.
				next.prepare();
				next.start();
				player = next;
			} catch (IOException | IllegalArgumentException e) {
				// Robolectric's MediaPlayer throws IllegalArgumentException for a source it does not know.
				next.release();
			}
		}
	}

	/**
	 * Pauses the music while the game is left; resume plays it on.
	 */
	public static synchronized void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public static synchronized void resume() {
		if (player != null) {
			player.start();
		}
	}

}
