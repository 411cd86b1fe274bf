package org.evvotor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import org.evvotor.ui.RecognizerDialog;

/**
 * The activity that the recognizer's dialog shows in; it ends when the dialog is dismissed.
 */
public class iSpeechFramework extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog shows this button; tapping it runs DismissClickListener with this activity.
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new DismissClickListener(this));
		// The dialog needs this activity, so a show requested earlier appears only now.
		RecognizerDialog.getInstance().attach(this, cancel);
	}
}
