/*
 * Stand-in for the banner of Google's mobile ads service, which no registry here serves: it
 * fetches no ad, and shows a placeholder word once it has taken its request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(final AdRequest request) {
		setText("Ad");
	}
}
