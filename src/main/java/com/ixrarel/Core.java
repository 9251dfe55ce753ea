/*
 * Declares static native entry points implemented in a native library, taking screen size, touch
 * coordinates, drawing flags and file data. The class keeps no Java state, so every call passes
 * straight to native code.
 */
package com.ixrarel;

public class Core {

	// Methods
	public static native void init(float ratio, int width, int height);

	public static native void undo();

	public static native void reset();

	public static native void clear();

	public static native void tapstart(float x, float y);

	public static native void tapend(float x, float y);

	public static native void doubletap(float x, float y);

	public static native boolean draw(boolean colorize, boolean merge,
			boolean showBelts, boolean use_afz, float proptHeightRatio);

	public static native void save(String fn, boolean includeInvis);

	public static native float[] load(byte[] bytes, int bytes_length,
			float[] trackList, float[] timeList, boolean showBelts,
			boolean use_afz, boolean colorize, boolean merge);

	public static native void initsel();

	public static native void previewall();

	public static native void unpreviewall();

	// Load native system
	static {
		// Runs once during class initialization, so the library is bound before the first native
		// method here is called.
		System.loadLibrary("cloneprot");
	}
}
