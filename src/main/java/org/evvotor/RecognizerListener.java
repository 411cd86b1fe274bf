package org.evvotor;

/**
 * Base class with empty hooks, one for each RecognizerEvent; subclasses override only the ones
 * they need. They are called on the main looper.
 */
public abstract class RecognizerListener {

	/**
	 * This is called with the text recognized.
	 */
	public void onRecognitionComplete(String text) {}

	/**
	 * Handles an error during recording or recognition.
	 */
	public void onError(Exception error) {}

	/**
	 * This is called when a recording is canceled.
	 */
	public void onRecordingCanceled() {}

	/**
	 * This is called when a recognition is canceled.
	 */
	public void onRecognitionCanceled() {}
}
