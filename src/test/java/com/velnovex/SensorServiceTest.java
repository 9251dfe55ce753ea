/*
 * Drives SensorService against Robolectric's shadow sensor manager. Each test registers fake
 * sensors, starts the service with a callback that stores the last matrix it got, then pushes
 * events through the shadow's listeners and checks what reaches the callback. When a gyroscope and
 * a rotation vector are present, matrices arrive through onGyroscopeValueUpdated, and only after
 * both have sent data. With only an accelerometer and a magnetic field, they arrive through
 * onCompassValueUpdated. The two matrix fields are shared by the callback and the assertions, so
 * each check reads them right after the event that should fill them.
 */
package com.velnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
	/** The phone turned a quarter turn about z, transposed: its x axis points north. */
	private static final float[] QUARTER_TURN_TRANSPOSED = {0, 1, 0, -1, 0, 0, 0, 0, 1};

	private Activity activity;
	private ShadowSensorManager sensors;
	private float[] gyroscopeMatrix;
	private float[] compassMatrix;

	/**
	 * Stores each reported matrix in the fields above. The compass method also asserts that the
	 * flag is false, so a report claiming gyroscope correction fails the test from inside the
	 * sensor dispatch.
	 */
	private final SensorService.SensorServiceCallback callback = new SensorService.SensorServiceCallback() {
		@Override
		public void onGyroscopeValueUpdated(float[] gyroscopeValues, float[] rotationMatrix) {
			gyroscopeMatrix = rotationMatrix;
		}

		@Override
		public void onCompassValueUpdated(float[] rotationMatrix, boolean isCorrectedForGyroscope) {
			assertFalse(isCorrectedForGyroscope);
			compassMatrix = rotationMatrix;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).get();
		sensors = shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE));
	}

	/**
	 * Registers a fake sensor of the given type with the shadow manager; each test calls this
	 * before it constructs the service.
	 */
	private Sensor add(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	/**
	 * Delivers one event to the listeners currently registered with the shadow manager, so after
	 * stopService it reaches nothing.
	 */
	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	@Test
	public void gyroscopeAndRotationVectorArePreferredAndReportOnlyOnceBothHaveData() {
		Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
		add(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE);
		Sensor rotationVector = add(Sensor.TYPE_ROTATION_VECTOR);
		SensorService service = new SensorService(activity, callback);
		service.startService();
		assertTrue(service.hasGyroscope());

		send(accelerometer, 0, 0, 9.81f);
		send(gyroscope, 0.1f, 0, 0);
		// A gyroscope reading alone yields no matrix; the callback stays silent until the rotation
		// vector has also sent data.
		assertNull(gyroscopeMatrix);
		send(rotationVector, 0, 0, (float) Math.sqrt(0.5));
		assertArrayEquals(QUARTER_TURN_TRANSPOSED, gyroscopeMatrix, 1e-5f);
		// The compass callback stays unused on the gyroscope path, even though accelerometer data
		// arrived first.
		assertNull(compassMatrix);

		service.stopService();
		assertTrue(sensors.getListeners().isEmpty());
		// A restart waits for both sensors again.
		service.startService();
		// Cleared after the restart so the check below sees only what this rotation vector event
		// produces; with no gyroscope event since the restart, nothing should arrive.
		gyroscopeMatrix = null;
		send(rotationVector, 0, 0, 0);
		assertNull(gyroscopeMatrix);
	}

	@Test
	public void accelerometerAndMagneticFieldAreTheFallback() {
		Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticField = add(Sensor.TYPE_MAGNETIC_FIELD);
		SensorService service = new SensorService(activity, callback);
		service.startService();
		assertFalse(service.hasGyroscope());
		assertTrue(service.isSensorsStarted());

		send(accelerometer, 0, 0, 9.81f);
		// One accelerometer reading is not enough; the magnetic field must follow before a matrix
		// is reported.
		assertNull(compassMatrix);
		send(magneticField, 30, 0, -40);
		assertArrayEquals(QUARTER_TURN_TRANSPOSED, compassMatrix, 1e-5f);
		service.stopService();
		assertFalse(service.isSensorsStarted());

		// With listener registration forced to fail, startService leaves isSensorsStarted false
		// and no listener registered.
		sensors.setForceListenersToFail(true);
		service.startService();
		assertFalse(service.isSensorsStarted());
		assertEquals(0, sensors.getListeners().size());
	}
}
