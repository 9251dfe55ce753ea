package com.velnovex;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class GlobalsX {

	public static final String PANORAMAS_FOLDER_NAME = "360Ball";
	public static final String DATA_FOLDER_NAME = "data";
	public static final String DATA_FILE_NAME = "links";
	public static final String DATA_TEMP_FILE = "temp.data";

	public static final String LOG_TAG = "360Ball";

	public static final String EXTRA_TAG_IMAGE_PATH = "ImagePath";
	public static final String EXTRA_TAG_GALLERY_INDEX = "GalleryIndex";
	public static final String EXTRA_TAG_TEMPFILE_PATH = "TempFilePath";
	public static final String EXTRA_TAG_IS_TABLET = "IsTablet";
	public static final String EXTRA_TAG_IS_UPLOADED = "isUploaded";
	public static final String EXTRA_TAG_SENSOR_ACTIVATED = "SensorActivated";
	public static final String EXTRA_TAG_ROTATION_MATRIX_13 = "RotMat13";
	public static final String EXTRA_TAG_ROTATION_MATRIX_23 = "RotMat23";
	public static final String EXTRA_TAG_ROTATION_MATRIX_33 = "RotMat33";

	///////////////
	// Camera
	///////////////
	public static final double PREVIEW_MAX_VARIATION_PERCENTAGE = 0.25;
	public static final double ASPECT_RATIO_4_3 = 640.0/480;
	public static final double PICTURE_MAX_MP_FOR_LOW_RAM = 2;
	public static double SCREEN_ASPECT_RATIO;
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;
	public static boolean IS_SCAN_MEDIA = false;
	public static boolean IS_SCAN_IGNORE = false;
	private static int mNumberCores = -1;
	public static int MIN_RAM = 300;
	private static int mTotalRAM = -1;
	public static final int RAM_MIN_VALUE_FOR_FULL_RES = 300;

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
		if(mNumberCores > 0)
			return mNumberCores;
		//Get directory containing CPU info
		try{
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			mNumberCores = files.length;
			//Return the number of cores (virtual CPU devices)
			return files.length;
		}catch(Exception e){
			mNumberCores = -1;
			return 1;
		}
	}

	// Total RAM in MB, read from the first line of /proc/meminfo
	public static int getTotalRAM(){
		if(mTotalRAM > 0)
			return mTotalRAM;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			String load = reader.readLine();
			reader.close();

			String[] trm = load.split(" kB")[0].split(" ");
			mTotalRAM = Math.round(Integer.parseInt(trm[trm.length-1])/1024);

			return mTotalRAM;
		} catch (IOException ex) {
			mTotalRAM = -1;
		}
		
		return MIN_RAM;

	}

}
