/*
 * Dismisses the dialog returned by DialogProvider.getDialog() when the view is clicked.
 */
package org.evvotor;

import android.view.View;

import org.evvotor.ui.DialogProvider;

class DismissClickListener implements View.OnClickListener {
	final iSpeechFramework framework;

	DismissClickListener (iSpeechFramework framework) {
		this.framework = framework;
	}
	
	@Override
	public void onClick(View v) {
		DialogProvider.getDialog().dismiss();
	}
}
