package com.velnovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the splash layout, then opens ShootingActivity after SPLASH_SCREEN_DELAY milliseconds.
 */
public class SplashScreenActivity extends Activity {

    private final int SPLASH_SCREEN_DELAY = 2000;
    private Handler mHandler = null;
    private boolean mShooterOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the jump on each return to the foreground until it has run once.
        if (!mShooterOpened) {
            mHandler.postDelayed(mRunnableOpenShooter, SPLASH_SCREEN_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending jump if the activity leaves the foreground before the delay ends.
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
            mShooterOpened = true;
            Intent intent = new Intent(SplashScreenActivity.this, ShootingActivity.class);
            startActivity(intent);
        }
    };
}
