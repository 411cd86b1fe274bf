/*
 * States SpeechSynthesizer dispatches on the main looper as an utterance starts or ends.
 */
package org.evvotor;

public enum PlayState {
	PLAY_STARTED, PLAY_SUCCESSFUL, PLAY_STOPPED, PLAY_FAILURE, PLAY_CANCELED
}
