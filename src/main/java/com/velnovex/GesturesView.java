/*
 * Turns touches into normalized coordinates and an action code written onto the ViewerGLView, then
 * requests a render. Action 1 marks a down within 250 ms of the previous down, 2 any other down,
 * and 3 an up that doesn't follow a double tap.
 */
package com.velnovex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class GesturesView extends View
{
	
	ViewerGLView glview;
	
	boolean enableTouch=false;

	public GesturesView(Context context, AttributeSet attrs,ViewerGLView _glview)
	{
		super(context, attrs);
		glview=_glview;
	}
	long lastPressedDown=0;
	int time=0;
	public void setEnableTouch(boolean val)
	{
		enableTouch=val;
	}
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(enableTouch)
		{
			glview.xpos=e.getX()/this.getWidth();
			// Y is flipped so the bottom edge is 0 and the top is 1.
			glview.ypos=1-e.getY()/this.getHeight();
							
			if(e.getAction()==MotionEvent.ACTION_DOWN)
			{	
				// lastPressedDown starts at 0, so the first tap always yields action 2.
				if(Calendar.getInstance().getTimeInMillis()-lastPressedDown < 250)
				{
					//double tap
					glview.action=1;
				}else{
					glview.action=2;	
				}
				lastPressedDown=Calendar.getInstance().getTimeInMillis();	
				
				glview.requestRender();
			}
			if(e.getAction()==MotionEvent.ACTION_UP)
			{
				if(!(glview.action==1))
				{
					glview.action=3;
					glview.requestRender();
				}
			}
			return true;
		}else
		{
			return super.onTouchEvent(e);
		}
	}

}
