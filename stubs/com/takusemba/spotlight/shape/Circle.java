/*
 * Stand-in for the Spotlight onboarding library (com.takusemba.spotlight), which no registry here
 * serves: a round cut-out.
 */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Paint;

public class Circle implements Shape {
	private final float radius;

	public Circle(final float radius) {
		this.radius = radius;
	}

	@Override
	public void draw(final Canvas canvas, final PointF point,
			final float value, final Paint paint) {
		canvas.drawCircle(point.x, point.y, radius * value, paint);
	}

	@Override
	public int getWidth() {
		return (int) (radius * 2);
	}

	@Override
	public int getHeight() {
		return (int) (radius * 2);
	}
}
