/*
 * Tests SpeechRecognizer under Robolectric by feeding a scripted microphone through
 * ShadowAudioRecord and driving startRecord, stopRecord, the cancel calls and the timeout. Each
 * listener callback becomes a string in the shared events list, so every test checks the kind and
 * order of callbacks with one list comparison. finishRecording waits for the background recording
 * thread to end. It then runs main-looper tasks until a callback shows up.
 */
package org.evvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Arrays;

import org.evvotor.error.InvalidApiKeyException;
import org.evvotor.error.NoNetworkException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import stubs.SpeechService;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest extends SpeechTestBase {

	SpeechRecognizer recognizer;

	/**
	 * Errors are recorded by simple class name only, so a test can match the exception type
	 * without its message.
	 */
	final RecognizerListener listener = new RecognizerListener() {
		public void onRecognitionComplete(String text) {
			events.add("text " + text);
		}

		public void onError(Exception error) {
			events.add("error " + error.getClass().getSimpleName());
		}

		public void onRecordingCanceled() {
			events.add("recording canceled");
		}

		public void onRecognitionCanceled() {
			events.add("recognition canceled");
		}
	};

	/**
	 * The microphone: plays the PCM once, then gives nothing.
	 */
	static void microphone(final byte[] pcm) {
		// The source is static and shared by every AudioRecord Robolectric makes, so quiet() must
		// clear it after each test.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Read offset kept across calls; for a 10-byte pcm and size 4, reads return 4, 4, 2,
			// then 0 for ever after.
			int position;

			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, pcm.length - position);
				System.arraycopy(pcm, position, data, offset, n);
				position += n;
				return n;
			}
		});
	}

	@Before
	public void recognizer() throws Exception {
		// Gives silence by default, so tests that speak nothing record no audio.
		microphone(new byte[0]);
		recognizer = SpeechRecognizer.getInstance(app);
		// The vocabulary the answer must come from; recognizesAWordSpoken expects "hello" from it.
		recognizer.addWords(new String[] {"hello", "yes", "goodbye"});
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	void finishRecording() throws InterruptedException {
		// Recording runs off the main thread, so join waits up to 30 s before asserting it ended.
		recognizer.recordingThread.join(30000);
		assertFalse(recognizer.recordingThread.isAlive());
		await(() -> !events.isEmpty());
	}

	@Test
	public void recognizesAWordSpoken() throws Exception {
		// espeak-ng speaks the word and sox turns it into raw signed 16-bit mono PCM at 8000 Hz.
		microphone(SpeechService.run("sh", "-c", "espeak-ng --stdout hello | sox -t wav - -t raw -r 8000 -e signed -b 16 -c 1 -"));
		recognizer.startRecord(listener);
		// Robolectric records started activities instead of running them, so the test builds the
		// framework activity itself from the intent.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		iSpeechFramework framework = Robolectric.buildActivity(iSpeechFramework.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Child 0 of the dialog layout is the level bar; child 1 should show once recording stops.
		ViewGroup views = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		final ProgressBar level = (ProgressBar) views.getChildAt(0);
		// A rising level proves audio was read before stopRecord is called.
		await(() -> level.getProgress() > 0);

		recognizer.stopRecord();
		await(() -> !events.isEmpty());
		assertEquals(Arrays.asList("text hello"), events);
		assertEquals(View.GONE, level.getVisibility());
		assertEquals(View.VISIBLE, views.getChildAt(1).getVisibility());
		assertFalse(dialog.isShowing());
		await(framework::isFinishing);
	}

	@Test
	public void withoutNetworkStartRecordThrows() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network startRecord throws at once rather than reporting through the
		// listener.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertThrows(NoNetworkException.class, () -> recognizer.startRecord(listener));
	}

	@Test
	public void withoutPermissionStartRecordDoesNothing() throws Exception {
		shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
		recognizer.startRecord(listener);
		// Without the permission no recording thread is made and no activity is launched, even
		// after the main looper idles.
		assertNull(recognizer.recordingThread);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startWhileRecordingIsAnErrorAndCancels() throws Exception {
		recognizer.startRecord(listener);
		// The second start while recording must yield a single IllegalStateException error event
		// and no text.
		recognizer.startRecord(listener);
		finishRecording();
		assertEquals(Arrays.asList("error IllegalStateException"), events);
	}

	@Test
	public void cancelRecordDropsTheRecording() throws Exception {
		recognizer.startRecord(listener);
		recognizer.cancelRecord();
		finishRecording();
		assertEquals(Arrays.asList("recording canceled"), events);
	}

	@Test
	public void cancelRecognitionDropsTheAnswer() throws Exception {
		recognizer.startRecord(listener);
		// Canceling before stopRecord leaves only the recognition-canceled event, with no text.
		recognizer.cancelRecognition();
		recognizer.stopRecord();
		finishRecording();
		assertEquals(Arrays.asList("recognition canceled"), events);
	}

	@Test
	public void timeoutStopsARunningRecording() throws Exception {
		recognizer.startRecord(listener);
		// Runs the timeout task directly instead of waiting for it to fire.
		new TimeoutTask(recognizer).run();
		finishRecording();
		assertFalse(recognizer.recordingThread.isRecording());
	}

	@Test
	public void keyMustHave32Characters() throws Exception {
		// KEY has 32 characters and substring(1) leaves 31, which both getInstance calls must
		// reject.
		metaData(KEY.substring(1), null);
		assertThrows(InvalidApiKeyException.class, () -> SpeechRecognizer.getInstance(app));
		assertThrows(InvalidApiKeyException.class, () -> SpeechSynthesizer.getInstance(app));
	}
}
