/*
 * Stand-in for the Spotlight onboarding library (com.takusemba.spotlight), which no registry here
 * serves: a full-screen overlay over the activity that cuts out one target at a time and shows its
 * title and description; a touch moves on, and after the last target the overlay is removed.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.SimpleTarget;

public class Spotlight {
	private final Activity activity;
	private int overlayColor;
	private boolean closedOnTouchedOutside;
	private SimpleTarget[] targets;
	private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	private FrameLayout overlay;
	private int current;

	private Spotlight(final Activity activity) {
		this.activity = activity;
	}

	public static Spotlight with(final Activity activity) {
		return new Spotlight(activity);
	}

	/**
	 * Takes a colour resource id.
	 */
	public Spotlight setOverlayColor(final int overlayColor) {
		this.overlayColor = overlayColor;
		return this;
	}

	public Spotlight setDuration(final long duration) {
		animator.setDuration(duration);
		return this;
	}

	public Spotlight setAnimation(final TimeInterpolator animation) {
		animator.setInterpolator(animation);
		return this;
	}

	public Spotlight setTargets(final SimpleTarget... targets) {
		this.targets = targets;
		return this;
	}

	public Spotlight setClosedOnTouchedOutside(final boolean closedOnTouchedOutside) {
		this.closedOnTouchedOutside = closedOnTouchedOutside;
		return this;
	}

	public void start() {
		final int color = activity.getColor(overlayColor);
		final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		overlay = new FrameLayout(activity) {

			@Override
			protected void onDraw(final Canvas canvas) {
				// the current target's shape, grown by the animation, is cleared out of the colour
				canvas.drawColor(color);
				targets[current].getShape().draw(canvas,
						targets[current].getPoint(),
						(Float) animator.getAnimatedValue(), clear);
			}
		};
		overlay.setWillNotDraw(false);
		overlay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		overlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (closedOnTouchedOutside)
					next();
			}

		});
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				overlay.invalidate();
			}

		});
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(overlay, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		show(0);
	}

	private void show(final int index) {
		current = index;
		final SimpleTarget target = targets[index];
		// the text goes under the target in the upper half of the screen, else over it
		final int height = ((View) overlay.getParent()).getHeight();
		final float y = target.getPoint().y;
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (y < height / 2) {
			params.gravity = Gravity.TOP;
			params.topMargin = (int) y + target.getShape().getHeight() / 2;
		} else {
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = height - (int) y
					+ target.getShape().getHeight() / 2;
		}
		overlay.removeAllViews();
		overlay.addView(target.getView(), params);
		animator.start();
	}

	private void next() {
		if (current + 1 < targets.length)
			show(current + 1);
		else
			((ViewGroup) overlay.getParent()).removeView(overlay);
	}
}
