package com.velnovex;

import android.hardware.Camera;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, but the ids in failing throw on open, as a missing or busy camera does. */
@Implements(Camera.class)
public class FailingCamera extends ShadowCamera {
	static final Set<Integer> failing = new HashSet<Integer>();

	@Implementation
	protected static Camera open(int cameraId) {
		if (failing.contains(cameraId))
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open(cameraId);
	}
}
