package com.velnovex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps in a memory LRU and downloaded files in a disk folder. The instance is held by a
 * retained fragment, so it outlives the recreation of the activity that asked for it.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	/** The disk folder is trimmed to this many bytes, oldest files first. */
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	private ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		// Sized in kilobytes, as memCacheSize is.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Returns the cache kept in the fragment manager, creating it from the parameters the first
	 * time.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		if (retainFragment.mImageCache == null) {
			retainFragment.mImageCache = new ImageCache(cacheParams);
		}
		return retainFragment.mImageCache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public File getDiskCacheDir() {
		return mDiskCacheDir;
	}

	/**
	 * Deletes the oldest files of the disk folder until it holds no more than DISK_CACHE_SIZE.
	 */
	public void flush() {
		File[] files = mDiskCacheDir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long size = 0;
		for (File file : files) {
			size += file.length();
			if (size > DISK_CACHE_SIZE)
				file.delete();
		}
	}

	public static class ImageCacheParams {
		/** Kilobytes of bitmaps kept in memory. */
		int memCacheSize = 5 * 1024;
		File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDir) {
			this.diskCacheDir = new File(diskCacheDir);
		}

		/**
		 * Sets the memory cache to this share of the app's memory, for example 0.25f for a
		 * quarter.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/** Holds the cache over the recreation of its activity. */
	public static class RetainFragment extends Fragment {
		ImageCache mImageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
