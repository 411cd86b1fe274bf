/*
 * Delivers one playback state change from a SpeechSynthesizer to its listeners on a separate
 * thread: first each registered PlayCallback, then the word listener, then the marker listener. On
 * PLAY_STARTED it creates a MarkerThread for each listener that is set (mode 1 for words, mode 0
 * for markers) and stores it on the synthesizer. Any later successful, stopped, failed or canceled
 * state stops that stored thread through setRunning(false). data is used only for PLAY_FAILURE.
 */
package org.evvotor;

class CallbackThread extends Thread {

	final SpeechSynthesizer synthesizer;
	private final PlayState state;
	private final Object data;
	
	CallbackThread(SpeechSynthesizer synthesizer, PlayState state, Object data) {
		
		super();
		this.synthesizer = synthesizer;
		this.state = state;
		this.data = data;
	}
	
	@Override
	public void run() {
		
		// dispatch callbacks
		if (synthesizer.playCallbacks != null) {
			// Each PlayCallback maps the state to its own hook via dispatch, in list order.
			for (PlayCallback v : synthesizer.playCallbacks) {
				v.dispatch(state, data);
			}
		}
		
    	if (synthesizer.wordListener != null) {
			
			switch(state){
				case PLAY_STARTED:
					// The listener's onPlayStarted returns before the marker thread starts, so it
					// comes before the first onTextRange.
					synthesizer.wordMarkerThread = new MarkerThread(synthesizer, synthesizer.text, 1);
					synthesizer.wordListener.onPlayStarted();
					synthesizer.wordMarkerThread.start();
					break;
				case PLAY_SUCCESSFUL:
					synthesizer.wordListener.onPlaySuccessful();
					// The field is null when no PLAY_STARTED was handled while a word listener was
					// set, hence the check before stopping.
					if (synthesizer.wordMarkerThread != null){
						synthesizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_STOPPED:
					synthesizer.wordListener.onPlayStopped();
					if (synthesizer.wordMarkerThread != null){
						synthesizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_FAILURE:
					// For PLAY_FAILURE, data must be an Exception or this cast throws.
					synthesizer.wordListener.onPlayFailed((Exception) data);
					if (synthesizer.wordMarkerThread != null){
						synthesizer.wordMarkerThread.setRunning(false);
					}
					break;
				case PLAY_CANCELED:
					synthesizer.wordListener.onPlayCanceled();
					if (synthesizer.wordMarkerThread != null){
						synthesizer.wordMarkerThread.setRunning(false);
					}
					break;
			}
		}
		
    	if (synthesizer.markerListener != null) {
			
			switch(state){
				case PLAY_STARTED:
					// Mode 0 reports marker values rather than word ranges; the thread is kept on
					// the synthesizer so terminal states below can stop it.
					synthesizer.markerThread = new MarkerThread(synthesizer, synthesizer.text, 0);
					synthesizer.markerListener.onPlayStarted();
					synthesizer.markerThread.start();
					break;
				case PLAY_SUCCESSFUL:
					synthesizer.markerListener.onPlaySuccessful();
					if (synthesizer.markerThread != null){
						synthesizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_STOPPED:
					synthesizer.markerListener.onPlayStopped();
					if (synthesizer.markerThread != null){
						synthesizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_FAILURE:
					synthesizer.markerListener.onPlayFailed((Exception) data);
					if (synthesizer.markerThread != null){
						synthesizer.markerThread.setRunning(false);
					}
					break;
				case PLAY_CANCELED:
					synthesizer.markerListener.onPlayCanceled();
					if (synthesizer.markerThread != null){
						synthesizer.markerThread.setRunning(false);
					}
					break;
			}
		}
	}
}
