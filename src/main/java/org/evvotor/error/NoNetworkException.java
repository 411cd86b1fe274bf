/*
 * Recognizer.startRecord declares this; the message is kept as its detail.
 */
package org.evvotor.error;

public class NoNetworkException extends Exception {

	public NoNetworkException(String message) {
		super(message);
	}
}
