package org.evvotor.ui;

import android.app.Dialog;

/**
 * The recognizer's Dialog, while the iSpeechFramework activity shows it.
 */
public class DialogProvider {

	/**
	 * Set by RecognizerDialog.attach and cleared when that dialog is dismissed.
	 */
	static Dialog dialog;

	public static Dialog getDialog() {
		return dialog;
	}
}
