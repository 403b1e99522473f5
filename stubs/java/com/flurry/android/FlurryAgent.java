package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here: the served Flurry packages no
 * longer have onStartSession(Context, String). It only logs the two calls MainActivity makes.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored and nothing is sent anywhere, where the Flurry SDK would start
	 * reporting an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session opened for " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session closed for " + context.getClass().getSimpleName());
	}
}
