/*
 * Exercises the path from touch to the native engine. GesturesView turns touches into a pending
 * action and coordinates on ViewerGLView, and each onDrawFrame hands that action to Core before
 * drawing. ShadowCore records the engine calls, so the test compares the whole ordered list. The
 * test calls onSurfaceChanged and onDrawFrame itself.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The test stands in for the GL thread, which never runs the renderer under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixrarel", shadows = ShadowCore.class)
public class ViewerTest {
	private ViewerGLView glView;
	private GesturesView gestures;

	@Before
	public void setUp() {
		ShadowCore.calls.clear();
		glView = new ViewerGLView(RuntimeEnvironment.getApplication());
		gestures = new GesturesView(RuntimeEnvironment.getApplication(), null, glView);
		// Laid out at 200x100, the same size later passed to onSurfaceChanged.
		gestures.layout(0, 0, 200, 100);
	}

	private boolean touch(int action, float x, float y) {
		return gestures.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void touchesReachTheEngineOnTheNextFrame() {
		// The engine gets init with ratio 2.0, which is 200 / 100, followed by the width and
		// height.
		glView.onSurfaceChanged(null, 200, 100);
		assertTrue(Globals.mIsCoreInitialized);

		gestures.setEnableTouch(true);
		// A down stores action 2, an up stores 3, and a down soon after an up stores 1;
		// onDrawFrame passes it on and resets it to 0. Coordinates go to the engine as x / width
		// and 1 - y / height, so (50, 25) becomes 0.25 0.75 and (100, 100) becomes 0.5 0.0.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 50, 25));
		assertEquals(2, glView.action);
		glView.onDrawFrame(null);
		assertEquals(0, glView.action);
		touch(MotionEvent.ACTION_UP, 50, 25);
		assertEquals(3, glView.action);
		glView.onDrawFrame(null);
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(1, glView.action);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// The up after a double tap leaves action at 1, so only one doubletap reaches the engine.
		assertEquals(1, glView.action);
		glView.onDrawFrame(null);
		// The second frame has no pending action and only draws.
		glView.onDrawFrame(null);

		assertEquals(Arrays.asList("init 2.0 200 100",
				"tapstart 0.25 0.75", "draw false false false false 1.0",
				"tapend 0.25 0.75", "draw false false false false 1.0",
				"doubletap 0.5 0.0", "draw false false false false 1.0",
				"draw false false false false 1.0"), ShadowCore.calls);
	}

	@Test
	public void touchesPassOnWhileTouchIsDisabled() {
		// With touch not enabled, onTouchEvent returns false and leaves action and xpos at 0.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 50, 25));
		assertEquals(0, glView.action);
		assertEquals(0f, glView.xpos, 0f);
	}
}
