/*
 * Checks the splash screen's delayed jump to ShootingActivity on Robolectric's paused main looper.
 * After setup, 1500 ms of idle time starts nothing and 500 ms more starts it, so the delay falls
 * in that span. The second test checks that stopping removes the posted jump, resuming posts it
 * again, and nothing is posted once it has run.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void theAppStartsAndTheSplashOpensTheShootingScreenAfterItsDelay() {
		// Also confirms that the application Robolectric builds is MyApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(ShootingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashCancelsTheJumpAndComingBackPostsItAgainUntilItHasRun() {
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Stopped for three seconds, longer than the delay, and still nothing starts.
		controller.pause().stop();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		controller.restart().start().resume();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(ShootingActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// After the jump has run, another pause and resume posts nothing.
		controller.pause().resume();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
