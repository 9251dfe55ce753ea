package com.velnovex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An ImageResizer for image URLs: each is downloaded once into the cache's disk folder and decoded
 * from there.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		File file = new File(mImageCache.getDiskCacheDir(), Uri.encode(url));
		if (!file.exists() && !downloadUrlToFile(url, file))
			return null;
		return decodeSampledBitmapFromFile(file.getPath(), mImageWidth, mImageHeight);
	}

	/**
	 * Writes into a ".part" file first, so that the cache never holds half a download.
	 */
	private boolean downloadUrlToFile(String url, File file) {
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) != -1;)
				out.write(buffer, 0, count);
		} catch (IOException e) {
			Log.e(TAG, "Download failed: " + url + " " + e);
			part.delete();
			return false;
		}
		return part.renameTo(file);
	}
}
