/*
 * Configures Flurry analytics once per process start, turning off location reporting and logging
 * before initializing it with the app key.
 */
package com.velnovex;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}
}
