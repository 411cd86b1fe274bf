/*
 * Runs on the looper passed in and turns message codes into UI actions: 0 swaps the dialog's
 * recording view for its processing view, 1 starts the framework activity (sent by startRecord), 2
 * closes the dialog, and 3 passes arg1 to the dialog's update. Only code 3 checks that a dialog
 * instance exists; other codes are ignored.
 */
package org.evvotor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.evvotor.ui.RecognizerDialog;

class RecognizerHandler extends Handler {

	final SpeechRecognizer recognizer;
	
	RecognizerHandler(SpeechRecognizer recognizer, Looper looper) {
		super(looper);
		this.recognizer = recognizer;
	}
	

	public void handleMessage (Message msg) {
		if (msg.what == 0) {
			RecognizerDialog.getInstance().hideRecordingView();
			RecognizerDialog.getInstance().showProcessingView();
		} else if (msg.what == 1) {
			recognizer.startFramework();
		} else if (msg.what == 2) {
			RecognizerDialog.getInstance().close();
		} else if (msg.what == 3) {
			if (RecognizerDialog.getInstance() != null) {
				RecognizerDialog.getInstance().update(msg.arg1);
			}
		}
	}
}
