/*
 * Though it extends Thread, RecordingThread posts it to the recognizer's handler, so run executes
 * on that handler's looper and the name only labels it.
 */
package org.evvotor;

/**
 * Calls the recognizer's listener hook for one event; ERROR's data is the exception, and
 * RECOGNITION_COMPLETE's the text.
 */
class RecognizerEventThread extends Thread {

	final SpeechRecognizer recognizer;
	private final RecognizerEvent event;
	private final Object data;

	RecognizerEventThread(SpeechRecognizer recognizer, String name, RecognizerEvent event, Object data) {
		super(name);
		this.recognizer = recognizer;
		this.event = event;
		this.data = data;
	}

	@Override
	public void run() {
		// The listener is read when run executes, not when the event is built, so one replaced or
		// cleared after posting decides who hears it; with none, the event is dropped.
		RecognizerListener listener = recognizer.listener;
		if (listener == null) {
			return;
		}
		switch (event) {
			case RECOGNITION_COMPLETE:
				listener.onRecognitionComplete((String) data);
				break;
			case ERROR:
				listener.onError((Exception) data);
				break;
			case RECORDING_CANCELED:
				listener.onRecordingCanceled();
				break;
			case RECOGNITION_CANCELED:
				listener.onRecognitionCanceled();
				break;
		}
	}
}
