/*
 * Writes a real 400x300 PNG with javax.imageio and loads it through ImageLoader with 100 as the
 * requested size. The load finishes off the main thread, so the test uses Waiting to poll the main
 * looper until the view has a drawable. The result is a TransitionDrawable whose second layer
 * holds the decoded bitmap, and that bitmap's size shows the sampling. Asking processBitmap for a
 * path with no file returns null.
 */
package com.velnovex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.velnovex.Waiting;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void loadsAFileSampledTowardItsSizeAndNothingForAMissingFile() throws Exception {
		File file = File.createTempFile("image", ".png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication(), 100);
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

		loader.loadImage(file.getPath(), view);
		// Fails the test if no drawable is set within five seconds.
		Waiting.waitFor(() -> view.getDrawable() != null);

		// 400x300 halves once: a second halving would leave 75 rows, under the 100 asked for.
		Bitmap bitmap = ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
		assertEquals(200, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
		// A missing file gives null, not an exception.
		assertNull(loader.processBitmap(file.getPath() + ".missing"));
	}
}
