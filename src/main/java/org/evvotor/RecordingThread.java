/*
 * Runs one capture-and-recognize cycle on its own thread, sharing state with its SpeechRecognizer:
 * it publishes its AudioRecord and start time there, reads bufferSize, maxDuration, words, params,
 * apiKey and context from it, and reports through the recognizer's handler with numbered messages
 * and a posted RecognizerEventThread. stopRecording and cancelRecording only flip volatile flags.
 */
package org.evvotor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.evvotor.util.ContextUtils;
import org.evvotor.util.SdkConfig;

/**
 * Records 16-bit mono PCM at 8000 Hz until stopRecording(), maxDuration or cancelRecording(), then
 * sends it to the speech service with the recognizer's words and params and reports the text.
 * A canceled recording is dropped; an interrupt (cancelRecognition) drops the answer.
 */
class RecordingThread extends Thread {

	final SpeechRecognizer recognizer;
	private volatile boolean recording = true;
	private volatile boolean canceled = false;

	RecordingThread(SpeechRecognizer recognizer) {
		super("RecordingThread");
		this.recognizer = recognizer;
	}

	boolean isRecording() {
		return recording;
	}

	void stopRecording() {
		recording = false;
	}

	void cancelRecording() {
		canceled = true;
		recording = false;
	}

	@Override
	public void run() {
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recognizer.bufferSize);
		recognizer.audioRecord = audioRecord;
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		byte[] buffer = new byte[recognizer.bufferSize];
		audioRecord.startRecording();
		recognizer.recordStartTime = System.currentTimeMillis();
		// maxDuration caps the loop by wall-clock time since recordStartTime; the flags are
		// checked only between reads, so a stop takes effect once the read in progress returns.
		while (recording && System.currentTimeMillis() - recognizer.recordStartTime < recognizer.maxDuration) {
			int n = audioRecord.read(buffer, 0, buffer.length);
			if (n > 0) {
				audio.write(buffer, 0, n);
				recognizer.handler.obtainMessage(3, level(buffer, n), 0).sendToTarget();
			}
		}
		// Cleared here as well so isRecording reports false after a timeout, not only after
		// stopRecording.
		recording = false;
		audioRecord.stop();
		audioRecord.release();
		// A canceled recording ends after its level messages, before any other message or network
		// request.
		if (canceled) {
			return;
		}

		recognizer.handler.sendEmptyMessage(0);
		RecognizerEvent event = RecognizerEvent.RECOGNITION_COMPLETE;
		Object result;
		try {
			// The query starts with '&' because SdkConfig.open appends it right after the apikey
			// parameter; the words are joined with commas and encoded as one value.
			StringBuilder query = new StringBuilder("&words=");
			query.append(SdkConfig.encode(String.join(",", recognizer.words)));
			for (Map.Entry<String, String> param : recognizer.params.entrySet()) {
				query.append('&').append(SdkConfig.encode(param.getKey())).append('=').append(SdkConfig.encode(param.getValue()));
			}
			HttpURLConnection connection = ContextUtils.getConfig(recognizer.context).open("recognize", recognizer.apiKey, query.toString());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "audio/L16; rate=8000; channels=1");
			connection.getOutputStream().write(audio.toByteArray());
			result = new String(SdkConfig.answer(connection), "UTF-8").trim();
		} catch (Exception e) {
			event = RecognizerEvent.ERROR;
			result = e;
		}
		// An interrupt doesn't stop the request itself; only here, after it returns, is the answer
		// or error dropped, without message 2 or the event.
		if (isInterrupted()) {
			return;
		}
		recognizer.handler.sendEmptyMessage(2);
		recognizer.handler.post(new RecognizerEventThread(recognizer, event.name(), event, result));
	}

	/**
	 * The loudest sample, from 0 to 100.
	 */
	private static int level(byte[] pcm, int length) {
		int peak = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
		}
		// Samples are little-endian: bytes 0x00, 0x40 give 16384, so 16384 * 100 / 32768 = 50;
		// -32768 gives 32768 after abs, the top value, 100.
		return peak * 100 / 32768;
	}
}
