/*
 * Each test runs ImageDetailActivity against a JSON list and two 64x48 PNGs served locally. The
 * assertions show the activity skipping entries without an image, paging the rest with a caption
 * of text and position, dimming on a tap, finishing when the close button is released, and keeping
 * its page and image cache through a recreate. With nothing served, it shows no pager.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The feed's fixed URL reaches a server of the test's own through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
	/**
	 * Maps a request path to its body. Any other path gets a 404, which is how
	 * aFailedFeedLeavesNoPager makes the feed fail.
	 */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// A proxied request carries the full URL, so the host never has to resolve and getPath
		// still gives "/gallery/...".
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// Cleared after each test, so no other code on the JVM goes on sending plain HTTP to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void serveFeed() throws Exception {
		// The middle entry has no "image", so two of the three entries become pages.
		served.put("/gallery/list.json", ("[{\"text\": \"250101_120000\", \"image\": \"http://feed.example/gallery/a.png\"},"
				+ " {\"text\": \"no image\"},"
				+ " {\"text\": \"250102_120000\", \"image\": \"http://feed.example/gallery/b.png\"}]").getBytes("UTF-8"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank image is enough for the fetcher to download and decode; both URLs get the same
		// bytes.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		served.put("/gallery/a.png", png.toByteArray());
		served.put("/gallery/b.png", png.toByteArray());
	}

	/** Waits until the feed task, queued first on the serial executor, has finished on both threads. */
	private static void awaitFeed() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, in order, so this countdown runs only after the
		// background part of the feed task. Idling the main looper then runs its result step.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageDetailActivity openOnTheFeed() throws Exception {
		serveFeed();
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class).setup().get();
		awaitFeed();
		return activity;
	}

	private static String shownText(ImageDetailActivity activity) {
		return ((TextView) activity.findViewById(R.id.gallery_textView1)).getText().toString();
	}

	private static ImageView shownImage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page's view is wrapped by the fragment manager.
			ImageView view = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (view.getDrawable() != null)
				return view;
		}
		return null;
	}

	@Test
	public void showsTheFeedsImagesPagedWithCaptionAndIndex() throws Exception {
		ImageDetailActivity activity = openOnTheFeed();
		ViewPager pager = activity.findViewById(R.id.pager);

		// The entry without "image" is skipped.
		assertEquals(2, pager.getAdapter().getCount());
		// The caption is the entry's text, a newline, then the 1-based position over the page
		// count.
		assertEquals("250101_120000\n1 / 2", shownText(activity));
		// Images load on AsyncTask's thread pool, so the test polls until one page shows a
		// drawable.
		Waiting.waitFor(() -> shownImage(pager) != null);

		pager.setCurrentItem(1);
		assertEquals("250102_120000\n2 / 2", shownText(activity));
	}

	@Test
	public void aTapOnTheImageTogglesLowProfileAndTheCloseButtonFinishes() throws Exception {
		ImageDetailActivity activity = openOnTheFeed();
		ViewPager pager = activity.findViewById(R.id.pager);
		Waiting.waitFor(() -> shownImage(pager) != null);

		shownImage(pager).performClick();
		// The activity is each image's click listener; the first tap sets low profile on the
		// pager, and the second tap clears it.
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, pager.getSystemUiVisibility());
		shownImage(pager).performClick();
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, pager.getSystemUiVisibility());

		View close = activity.findViewById(R.id.closeButton);
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch down alone does not finish the activity; only the release after it does.
		assertFalse(activity.isFinishing());
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePositionIsKeptOverARecreate() throws Exception {
		serveFeed();
		ActivityController<ImageDetailActivity> controller = Robolectric.buildActivity(ImageDetailActivity.class).setup();
		awaitFeed();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
		// mImageCache is protected in another package, so it is read by reflection.
		Object cache = ReflectionHelpers.getField(controller.get().getImageFetcher(), "mImageCache");

		controller.recreate();
		// The new instance loads the feed again, so its load is awaited before its pager is read.
		awaitFeed();
		// The same cache object comes back because ImageCache keeps it in a retained fragment.
		assertSame(cache, ReflectionHelpers.getField(controller.get().getImageFetcher(), "mImageCache"));
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
		assertEquals("250102_120000\n2 / 2", shownText(controller.get()));
	}

	@Test
	public void aFailedFeedLeavesNoPager() throws Exception {
		// Nothing is served here, so the feed request gets a 404.
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class).setup().get();
		awaitFeed();

		assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
		assertEquals("", shownText(activity));
		// A failed feed leaves an empty caption and no adapter, but the activity stays open.
		assertFalse(activity.isFinishing());
	}
}
