/*
 * Runs ShootingActivity through its lifecycle under Robolectric, with a back camera, an
 * accelerometer and a magnetic field registered in setup, and with the FailingCamera shadow, which
 * lets a test make a camera id fail to open. The tests check four things: resume attaches a
 * CameraPreview, starts the preview and registers one sensor listener; pause undoes all of it; a
 * failed camera shows a red border; and a shot writes a JPEG beside a matrix file. Static state in
 * ShootingActivity and Globals outlives the activity, so setup resets it before each test.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FailingCamera.class)
public class ShootingActivityTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor magneticField;

	@Before
	public void setUp() {
		// State carried over from an earlier test would change which camera opens and which
		// orientation is assumed, so setup clears the failing ids, selects camera 0 and sets the
		// orientation back to -1.
		FailingCamera.failing.clear();
		ShootingActivity.activeCam = 0;
		Globals.initialOrientation = -1;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera mounted at 90 degrees; the resume test expects the same 90 as the display
		// orientation.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		magneticField = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magneticField);
	}

	/**
	 * Reads the private mCamera field by reflection, because the test needs the Camera instance to
	 * query its shadow.
	 */
	private static Camera cameraOf(ShootingActivity activity) {
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	@Test
	public void resumeOpensTheCameraWithPreviewAndSensorsAndPauseUndoesIt() {
		ActivityController<ShootingActivity> controller = Robolectric.buildActivity(ShootingActivity.class).setup();
		ShootingActivity activity = controller.get();
		Camera camera = cameraOf(activity);
		FrameLayout frame = activity.findViewById(R.id.cameraPreviewFrame);

		assertTrue(frame.getChildAt(0) instanceof CameraPreview);
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertTrue(Globals.getMyGLSurfaceView() instanceof ViewerGLView);
		// A single listener object is registered for the sensors.
		assertEquals(1, sensors.getListeners().size());
		// The aspect ratio is height divided by width, not width by height.
		assertEquals((double) Globals.SCREEN_HEIGHT / Globals.SCREEN_WIDTH, Globals.SCREEN_ASPECT_RATIO, 1e-9);

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(sensors.getListeners().isEmpty());
		assertFalse(frame.getChildAt(0) instanceof CameraPreview);
	}

	@Test
	public void noCameraShowsTheFailBorderAndStartsNothing() {
		// Marking camera 0 as failing makes opening it fail, so setup ends with no camera and no
		// sensors started.
		FailingCamera.failing.add(0);
		ShootingActivity activity = Robolectric.buildActivity(ShootingActivity.class).setup().get();

		assertEquals(Color.RED, BorderedRelativeLayoutTest.borderColor((BorderedRelativeLayout) activity.findViewById(R.id.shootingRootView)));
		assertTrue(sensors.getListeners().isEmpty());
		// Clicking shoot with no camera must not throw; the test passes if the click returns.
		activity.findViewById(R.id.shootButton).performClick();
	}

	@Test
	public void aShotWritesTheImageAndTheLatestMatrixAndShowsSuccess() throws Exception {
		ShootingActivity activity = Robolectric.buildActivity(ShootingActivity.class).setup().get();
		BorderedRelativeLayout border = activity.findViewById(R.id.shootingRootView);

		// Before any sensor reading there is no matrix to keep.
		activity.findViewById(R.id.shootButton).performClick();
		// Before any sensor reading the shot is refused and the border turns red.
		assertEquals(Color.RED, BorderedRelativeLayoutTest.borderColor(border));

		// Gravity along z plus a field of (0, 30, -40) means a flat phone with horizontal north
		// along y, which the matrix file below records as the identity.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magneticField).setValues(new float[] {0, 30, -40}).build());
		activity.findViewById(R.id.shootButton).performClick();

		assertEquals(Color.GREEN, BorderedRelativeLayoutTest.borderColor(border));
		// The preview is running again after the picture.
		assertTrue(shadowOf(cameraOf(activity)).isPreviewing());
		// Image names are six digits, an underscore, six digits, then .jpg; the matrix file has
		// the same name with .mat in place of .jpg.
		File[] images = Globals.imageRoot.listFiles((dir, name) -> name.matches("\\d{6}_\\d{6}\\.jpg"));
		assertEquals(1, images.length);
		List<String> matrix = Files.readAllLines(new File(images[0].getPath().replace(".jpg", ".mat")).toPath());
		// Flat phone, magnetic north along y: the identity, transposed.
		assertEquals(9, matrix.size());
		// The file holds one value per line, nine lines in all; only the diagonal entries at
		// indexes 0, 4 and 8 are checked.
		assertEquals(1f, Float.parseFloat(matrix.get(0)), 1e-3);
		assertEquals(1f, Float.parseFloat(matrix.get(4)), 1e-3);
		assertEquals(1f, Float.parseFloat(matrix.get(8)), 1e-3);
	}

	@Test
	public void galleryButtonOpensTheGallery() {
		ShootingActivity activity = Robolectric.buildActivity(ShootingActivity.class).setup().get();
		activity.findViewById(R.id.galleryButton).performClick();
		assertEquals(ImageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
