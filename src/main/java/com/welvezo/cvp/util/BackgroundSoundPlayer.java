/*
 * Static audio helper holding one looping background-music player and a small sound pool for short
 * effects. init must run first: it stores the context, replaces any existing music player with a
 * randomly chosen track and creates the pool once. playSound, startBgm and stopBgm then act on
 * that shared state, and the two enabled flags gate playSound and startBgm.
 */
package com.welvezo.cvp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.welvezo.cvp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BackgroundSoundPlayer {

	private static Context appContext;

	/**
	 * All four slots name the same track, so the random pick always yields it.
	 */
	private static final int bgmResIds[] = { R.raw.little_apple,
			R.raw.little_apple, R.raw.little_apple, R.raw.little_apple, };

	private static MediaPlayer bgmPlayer = null;

	private static SoundPool soundPool = null;

	private static Map<Integer, Integer> soundIds;

	private static boolean bgmEnabled = true;

	private static boolean soundEnabled = true;

	public static void init(Context context) {
		appContext = context;
		// Releasing the old player before creating a new one frees its resources when init is
		// called again.
		if (bgmPlayer != null) {
			bgmPlayer.release();
		}
		playRandomBgm();

		if (soundPool == null) {
			initSoundPool();
		}
	}

	@SuppressWarnings("deprecation")
	private static void initSoundPool() {
		// At most two effects play at once; the map links each raw resource id to the sample id
		// the pool returned.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		soundIds.put(R.raw.s_whistle,
				soundPool.load(appContext, R.raw.s_whistle, 1));
		soundIds.put(R.raw.beep, soundPool.load(appContext, R.raw.beep, 1));
	}

	private static void playRandomBgm() {
		Random rand = new Random();
		int i = rand.nextInt(bgmResIds.length);

		bgmPlayer = MediaPlayer.create(appContext, bgmResIds[i]);
		// MediaPlayer.create returns null when the resource cannot be prepared, so looping is set
		// only on success.
		if (bgmPlayer != null) {
			bgmPlayer.setLooping(true);
		}
	}

	public static void playSound(int resId) {
		if (soundEnabled) {
			Integer sid = soundIds.get(resId);
			if (sid != null) {
				// Full volume on both channels, priority 1, no repeat, normal rate.
				soundPool.play(sid, 1, 1, 1, 0, 1.0f);
			}
		}
	}

	public static void stopBgm() {
		if (bgmPlayer != null) {
			bgmPlayer.stop();
		}
	}

	/**
	 * Expects init to have created the player first.
	 */
	public static void startBgm() {
		if (bgmEnabled) {
			bgmPlayer.start();
		}
	}

}
