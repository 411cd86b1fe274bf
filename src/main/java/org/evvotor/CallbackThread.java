package org.evvotor;

import java.util.Vector;

/**
 * Sends one PlayState to every play callback, then to the word listener and the marker listener.
 */
class CallbackThread extends Thread {

	final SpeechSynthesizer recognizer;
	private final PlayState state;
	private final Object mObject;
	
	CallbackThread(SpeechSynthesizer recognizer, PlayState state, Object mObject) {
		
		super();
		this.recognizer = recognizer;
		this.state = state;
		this.mObject = mObject;
	}
	
	@Override
	public void run() {
		
		// dispatch callbacks
		if (recognizer.playCallbacks != null) {
			for (PlayCallback v : (Vector<PlayCallback>) recognizer.playCallbacks) {
				v.dispatch(state, mObject);
			}
		}
		
    	if (recognizer.wordListener != null) {
			
			switch(state){
				case PLAY_STARTED:
					// Mode 1 marker thread; it is started after onPlayStarted, and every other
					// state only stops it through setRunning(false).
					recognizer.wordMarkerThread = new MarkerThread(recognizer, recognizer.text, 1);
					recognizer.wordListener.onPlayStarted();
					recognizer.wordMarkerThread.start();
					break;
				case PLAY_SUCCESSFUL:
					recognizer.wordListener.onPlaySuccessful();
					if (recognizer.wordMarkerThread != null){
						recognizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_STOPPED:
					recognizer.wordListener.onPlayStopped();
					if (recognizer.wordMarkerThread != null){
						recognizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_FAILURE:
					// For PLAY_FAILURE, mObject must be an Exception or this cast throws.
					recognizer.wordListener.onPlayFailed((Exception) mObject);
					if (recognizer.wordMarkerThread != null){
						recognizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_CANCELED:
					recognizer.wordListener.onPlayCanceled();
					if (recognizer.wordMarkerThread != null){
						recognizer.wordMarkerThread.setRunning(false);
					}
					break;
			}
		}
		
    	if (recognizer.markerListener != null) {
			
			switch(state){
				case PLAY_STARTED:
					recognizer.markerThread = new MarkerThread(recognizer, recognizer.text, 0);
					recognizer.markerListener.onPlayStarted();
					recognizer.markerThread.start();
					break;
				case PLAY_SUCCESSFUL:
					recognizer.markerListener.onPlaySuccessful();
					if (recognizer.markerThread != null){
						recognizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_STOPPED:
					recognizer.markerListener.onPlayStopped();
					if (recognizer.markerThread != null){
						recognizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_FAILURE:
					recognizer.markerListener.onPlayFailed((Exception) mObject);
					if (recognizer.markerThread != null){
						recognizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_CANCELED:
					recognizer.markerListener.onPlayCanceled();
					if (recognizer.markerThread != null){
						recognizer.markerThread.setRunning(false);
					}
					break;
			}
		}
	}
}
