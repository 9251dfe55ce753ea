package com.velnovex;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Class that wrap Camera API for utilities
 * 
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	/** TAG for log. */
	private String TAG = "DMD_Pano";

	/** Local variable to hold camera object. */
	private Camera mCamera;

	/** Holder of camera surface */
	private SurfaceHolder mHolder;

	/** Whether the camera preview is running. */
	private boolean mIsCameraStarted = false;

	/** {@inheritDoc} */
	public CameraPreview(Context context, Camera camera)
	{
		super(context);
		mCamera = camera;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT < 11)
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Set camera object to this class.
	 * 
	 * @param camera
	 *            a camera object
	 */
	public void setCamera(Camera camera)
	{
		mCamera = camera;
	}

	/**
	 * By calling this function it returns a list of supported white balance
	 * 
	 * @return list a list of supported white balances
	 */
	public List<String> getListSupportedWhiteBalance()
	{
		return (mCamera != null) ? mCamera.getParameters().getSupportedWhiteBalance() : null;
	}

	/**
	 * By calling this function it returns a list of supported color effects
	 * 
	 * @return list a list of supported color effects
	 */
	public List<String> getListSupportedColorEffects()
	{
		return (mCamera != null) ? mCamera.getParameters().getSupportedColorEffects() : null;
	}

	/**
	 * By calling this function it returns mega-pixel count
	 * 
	 * @return mp camera mega-pixel count
	 */
	public float getCameraMegaPixelCount()
	{
		float mp = 0.0f;

		if (mCamera != null)
		{
			Camera.Size cs = getMaxSize(mCamera.getParameters().getSupportedPictureSizes());

			if (cs != null)
			{
				mp = (float) ((cs.width * cs.height) / 1E06);
			}
		}
		return mp;
	}

	/**
	 * By calling this function it sets the camera parameters
	 */
	public void setCameraParameters()
	{
		if (Build.VERSION.SDK_INT < 14)
		{
			stopPreview();
		}
		// Unlike the getters, this method needs a non-null camera. It does not restart a preview
		// it stopped.
		Camera.Parameters cparam = mCamera.getParameters();

		if ((cparam.getSupportedFocusModes() != null) && ((cparam.getSupportedFocusModes()).contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)))
		{
			Log.e("roger", "continuous supported");
			cparam.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		else
		{
			Log.e("roger", "continuous not supported");
			// Globals.useAutoFocus is only ever set to true here, never reset.
			if ((cparam.getSupportedFocusModes() != null) && ((cparam.getSupportedFocusModes()).contains(Parameters.FOCUS_MODE_AUTO)))
			{
				Log.e("roger", "auto supported");
				Globals.useAutoFocus = true;
				cparam.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}
		}

		// Set picture size
		if (Globals.IS_MAX_IMAGE_SIZE)
		{
			// getMaxSize returns only sizes with a width/height ratio between 1.32 and 1.34, so it
			// gives null when the camera has no size near 4:3.
			Camera.Size s = getMaxSize(cparam.getSupportedPictureSizes());
			if (s != null)
			{
				cparam.setPictureSize(s.width, s.height);
			}
			else
			{
				// Fall back to a 4:3 size chosen by the number of cores
				int w = 0;
				int h = 0;
				if (Globals.getNumCores() > 1)
				{
					w = Globals.CAMERA_FIXED_IMAGE_HD_WIDTH;
					h = Globals.CAMERA_FIXED_IMAGE_HD_HEIGHT;
				}
				else
				{
					w = Globals.CAMERA_FIXED_IMAGE_WIDTH;
					h = Globals.CAMERA_FIXED_IMAGE_HEIGHT;
				}

				// The ratio is compared exactly against width/height. With the 1024x1024 cap, a
				// 4:3 size must fit within it, for example 1024x768.
				s = getSizeFirstLowerThan(cparam.getSupportedPictureSizes(), w, h, Globals.ASPECT_RATIO_4_3);
				if (s != null)
				{
					cparam.setPictureSize(s.width, s.height);
				}
				else
				{
					// This size is set even if the camera does not list it. If setParameters
					// rejects the combination, the exception is caught below and none of these
					// parameters are applied.
					cparam.setPictureSize(Globals.CAMERA_FIXED_IMAGE_WIDTH, Globals.CAMERA_FIXED_IMAGE_HEIGHT);
				}
			}
		}
		else
		{
			cparam.setPictureSize(Globals.CAMERA_FIXED_IMAGE_WIDTH, Globals.CAMERA_FIXED_IMAGE_HEIGHT);
		}

		// This device always gets a fixed 640x480 preview and skips screen matching.
		if (Globals.isNexus4Device())
		{
			cparam.setPreviewSize(Globals.CAMERA_NEXUS4_PREVIEW_WIDTH, Globals.CAMERA_NEXUS4_PREVIEW_HEIGHT);
		}
		else if (Globals.IS_MAX_PREVIEW_SIZE)
		{
			// Try to match camera and screen aspect ratio
			Camera.Size s = getBestSizeForScreen(cparam.getSupportedPreviewSizes(), Globals.SCREEN_WIDTH, Globals.SCREEN_HEIGHT);
			if (s != null)
			{
				cparam.setPreviewSize(s.width, s.height);
			}
			else
			{
				// The fallback only considers sizes whose pixel area is within 25% of the
				// screen's.
				s = getBestSizeForRatio(cparam.getSupportedPreviewSizes(), Globals.SCREEN_ASPECT_RATIO);
				if (s != null)
				{
					cparam.setPreviewSize(s.width, s.height);
				}
				else
				{
					cparam.setPreviewSize(Globals.CAMERA_FIXED_PREVIEW_WIDTH, Globals.CAMERA_FIXED_PREVIEW_HEIGHT);
				}
			}
		}
		else
		{
			cparam.setPreviewSize(Globals.CAMERA_FIXED_PREVIEW_WIDTH, Globals.CAMERA_FIXED_PREVIEW_HEIGHT);
		}

		try
		{
			mCamera.setParameters(cparam);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Error setting camera parameters: " + ex.getMessage());
		}
	}

	/**
	 * By calling this function it returns best size for target ratio
	 */
	public Size getBestSizeForRatio(List<Size> sizes, double ratio)
	{
		Size preferedSize = null;

		double prevRatio = Double.MAX_VALUE;

		// Example: a 1280x720 screen has 921600 px, so the limit is 230400 and accepted areas are
		// above 691200 and below 1152000.
		int prevDiff = (int) (Globals.PREVIEW_MAX_VARIATION_PERCENTAGE * Globals.SCREEN_WIDTH * Globals.SCREEN_HEIGHT);

		if (sizes != null)
		{
			for (Size curSize : sizes)
			{
				// Try to find preferables within 25% of screen size difference
				if (Math.abs((Globals.SCREEN_WIDTH * Globals.SCREEN_HEIGHT) - (curSize.width * curSize.height)) < prevDiff)
				{
					double pixelRatio = 0.0d;

					// Tablets compare height/width and phones width/height, so the ratio argument
					// must be expressed the same way for each device type.
					if (Globals.isTablet())
					{
						pixelRatio = (double) curSize.height / curSize.width;
					}
					else
					{
						pixelRatio = (double) curSize.width / curSize.height;
					}
					double diff = Math.abs(ratio - pixelRatio);
					// A strictly smaller difference replaces the choice and a tie keeps the larger
					// area. preferedSize is always set before a tie can occur, because the first
					// finite difference beats Double.MAX_VALUE.
					if (prevRatio > diff)
					{
						prevRatio = diff;
						preferedSize = curSize;
					}

					else if (prevRatio == diff)
					{
						// Choice the largest
						if ((curSize.width * curSize.height) > (preferedSize.width * preferedSize.height))
							preferedSize = curSize;
					}
				}
			}
			return preferedSize;
		}
		return preferedSize;
	}

	/**
	 * By calling this function it returns best size for the screen's width and height
	 */
	public Size getBestSizeForScreen(List<Size> sizes, int w, int h)
	{
		// Want to be in LandscapeMode
		if (!Globals.isTablet())
		{
			// Switch to landscape
			int t = w;
			// Example: a portrait 720x1280 screen becomes 1280x720, giving a target ratio of about
			// 1.78.
			w = h;
			h = t;
		}

		Size preferedSize = null;

		double prevRatio = Double.MAX_VALUE;

		double ratio = (double) w / h;

		if (sizes != null)
		{
			for (Size curSize : sizes)
			{
				// Only sizes that share the width or the height with the screen are candidates.
				// With none, the result is null and the caller falls back.
				if ((curSize.width == w) || (curSize.height == h))
				{
					double pixelRatio = 0.0d;

					if (Globals.isTablet())
					{
						pixelRatio = (double) curSize.height / curSize.width;
					}
					else
					{
						pixelRatio = (double) curSize.width / curSize.height;
					}
					double diff = Math.abs(ratio - pixelRatio);
					if (prevRatio > diff)
					{
						prevRatio = diff;
						preferedSize = curSize;
					}
				}
			}
			return preferedSize;
		}
		return preferedSize;
	}

	/**
	 * By calling this function it returns best size width, height bigger than the parameters
	 */
	public Size getSizeFirstBiggerThan(List<Size> sizes, int width, int height)
	{
		// -1 disables the ratio filter. Any other ratio must equal width/height exactly.
		return getSizeFirstBiggerThan(sizes, width, height, -1.0f);
	}

	/**
	 * By calling this function it returns best size width, height bigger than the parameters
	 */
	public Size getSizeFirstBiggerThan(List<Size> sizes, int width, int height, double ratio)
	{
		Size returnedSize = null;

		if (sizes != null && sizes.size() != 0 && width > 0 && height > 0)
		{
			for (int s = 0; s < sizes.size(); s++)
			{
				Size tmpSize = sizes.get(s);
				if (tmpSize.width >= width && tmpSize.height >= height)
				{
					if (ratio != -1.0f && (ratio != ((tmpSize.width * 1.0) / (tmpSize.height * 1.0))))
					{
						continue;
					}
					else
					{
						if (returnedSize == null)
						{
							returnedSize = tmpSize;
						}
						else if (tmpSize.width < returnedSize.width || tmpSize.height < returnedSize.height)
						{
							returnedSize = tmpSize;
						}
					}
				}
			}
		}

		return returnedSize;
	}

	/**
	 * By calling this function it returns the largest size whose width, height are not bigger than the parameters
	 */
	public Size getSizeFirstLowerThan(List<Size> sizes, int width, int height)
	{
		// -1 disables the ratio filter, as in getSizeFirstBiggerThan.
		return getSizeFirstLowerThan(sizes, width, height, -1.0f);
	}

	/**
	 * By calling this function it returns the largest size whose width, height are not bigger than the parameters
	 */
	public Size getSizeFirstLowerThan(List<Size> sizes, int width, int height, double ratio)
	{
		Size returnedSize = null;

		if (sizes != null && sizes.size() != 0 && width > 0 && height > 0)
		{
			for (int s = 0; s < sizes.size(); s++)
			{
				Size tmpSize = sizes.get(s);
				if (tmpSize.width <= width && tmpSize.height <= height)
				{
					if (ratio != -1.0f && (ratio != ((tmpSize.width * 1.0) / (tmpSize.height * 1.0))))
					{
						continue;
					}
					else
					{
						if (returnedSize == null)
						{
							returnedSize = tmpSize;
						}
						else if (tmpSize.width > returnedSize.width || tmpSize.height > returnedSize.height)
						{
							returnedSize = tmpSize;
						}
					}
				}
			}
		}

		return returnedSize;
	}

	/**
	 * By calling this function it starts preview
	 */
	public void startPreview()
	{
		// The flag makes repeated calls no-ops. It is set only after startPreview returns without
		// throwing.
		if ((mCamera != null) && (mIsCameraStarted == false))
		{
			try
			{
				mCamera.startPreview();
				mIsCameraStarted = true;
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * By calling this function it stops preview
	 */
	public void stopPreview()
	{
		if (mCamera != null && mIsCameraStarted)
		{
			try
			{
				mCamera.stopPreview();
			}
			catch (Exception ex)
			{
				Log.e(TAG, ex.getMessage());
			}
			finally
			{
				// The flag is cleared even if stopPreview throws, so a later startPreview will try
				// again.
				mIsCameraStarted = false;
			}
		}
	}

	/**
	 * By calling this function it returns max width, height
	 */
	public Size getMaxSize(List<Size> sizes)
	{
		Size returnedSize = null;

		if (sizes != null && sizes.size() != 0)
		{
			for (int s = 0; s < sizes.size(); s++)
			{
				Size tmpSize = sizes.get(s);
				// Only sizes larger in some dimension than the current choice are tested. Example:
				// 1600x1200 (1.333) passes the 4:3 window, 1920x1080 (1.78) does not.
				if (returnedSize == null || tmpSize.width > returnedSize.width || tmpSize.height > returnedSize.height)
				{
					double ratio = (tmpSize.width * 1.0) / (tmpSize.height * 1.0);

					// Only accept sizes close to 4:3
					if (ratio > 1.32 && ratio < 1.34)
					{
						returnedSize = tmpSize;
					}
				}
			}
		}

		return returnedSize;
	}

	/**
	 * By calling this function it returns max width, height for target ratio
	 */
	public Size getMaxSizeForRatio(List<Size> sizes, double ratio)
	{
		// Double.MAX_VALUE means no megapixel cap.
		return getMaxSizeForRatio(sizes, ratio, Double.MAX_VALUE);
	}

	/**
	 * By calling this function it returns max width, height for target ratio
	 */
	public Size getMaxSizeForRatio(List<Size> sizes, double ratio, double maxMP)
	{
		Size returnedSize = null;

		if (sizes != null && sizes.size() != 0)
		{
			for (int s = 0; s < sizes.size(); s++)
			{
				Size tmpSize = sizes.get(s);
				// The ratio test is exact double equality. Example: 1920x1080 gives the same
				// double as 16.0/9, with preMP 2.0736.
				double preRatio = (double) tmpSize.width / tmpSize.height;
				double preMP = ((tmpSize.width * tmpSize.height) / 1E06);

				if ((preRatio == ratio) && (preMP <= maxMP))
				{
					if (returnedSize == null)
					{
						returnedSize = tmpSize;
					}
					else if (tmpSize.width > returnedSize.width || tmpSize.height > returnedSize.height)
					{
						returnedSize = tmpSize;
					}
				}
			}
		}

		return returnedSize;
	}

	/**
	 * By calling this function it returns max width, height
	 */
	public Size[] getMaxSizesWithMatchingRatio(List<Size> previewSizes, List<Size> pictureSizes)
	{
		Size returnedPreviewSize = null;
		Size returnedPictureSize = null;

		// Both lists must be non-null. The returned array always has two entries, both null when
		// no ratios match.
		for (Size previewSize : previewSizes)
		{
			double previewSizeRatio = (double) previewSize.width / previewSize.height;
			Size maxPictureSize = null;
			for (Size pictureSize : pictureSizes)
			{
				double pictureSizeRatio = (double) pictureSize.width / pictureSize.height;
				if (previewSizeRatio == pictureSizeRatio)
				{
					if (maxPictureSize == null)
					{
						maxPictureSize = pictureSize;
					}
					else if (maxPictureSize.width * maxPictureSize.height < pictureSize.width * pictureSize.height)
					{
						maxPictureSize = pictureSize;
					}
				}
			}
			// Keep the largest preview that has a picture size with a matching ratio
			if ((maxPictureSize != null) && (returnedPreviewSize == null))
			{
				returnedPreviewSize = previewSize;
				returnedPictureSize = maxPictureSize;
			}
			else if ((maxPictureSize != null) && (previewSize.width * previewSize.height > returnedPreviewSize.width * returnedPreviewSize.height))
			{
				returnedPreviewSize = previewSize;
				returnedPictureSize = maxPictureSize;
			}
		}
		return new Size[] { returnedPreviewSize, returnedPictureSize };
	}

	/** {@inheritDoc} */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The Surface has been created, now tell the camera where to draw the preview.
		try
		{
			// The camera may still be null when the surface is created; surfaceChanged attaches
			// the display again.
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// empty. Take care of releasing the Camera preview in your activity.
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		if (mHolder.getSurface() == null || mCamera == null)
		{
			// preview surface does not exist
			return;
		}

		// start preview with new settings
		try
		{
			// The display is re-attached on every change. startPreview does nothing if the preview
			// is already running, so a size change does not restart it.
			mCamera.setPreviewDisplay(mHolder);
			startPreview();
		}
		catch (Exception e)
		{
			Log.e("AA", "exc");
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}
}
