package com.velnovex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads bitmaps into ImageViews in the background, sampled down toward a target size, with an
 * optional memory and disk cache. Subclasses say how a bitmap is made from its data.
 */
public abstract class ImageResizer {
	private static final int FADE_IN_TIME = 200;

	protected int mImageWidth;
	protected int mImageHeight;
	protected ImageCache mImageCache;
	private Resources mResources;
	private boolean mFadeInBitmap = true;
	private volatile boolean mExitTasksEarly = false;

	public ImageResizer(Context context, int imageWidth, int imageHeight) {
		mResources = context.getResources();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageResizer(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	/**
	 * Makes the bitmap for the data given to loadImage; runs in the background. Null means no
	 * bitmap.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Shows the bitmap for the data in the view: at once from the memory cache, else made in the
	 * background and set on the main thread.
	 */
	public void loadImage(Object data, ImageView imageView) {
		Bitmap bitmap = (mImageCache == null) ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new BitmapWorkerTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * While true, loads still pending make and set no bitmap.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	public void flushCache() {
		if (mImageCache != null)
			mImageCache.flush();
	}

	/**
	 * Called when the owner goes away: pending loads stop, and the disk folder is trimmed.
	 */
	public void closeCache() {
		setExitTasksEarly(true);
		flushCache();
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps both sides at least
	 * reqWidth by reqHeight. Null when the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private final ImageView mImageView;

		BitmapWorkerTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			if (mExitTasksEarly)
				return null;
			Bitmap bitmap = processBitmap(params[0]);
			if (bitmap != null && mImageCache != null)
				mImageCache.addBitmapToMemCache(String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null || mExitTasksEarly)
				return;
			if (mFadeInBitmap) {
				TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(mResources, bitmap) });
				mImageView.setImageDrawable(drawable);
				drawable.startTransition(FADE_IN_TIME);
			} else {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
