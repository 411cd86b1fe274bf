package org.evvotor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.evvotor.error.InvalidApiKeyException;
import org.evvotor.util.ContextUtils;
import org.evvotor.util.SdkConfig;

/**
 * Process-wide singleton that speaks text: it asks the speech service for the text's audio (16-bit
 * mono PCM at 22050 Hz) and word markers, plays the audio through AudioTrack and dispatches each
 * PlayState as a CallbackThread on the main looper. It can only be built when the context supplies
 * a 32-character API key.
 */
public class SpeechSynthesizer {

	/**
	 * The first context passed in fixes the key and the config; contexts passed later are ignored.
	 */
	private static SpeechSynthesizer instance = null;

	final android.content.Context context;
	private final String apiKey;
	private final SdkConfig config;
	private final Handler handler;

	Vector<PlayCallback> playCallbacks = new Vector<PlayCallback>();
	WordCallback wordListener;
	MarkerCallback markerListener;
	MarkerThread markerThread;
	MarkerThread wordMarkerThread;
	String text;
	MarkerList wordMarkers;
	MarkerList markers;

	/**
	 * volatile because getBytesPlayed reads it without the lock.
	 */
	private volatile AudioTrack track;
	/**
	 * Raised by every speak and every end. A play thread whose id no longer matches stops, and its
	 * finish is ignored.
	 */
	private volatile int utterance = 0;
	private boolean speaking = false;

	private SpeechSynthesizer(android.content.Context context) throws InvalidApiKeyException {
		String key = ContextUtils.getApiKey(context);
		// The throw happens before anything is stored, so the next getInstance tries again.
		if (key == null || key.length() != 32) {
			throw new InvalidApiKeyException();
		}
		this.apiKey = key;
		// The application context is kept so the singleton holds no activity.
		this.context = context.getApplicationContext();
		this.config = ContextUtils.getConfig(context);
		this.handler = new Handler(this.context.getMainLooper());
	}

	public static SpeechSynthesizer getInstance(android.content.Context context) throws InvalidApiKeyException {
		if (instance == null) {
			instance = new SpeechSynthesizer(context);
		}
		return instance;
	}

	public void addPlayCallback(PlayCallback callback) {
		playCallbacks.add(callback);
	}

	public void setWordListener(WordCallback listener) {
		wordListener = listener;
	}

	public void setMarkerListener(MarkerCallback listener) {
		markerListener = listener;
	}

	/**
	 * Bytes of the current utterance's audio played so far; 0 until its playback starts.
	 */
	int getBytesPlayed() throws InterruptedException {
		AudioTrack playing = track;
		// The head position counts frames, and one mono 16-bit frame is 2 bytes: 22050 frames are
		// 44100 bytes, one second.
		return playing == null ? 0 : playing.getPlaybackHeadPosition() * 2;
	}

	/**
	 * Speaks the text; an utterance still under way is canceled first.
	 */
	public synchronized void speak(final String text) {
		// The utterance under way gets PLAY_CANCELED before the new one starts.
		if (speaking) {
			end(PlayState.PLAY_CANCELED, null);
		}
		this.text = text;
		speaking = true;
		final int id = ++utterance;
		new Thread("SpeechSynthesizer") {
			public void run() {
				play(text, id);
			}
		}.start();
	}

	public synchronized void stop() {
		if (speaking) {
			end(PlayState.PLAY_STOPPED, null);
		}
	}

	private void dispatch(PlayState state, Object data) {
		handler.post(new CallbackThread(this, state, data));
	}

	/**
	 * Ends the current utterance; its thread sees that it is no longer current and stops.
	 */
	private synchronized void end(PlayState state, Object data) {
		// Raising the id here is what makes the running play thread give up.
		utterance++;
		speaking = false;
		if (track != null) {
			// Only stopped here; play releases the track in its finally block.
			track.stop();
			track = null;
		}
		dispatch(state, data);
	}

	private synchronized void finish(int id, PlayState state, Object data) {
		// Ignores a late finish from an utterance that has already ended, so each utterance gets
		// exactly one final state.
		if (id == utterance) {
			end(state, data);
		}
	}

	/**
	 * Waits until the marker and word marker threads, where there are any, have ended.
	 */
	void joinMarkerThreads() throws InterruptedException {
		// The array holds the two threads as they are at this moment.
		for (MarkerThread walking : new MarkerThread[] {markerThread, wordMarkerThread}) {
			if (walking != null) {
				walking.join();
			}
		}
	}

	private void play(String text, int id) {
		AudioTrack played = null;
		try {
			// The download runs without the lock, so speak or stop may have ended this utterance
			// by the time it returns.
			HttpURLConnection connection = config.open("synthesize", apiKey, "&text=" + SdkConfig.encode(text));
			byte[] audio = SdkConfig.answer(connection);
			MarkerList list = new MarkerList(connection.getHeaderField("X-Markers"));
			final CountDownLatch started = new CountDownLatch(1);
			synchronized (this) {
				// Ended while downloading: that utterance already got its state from end, so it
				// returns without dispatching anything.
				if (id != utterance) {
					return;
				}
				// Both listeners walk the same list.
				wordMarkers = list;
				markers = list;
				played = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
				played.play();
				track = played;
				dispatch(PlayState.PLAY_STARTED, null);
				// The main looper runs posts in order, so the PLAY_STARTED callback has run by the
				// time started is counted down.
				handler.post(new Runnable() {
					public void run() {
						started.countDown();
					}
				});
			}
			// PLAY_STARTED starts the marker thread; the audio waits for it.
			started.await();
			// Written in 4096-byte pieces, with the id checked between pieces, so a stop takes
			// effect within one piece.
			for (int offset = 0; offset < audio.length && id == utterance; offset += 4096) {
				played.write(audio, offset, Math.min(4096, audio.length - offset));
			}
			// A write can return before its audio has played, so this polls every 10 ms until the
			// head reaches the end of the audio.
			while (id == utterance && played.getPlaybackHeadPosition() * 2 < audio.length) {
				Thread.sleep(10);
			}
			// The markers end before PLAY_SUCCESSFUL is dispatched.
			joinMarkerThreads();
			finish(id, PlayState.PLAY_SUCCESSFUL, null);
		} catch (Exception e) {
			// Any failure, an interrupt included, becomes PLAY_FAILURE, but only if this utterance
			// is still current.
			finish(id, PlayState.PLAY_FAILURE, e);
		} finally {
			if (played != null) {
				// Released on every path once it has been built.
				played.release();
			}
		}
	}
}
