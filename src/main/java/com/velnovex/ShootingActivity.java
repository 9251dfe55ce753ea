/*
 * Runs the shooting screen. onCreate copies the display size into Globals and stacks the GL viewer
 * and its gesture layer in the preview frame. onResume opens camera activeCam, puts a
 * CameraPreview beneath them and starts the sensor service, and onPause undoes those steps. Sensor
 * callbacks keep the latest rotation matrix, which shoot saves beside each JPEG under a shared
 * time-based name.
 */
package com.velnovex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera preview with the GL viewer over it. The border shows whether the camera opened and
 * whether the last shot was saved.
 */
public class ShootingActivity extends Activity implements SensorService.SensorServiceCallback {

	/**
	 * Camera id opened in onResume and read again in shoot. It is static and public, so code
	 * outside the activity can change it; GlobalsTest shows getCameraInstance switching it to the
	 * front camera.
	 */
	public static int activeCam = 0;
	public static SharedPreferences prefs;

	/**
	 * Null while paused or when no camera could be opened; shoot and onPause check it so they do
	 * nothing then.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private SensorService mSensorService;
	private BorderedRelativeLayout mRootView;
	private FrameLayout mPreviewFrame;
	private ViewerGLView mGLView;
	/** Written on the sensor thread, read when a picture arrives. */
	private volatile float[] mRotationMatrix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(Globals.PREFERENCE_NAME, MODE_PRIVATE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Globals.SCREEN_WIDTH = metrics.widthPixels;
		Globals.SCREEN_HEIGHT = metrics.heightPixels;
		// Height over width, e.g. 640 / 480 = 1.333 on a portrait phone. CameraPreview's size
		// choices read it, so it must be set before onResume calls setCameraParameters.
		Globals.SCREEN_ASPECT_RATIO = (double) Globals.SCREEN_HEIGHT / Globals.SCREEN_WIDTH;

		setContentView(R.layout.activity_shooting);
		mRootView = (BorderedRelativeLayout) findViewById(R.id.shootingRootView);
		mPreviewFrame = (FrameLayout) findViewById(R.id.cameraPreviewFrame);

		mGLView = new ViewerGLView(this);
		GesturesView gesturesView = new GesturesView(this, null, mGLView);
		gesturesView.setEnableTouch(true);
		mPreviewFrame.addView(mGLView);
		mPreviewFrame.addView(gesturesView);
		Globals.setMyGLSurfaceView(mGLView);

		mSensorService = new SensorService(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// May return null, and may open another id and update activeCam, so activeCam is read only
		// after this call.
		mCamera = Globals.getCameraInstance(activeCam);
		if (mCamera == null) {
			mRootView.setSuccess(false);
		} else {
			Globals.setCameraDisplayOrientation(this, activeCam, mCamera);
			mPreview = new CameraPreview(this, mCamera);
			// Below the GL view, so the viewer draws over the preview.
			mPreviewFrame.addView(mPreview, 0);
			mPreview.setCameraParameters();
			mPreview.startPreview();
			mSensorService.startService();
		}
		mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A non-null camera means onResume started the preview and the sensors, so only then are
		// they stopped.
		if (mCamera != null) {
			mSensorService.stopService();
			mPreview.stopPreview();
			mPreviewFrame.removeView(mPreview);
			mCamera.release();
			mCamera = null;
		}
		mGLView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sensor thread is quit only here; pause and resume just stop and start the service.
		mSensorService.getSensorDataThread().quit();
	}

	@Override
	public void onGyroscopeValueUpdated(float[] gyroscopeValues, float[] rotationMatrix) {
		mRotationMatrix = rotationMatrix;
	}

	@Override
	public void onCompassValueUpdated(float[] rotationMatrix, boolean isCorrectedForGyroscope) {
		mRotationMatrix = rotationMatrix;
	}

	public void shoot(View view) {
		if (mCamera == null)
			return;
		// The shutter and raw callbacks are null, so only the JPEG callback below runs.
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(activeCam, info);
				// The name pattern is the one the gallery parses as the creation date.
				String name = new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());

				PictureObject picture = new PictureObject();
				picture.setBytes(data);
				picture.setRotMat(mRotationMatrix);
				picture.setFrontcam(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
				// The image and the matrix share one base name, e.g. 250101_120000.jpg and
				// 250101_120000.mat.
				picture.setImgpath(new File(Globals.imageRoot, name + ".jpg").getPath());
				picture.setMatpath(new File(Globals.imageRoot, name + ".mat").getPath());

				mRootView.setSuccess(savePicture(picture));
				// A repeated startPreview acts only once, as CameraPreviewTest checks, so
				// stopPreview comes first to let this restart go through.
				mPreview.stopPreview();
				mPreview.startPreview();
			}
		});
	}

	public void openGallery(View view) {
		startActivity(new Intent(this, ImageDetailActivity.class));
	}

	/**
	 * Writes the bytes at the image path and the rotation matrix, one value a line, at the matrix
	 * path. A shot before any sensor reading has no matrix and fails.
	 */
	private boolean savePicture(PictureObject picture) {
		try {
			Globals.imageRoot.mkdirs();
			try (FileOutputStream image = new FileOutputStream(picture.getImgpath())) {
				image.write(picture.getBytes());
			}
			try (PrintWriter matrix = new PrintWriter(picture.getMatpath())) {
				for (float value : picture.getRotMat())
					matrix.println(value);
				// PrintWriter keeps write errors to itself; checkError flushes it and reports
				// them.
				return !matrix.checkError();
			}
		} catch (Exception e) {
			// Any exception counts as a failed save, so the border turns red and the activity
			// carries on.
			return false;
		}
	}
}
