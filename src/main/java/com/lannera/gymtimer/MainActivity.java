/*
 * Hosts a two-page ViewPager whose adapter builds TimerFrag for the first page and GridFrag for
 * the second, and mirrors the selected page into the static pageNumber. onCreate resets pageNumber
 * before wiring the pager, because a static value outlives any earlier activity instance.
 */
package com.lannera.gymtimer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class MainActivity extends FragmentActivity {
	/**
	 * The page on screen, counted as the user sees it: 1 is TimerFrag, 2 is GridFrag.
	 */
	public static int pageNumber = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// the pager opens on page 1
		pageNumber = 1;
		final ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(final int position) {
				if (position == 0)
					return new TimerFrag();
				return new GridFrag();
			}

			@Override
			public int getCount() {
				// This count must match getItem, which maps position 0 to the timer and every
				// other position to the grid.
				return 2;
			}

		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// ViewPager positions start at 0, so selecting position 1, the grid, stores page
				// 2.
				pageNumber = position + 1;
			}

		});
	}
}
