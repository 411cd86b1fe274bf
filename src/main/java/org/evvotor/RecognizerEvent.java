/*
 * Outcomes that RecognizerEventThread maps to one RecognizerListener hook each.
 */
package org.evvotor;

public enum RecognizerEvent {
	RECOGNITION_COMPLETE, ERROR, RECORDING_CANCELED, RECOGNITION_CANCELED
}
