package org.evvotor;

/**
 * The marker listener: PlayCallback's hooks, plus each marker as its audio begins.
 */
public abstract class MarkerCallback extends PlayCallback {

	/**
	 * Empty by default, so only listeners that want markers override it.
	 */
	public void onMarker(String marker) {}
}
