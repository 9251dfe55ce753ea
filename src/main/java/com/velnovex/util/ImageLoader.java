package com.velnovex.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class ImageLoader extends ImageResizer {
    private static final String TAG = "ImageResizer";

    /**
     * Initialize providing a target image width and height.
     *
     * @param context      The context to use
     * @param imageWidth   The width to which bitmaps should be resized
     * @param imageHeight  The height to which bitmaps should be resized
     */
    public ImageLoader(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /**
     * Initialize providing a single target image size (used for both width and height);
     *
     * @param context           The context to use
     * @param imageSize         The image size (both width and height)
     */
    public ImageLoader(Context context, int imageSize) {
        super(context, imageSize);
    }

    /**
     * Returns null when no file exists at the path. Otherwise it decodes a bitmap sampled toward
     * mImageWidth by mImageHeight.
     */
    private Bitmap processBitmap(String data) {
        Bitmap bitmap = null;

        File file = new File(data);
        if (file.exists() == true) {
            bitmap = decodeSampledBitmapFromFile(data, mImageWidth, mImageHeight);
        }

        return bitmap;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // String.valueOf turns null into the text "null", which is then checked as a relative file
        // name.
        return processBitmap(String.valueOf(data));
    }
}
