package org.evvotor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.SpeechService;

/**
 * Starts the speech service stand-in, and gives each test an app with an API key, the service's
 * address and RECORD_AUDIO, and no speech singletons left from an earlier test.
 */
abstract class SpeechTestBase {

	/**
	 * Exactly 32 characters, the length that keyMustHave32Characters checks.
	 */
	static final String KEY = "0123456789abcdef0123456789abcdef";
	static HttpServer server;

	Application app;
	/**
	 * Synchronized because callbacks add events from other threads while the test reads the list.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the system pick a free port. configure reads the chosen port back.
		server = SpeechService.start(0);
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	@Before
	public void configure() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		metaData(KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Sets the app's manifest meta-data, and drops the singletons made from the one before.
	 */
	void metaData(String key, String url) throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString("ispeech_api_key", key);
		metaData.putString("speech_service_url", url);
		// Replaces all of the app's meta-data. A null url leaves speech_service_url without a
		// value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// Each entry is a static field named "class.field", split at the last dot. Setting it to
		// null makes the next getInstance build anew from the new meta-data.
		for (String singleton : new String[] {"org.evvotor.SpeechRecognizer.instance", "org.evvotor.SpeechSynthesizer.instance",
				"org.evvotor.ui.RecognizerDialog.instance", "org.evvotor.ui.DialogProvider.dialog"}) {
			int dot = singleton.lastIndexOf('.');
			Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/**
	 * Runs the main looper's tasks one at a time until done holds.
	 */
	void await(BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Gives up after 30 s, and the failure message lists the events seen so far.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out; events: " + events);
			}
			// When the main looper is idle, this sleeps 5 ms so other threads can post. Otherwise
			// it runs a single task, so done is checked between every two tasks.
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
	}
}
