package org.evvotor;

/**
 * Base class with empty hooks; subclasses override only the ones they need.
 */
public abstract class PlayCallback {
	
	public PlayCallback(){}
	
	/**
	 * This is called when an audio playback start.
	 */
	public void onPlayStarted(){}
	
	/**
	 * This is called when an audio playback ends.
	 */
	public void onPlaySuccessful() {}
	
	/**
	 * This is called when an audio playback gets cancelled.
	 */
	public void onPlayCanceled(){}
	
	/**
	 * This is called when an audio playback is stopped.
	 */
	public void onPlayStopped(){}
	
	/**
	 * Handles an error during an audio playback.
	 *
	 * @param error is the error that occured.
	 */
	public void onPlayFailed(Exception error){}
	
	/**
	 * Maps a PlayState to its hook; for PLAY_FAILURE, data must be an Exception.
	 */
	void dispatch(PlayState state, Object data) {
		
		// dispatch callbacks
		switch(state){
			case PLAY_STARTED:
				this.onPlayStarted();
				break;
			case PLAY_SUCCESSFUL:
				this.onPlaySuccessful();
				break;
			case PLAY_STOPPED:
				this.onPlayStopped();
				break;
			case PLAY_FAILURE:
				this.onPlayFailed((Exception) data);
				break;
			case PLAY_CANCELED:
				this.onPlayCanceled();
				break;
		}
	}
}
