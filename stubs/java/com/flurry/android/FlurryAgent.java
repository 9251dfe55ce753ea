package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics service, which is not rebuilt here: it takes the app's calls
 * and sends nothing anywhere.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void setLogEnabled(boolean logEnabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onEndSession(Context context) {
	}
}
