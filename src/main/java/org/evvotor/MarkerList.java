package org.evvotor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * The word markers the speech service returns with a text's audio, in its X-Markers header:
 * each URL-encoded word followed by the byte length of its audio, separated by spaces.
 */
class MarkerList {

	private final Vector<String> markers = new Vector<String>();
	private final Vector<Integer> lengths = new Vector<Integer>();

	MarkerList(String header) throws UnsupportedEncodingException {
		// A null header gives an empty list; runs of spaces count as one separator.
		String[] parts = header == null ? new String[0] : header.trim().split(" +");
		// Read in pairs, and a trailing word with no length is dropped. "a 10 b%20c 20" gives
		// markers "a" and "b c" with lengths 10 and 20.
		for (int i = 0; i + 1 < parts.length; i += 2) {
			markers.add(URLDecoder.decode(parts[i], "UTF-8"));
			// A length that isn't an integer throws NumberFormatException.
			lengths.add(Integer.valueOf(parts[i + 1]));
		}
	}

	int size() {
		return markers.size();
	}

	String getMarker(int index) {
		return markers.get(index);
	}

	int getLength(int index) {
		return lengths.get(index);
	}
}
