package org.evvotor;

import org.evvotor.error.NoNetworkException;

/**
 * Speech recognition: the words to listen for, then one recording at a time.
 */
public interface Recognizer {

	/**
	 * These words are sent to the service with each recording.
	 */
	void addWords(String[] words);

	void setFormType(FreeformType formType);

	void startRecord(RecognizerListener callback) throws NoNetworkException;

	void stopRecord();

	void cancelRecord();

	void cancelRecognition();
}
