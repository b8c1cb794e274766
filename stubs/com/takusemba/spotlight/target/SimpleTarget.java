/*
 * Stand-in for the Spotlight onboarding library (com.takusemba.spotlight), which no registry here
 * serves: one target, its point, its shape and its title and description.
 */
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.TextView;

import com.takusemba.spotlight.shape.Shape;

public class SimpleTarget {
	private final PointF point;
	private final Shape shape;
	private final TextView view;

	private SimpleTarget(final PointF point, final Shape shape,
			final TextView view) {
		this.point = point;
		this.shape = shape;
		this.view = view;
	}

	public PointF getPoint() {
		return point;
	}

	public Shape getShape() {
		return shape;
	}

	public TextView getView() {
		return view;
	}

	public static class Builder {
		private final Activity activity;
		private final PointF point = new PointF();
		private Shape shape;
		private CharSequence title, description;

		public Builder(final Activity activity) {
			this.activity = activity;
		}

		public Builder setPoint(final float x, final float y) {
			point.set(x, y);
			return this;
		}

		public Builder setShape(final Shape shape) {
			this.shape = shape;
			return this;
		}

		public Builder setTitle(final CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setDescription(final CharSequence description) {
			this.description = description;
			return this;
		}

		public SimpleTarget build() {
			// title on the first line, description under it
			final TextView view = new TextView(activity);
			// Title and description share one TextView here, joined by a newline, while the
			// library's builder fills separate title and description views from a layout.
			view.setText(title + "\n" + description);
			view.setTextColor(Color.WHITE);
			view.setPadding(32, 32, 32, 32);
			return new SimpleTarget(point, shape, view);
		}
	}
}
