/*
 * Picks an orientation source on the device and streams rotation matrices to a callback on a
 * background HandlerThread. The constructor starts that thread, binds a handler to its looper, and
 * scans the sensor list. The gyroscope plus rotation vector pair is preferred, and accelerometer
 * plus magnetic field is the fallback. startService registers the chosen pair with the thread's
 * handler so events are processed off the caller's thread, and stopService unregisters it;
 * mIsSensorsStarted makes a second start while started, or a stop while stopped, do nothing. The
 * listener builds a 3x3 matrix, transposes it in place and passes it to the callback.
 */
package com.velnovex;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;

public class SensorService {

    public static String TAG = "360Ball";

    /**
     * Background-priority thread whose looper receives the sensor events; handleMessage returns
     * false, so a message posted to mThreadHandler falls through to the Handler's own
     * handleMessage.
     */
    public class SensorDataThread extends HandlerThread implements Handler.Callback {
        /**
         * Assigned by the outer constructor only after the thread has started, so it is null until
         * then.
         */
        Handler mThreadHandler;

        private SensorDataThread() {
            super("SensorDataThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        public boolean handleMessage(Message msg) {
            return false;
        }
    }

    /**
     * Both methods are invoked on SensorDataThread, not on the thread that created the service;
     * the listener always passes false for isCorrectedForGyroscope.
     */
    public interface SensorServiceCallback {
        void onGyroscopeValueUpdated(float[] gyroscopeValues, float[] rotationMatrix);

        void onCompassValueUpdated(float[] rotationMatrix, boolean isCorrectedForGyroscope);
    }

    private Activity mActivity = null;
    private SensorManager mSensorManager = null;
    private SensorServiceCallback mSensorServiceCallback = null;

    private Sensor mSensorGyroscope = null;
    private Sensor mSensorRotationVector = null;
    private SensorDataThread mSensorDataThread = null;

    private Sensor mSensorAccelerometer = null;
    private Sensor mSensorMagneticField = null;

    /**
     * Nine floats hold a 3x3 matrix in row-major order, the size the SensorManager matrix helpers
     * fill.
     */
    private final int ROTATION_MATRIX_DATA_LENGTH = 9;

    /**
     * Lowered to SENSOR_DELAY_GAME only in initializeSensors, when the gyroscope pair exists and
     * GlobalsX.getNumCores() returns 1; the compass pair uses the same value.
     */
    private int mSensorDelayMode = SensorManager.SENSOR_DELAY_FASTEST;
    private boolean mHasGyroscope = false;
    private boolean mHasCompass = false;
    /**
     * Volatile because startService and stopService write it on the caller's thread while the
     * listener reads it on SensorDataThread.
     */
    private volatile boolean mIsAllowedToTakeValues = false;
    private boolean mIsSensorsStarted = false;

    /**
     * Each event replaces these references with fresh clones instead of writing into them, so an
     * array already handed to the callback is not changed afterwards.
     */
    private float[] mGyroscopeData = new float[3];
    private float[] mRotationVectorData = new float[3];

    /**
     * These start as zero vectors; the listener still computes a matrix on every compass event and
     * relies on getRotationMatrix returning false to drop unusable combinations.
     */
    private float[] mAccelerometerData = new float[3];
    private float[] mMagneticFieldData = new float[3];

    /**
     * Both must be true before the gyroscope branch emits; stopService clears them so a restart
     * waits for new readings from both sensors.
     */
    private volatile boolean mIsGyroscopeHasData = false;
    private volatile boolean mIsRotationVectorHasData = false;

    /**
     * Without a callback, events are still processed, but the null checks in the listener skip
     * every notification.
     */
    public SensorService(Activity activity) {
        this(activity, null);
    }

    public SensorService(Activity activity, SensorServiceCallback sensorServiceCallback) {
        mActivity = activity;
        mSensorServiceCallback = sensorServiceCallback;

        // Sensor events are delivered on a separate thread.
        mSensorDataThread = new SensorDataThread();
        // start() must come before getLooper(), which returns null for a thread that is not alive
        // and otherwise waits until the looper exists.
        mSensorDataThread.start();

        // Bind the handler to the sensor thread's looper so sensor events are processed there.
        mSensorDataThread.mThreadHandler = new Handler(mSensorDataThread.getLooper(), mSensorDataThread);

        // With a null activity or no SensorManager, both mHasGyroscope and mHasCompass stay false
        // and no sensors are looked up.
        initializeSensors();
    }

