package org.evvotor;

import android.media.AudioRecord;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	final SpeechRecognizer recognizer;

	TimeoutTask(SpeechRecognizer recognizer) {
		super();
		this.recognizer = recognizer;
	}

	/**
	 * Runs on the Timer thread. Recording stops only when audioRecord exists, is initialized and
	 * is recording; otherwise the timeout does nothing.
	 */
	public void run() {
		// time out depends on recorder state, stop it to get results
		if (recognizer.audioRecord != null && recognizer.audioRecord.getState() == AudioRecord.STATE_INITIALIZED && recognizer.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			recognizer.stopRecord();
	}
}
