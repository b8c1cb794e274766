/*
 * Builds the second pager page as a single TextView inflated from R.layout.frag_grid and publishes
 * it through a static field. The field is replaced on each view creation and stays null until the
 * first one.
 */
package com.lannera.gymtimer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GridFrag extends Fragment {
	/**
	 * TimerFrag writes the countdown and chronometer text here.
	 */
	public static TextView risultatoSchede;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		risultatoSchede = (TextView) inflater.inflate(R.layout.frag_grid,
				container, false);
		return risultatoSchede;
	}
}
