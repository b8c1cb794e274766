/*
 * Stand-in for the Spotlight onboarding library (com.takusemba.spotlight), which no registry here
 * serves: the shape cut out of the overlay around a target.
 */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Paint;

public interface Shape {

	/**
	 * Draws the shape at point, grown to value (0 to 1) of its size.
	 */
	void draw(Canvas canvas, PointF point, float value, Paint paint);

	int getWidth();

	int getHeight();
}
