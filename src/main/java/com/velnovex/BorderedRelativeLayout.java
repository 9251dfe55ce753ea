package com.velnovex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout class which will portray status of an event on the border.
 * 
 */
public class BorderedRelativeLayout extends RelativeLayout
{
	/** An object to draw border with. */
	private Paint mPaint;

	/** Border width. */
	private final int STROKE_WIDTH = 10;

	/** Initial border color. */
	private final int STROKE_COLOR = Color.argb(255, 255, 255, 255);
	
	/** Success event border color. */
	private final int STROKE_COLOR_SUCCESS = Color.argb(255, 0, 255, 0);

	/** Failed event border color. */
	private final int STROKE_COLOR_FAIL = Color.argb(255, 255, 0, 0);

	/** Whether to use initial border color. */
	private boolean mIsUnkownStatus;

	/**
	 * Whether the status is success. Assuming the default status is fail, mIsSuccess variable will replace the default
	 * status, when success occurs.
	 */
	private boolean mIsSuccess;

	/** {@inheritDoc} */
	public BorderedRelativeLayout(Context context)
	{
		super(context);

		initialize();
	}

	/** {@inheritDoc} */
	public BorderedRelativeLayout(Context context, AttributeSet attr)
	{
		super(context, attr);

		initialize();
	}

	/** {@inheritDoc} */
	public BorderedRelativeLayout(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);

		initialize();
	}

	/**
	 * Clear success border.
	 */
	public void clearStatus()
	{
		// mIsSuccess is left as it was; the next setSuccess call overwrites it anyway.
		mIsUnkownStatus = true;
		invalidate();
	}

	/**
	 * Set success border with a flag argument.
	 * 
	 * @param isSuccess
	 *            TRUE - success border, FALSE - fail border.
	 */
	public void setSuccess(boolean isSuccess)
	{
		// invalidate() only schedules a redraw; onDraw reads both flags when it runs.
		mIsUnkownStatus = false;
		mIsSuccess = isSuccess;
		invalidate();
	}

	/**
	 * Initialize variables and callbacks.
	 */
	private void initialize()
	{
		mPaint = new Paint();
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPaint.setColor(STROKE_COLOR);

		mIsUnkownStatus = true;
		mIsSuccess = false;

		// ViewGroups skip onDraw by default, so without this call the border would never be
		// painted.
		setWillNotDraw(false);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The colour is picked at draw time from the two flags, and an unknown status wins over
		// mIsSuccess whatever its value.
		if (mIsUnkownStatus)
			mPaint.setColor(STROKE_COLOR);
		else if (mIsSuccess)
			mPaint.setColor(STROKE_COLOR_SUCCESS);
		else
			mPaint.setColor(STROKE_COLOR_FAIL);

		// Each stroke is centred on the view edge, so only about half of the 10 pixel width falls
		// inside the view.
		canvas.drawLine(0, 0, getWidth(), 0, mPaint);
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), mPaint);
		canvas.drawLine(getWidth(), getHeight(), 0, getHeight(), mPaint);
		canvas.drawLine(0, getHeight(), 0, 0, mPaint);
	}
}
