package org.evvotor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

class AccessCheck {

	/**
	 * True when the app holds the permission that recording needs.
	 */
	static boolean isAllowed(Context context) {
		// Only reports the grant; it never asks for the permission.
		return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
}
