/*
 * A lazily built singleton holding one ToneGenerator on the notification stream at full volume;
 * play starts a 200 ms beep and returns without waiting for it to end.
 */
package org.evvotor.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The prompt tone played before recording starts.
 */
public class SoundPlayer {

	private static SoundPlayer instance;
	private final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public void play() {
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}
}
