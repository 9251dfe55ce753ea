/*
 * Checks CameraPreview's size choices on lists of camera sizes built by hand, the parameters it
 * sets on Robolectric's camera, and its preview start and stop. setUp fixes the screen globals
 * that the size rules read, so each test starts from the same portrait phone.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
	private Camera camera;
	private CameraPreview preview;

	@Before
	public void setUp() {
		camera = Camera.open(0);
		preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera);
		// A portrait phone screen.
		Globals.SCREEN_WIDTH = 480;
		Globals.SCREEN_HEIGHT = 640;
		Globals.SCREEN_ASPECT_RATIO = 640.0 / 480;
	}

	private List<Size> sizes(int... widthsAndHeights) {
		List<Size> sizes = new ArrayList<Size>();
		for (int i = 0; i < widthsAndHeights.length; i += 2)
			sizes.add(camera.new Size(widthsAndHeights[i], widthsAndHeights[i + 1]));
		return sizes;
	}

	private static String text(Size size) {
		return size == null ? null : size.width + "x" + size.height;
	}

	@Test
	public void sizeFirstLowerThanIsTheLargestWithinTheBoundsAndRatio() {
		List<Size> sizes = sizes(1600, 1200, 1024, 768, 800, 600, 1280, 720);
		// The bounds are inclusive: 1024x768 fits within 1024 by 1024. With no ratio, 1280x720
		// beats the smaller 1024x768, and with bounds of 640 by 480 nothing fits, giving null.
		assertEquals("1024x768", text(preview.getSizeFirstLowerThan(sizes, 1024, 1024, 4.0 / 3)));
		assertEquals("1280x720", text(preview.getSizeFirstLowerThan(sizes, 1300, 1000)));
		assertNull(preview.getSizeFirstLowerThan(sizes, 640, 480));
	}

	@Test
	public void maxSizesWithMatchingRatioKeepTheLargestPicture() {
		// 800x500 matches no picture. The 16:9 pair wins although the 4:3 picture 2048x1536 has
		// more pixels.
		Size[] chosen = preview.getMaxSizesWithMatchingRatio(sizes(640, 480, 1280, 720, 800, 500),
				sizes(1280, 720, 1920, 1080, 2048, 1536, 640, 480));
		assertEquals("1280x720", text(chosen[0]));
		assertEquals("1920x1080", text(chosen[1]));
	}

	@Test
	public void sizeRules() {
		// In these lists getMaxSize returns only 4:3 sizes: it skips the larger 1920x1080, and
		// with only that size it returns null.
		assertEquals("1600x1200", text(preview.getMaxSize(sizes(1920, 1080, 1600, 1200, 640, 480))));
		assertNull(preview.getMaxSize(sizes(1920, 1080)));
		assertEquals("1920x1080", text(preview.getMaxSizeForRatio(sizes(1280, 720, 1920, 1080, 2048, 1536), 16.0 / 9)));
		assertEquals("1280x720", text(preview.getMaxSizeForRatio(sizes(1280, 720, 1920, 1080), 16.0 / 9, 2)));
		// The smallest size of at least 700 by 500 is 800x600, since 640x480 is too small. With a
		// 4:3 ratio, 960x540 is left out and 1600x1200 remains.
		assertEquals("800x600", text(preview.getSizeFirstBiggerThan(sizes(1600, 1200, 800, 600, 640, 480, 1024, 768), 700, 500)));
		assertEquals("1600x1200", text(preview.getSizeFirstBiggerThan(sizes(1600, 1200, 960, 540), 900, 500, 4.0 / 3)));

		// Within 25 % of the 307200 screen pixels, the nearest ratio, the larger one on a tie.
		List<Size> near = sizes(720, 480, 640, 480, 800, 480, 320, 240);
		// 320x240 has the right ratio, but its 76800 pixels lie outside the band.
		assertEquals("640x480", text(preview.getBestSizeForRatio(near, 4.0 / 3)));
		assertEquals("640x480", text(preview.getBestSizeForScreen(near, 480, 640)));
		assertNull(preview.getBestSizeForScreen(sizes(320, 240), 480, 640));

		// A tablet compares height over width, and keeps its screen as it is.
		Globals.SCREEN_ASPECT_RATIO = 480.0 / 640;
		assertEquals("800x600", text(preview.getBestSizeForScreen(sizes(1024, 600, 800, 600, 640, 360), 800, 600)));
		// 480 / 720 is exactly 2/3.
		assertEquals("720x480", text(preview.getBestSizeForRatio(near, 2.0 / 3)));
	}

	@Test
	public void cameraParametersTakeTheLargestFourThreePictureAndTheScreensPreview() {
		preview.setCameraParameters();
		Camera.Parameters parameters = camera.getParameters();
		assertEquals("800x600", text(parameters.getPictureSize()));
		assertEquals("640x480", text(parameters.getPreviewSize()));
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());

		// 0.48 is the chosen picture's 800 × 600 = 480000 pixels in millions. With no camera the
		// count is 0 and the lists are null.
		assertEquals(0.48f, preview.getCameraMegaPixelCount(), 1e-6f);
		assertEquals(parameters.getSupportedWhiteBalance(), preview.getListSupportedWhiteBalance());
		assertEquals(parameters.getSupportedColorEffects(), preview.getListSupportedColorEffects());
		preview.setCamera(null);
		assertEquals(0f, preview.getCameraMegaPixelCount(), 0f);
		assertNull(preview.getListSupportedWhiteBalance());
	}

	@Test
	public void previewStartsAndStopsOnceEachWay() {
		// A second start and a second stop change nothing, and a start after two stops works
		// again.
		preview.startPreview();
		preview.startPreview();
		assertTrue(shadowOf(camera).isPreviewing());
		preview.stopPreview();
		assertFalse(shadowOf(camera).isPreviewing());
		preview.stopPreview();
		preview.startPreview();
		assertTrue(shadowOf(camera).isPreviewing());
	}
}
