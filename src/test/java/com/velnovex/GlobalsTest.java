/*
 * Checks Globals helpers against Robolectric shadows: YUV decoding into a rotated RGB array, the
 * display orientation and the rotation kept in prefs, falling back to another camera, emptying the
 * temp folders, free space, device checks, and total RAM. setUp resets the static state that these
 * tests change.
 */
package com.velnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

	@Before
	public void setUp() {
		// prefs, activeCam and initialOrientation are static and outlive a test, so each test
		// starts with no prefs, camera 0 and no rotation seen yet.
		ShootingActivity.prefs = null;
		ShootingActivity.activeCam = 0;
		Globals.initialOrientation = -1;
	}

	@Test
	public void decodeYUV420SPGivesRotatedRGB() {
		// 4x2: grey chroma under the left pair of columns, red under the right pair.
		byte[] frame = {16, (byte) 235, 81, 81, 126, 16, 81, 81, (byte) 128, (byte) 128, (byte) 240, 90};
		int[] rgba = new int[8];
		// The output holds width × height = 8 pixels.
		Globals.decodeYUV420SP(rgba, frame, 4, 2);

		int black = 0xff000000, white = 0xfffefefe, grey = 0xff808080, red = 0xfffe0000;
		// Column i of the frame becomes row i, read from the bottom row up.
		assertArrayEquals(new int[] {grey, black, black, white, red, red, red, red}, rgba);
	}

	@Test
	public void displayOrientationFollowsTheFacingAndTheRotationKeptInPrefs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.orientation = 90;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		Camera camera = Camera.open(0);

		Globals.setCameraDisplayOrientation(activity, 0, camera);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		// Robolectric's camera writes its display orientation back into its info: one camera an id.
		Camera frontCamera = Camera.open(1);
		Globals.setCameraDisplayOrientation(activity, 1, frontCamera);
		// With the display at rotation 0, the front camera's 90 is mirrored to 270, while the back
		// camera's 90 stays 90.
		assertEquals(270, shadowOf(frontCamera).getDisplayOrientation());
		// Pictures take the angle before the preview's mirror compensation.
		assertEquals(90, frontCamera.getParameters().getInt("rotation"));

		// The first rotation seen is kept in prefs, and a kept one wins over the display's.
		ShootingActivity.prefs = activity.getSharedPreferences(Globals.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Globals.initialOrientation = -1;
		Globals.setCameraDisplayOrientation(activity, 0, camera);
		// No rotation was kept yet, so the display's rotation 0 is written under camOrientation.
		assertEquals(0, ShootingActivity.prefs.getInt("camOrientation", -1));
		ShootingActivity.prefs.edit().putInt("camOrientation", 1).commit();
		Globals.setCameraDisplayOrientation(activity, 0, camera);
		// A kept value of 1 (Surface.ROTATION_90) wins: the back camera's 90 less 90 gives 0.
		assertEquals(0, shadowOf(camera).getDisplayOrientation());
	}

	@Test
	@Config(shadows = FailingCamera.class)
	public void aFailingCameraFallsBackToTheFrontOne() {
		// The failing set is static and is shared with other tests, so it is cleared before camera
		// 0 is marked.
		FailingCamera.failing.clear();
		FailingCamera.failing.add(0);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);

		assertNotNull(Globals.getCameraInstance(0));
		assertEquals(1, ShootingActivity.activeCam);
		// The call returns a camera although id 0 throws, because it opened id 1 and recorded it
		// in activeCam.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void deleteTempFilesEmptiesBothTempFoldersAndKeepsThem() throws Exception {
		Globals.tempDir.mkdirs();
		Globals.tempResultDir.mkdirs();
		new File(Globals.tempDir, "a").createNewFile();
		new File(Globals.tempResultDir, "b").createNewFile();

		Globals.deleteTempFiles();
		// list() returns null for a missing folder, so these lengths also show that both folders
		// still exist.
		assertEquals(0, Globals.tempDir.list().length);
		assertEquals(0, Globals.tempResultDir.list().length);
	}

	@Test
	public void deviceChecksAndMemory() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
		// ShadowStatFs counts 4096-byte blocks, so 1000 available blocks give 1000 × 4096 / 1024 =
		// 4000 KB.
		assertEquals(1000 * 4096 / 1024, Globals.getFreeSpaceInKB(), 0);

		assertFalse(Globals.isSamsungDevice());
		ShadowBuild.setManufacturer("samsung");
		assertTrue(Globals.isSamsungDevice());
		ShadowBuild.setManufacturer("LGE");
		ShadowBuild.setModel("Nexus 4");
		// The Nexus 4 check needs both the LGE manufacturer and the model.
		assertTrue(Globals.isNexus4Device());

		long totalMB = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024 * 1024);
		// Compared in MB, within 1, with the host machine's physical memory as the JVM reports it.
		assertEquals(totalMB, GlobalsX.getTotalRAM(), 1);
	}
}
