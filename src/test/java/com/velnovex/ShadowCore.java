/*
 * Robolectric shadow for Core that replaces its native methods with stubs that append one text
 * line per call to a shared list, so tests can compare the exact order and arguments the viewer
 * passed. The list is static and nothing here clears it; tests clear it in their setup.
 */
package com.velnovex;

import com.ixrarel.Core;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the engine calls that the viewer makes, in place of the native library. */
@Implements(Core.class)
public class ShadowCore {
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Left empty so that loading Core under Robolectric runs none of its own static
	 * initialization.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void init(float ratio, int width, int height) {
		calls.add("init " + ratio + " " + width + " " + height);
	}

	@Implementation
	protected static void tapstart(float x, float y) {
		calls.add("tapstart " + x + " " + y);
	}

	@Implementation
	protected static void tapend(float x, float y) {
		calls.add("tapend " + x + " " + y);
	}

	@Implementation
	protected static void doubletap(float x, float y) {
		calls.add("doubletap " + x + " " + y);
	}

	/**
	 * Always returns false; tests check only the recorded arguments.
	 */
	@Implementation
	protected static boolean draw(boolean colorize, boolean merge, boolean showBelts, boolean use_afz, float proptHeightRatio) {
		calls.add("draw " + colorize + " " + merge + " " + showBelts + " " + use_afz + " " + proptHeightRatio);
		return false;
	}
}
