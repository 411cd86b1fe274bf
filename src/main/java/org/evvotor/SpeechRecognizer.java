package org.evvotor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.evvotor.error.InvalidApiKeyException;
import org.evvotor.error.NoNetworkException;
import org.evvotor.ui.RecognizerDialog;
import org.evvotor.ui.SoundPlayer;
import org.evvotor.util.ContextUtils;
import org.evvotor.util.SdkConfig;

/**
 * Process-wide singleton that records speech; it can only be built when the context supplies a
 * 32-character API key.
 */
public class SpeechRecognizer implements Recognizer {

	android.content.Context context;
	Handler handler;

	private String mimeType = "audio/amr";
	private FreeformType formType = FreeformType.FREEFORM_SMS;

	long recordStartTime = -1;
	
	RecognizerListener listener = null;
	RecordingThread recordingThread;
	/**
	 * Milliseconds before TimeoutTask tries to stop a recording that is still running.
	 */
	private long timeoutDelay = 60000;
	int maxDuration = 60000;
	TimerTask timeoutTask;
	private final Timer timer = new Timer();
	
	Map callbacks = new Hashtable();
	Map<String, String> params = new HashMap<String, String>();
	String apiKey;
	Vector<String> words = new Vector<String>();

	boolean muteBeforeStart = true;
	boolean busy = false;
	int errorCount = 0;
	
	AudioRecord audioRecord;
	AudioManager audioManager;
	private static SpeechRecognizer instance = null;
	private SdkConfig config;
	
    /**
     * Four times the minimum buffer for 8000 Hz, mono, 16-bit PCM.
     */
    int bufferSize = AudioRecord.getMinBufferSize(
        8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 4;

 	/**
 	 * Throws InvalidApiKeyException when the key is null or not 32 characters. Keeps the
 	 * application context rather than the caller's.
 	 */
 	private SpeechRecognizer(android.content.Context context) throws InvalidApiKeyException {
		
		String key = ContextUtils.getApiKey(context);
		if (key != null && key.length() == 32) {
			this.apiKey = key;
			this.context = context.getApplicationContext();
			this.config = ContextUtils.getConfig(context);
			SoundPlayer.getInstance(context);
			audioManager = (AudioManager) this.context.getSystemService(android.content.Context.AUDIO_SERVICE);
		} else {
			throw new InvalidApiKeyException();
		}
	}
	
	/**
	 * The returned Thread is posted as a Runnable and never started, so its run() executes on the
	 * main looper.
	 */
	private Thread dispatch(RecognizerEvent state, Object params) {
		Handler handler = new Handler(this.context.getMainLooper());
		Thread st = new RecognizerEventThread(this, state.name(), state, params);
		handler.post(st);
		return st;
	}
	
	/**
	 * This method create a static instance of SpeechRecognizer object or returns it if it exist.
	 *
	 * @param context The context to the caller.
	 *
	 * @return the SpeechRecognizer object
	 */
	public static SpeechRecognizer getInstance(android.content.Context context) throws InvalidApiKeyException {
		
		// Not synchronized; the first successful call fixes the instance and later contexts are
		// ignored.
		if (instance == null) {
			instance = new SpeechRecognizer(context);
		}
		return instance;
	}
	
	/**
	 * This method create a static instance of SpeechRecognizer object or returns it if it exist.
	 *
	 * @param context The context to the caller.
	 * @param apiKey Not used; the key is read from the context.
	 *
	 * @return the SpeechRecognizer object
	 */
	public static SpeechRecognizer getInstance(android.content.Context context, String apiKey) throws InvalidApiKeyException {
		
		if (instance == null) {
			instance = new SpeechRecognizer(context);
		}
		return instance;
	}
		
	private void createHandler() {
		handler = new RecognizerHandler(this, this.context.getMainLooper());
	}
	
	private void scheduleTimeout() {
		// Each call schedules a new task on the recognizer's one Timer; it fires once after timeoutDelay.
		timeoutTask = new TimeoutTask(this);
		timer.schedule(timeoutTask, timeoutDelay);
	}

	final void startFramework() {
		android.content.Intent intent = new android.content.Intent(this.context, iSpeechFramework.class);
		intent.putExtra("type", 0);
		intent.putExtra("ispeech_api_key", this.apiKey);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private void prepareAudio() {
		
		// When muteBeforeStart is set, plays the prompt sound and blocks for 800 ms; startRecord
		// is synchronized, so it holds the lock that long.
		if (muteBeforeStart) {
			SoundPlayer.getInstance(context).play();
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This method cancels the timeout and stops the recording thread.
	 */
	@Override
	public void stopRecord() {
		
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		
		if (recordingThread != null) {
			recordingThread.stopRecording();
		}
	}
	
	public void addWord(String word) {
		// Duplicates (by equals) are ignored, so the list keeps first-insertion order.
		if (!words.contains(word)) {
			words.add(word);
		}
	}
	
	/**
	 * This sets the form type for the recognizer.
	 *
	 * @param formType Set the form type. Defaults to  {@link FreeformType#FREEFORM_SMS}.
	 */
	@Override
	public void setFormType(FreeformType formType) {
		this.formType = formType;
	}
	
	/**
	 * Performs speech recognition.
	 *
	 * @param callback is the callback for receiving the recognition result.
	 *
	 * @throws NoNetworkException is thrown if the network is not available.
	 */
	@Override
	public synchronized void startRecord(RecognizerListener callback) throws NoNetworkException {
		
		// When AccessCheck denies access, nothing happens and no event is dispatched.
		if (AccessCheck.isAllowed(this.context)) {
			
			if (!ContextUtils.isNetworkAvailable(this.context)) {
				throw new NoNetworkException("Network is not available.");
			}
			
			listener = callback;
			
			// Starting while already recording dispatches ERROR, cancels the running recording and
			// returns without starting a new one.
			if (recordingThread != null && recordingThread.isRecording()) {
				dispatch(RecognizerEvent.ERROR, new IllegalStateException("Device is busy?"));
				recordingThread.cancelRecording();
				recordingThread.interrupt();
				return;
			}
			
			recordStartTime = -1;
			
			this.createHandler();
			// Message 1 makes RecognizerHandler launch iSpeechFramework on the main looper.
			handler.sendEmptyMessage(1);
			
			this.scheduleTimeout();
			
			recordingThread = new RecordingThread(this);
			// The recording thread starts before the prompt sound and the dialog.
			recordingThread.start();
		
			// prepare audio
			prepareAudio();
			
			// show dialog
			RecognizerDialog.getInstance().show();
		}
	}
	
	@Override
	public void addWords(String[] wordsArray){
		if (wordsArray != null) {
			for (int i = 0; i < wordsArray.length; i++) {
				addWord(wordsArray[i]);
			}
		}
	}
	
	/**
	 * Stops recording.
	 *
	 */
	@Override
	public void cancelRecord() {
		
		// Must follow startRecord, since recordingThread is used here without a null check.
		stopRecord();
		recordingThread.cancelRecording();
		recordingThread.interrupt();
		dispatch(RecognizerEvent.RECORDING_CANCELED, null);
	}
	
	/**
	 * Interrupts speech recognition and reports it as canceled.
	 */
	@Override
	public void cancelRecognition()
	{	
		if (recordingThread != null) {
			recordingThread.interrupt();
		}
		
		dispatch(RecognizerEvent.RECOGNITION_CANCELED, null);
	}
}