    /**
     * Exposes the thread so callers can reach mThreadHandler or its looper; nothing in this class
     * quits the thread.
     */
    public SensorDataThread getSensorDataThread() {
        return mSensorDataThread;
    }

    private void initializeSensors() {
        if (mActivity == null) {
            return;
        }

        mSensorManager = (SensorManager) mActivity.getSystemService(Activity.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return;
        }

        // Detect the sensor's list and set if device has a gyroscope/compass sensor.
        List<Sensor> listAllSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

        // A type counts as present when at least one sensor of that type is listed.
        boolean hasSensorGyro = false;
        boolean hasSensorRotationVector = false;

        boolean hasSensorAccelerometer = false;
        boolean hasSensorMagneticField = false;

        for (Sensor sensor : listAllSensors) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    hasSensorAccelerometer = true;
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasSensorMagneticField = true;
                    break;

                case Sensor.TYPE_GYROSCOPE:
                    hasSensorGyro = true;
                    break;

                case Sensor.TYPE_ROTATION_VECTOR:
                    hasSensorRotationVector = true;
                    break;

                default:
                    break;
            }
        }

        if (hasSensorGyro && hasSensorRotationVector) {
            // On single core processor will use SENSOR_DELAY_GAME mode to reduce CPU load else use SENSOR_DELAY_FASTEST
            if (GlobalsX.getNumCores() == 1) {
                mSensorDelayMode = SensorManager.SENSOR_DELAY_GAME;
            }
            mHasGyroscope =  true;
        }

        if (hasSensorAccelerometer && hasSensorMagneticField) {
            mHasCompass =  true;
        }

        // When both pairs exist, both are looked up, so that startService can fall back to the
        // compass pair.
        if (mHasGyroscope || mHasCompass) {
            if (mHasGyroscope) {
                mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                mSensorRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            if (mHasCompass) {
                mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mSensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            }
        }
    }

