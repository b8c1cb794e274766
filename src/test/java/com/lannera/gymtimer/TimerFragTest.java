/*
 * Robolectric tests drive MainActivity's timer page through its views on the paused main looper:
 * each test clicks buttons, moves fake time on, and checks texts, backgrounds, visibility and the
 * alarm player. Setup registers the alarm's media, builds the activity, finds TimerFrag by its
 * pager tag and idles past the onboarding animation. click idles the looper after each tap, while
 * step moves the system clock and runs single queued tasks, which the chronometer checks rely on.
 * GridFrag's static text view is compared with the timer's own text to show both pages receive the
 * same value.
 */
package com.lannera.gymtimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimerFragTest {
	/**
	 * Kept as a field so a test can drive the activity through pause, stop and destroy.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	/**
	 * Gives the tests access to the fragment's alarm player, avviso.
	 */
	TimerFrag frag;

	@Before
	public void launch() {
		// the host's media: Robolectric plays R.raw.alarm only when it knows it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lannera.gymtimer/"
				+ R.raw.alarm), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// setup() takes the activity through create, start, resume and visible, so both pages have
		// their views.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager id plus the
		// position, and 0 is the timer page.
		frag = (TimerFrag) activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":0");
		// the onboarding overlay's animation runs out
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Searches the whole activity, so views of either pager page are found by id.
	 */
	View view(final int id) {
		return activity.findViewById(id);
	}

	/**
	 * Idling after the tap runs whatever the click posted before the test asserts.
	 */
	void click(final int id) {
		view(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	String text(final int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Robolectric's drawable shadow reports the resource id a background came from, so tests
	 * compare it with R.drawable ids.
	 */
	int background(final View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * idleFor moves the paused looper's clock forward and runs every task that falls due, so
	 * delayed ticks fire.
	 */
	void seconds(final int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchShowsTimerPageAndGridPage() {
		assertEquals(1, MainActivity.pageNumber);
		assertEquals("Time: 90 sec", text(R.id.txTotalTime));
		assertEquals("00:00:00", text(R.id.risultato));
		assertEquals("00:00:00", GridFrag.risultatoSchede.getText().toString());
		// The AdView stub writes "Ad" only in loadAd, so this text shows the page requested an ad.
		assertEquals("Ad", text(R.id.adView));
		((ViewPager) view(R.id.pager)).setCurrentItem(1);
		// setCurrentItem fires onPageSelected, which turns position 1 into page 2.
		assertEquals(2, MainActivity.pageNumber);
	}

	@Test
	public void presetsSetTimeAndHighlightOnlyTheirButton() {
		final int[] presets = { R.id.button5min, R.id.button10min, R.id.button15min, R.id.button20min };
		// Despite their ids, the four presets give 30, 60, 90 and 120 seconds.
		final int[] seconds = { 30, 60, 90, 120 };
		for (int i = 0; i < presets.length; i++) {
			click(presets[i]);
			assertEquals("Time: " + seconds[i] + " sec", text(R.id.txTotalTime));
			// Only the tapped preset gets button_grayplus; the other three fall back to
			// button_gray.
			for (final int preset : presets)
				assertEquals(preset == presets[i] ? R.drawable.button_grayplus : R.drawable.button_gray,
						background(view(preset)));
		}
	}

	@Test
	public void countdownRunsStopsAndFinishes() {
		click(R.id.button5min);
		click(R.id.buttonStart);
		final ProgressBar bar = (ProgressBar) view(R.id.timerBar);
		// With the 30-second preset the bar's maximum is 30, and Start alone already sets progress
		// 1; one second later the text reads 0:00:28 and progress is 2.
		assertEquals(30, bar.getMax());
		assertEquals(1, bar.getProgress());
		seconds(1);
		assertEquals("0:00:28", text(R.id.risultato));
		assertEquals("0:00:28", GridFrag.risultatoSchede.getText().toString());
		assertEquals(2, bar.getProgress());

		// Five seconds after Stop, both pages are still at 00:00:00, Start is visible again and
		// the bar is back at 0.
		click(R.id.buttonStop);
		seconds(5);
		assertEquals("00:00:00", text(R.id.risultato));
		assertEquals("00:00:00", GridFrag.risultatoSchede.getText().toString());
		assertEquals(View.VISIBLE, view(R.id.buttonStart).getVisibility());
		assertEquals(0, bar.getProgress());

		click(R.id.buttonStart);
		// Thirty-one seconds outlast the 30-second preset, so the run ends: finish text on both
		// pages, btn2 turns green and the alarm plays.
		seconds(31);
		final String finish = activity.getString(R.string.finish);
		assertEquals(finish, text(R.id.risultato));
		assertEquals(finish, GridFrag.risultatoSchede.getText().toString());
		assertEquals(R.drawable.button_green, background(view(R.id.btn2)));
		assertTrue(frag.avviso.isPlaying());
	}

	@Test
	public void soundOffFinishesWithoutAlarm() {
		// The sound toggle starts checked, and a single click turns it off.
		assertTrue(((ToggleButton) view(R.id.toggleButton2)).isChecked());
		click(R.id.toggleButton2);
		click(R.id.button5min);
		click(R.id.buttonStart);
		seconds(31);
		assertEquals(activity.getString(R.string.finish), text(R.id.risultato));
		assertFalse(frag.avviso.isPlaying());
	}

	@Test
	public void seriesButtonsCountAndWrap() {
		// A tapped series button turns green, and tapping btn1 afterwards leaves btn2 on
		// button_redtwo.
		click(R.id.btn3);
		assertEquals(R.drawable.button_green, background(view(R.id.btn3)));
		click(R.id.btn1);
		assertEquals(R.drawable.button_redtwo, background(view(R.id.btn2)));

		for (int i = 0; i < 5; i++)
			click(R.id.btnplus);
		// After five plus taps btn7 shows and plus hides; after six minus taps btn3 is gone and
		// minus hides.
		assertEquals(View.VISIBLE, view(R.id.btn7).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnplus).getVisibility());
		for (int i = 0; i < 6; i++)
			click(R.id.btnmeno);
		assertEquals(View.GONE, view(R.id.btn3).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btnmeno).getVisibility());
		click(R.id.btnplus);

		// three series: 1, 2, 3, 1
		click(R.id.button5min);
		// Each finished 30-second run marks the next series green; after the third the marks wrap
		// back to button_redtwo.
		final int[] after = { R.id.btn2, R.id.btn3 };
		for (final int id : after) {
			click(R.id.buttonStart);
			seconds(31);
			assertEquals(R.drawable.button_green, background(view(id)));
		}
		click(R.id.buttonStart);
		seconds(31);
		assertEquals(R.drawable.button_redtwo, background(view(R.id.btn2)));
		assertEquals(R.drawable.button_redtwo, background(view(R.id.btn3)));
	}

	/**
	 * Moves the clock the chronometer reads without idling, then runs five queued tasks one at a
	 * time, so the chronometer's update runs even when layout frames sit ahead of it.
	 */
	void step(final long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		// layout frames may stand before the chronometer's task
		for (int i = 0; i < 5; i++)
			shadowOf(getMainLooper()).runOneTask();
	}

	@Test
	public void chronometerRunsPausesAndStops() {
		click(R.id.buttonStart);
		// Switching to chronometer mode after a Start still leaves the display at 00:00:00 two
		// seconds later.
		click(R.id.buttonTimer);
		assertEquals(activity.getString(R.string.chronometer), text(R.id.txTotalTime));
		seconds(2);
		assertEquals("00:00:00", text(R.id.risultato));

		// Taps are made without idling; step supplies the clock time and runs the tasks instead.
		view(R.id.buttonStart).performClick();
		step(1500);
		// After 1500 ms the display begins with 0:01:, and the grid page shows the same text.
		assertTrue(text(R.id.risultato).startsWith("0:01:"));
		assertEquals(text(R.id.risultato), GridFrag.risultatoSchede.getText().toString());
		view(R.id.buttonPause).performClick();
		step(5000);
		// The five seconds spent paused are not counted: after resuming, the display still begins
		// with 0:01:.
		view(R.id.buttonPause).performClick();
		step(0);
		assertTrue(text(R.id.risultato).startsWith("0:01:"));

		// a stop during a pause: the next run still pauses
		view(R.id.buttonPause).performClick();
		view(R.id.buttonStop).performClick();
		assertEquals("00:00:00", text(R.id.risultato));
		assertEquals("00:00:00", GridFrag.risultatoSchede.getText().toString());
		// Two seconds into the new run a pause shows 0:02:, and three more seconds leave that text
		// unchanged.
		view(R.id.buttonStart).performClick();
		step(2000);
		view(R.id.buttonPause).performClick();
		final String paused = text(R.id.risultato);
		assertTrue(paused.startsWith("0:02:"));
		step(3000);
		assertEquals(paused, text(R.id.risultato));

		// Choosing a preset leaves chronometer mode, so Start at once shows one second under 30.
		click(R.id.button5min);
		click(R.id.buttonStart);
		assertEquals("0:00:29", text(R.id.risultato));

		// leaving the screen takes the running loop off
		click(R.id.buttonTimer);
		view(R.id.buttonStart).performClick();
		step(1000);
		final TextView shown = (TextView) view(R.id.risultato);
		// After destroy, a further second of clock and tasks must leave the captured text as it
		// was.
		controller.pause().stop().destroy();
		final String left = shown.getText().toString();
		step(1000);
		assertEquals(left, shown.getText().toString());
	}

	@Test
	public void keepScreenOnToggle() {
		// Each tap on toggleButton1 sets or clears FLAG_KEEP_SCREEN_ON on the window.
		click(R.id.toggleButton1);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		click(R.id.toggleButton1);
		assertEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The Set button opens a dialog, and Robolectric hands back the newest one.
	 */
	Dialog openSet() {
		click(R.id.buttonSet);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void customSecondsPassTheLimitAndLeaveChronometer() {
		// Starting in chronometer mode shows that an empty OK keeps it while a number leaves it.
		click(R.id.buttonTimer);
		Dialog dialog = openSet();
		assertEquals(activity.getString(R.string.setminutes), shadowOf(dialog).getTitle());
		final EditText field = dialog.findViewById(R.id.dialogEditText);
		// 0 and 3601 are refused, 3600 passes, a deletion always goes through
		for (final char key : "036010".toCharArray())
			field.getText().append(key);
		// Traced key by key: 0 is dropped, 3, 36 and 360 pass, the 1 would make 3601 and is
		// dropped, and the last 0 gives 3600.
		assertEquals("3600", field.getText().toString());
		// Replacing "360" with "1" leaves "10", which is in range.
		field.getText().replace(0, 3, "1");
		// A deletion has an empty source, so "0" is kept even though it is below the minimum.
		field.getText().delete(0, 1);
		assertEquals("0", field.getText().toString());
		dialog.findViewById(R.id.DialogButtonDel).performClick();
		assertEquals("", field.getText().toString());
		// OK with an empty field closes the dialog and leaves chronometer mode in place.
		dialog.findViewById(R.id.DialogButtonOK).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.chronometer), text(R.id.txTotalTime));

		dialog = openSet();
		((EditText) dialog.findViewById(R.id.dialogEditText)).setText("90");
		dialog.findViewById(R.id.DialogButtonOK).performClick();
		assertFalse(dialog.isShowing());
		// Ninety seconds set through the dialog show as "Time: 90 sec", relabel the button SET and
		// highlight it; Start then shows 0:01:29.
		assertEquals("Time: 90 sec", text(R.id.txTotalTime));
		assertEquals("SET", text(R.id.buttonSet));
		assertEquals(R.drawable.button_grayplus, background(view(R.id.buttonSet)));
		click(R.id.buttonStart);
		assertEquals("0:01:29", text(R.id.risultato));
	}

	@Test
	public void customMinutesFromSeekBarAndButtons() {
		final Dialog dialog = openSet();
		final int[] buttons = { R.id.button5min, R.id.button10min, R.id.button15min, R.id.button20min,
				R.id.button30min };
		final int[] minutes = { 5, 10, 15, 20, 30 };
		for (int i = 0; i < buttons.length; i++) {
			// the second tap finds the seek bar on its minutes already
			dialog.findViewById(buttons[i]).performClick();
			dialog.findViewById(buttons[i]).performClick();
			// Each minutes button sets minutes times 60 seconds and labels the Set button with the
			// minutes followed by "min".
			assertEquals("Time: " + minutes[i] * 60 + " sec", text(R.id.txTotalTime));
			assertEquals(minutes[i] + "min", text(R.id.buttonSet));
		}

		// the seek bar leaves chronometer mode too
		click(R.id.buttonTimer);
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(15);
		// Seek bar progress 15 shows 15:00 in the dialog, relabels the button 15min and gives 900
		// seconds.
		assertEquals("15:00", ((TextView) dialog.findViewById(R.id.textViewMinutes)).getText().toString());
		assertEquals("15min", text(R.id.buttonSet));
		assertEquals("Time: 900 sec", text(R.id.txTotalTime));
		view(R.id.buttonStart).performClick();
		step(0);
		// The regular expression accepts 0:14 or 0:15, whether or not the first tick has run yet.
		assertTrue(text(R.id.risultato).matches("0:1[45]:\\d\\d"));
	}

	@Test
	public void onboardingShowsFourTargetsOnce() {
		final int[] titles = { R.string.spotlightTitleSeries, R.string.spotlightTitleRest,
				R.string.spotlightTitleSet, R.string.spotlightTitleCrono };
		final int[] descriptions = { R.string.spotlightDescriptionSeries, R.string.spotlightDescriptionRest,
				R.string.spotlightDescriptionSet, R.string.spotlightDescriptionCrono };
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The Spotlight stub adds its overlay as the last child of the decor view.
		final ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		for (int i = 0; i < titles.length; i++) {
			// The target stub puts the title and description, joined by a newline, in the
			// overlay's first child; each click moves to the next target.
			assertEquals(activity.getString(titles[i]) + "\n" + activity.getString(descriptions[i]),
					((TextView) overlay.getChildAt(0)).getText().toString());
			overlay.performClick();
		}
		// After the fourth target the overlay leaves the decor, and another global layout adds no
		// new one.
		assertNull(overlay.getParent());
		final int children = decor.getChildCount();
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(children, decor.getChildCount());
	}

	@Test
	public void getSizeReadsImageBounds() {
		// The test expects button_gray to decode as an 8 by 8 image.
		final BitmapFactory.Options options = TimerFrag.getSize(activity, R.drawable.button_gray);
		assertEquals(8, options.outWidth);
		assertEquals(8, options.outHeight);
	}
}
