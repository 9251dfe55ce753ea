package com.velnovex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.ixrarel.Core;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Translucent GL view over the camera preview that is its own renderer. GesturesView sets xpos,
 * ypos and action, and the next frame hands that touch to the engine.
 */
public class ViewerGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public float xpos;
	public float ypos;
	/** 2 touch down, 3 touch up, 1 double tap, 0 nothing pending. */
	public int action;

	public ViewerGLView(Context context) {
		super(context);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The engine is set up in onSurfaceChanged, once the size is known.
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Core.init((float) width / height, width, height);
		Globals.mIsCoreInitialized = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (action == 2)
			Core.tapstart(xpos, ypos);
		else if (action == 3)
			Core.tapend(xpos, ypos);
		else if (action == 1)
			Core.doubletap(xpos, ypos);
		action = 0;
		Core.draw(false, false, false, false, 1);
	}
}
