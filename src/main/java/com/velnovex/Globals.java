/*
 * Holds app-wide static state and helpers for a camera panorama app. The static initializer
 * resolves storage paths under external storage, and public static fields carry capture settings
 * and flags that different screens read and write. The helpers cache the CPU core count, convert
 * interleaved-chroma YUV preview frames into rotated ARGB pixels, query free space, detect
 * devices, delete temporary files, and open and orient the camera. The camera helpers share static
 * state with ShootingActivity: they read its prefs and write its activeCam, so the display
 * orientation persists only once prefs has been assigned.
 */
package com.velnovex;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class Globals {

	public static final int CORE_DIRECTION_RIGHT = -1;
	public static final int CORE_DIRECTION_LEFT = 1;

	public static final String PANORAMAS_FOLDER_NAME = "Panoramas";
	public static File externalRoot;
	public static File tempDir;
	public static File tempResultDir;
	public static String cacheDir;
	public static String THUMB_DIR;
	public static String DATA_DIR;
	public static File imageRoot;
	public static String mPanoramaPath;
	public static String mPanoramaName;

	public static final String LOG_TAG = "DMD_Pano";
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";

	public static final long SIZE_KB = 1024;
	/**
	 * 1024 × 1024 = 1048576 bytes.
	 */
	public static final long SIZE_MB = SIZE_KB * SIZE_KB;
	public static final long SIZE_KB_PIC = 100;
	public static final long SIZE_KB_PIC_HD = 300;

	///////////////
	// Camera
	///////////////
	public static final int CAMERA_FIXED_PREVIEW_WIDTH = 640;
	public static final int CAMERA_FIXED_PREVIEW_HEIGHT = 480;
	public static final int CAMERA_NEXUS4_PREVIEW_WIDTH = 640;
	public static final int CAMERA_NEXUS4_PREVIEW_HEIGHT = 480;
	public static final int CAMERA_FIXED_IMAGE_WIDTH = 640;
	public static final int CAMERA_FIXED_IMAGE_HEIGHT = 480;
	public static final int CAMERA_FIXED_IMAGE_HD_WIDTH = 1024;
	public static final int CAMERA_FIXED_IMAGE_HD_HEIGHT = 1024;
	public static int CAMERA_IMAGE_WIDTH;
	public static int CAMERA_IMAGE_HEIGHT;
	public static final int PREVIEW_CAPTURE_ANIMATION_DURATION = 400;
	public static final int PICTURE_CAPTURE_ANIMATION_DURATION = 550;
	public static final double AD_ASPECT_RATIO = 50.0/320;
	public static final double YIN_YANG_RATIO = 150.0/560;
	public static final double YIN_YANG_RATIO_TABLET = 75.0/560;
	/**
	 * 640 / 480 ≈ 1.3333.
	 */
	public static final double ASPECT_RATIO_4_3 = 640.0/480;
	public static final int MIN_IMAGES_TO_STITCH = 2;
	public static String PREFERENCE_NAME = "DMDPref";
	public static String PREF_FIRST_RUN = "FirstRun";
	public static String PREF_DONT_SHOW_FULL_VERSION = "FullVersion";
	public static String PREF_NUMBER_SHOT_PANORAMAS = "NbPanos";
	public static String PREF_APP_RATED = "DMDRated";
	public static String PREF_FOCAL_LENGTH = "DMDFL";
	public static String MANUFACTURER_SAMSUNG = "SAMSUNG";
	public static String MANUFACTURER_LG = "LGE";
	public static String DEVICE_NEXUS4 = "NEXUS 4";
	public static final String EFFECT_POINT_RED_YELLOW = "point-red-yellow";
	public static final String EFFECT_POINT_GREEN = "point-green";
	public static final String EFFECT_POINT_BLUE = "point-blue";
	public static final String EFFECT_WASHED = "washed";
	public static final String EFFECT_VINTAGE_COLD = "vintage-cold";
	public static final String EFFECT_VINTAGE_WARM = "vintage-warm";
	public static final double PREVIEW_MAX_VARIATION_PERCENTAGE = 0.25;
	public static final int EXPOSURE_AUTO = 0;
	public static final int EXPOSURE_LOCKED = 1;
	public static final int EXPOSURE_LOCKED_START = 2;
	public static final int EXPOSURE_NONE = -1;
	public static final double YIN_YANG_LEFT_RIGHT_MARGIN_PERCENTAGE = 0.0625;
	/**
	 * Equals 1/24, about 0.0417.
	 */
	public static final double YIN_YANG_TOP_MARGIN_PERCENTAGE = 0.04166666666666666666666666666667;

	public static boolean useAutoFocus = true;
	public static final int SAVE_NONE = 0;
	public static final int SAVE_TAKE_ANOTHER = 1;
	public static final int SAVE_SHARE = 2;
	public static final int RESET_NONE = 0;
	public static final int RESET_BACK_BUTTON = 1;
	public static final int RESET_ON_PAUSE = 2;
	public static final int RESET_CLICK = 3;
	public static final int VIEW_CAMERA = 1;
	public static final int VIEW_GL = 2;
	public static final int YIN_YANG_VISIBILITY_DELAY = 250;
	/**
	 * -1 means no rotation is known yet; setCameraDisplayOrientation fills it from preferences or
	 * from the display, then stores it.
	 */
	public static int initialOrientation = -1;
	public static final String EXTRA_DEGREES_LIST = "DEGREES_LIST";
	public static final String EXTRA_IMAGES_LIST = "IMAGES_LIST";
	public static final String EXTRA_IMAGE_INDEX = "IMAGE_INDEX";

	public static boolean mIsClear;
	public static boolean mIsStitch;
	public static boolean mIsStitchCurrentImage;
	public static boolean mIsReset;
	public static boolean mIsAutoPlay;
	public static boolean mIsTellEngineToStartStitching;
	public static boolean mIsFirstDrawAfterStitch;
	public static boolean mIsGenerateEqui;
	public static boolean mIsCoreInitialized;
	/**
	 * Only reachable through the getter and setter below, so any screen can find the currently
	 * registered viewer surface.
	 */
	private static ViewerGLView mMyGLSurfaceView;

	public static final int SAVE_ANIMATION_FADEOUT_DELAY = 400;

	public static final int VIEWER_MENU_CLOSE_DELAY = 5000;
	public static float TEXT_VIEW_INSTRUCTION_TEXT_SIZE = 32;
	public static final int MENU_ITEM_DISCARD_INDEX = 1;
	
	public static float BRIGHTNESS_AUTO = -1;
	public static float BRIGHTNESS_FULL = 1;
	
	public static int AD_HEIGHT = 50;
	public static int AD_MAX_WIDTH = 640;
	public static int AD_MAX_HEIGHT = 100;
	public static int AD_MAX_CONNECT_TRY = 10;
	public static final int AD_DISPLAY_DELAY = 5 * 1000;
	
	public static boolean mIsADClosedByUser;
	
	public static double SCREEN_ASPECT_RATIO;
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;
	
	public static final int MAX_TOLOAD_TO_ANIMATE = 20;
	public static int MAX_LOADED_IMAGE = 30;
	
	public static final int EXTRA_DRAW_STEPS_COUNT = 30 * 4;
	
	public static double FOCAL_LENGTH = 32;
	public static double EXPOSURE_TIME = 0.043;
	
	public static String EXTRA_TAG_IMAGE_PATH = "Extra tag image path";
	public static String EXTRA_TAG_GALLERY_INDEX = "Extra tag gallery index";
	public static boolean IS_HD = true;
	public static boolean IS_MAX_PREVIEW_SIZE = true;
	public static boolean IS_MAX_IMAGE_SIZE = true;
	public static boolean IS_CAMERA_CAPTURE = true;
	public static boolean IS_STITCH_WHILE_SHOOTING = false;
	
	public static boolean IS_ALLOWED_TO_DRAW = false;
	public static int NumberShotImages = 0;
	public static boolean flip = false;
	
	/**
	 * Stays -1 until getNumCores stores a count, which later calls then return without touching
	 * the file system.
	 */
	private static int mNumberCores = -1;

	static{
		// Runs once when the class is loaded, so the paths follow the external storage root at
		// that moment; no directory is created here.
		externalRoot = Environment.getExternalStorageDirectory();
		tempDir = new File(externalRoot + "/.velnovex", ".temp");
		tempResultDir = new File(externalRoot + "/.velnovex", ".result");
		cacheDir = externalRoot + "/.velnovex/.cache";
		imageRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VelnoVex");
	}

	public static ViewerGLView getMyGLSurfaceView() {
		return mMyGLSurfaceView;
	}

	public static void setMyGLSurfaceView(ViewerGLView mMyGLSurfaceView) {
		Globals.mMyGLSurfaceView = mMyGLSurfaceView;
	}
	
	public static int equiHeight(){
		// HD output is 1300 pixels high, otherwise 800.
		return IS_HD ? 1300 : 800;
	}
	
	public static boolean isTablet() {
		// Until SCREEN_ASPECT_RATIO is assigned it is 0.0, so this returns true.
		return Globals.SCREEN_ASPECT_RATIO < 1.0f;
	}
	
	public static int getNumCores() {
		//Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				//Check if filename is "cpu", followed by a single digit number
				if(Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}      
		}
		// A count of 0 is never served from the cache, because the check needs a value above zero.
		if(mNumberCores > 0)
			return mNumberCores;
		//Get directory containing CPU info
		try{
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// If the directory cannot be listed, listFiles gives null, and the resulting exception
			// is caught below.
			mNumberCores = files.length;
			//Return the number of cores (virtual CPU devices)
			return files.length;
		}catch(Exception e){
			// The fallback of one core is cached, so the directory is not read again.
			mNumberCores = 1;
			return 1;
		}
	}
	
	/**
	 * rgba must hold width × height ints. yuv420sp must hold a full luma plane followed by
	 * half-height rows of interleaved chroma, with V before U, which is width × height × 3 / 2
	 * bytes. Output rows are height pixels wide.
	 */
	public static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {  
		int plane = width * height;  

		for (int j = 0, yp = 0; j < height; j++) {  
			// uvp starts after the luma plane, and j >> 1 makes two luma rows share one chroma
			// row; for example, rows 2 and 3 both read chroma row 1.
			int uvp = plane + (j >> 1) * width, u = 0, v = 0;  
			for (int i = 0; i < width; i++, yp++) {  
				int y = (0xff & yuv420sp[yp]) - 16;  
				if (y < 0) y = 0;  
				// Each V/U pair is read at even columns and reused for the odd column that
				// follows.
				if ((i & 1) == 0) {  
					v = (0xff & yuv420sp[uvp++]) - 128;  
					u = (0xff & yuv420sp[uvp++]) - 128;  
				}  

				// YUV byte to RGB int  
				int y1192 = 1192 * y;  
				// BT.601 coefficients in fixed point scaled by 1024: 1192 ≈ 1.164, 1634 ≈ 1.596,
				// 833 ≈ 0.813, 400 ≈ 0.391 and 2066 ≈ 2.018.
				int r = (y1192 + 1634 * v);  
				int g = (y1192 - 833 * v - 400 * u);  
				int b = (y1192 + 2066 * u);  

				// Clamps each channel to 18 bits, 0..262143, which is 8 integer bits above the 10
				// fractional bits of the scaling.
				r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);  
				g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);  
				b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);  

				// Output is rotated by 90 degrees
				int index = ((i + 1) * height) - (j + 1);
				// Source pixel (i, j) lands at row i, column height-1-j, which is a clockwise
				// turn; with width 4 and height 2, pixel (0,0) goes to index 1 and (3,1) to index
				// 6. The shifts keep the top 8 bits of each 18-bit channel and set alpha to
				// opaque.
				rgba[index] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}  
		}
	}  
	
	@SuppressWarnings("deprecation")
	public static double getFreeSpaceInKB(){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to double comes before the multiply, so blocks × block size cannot overflow int
		// on large storage.
		return (double)stat.getAvailableBlocks()*stat.getBlockSize()/SIZE_KB;
	}  
	
	public static boolean isSamsungDevice(){
		boolean isSamsung = false;
		try{
			// Any exception, such as a null manufacturer, is swallowed, and the method reports
			// false.
			isSamsung = Build.MANUFACTURER.toUpperCase().equals(MANUFACTURER_SAMSUNG);
		}catch(Exception e){
			
		}
		return isSamsung;
	}
	
	public static boolean isNexus4Device(){
		boolean isNexus = false;
		try{
			// Both manufacturer and model must match, compared after upper-casing.
			isNexus = Build.MANUFACTURER.toUpperCase().equals(MANUFACTURER_LG) && Build.MODEL.toUpperCase().equals(DEVICE_NEXUS4); 
		}catch(Exception e){
			
		}
		return isNexus;
	}
	
	public static void deleteTempFiles(){
		// Only direct children are deleted; the directories themselves stay, and a non-empty
		// subdirectory is left because File.delete fails on it without throwing.
		if(Globals.tempDir.exists()){
			String[] children = Globals.tempDir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(Globals.tempDir, children[i]);
				if(file.exists())
					file.delete();
			}
		}
		if(Globals.tempResultDir.exists()){
			String[] children = Globals.tempResultDir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(Globals.tempResultDir, children[i]);
				if(file.exists())
					file.delete();
			}
		}
	}
	
	public static void deleteFile(String filePath){
		File file = new File(filePath);
		// A missing path is a no-op, and the result of delete is ignored.
		if(file.exists())
			file.delete();
	}
	
	/**
	 * First tries camId. If that yields nothing, scans through reflection for the first front-facing
	 * camera that opens, and records its index in ShootingActivity.activeCam.
	 * Returns null when no camera could be opened.
	 */
	public static Camera getCameraInstance(int camId){
    	Camera c = null;
    	try {
    		// Camera.open throws when the id is invalid or the camera is busy; that is caught so
    		// the fallback below can run.
    		c = Camera.open(camId); 
    		Log.e("AWS", "ROTATIONNANASIKIM   cameraIndex 00: " + camId);
    	}
		catch (Exception e) {
		    Log.e("AWS", "Camerafailed to open: " + e.getLocalizedMessage());
		}
    	try {
	        // The front-camera search runs only when the direct open produced nothing.
	        if (c == null) {
	            // try to find a front-facing camera
	    		Class<?> cameraClass = Camera.class;
	
	            int numberOfCameras = 0;
	            Object cameraInfo= null;
	            Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
	            Method getNumberOfCamerasMethod = cameraClass.getMethod("getNumberOfCameras");
	            Method getCameraInfoMethod = null;
	            Field cameraFacing = null;            
	
	            if (getNumberOfCamerasMethod != null && cameraInfoClass != null) {
	                // Both methods are static, so they are invoked with a null receiver.
	                numberOfCameras = (Integer) getNumberOfCamerasMethod.invoke(null, (Object[]) null);
	                // One CameraInfo object is reused and refilled for each index.
	                cameraInfo = cameraInfoClass.newInstance();
	                getCameraInfoMethod = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);                 
	                if (cameraInfo != null) {
	                    cameraFacing = cameraInfo.getClass().getField("facing");
	                }
	            }
	
	            if (getCameraInfoMethod != null && cameraFacing != null) {
	                // Including c == null in the condition stops the scan at the first front
	                // camera that opens.
	                for (int i = 0; c == null && i < numberOfCameras; ++i) {
	                    getCameraInfoMethod.invoke(null, i, cameraInfo);
	
	                    int facing = cameraFacing.getInt(cameraInfo);
	                    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                        Method cameraOpen;
	                        cameraOpen = cameraClass.getMethod("open", int.class);
	                        if (cameraOpen != null) {
	                            try {
	                            	Log.e("AWS", "ROTATIONNANASIKIM   cameraIndex: " + i);
	                                c = (Camera) cameraOpen.invoke(null, i);
	                                // activeCam is updated only on this fallback path; a
	                                // successful direct open leaves it unchanged.
	                                ShootingActivity.activeCam = i;
	                            } catch (Exception e) {
	                            	Log.e("AWS", "Camerafailed to open: " + e.getLocalizedMessage());
	                            }
	                        }
	                    }
	                }
	            }
	        }
    	}
    	catch(Exception e){
    		Log.e("AWS", "Camerafailed to open: " + e.getLocalizedMessage());
    	}
    	return c; // returns null if camera is unavailable
    }
	
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
	    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
	    android.hardware.Camera.getCameraInfo(cameraId, info);
	    // Replaces initialOrientation with the saved value, or -1 if none is saved, whenever prefs
	    // is set.
	    getSavedOrientation();
	    // The display is queried only when nothing was saved, so the first rotation seen is kept
	    // and reused on later runs.
	    if(initialOrientation == -1){
	    	// See android.view.Surface#rotation
	    	initialOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();	    	
	    	if(ShootingActivity.prefs != null)
	    		ShootingActivity.prefs.edit().putInt("camOrientation", initialOrientation).commit();
	    }
	    
	    Log.e("AWS", "ROTATIONNANASIKIM : " + initialOrientation);
	    int degrees = 0;
	    // An unexpected rotation value leaves degrees at 0.
	    switch (initialOrientation) {
        case Surface.ROTATION_0: degrees = 0; break;
        case Surface.ROTATION_90: degrees = 90; break;
        case Surface.ROTATION_180: degrees = 180; break;
        case Surface.ROTATION_270: degrees = 270; break;
	    }

	    int result;
	    int pictureRotation;
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        // Example: a front sensor at 270 with the display at 90 gives pictureRotation 0 and
	        // result 0; with the display at 0 it gives 270 and result 90.
	        pictureRotation = (info.orientation + degrees) % 360;
	        result = (360 - pictureRotation) % 360;  // compensate the mirror
	    } else {  // back-facing
	        // Example: a back sensor at 90 with the display at 270 gives (90 - 270 + 360) % 360 =
	        // 180.
	        result = (info.orientation - degrees + 360) % 360;
	        pictureRotation = result;
	    }
	    // After the modulo, result is in 0..359, so only 180 sets flip; this method never sets it
	    // back to false.
	    if(result == 180 || result == -180)
	    	flip = true;
	    Camera.Parameters p = camera.getParameters();
	    // setRotation affects captured pictures, while setDisplayOrientation affects only the
	    // preview, so only the preview gets the front camera's mirror-compensated angle.
	    p.setRotation(pictureRotation);
	    camera.setDisplayOrientation(result);
	    camera.setParameters(p);
	}
	
	public static void getSavedOrientation(){
    	// With no stored key, the default of -1 marks the orientation as unknown.
    	if(ShootingActivity.prefs != null)
    		initialOrientation = ShootingActivity.prefs.getInt("camOrientation", -1);
	}
	
}
