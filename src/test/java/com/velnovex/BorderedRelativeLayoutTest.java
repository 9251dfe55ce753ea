/*
 * Checks that BorderedRelativeLayout draws its border white with no status, green after
 * setSuccess(true), red after setSuccess(false), and white again after clearStatus.
 */
package com.velnovex;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BorderedRelativeLayoutTest {

	/** The colour of the four border lines that onDraw draws; fails unless all four share it. */
	static int borderColor(BorderedRelativeLayout layout) {
		final List<Integer> colors = new ArrayList<Integer>();
		// This Canvas only records the paint colour of each drawLine call, so the border colour is
		// read without rendering any pixels.
		layout.onDraw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		assertEquals(4, colors.size());
		// A set of the colours has one element only when all four lines match.
		assertEquals(1, new java.util.HashSet<Integer>(colors).size());
		return colors.get(0);
	}

	@Test
	public void borderIsWhiteThenGreenOrRedAsTheStatusSays() {
		BorderedRelativeLayout layout = new BorderedRelativeLayout(RuntimeEnvironment.getApplication());
		assertEquals(Color.WHITE, borderColor(layout));
		layout.setSuccess(true);
		assertEquals(Color.GREEN, borderColor(layout));
		layout.setSuccess(false);
		assertEquals(Color.RED, borderColor(layout));
		layout.clearStatus();
		assertEquals(Color.WHITE, borderColor(layout));
	}
}