    public void startService() {
        if (mIsSensorsStarted == false) {
            if (mHasGyroscope) {
                // Passing mThreadHandler makes onSensorChanged run on SensorDataThread; the
                // gyroscope pair wins whenever mHasGyroscope is set.
                boolean isGyroscopeRegistered      = mSensorManager.registerListener(mSensorEventListener, mSensorGyroscope, mSensorDelayMode, mSensorDataThread.mThreadHandler);
                boolean isRotationVectorRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorRotationVector, mSensorDelayMode, mSensorDataThread.mThreadHandler);

                // Each pair is all-or-nothing. For example, if the gyroscope registers and the
                // rotation vector does not, the gyroscope is unregistered, mHasGyroscope is
                // cleared, and the recursive call tries the compass pair.
                if (isGyroscopeRegistered == false || isRotationVectorRegistered == false) {
                    if (isGyroscopeRegistered == true) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorGyroscope);
                    }

                    if (isRotationVectorRegistered == true) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorRotationVector);
                    }

                    // Fall back to the compass sensors.
                    mHasGyroscope = false;
                    // With mHasGyroscope now false, this call takes the compass branch and marks the
                    // service started only if that pair registers.
                    startService();
                    return;
                }
                // The gate opens only after both registrations, so events arriving between the two
                // register calls are dropped.
                mIsAllowedToTakeValues = true;
            }
            else if (mHasCompass) {
                boolean isAccelerometerRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorAccelerometer, mSensorDelayMode, mSensorDataThread.mThreadHandler);
                boolean isMagneticFieldRegistered = mSensorManager.registerListener(mSensorEventListener, mSensorMagneticField, mSensorDelayMode, mSensorDataThread.mThreadHandler);

                if (isAccelerometerRegistered == false || isMagneticFieldRegistered == false) {
                    if (isAccelerometerRegistered == true) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorAccelerometer);
                    }

                    if (isMagneticFieldRegistered == true) {
                        mSensorManager.unregisterListener(mSensorEventListener, mSensorMagneticField);
                    }

                    // Returns without setting mIsSensorsStarted or mIsAllowedToTakeValues, so
                    // isSensorsStarted stays false.
                    mHasCompass = false;
                    return;
                }
                mIsAllowedToTakeValues = true;
            }
            // Also reached when neither pair is available, in which case nothing has been
            // registered.
            mIsSensorsStarted = true;
        }
    }

    public void stopService() {
        if (mIsSensorsStarted == true) {
            // The gate closes first, so events already queued on SensorDataThread are ignored
            // during unregistering.
            mIsAllowedToTakeValues = false;
            // Unregisters the pair that startService actually used, because a failed gyroscope
            // start leaves mHasGyroscope false.
            if (mHasGyroscope) {
                mSensorManager.unregisterListener(mSensorEventListener, mSensorGyroscope);
                mSensorManager.unregisterListener(mSensorEventListener, mSensorRotationVector);
            }
            else if (mHasCompass) {
                mSensorManager.unregisterListener(mSensorEventListener, mSensorAccelerometer);
                mSensorManager.unregisterListener(mSensorEventListener, mSensorMagneticField);
            }
            mIsSensorsStarted = false;
            mIsGyroscopeHasData = false;
            mIsRotationVectorHasData = false;
        }
    }

    public boolean isSensorsStarted() {
        return mIsSensorsStarted;
    }

    /**
     * May turn false after startService falls back to the compass pair.
     */
    public boolean hasGyroscope() {
        return mHasGyroscope;
    }

    /**
     * Runs on SensorDataThread because every registration passes that thread's handler.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mIsAllowedToTakeValues == false) {
                return;
            }

            // Branches on the same flags startService used, so it matches the registered pair.
            if (mHasGyroscope) {
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    mIsGyroscopeHasData = true;
                    // The clone keeps a private copy of the event's values.
                    mGyroscopeData = event.values.clone();
                } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    mIsRotationVectorHasData = true;
                    mRotationVectorData = event.values.clone();
                }

                // Once both sensors have reported, every later event from either one emits again
                // using the latest values of both.
                if (mIsGyroscopeHasData == true && mIsRotationVectorHasData == true) {
                    // A new array per emission lets the callback keep the matrix.
                    float[] rotationMatrix = new float[ROTATION_MATRIX_DATA_LENGTH];
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, mRotationVectorData);

                    // Next 3 swaps transpose the rotation matrix
                    float SwapTmp = rotationMatrix[1];
                    // In row-major order the indices are [0 1 2; 3 4 5; 6 7 8], so the swaps
                    // (1,3), (2,6) and (5,7) mirror the matrix across its diagonal. For a rotation
                    // matrix, the transpose is also its inverse.
                    rotationMatrix[1] = rotationMatrix[3];
                    rotationMatrix[3] = SwapTmp;

                    SwapTmp = rotationMatrix[2];
                    rotationMatrix[2] = rotationMatrix[6];
                    rotationMatrix[6] = SwapTmp;

                    SwapTmp = rotationMatrix[5];
                    rotationMatrix[5] = rotationMatrix[7];
                    rotationMatrix[7] = SwapTmp;

                    if (mSensorServiceCallback != null) {
                        mSensorServiceCallback.onGyroscopeValueUpdated(mGyroscopeData, rotationMatrix);
                    }
                }
            }
            else if (mHasCompass) {
                // Only the array for the reporting sensor is refreshed; the other keeps its last
                // value.
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mAccelerometerData = event.values.clone();
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mMagneticFieldData = event.values.clone();
                }

                float[] rotationMatrix = new float[ROTATION_MATRIX_DATA_LENGTH];
                float[] inclinationMatrix = new float[ROTATION_MATRIX_DATA_LENGTH];
                // Emits nothing when this returns false.
                boolean isRotationMatrixCalculated = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mAccelerometerData, mMagneticFieldData);

                if (isRotationMatrixCalculated == true) {
                    // Next 3 swaps transpose the rotation matrix
                    float SwapTmp = rotationMatrix[1];
                    rotationMatrix[1] = rotationMatrix[3];
                    rotationMatrix[3] = SwapTmp;

                    SwapTmp = rotationMatrix[2];
                    rotationMatrix[2] = rotationMatrix[6];
                    rotationMatrix[6] = SwapTmp;

                    SwapTmp = rotationMatrix[5];
                    rotationMatrix[5] = rotationMatrix[7];
                    rotationMatrix[7] = SwapTmp;

                    if (mSensorServiceCallback != null) {
                        mSensorServiceCallback.onCompassValueUpdated(rotationMatrix, false);
                    }
                }
            }
        }

        // Accuracy changes are ignored.
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
}
