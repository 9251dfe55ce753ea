package com.velnovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the splash layout, then opens ShootingActivity after SPLAH_SCREEN_DELAY milliseconds.
 */
public class SplashScreenActivity extends Activity {

    private final int SPLAH_SCREEN_DELAY = 2000;
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        mHandler = new Handler();
        mHandler.postDelayed(mRunnableOpenShooter, SPLAH_SCREEN_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending jump if the activity leaves the foreground before the delay ends.
        // Only onCreate posts it.
        mHandler.removeCallbacks(mRunnableOpenShooter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
    }

    private Runnable mRunnableOpenShooter = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashScreenActivity.this, ShootingActivity.class);
            startActivity(intent);
        }
    };
}
