/*
 * Tests SpeechSynthesizer against the local HTTP speech service the base class starts. It checks
 * the order of play callbacks, word-range callbacks and markers. Each hook appends a tag to the
 * shared events list. awaitEvent waits for one tag, then joins the marker threads so that no late
 * event lands after the list is compared.
 */
package org.evvotor;

import static org.junit.Assert.assertEquals;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest extends SpeechTestBase {

	SpeechSynthesizer synthesizer;

	/**
	 * Records each hook it gets, after the given prefix.
	 */
	class Recorder extends WordCallback {
		/**
		 * Tells word-listener hooks from play-callback hooks when both write into the same events
		 * list.
		 */
		final String prefix;

		Recorder(String prefix) {
			this.prefix = prefix;
		}

		public void onPlayStarted() {
			events.add(prefix + "started");
		}

		public void onPlaySuccessful() {
			events.add(prefix + "successful");
		}

		public void onPlayCanceled() {
			events.add(prefix + "canceled");
		}

		public void onPlayStopped() {
			events.add(prefix + "stopped");
		}

		public void onPlayFailed(Exception error) {
			events.add(prefix + "failed " + error.getClass().getSimpleName());
		}

		public void onTextRange(int start, int end) {
			// Offsets into the spoken text; "hello world" gives 0-5 and 6-11.
			events.add(prefix + start + "-" + end);
		}
	}

	/**
	 * Records only markers, stop and success, so its lists show which words were reached.
	 */
	class Markers extends MarkerCallback {
		public void onPlayStopped() {
			events.add("stopped");
		}

		public void onPlaySuccessful() {
			events.add("successful");
		}

		public void onMarker(String marker) {
			events.add(marker);
		}
	}

	@Before
	public void synthesizer() throws Exception {
		synthesizer = SpeechSynthesizer.getInstance(app);
	}

	void awaitEvent(final String event) throws InterruptedException {
		await(() -> events.contains(event));
		// Joining the marker threads keeps a late marker from changing events after the assertion.
		synthesizer.joinMarkerThreads();
	}

	@Test
	public void speaksWordByWord() throws Exception {
		synthesizer.setWordListener(new Recorder("word "));
		synthesizer.addPlayCallback(new Recorder("play "));
		synthesizer.speak("hello world");
		awaitEvent("word successful");
		// Play started comes before word started, and play successful before word successful.
		assertEquals(Arrays.asList("play started", "word started", "word 0-5", "word 6-11", "play successful", "word successful"), events);
	}

	@Test
	public void markerListenerGetsEachWord() throws Exception {
		synthesizer.setMarkerListener(new Markers());
		synthesizer.speak("hello world");
		awaitEvent("successful");
		// Each marker is one word of the text, in spoken order.
		assertEquals(Arrays.asList("hello", "world", "successful"), events);
	}

	@Test
	public void stopEndsPlaybackAndMarkers() throws Exception {
		synthesizer.setMarkerListener(new Markers() {
			public void onMarker(String marker) {
				super.onMarker(marker);
				// Stopping inside the first marker must end playback before the second word, with
				// no successful event.
				synthesizer.stop();
			}
		});
		synthesizer.speak("hello world");
		awaitEvent("stopped");
		assertEquals(Arrays.asList("hello", "stopped"), events);
	}

	@Test
	public void newSpeechCancelsTheOneUnderWay() throws Exception {
		synthesizer.addPlayCallback(new Recorder(""));
		synthesizer.speak("hello");
		synthesizer.speak("world");
		awaitEvent("successful");
		// The first speech is canceled without a started event; only the second starts and
		// succeeds.
		assertEquals(Arrays.asList("canceled", "started", "successful"), events);
	}

	@Test
	public void serviceThatDoesNotAnswerFails() throws Exception {
		// Binding port 0 finds a free port; closing it leaves a port where connections are
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		metaData(KEY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		// getInstance is needed again because metaData cleared the cached synthesizer.
		synthesizer = SpeechSynthesizer.getInstance(app);
		synthesizer.addPlayCallback(new Recorder(""));
		synthesizer.speak("hello");
		awaitEvent("failed ConnectException");
		assertEquals(Arrays.asList("failed " + ConnectException.class.getSimpleName()), events);
	}
}
