/*
 * Created and started by CallbackThread on PLAY_STARTED and stopped by it on any terminal state.
 * Before reporting markers, it polls getBytesPlayed every 100 ms while the value is 300000 or
 * more. It then compares the played bytes with the running sum of marker lengths: lengths 1000 and
 * 1500 give thresholds 1000 and 2500. Once more than 5 seconds pass waiting for one threshold,
 * running is cleared and no further markers are reported.
 */
package org.evvotor;

/**
 * Walks the synthesizer's markers during playback. Each marker is reported, then the thread waits
 * until bytes played reach that marker's running total. Mode 1 reports word text ranges; mode 0
 * reports plain markers.
 */
class MarkerThread extends Thread {

	final SpeechSynthesizer synthesizer;
	int mode;
	String text;
	/**
	 * Cleared by setRunning(false) or by a 5-second wait; checked between markers and inside the
	 * wait loops.
	 */
	volatile boolean running = true;
	
	public MarkerThread(SpeechSynthesizer synthesizer, String text, int mode){
		super();
		this.synthesizer = synthesizer;
		this.text = text;
		this.mode = mode;
	}
	
	public void setRunning(boolean state){
		running = state;
	}
	
	@Override
	public void run() {
		if (this.mode == 1){
			int markerSize = synthesizer.wordMarkers.size();
			
			int offsetBytes =0;
			int bytePlayed;
			try {
				bytePlayed = synthesizer.getBytesPlayed();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed first read is treated as 300000 so the thread enters the polling loop
				// instead of reporting markers at once.
				bytePlayed = 300000;
			}
	    	// An interrupt clears running, which ends this loop and makes the marker loop stop
	    	// before its first report.
	    	while(running && bytePlayed >= 300000){
	    		try {
					Thread.sleep(100);
					bytePlayed = synthesizer.getBytesPlayed();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					running = false;
				}
	    	}
			
			// nanoseconds per millisecond
			float nanosPerMillisecond = 1E6F;
			
			// end carries over between markers so each word is searched after the previous match;
			// in "a cat a" the markers "a", "cat", "a" give ranges 0-1, 2-5 and 6-7. A word not
			// found gives start -1 and end word.length() - 1, and that range is reported.
			int start, end = 0;
			for (int index=0; index < markerSize; index++){
				String word = synthesizer.wordMarkers.getMarker(index);
				start = text.indexOf(word, end);
				end = start + word.length();
				// Summed before the running check, so the threshold always includes the current
				// marker.
				offsetBytes += synthesizer.wordMarkers.getLength(index);
				if (!running) break;
					
				synthesizer.wordListener.onTextRange(start, end);
				
				try {
					bytePlayed = synthesizer.getBytesPlayed();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				
				float startWaitTime = System.nanoTime();
				
				// Spins without sleeping until the played bytes reach the threshold; a failed read
				// ends the whole thread.
				while (bytePlayed < offsetBytes){
					try {
						bytePlayed = synthesizer.getBytesPlayed();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					float currentTime = System.nanoTime();
					// Elapsed nanoseconds over 1E6 give milliseconds; a wait of 5.2e9 ns becomes
					// 5200 and stops the thread.
					int waitTime = (int)((currentTime - startWaitTime)/nanosPerMillisecond);
					
					if (waitTime >= 5000) {
						running = false;
					}
					if (!running) break;
				}
			}
		}else if (this.mode == 0){
			// Same pacing as mode 1, but it reports each marker value through onMarker instead of
			// locating text.
			int markerSize = synthesizer.markers.size();
			
			int offsetBytes =0;
			int bytePlayed;
			try {
				bytePlayed = synthesizer.getBytesPlayed();
			} catch (Exception e) {
				e.printStackTrace();
				bytePlayed = 300000;
			}
	    	while(running && bytePlayed >= 300000){
	    		try {
					Thread.sleep(100);
					bytePlayed = synthesizer.getBytesPlayed();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					running = false;
				}
	    	}
			
			// nanoseconds per millisecond
			float nanosPerMillisecond = 1E6F;
			
			for (int index=0; index < markerSize; index++){
				offsetBytes += synthesizer.markers.getLength(index);
				if (!running) break;
					
				synthesizer.markerListener.onMarker(synthesizer.markers.getMarker(index));
				
				try {
					bytePlayed = synthesizer.getBytesPlayed();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				
				float startWaitTime = System.nanoTime();
				
				while (bytePlayed < offsetBytes){
					try {
						bytePlayed = synthesizer.getBytesPlayed();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					float currentTime = System.nanoTime();
					int waitTime = (int)((currentTime - startWaitTime)/nanosPerMillisecond);
					
					if (waitTime >= 5000) {
						running = false;
					}
					if (!running) break;
				}
			}
		}
	}
}
