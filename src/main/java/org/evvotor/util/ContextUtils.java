package org.evvotor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Reads the library's settings from the app's manifest meta-data.
 */
public class ContextUtils {

	private static Bundle metaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Missing meta-data gives an empty bundle, so the getters return null instead of
			// throwing.
			return metaData != null ? metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/**
	 * The API key, under the same name as the key extra that startFramework puts on its intent.
	 */
	public static String getApiKey(Context context) {
		// null when absent; SpeechSynthesizer rejects a key that is null or not 32 characters
		// long.
		return metaData(context).getString("ispeech_api_key");
	}

	public static SdkConfig getConfig(Context context) {
		// A new SdkConfig on every call, read fresh from the meta-data.
		return new SdkConfig(metaData(context).getString("speech_service_url"));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when there is no active network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
