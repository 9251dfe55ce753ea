package com.velnovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app with Robolectric as its host (mvn test -Dtest=AppStart): a device with a back
 * camera, the splash, then each activity the app asks for, a PNG of each screen under target/.
 * The host also stands in for the GL thread, which Robolectric never runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		while (activity != null) {
			ViewerGLView glView = Globals.getMyGLSurfaceView();
			if (glView != null && activity instanceof ShootingActivity) {
				glView.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
				glView.onDrawFrame(null);
			}
			View screen = activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			String name = "target/" + activity.getClass().getSimpleName() + ".png";
			try (FileOutputStream out = new FileOutputStream(name)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Shown: " + name);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			activity = intent == null ? null : Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		}
	}
}
