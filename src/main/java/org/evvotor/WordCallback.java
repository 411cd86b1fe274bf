package org.evvotor;

/**
 * The word listener: PlayCallback's hooks, plus the text range of each word as it is spoken.
 */
public abstract class WordCallback extends PlayCallback {

	/**
	 * This is called when the word from start to end (exclusive) in the spoken text begins.
	 */
	public void onTextRange(int start, int end) {}
}
