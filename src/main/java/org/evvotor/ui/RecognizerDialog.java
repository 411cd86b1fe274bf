package org.evvotor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The recognizer's dialog: a sound level bar while recording, then a processing view. A dialog
 * needs an activity, so what is asked before the iSpeechFramework activity attaches is kept and
 * shown then. Dismissing the dialog finishes that activity.
 */
public class RecognizerDialog {

	/**
	 * One instance, so its state outlives each host activity.
	 */
	private static RecognizerDialog instance;
	/**
	 * The state is kept apart from the views, so calls made before attach are replayed by refresh.
	 */
	private boolean showing;
	private boolean processing;
	private int level;
	private ProgressBar levelBar;
	private TextView processingView;

	public static RecognizerDialog getInstance() {
		if (instance == null) {
			instance = new RecognizerDialog();
		}
		return instance;
	}

	/**
	 * Builds the dialog in the activity, with the given button below the views.
	 */
	public void attach(final Activity activity, Button button) {
		levelBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		levelBar.setMax(100);
		processingView = new TextView(activity);
		processingView.setText("Processing...");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(levelBar);
		layout.addView(processingView);
		layout.addView(button);

		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Speak now");
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// Cleared only if no later attach has replaced the dialog, so an older dialog
				// being dismissed leaves the newer one in place.
				if (DialogProvider.dialog == dialog) {
					DialogProvider.dialog = null;
				}
				// Dismissing, by any route, ends the host activity.
				activity.finish();
			}
		});
		DialogProvider.dialog = dialog;
		// Applies whatever was asked before this attach.
		refresh();
	}

	private void refresh() {
		Dialog dialog = DialogProvider.dialog;
		// With no dialog, the state is only stored.
		if (dialog == null) {
			return;
		}
		levelBar.setProgress(level);
		levelBar.setVisibility(processing ? View.GONE : View.VISIBLE);
		processingView.setVisibility(processing ? View.VISIBLE : View.GONE);
		if (showing) {
			dialog.show();
		} else {
			// The dismiss listener then clears DialogProvider and finishes the activity.
			dialog.dismiss();
		}
	}

	public void show() {
		showing = true;
		processing = false;
		// Each new recording starts with an empty level bar.
		level = 0;
		refresh();
	}

	public void hideRecordingView() {
		processing = true;
		refresh();
	}

	public void showProcessingView() {
		processing = true;
		refresh();
	}

	public void update(int level) {
		this.level = level;
		refresh();
	}

	public void close() {
		showing = false;
		refresh();
	}
}
