/*
 * Runs a workout rest timer: a countdown of a chosen length with a progress bar, an optional alarm
 * and a series counter that moves on each time a countdown ends. A second, stopwatch mode is
 * driven by a Runnable that reposts itself on a Handler, with pause and resume. The click
 * listeners, the countdown callbacks and the stopwatch Runnable share state through the fields,
 * and every reading is also copied to GridFrag.risultatoSchede. When MainActivity.pageNumber is 1,
 * five layout listeners measure buttons and then start a one-time Spotlight tour over them.
 */
package com.lannera.gymtimer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;
import com.takusemba.spotlight.target.SimpleTarget;

import java.util.Random;

/**
 * The cronometro flag decides which mode the start, stop and pause buttons drive, so every path
 * that changes mode must also stop the other mode's timing.
 */
public class TimerFrag extends Fragment {
	/**
	 * uno to quattro pick preset rest lengths, suno to ssette show series 1 to 7, and plus and
	 * meno change how many series buttons are shown.
	 */
	Button uno, due, tre, quattro, start, stop, meno, plus, set, sdue, stre,
			squattro, scinque, ssette, ssei, suno;
	ImageView crono, pause;
	ToggleButton tb, tbalarm;
	/**
	 * starttime is set when a countdown starts and cleared by stop or by switching to the
	 * chronometer; onFinish leaves it set. inpause tells pauseClick whether the next tap pauses or
	 * resumes the stopwatch.
	 */
	boolean playsound = true, cronometro = false, inpause = false,
			starttime = false;
	/**
	 * tempo is the countdown length in ms, 90000 being 90 s. tick2 counts onTick calls and is the
	 * progress value. serie is the 1-based current series, and seriemax is kept between 2 and 7 by
	 * plus and meno.
	 */
	int tick2 = 0, tempo = 90000, count = 0, serie = 1, seriemax = 3;
	float tick = 0;
	Random rnd = new Random();
	/**
	 * Uptime in ms at which the stopwatch last started or resumed.
	 */
	private long startTime = 0L;

	/**
	 * Runs updateTimerThread; removing its callbacks is the only way the stopwatch stops.
	 */
	private Handler customHandler = new Handler();

	/**
	 * Time since startTime, as of the latest stopwatch frame.
	 */
	long timeInMilliseconds = 0L;
	/**
	 * Elapsed stopwatch time gathered before the latest pause; it is added to timeInMilliseconds
	 * on each frame.
	 */
	long timeSwapBuff = 0L;
	/**
	 * Total stopwatch time shown, timeSwapBuff plus timeInMilliseconds.
	 */
	long updatedTime = 0L;

	/**
	 * TimerMax shows the chosen length or the chronometer label; risultato shows the running
	 * countdown or stopwatch.
	 */
	public TextView TimerMax;
	public TextView risultato;

	MediaPlayer avviso;
	/**
	 * Built fresh by startimer on each countdown start, so it stays null until the first start.
	 */
	CountDownTimer timer;
	/**
	 * Its max is set in whole seconds of tempo, and its progress in elapsed ticks.
	 */
	ProgressBar orologio;

	/**
	 * Window pixel coordinates used by the onboarding tour: centers for the circular targets, and
	 * corners for the two rectangles.
	 */
	int buttonSetX, buttonSetY, buttonCronoX, buttonCronoY, buttonTempo1X,
			buttonTempo1Y, buttonTempo2X, buttonTempo2Y, buttonSerieMenoX,
			buttonSerieMenoY, buttonSeriePiuX, buttonSeriePiuY;
	/**
	 * Pixels added outside each rectangle corner, so the highlight frames the buttons with a
	 * margin.
	 */
	int paddingView = 50;

	/**
	 * bOne to bFive record which of the five layout listeners have measured their view; bCheck
	 * keeps spotLight from starting more than once.
	 */
	boolean bOne = false, bTwo = false, bThree = false, bFour = false,
			bFive = false, bCheck = false;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View rootView;

		// nextInt(4) returns 0 to 3, so one view in four uses the alternative layout; both layouts
		// must hold every id looked up below.
		if (rnd.nextInt(4) == 1)
			rootView = inflater.inflate(R.layout.frag_timer_pino, container,
					false);
		else
			rootView = inflater
					.inflate(R.layout.frag_timer, container, false);

		final AdView mAdView = rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		uno = rootView.findViewById(R.id.button5min);
		due = rootView.findViewById(R.id.button10min);
		tre = rootView.findViewById(R.id.button15min);
		quattro = rootView.findViewById(R.id.button20min);
		suno = rootView.findViewById(R.id.btn1);
		sdue = rootView.findViewById(R.id.btn2);
		stre = rootView.findViewById(R.id.btn3);
		squattro = rootView.findViewById(R.id.btn4);
		scinque = rootView.findViewById(R.id.btn5);
		ssei = rootView.findViewById(R.id.btn6);
		ssette = rootView.findViewById(R.id.btn7);
		plus = rootView.findViewById(R.id.btnplus);
		meno = rootView.findViewById(R.id.btnmeno);
		start = rootView.findViewById(R.id.buttonStart);
		TimerMax = rootView.findViewById(R.id.txTotalTime);
		stop = rootView.findViewById(R.id.buttonStop);
		set = rootView.findViewById(R.id.buttonSet);
		crono = rootView.findViewById(R.id.buttonTimer);
		pause = rootView.findViewById(R.id.buttonPause);
		tb = rootView.findViewById(R.id.toggleButton1);
		tbalarm = rootView.findViewById(R.id.toggleButton2);
		risultato = rootView.findViewById(R.id.risultato);
		orologio = rootView.findViewById(R.id.timerBar);

		// Created with each view, the previous one released, and restarted on every finished
		// countdown while playsound is true.
		if (avviso != null)
			avviso.release();
		avviso = MediaPlayer.create(getActivity(), R.raw.alarm);
		// Starts the sound toggle checked, matching the initial value true of playsound.
		tbalarm.setChecked(true);

		// TIME FOR WORK OUT
		uno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// Only sets the length for the next start, because startimer reads tempo when the
				// countdown is built; 30000 shows as 30 sec. checkcrono leaves stopwatch mode if
				// it was on.
				tempo = 30000;
				TimerMax.setText(getResources().getString(R.string.time) + ": "
						+ tempo / 1000 + " sec");

				uno.setBackgroundResource(R.drawable.button_grayplus);
				due.setBackgroundResource(R.drawable.button_gray);
				tre.setBackgroundResource(R.drawable.button_gray);
				quattro.setBackgroundResource(R.drawable.button_gray);
				set.setBackgroundResource(R.drawable.button_gray);
				crono.setBackgroundResource(R.drawable.button_gray);
				checkcrono();
			}

		});

		due.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				tempo = 60000;
				TimerMax.setText(getResources().getString(R.string.time) + ": "
						+ tempo / 1000 + " sec");

				uno.setBackgroundResource(R.drawable.button_gray);
				due.setBackgroundResource(R.drawable.button_grayplus);
				tre.setBackgroundResource(R.drawable.button_gray);
				quattro.setBackgroundResource(R.drawable.button_gray);
				set.setBackgroundResource(R.drawable.button_gray);
				crono.setBackgroundResource(R.drawable.button_gray);
				checkcrono();
			}

		});

		tre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				tempo = 90000;
				TimerMax.setText(getResources().getString(R.string.time) + ": "
						+ tempo / 1000 + " sec");

				uno.setBackgroundResource(R.drawable.button_gray);
				due.setBackgroundResource(R.drawable.button_gray);
				tre.setBackgroundResource(R.drawable.button_grayplus);
				quattro.setBackgroundResource(R.drawable.button_gray);
				set.setBackgroundResource(R.drawable.button_gray);
				crono.setBackgroundResource(R.drawable.button_gray);
				checkcrono();
			}

		});

		quattro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				tempo = 120000;
				TimerMax.setText(getResources().getString(R.string.time) + ": "
						+ tempo / 1000 + " sec");
				uno.setBackgroundResource(R.drawable.button_gray);
				due.setBackgroundResource(R.drawable.button_gray);
				tre.setBackgroundResource(R.drawable.button_gray);
				quattro.setBackgroundResource(R.drawable.button_grayplus);
				set.setBackgroundResource(R.drawable.button_gray);
				crono.setBackgroundResource(R.drawable.button_gray);
				checkcrono();
			}

		});

		// BUTTON SERIE
		suno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// Choosing series n paints the buttons up to n green and the rest red, then sets
				// serie; vserie moves on from this value when the next countdown ends.
				sdue.setBackgroundResource(R.drawable.button_redtwo);
				stre.setBackgroundResource(R.drawable.button_redtwo);
				squattro.setBackgroundResource(R.drawable.button_redtwo);
				scinque.setBackgroundResource(R.drawable.button_redtwo);
				ssei.setBackgroundResource(R.drawable.button_redtwo);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 1;
			}

		});

		sdue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_redtwo);
				squattro.setBackgroundResource(R.drawable.button_redtwo);
				scinque.setBackgroundResource(R.drawable.button_redtwo);
				ssei.setBackgroundResource(R.drawable.button_redtwo);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 2;
			}

		});

		stre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_green);
				squattro.setBackgroundResource(R.drawable.button_redtwo);
				scinque.setBackgroundResource(R.drawable.button_redtwo);
				ssei.setBackgroundResource(R.drawable.button_redtwo);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 3;
			}

		});

		squattro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_green);
				squattro.setBackgroundResource(R.drawable.button_green);
				scinque.setBackgroundResource(R.drawable.button_redtwo);
				ssei.setBackgroundResource(R.drawable.button_redtwo);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 4;
			}

		});

		scinque.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_green);
				squattro.setBackgroundResource(R.drawable.button_green);
				scinque.setBackgroundResource(R.drawable.button_green);
				ssei.setBackgroundResource(R.drawable.button_redtwo);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 5;
			}

		});

		ssei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_green);
				squattro.setBackgroundResource(R.drawable.button_green);
				scinque.setBackgroundResource(R.drawable.button_green);
				ssei.setBackgroundResource(R.drawable.button_green);
				ssette.setBackgroundResource(R.drawable.button_redtwo);
				serie = 6;
			}

		});

		ssette.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				sdue.setBackgroundResource(R.drawable.button_green);
				stre.setBackgroundResource(R.drawable.button_green);
				squattro.setBackgroundResource(R.drawable.button_green);
				scinque.setBackgroundResource(R.drawable.button_green);
				ssei.setBackgroundResource(R.drawable.button_green);
				ssette.setBackgroundResource(R.drawable.button_green);
				serie = 7;
			}

		});

		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// The guard is true for every value seriemax can hold; the upper bound of 7 comes
				// from hiding plus at 7, and vseriemax then shows one more series button.
				if (seriemax >= 2) {
					meno.setVisibility(View.VISIBLE);
					seriemax++;
					if (seriemax == 7)
						plus.setVisibility(View.INVISIBLE);
				}
				vseriemax();
			}

		});

		meno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// At least 3 is needed to step down, so seriemax never falls below 2; meno hides
				// itself at 2, and plus reappears so the count can grow again.
				if (seriemax >= 3) {
					plus.setVisibility(View.VISIBLE);
					seriemax--;
					if (seriemax == 2)
						meno.setVisibility(View.INVISIBLE);
				}
				vseriemax();
			}

		});

		// START BUTTON
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				startClick();
			}

		});

		// STOP BUTTON

		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				stopcrono();

			}

		});

		// CHRONOMETER BUTTON
		crono.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// A running countdown is cancelled and its display reset before switching mode.
				// starttime is only set after startimer, so timer is non-null here.
				if (starttime) {
					starttime = false;
					timer.cancel();
					progressOrologio(0, tempo);
					tick = 0;
					tick2 = 0;
					risultato.setText("00:00:00");
					start.setVisibility(View.VISIBLE);
					stop.setVisibility(View.INVISIBLE);
				}

				uno.setBackgroundResource(R.drawable.button_gray);
				due.setBackgroundResource(R.drawable.button_gray);
				tre.setBackgroundResource(R.drawable.button_gray);
				quattro.setBackgroundResource(R.drawable.button_gray);
				set.setBackgroundResource(R.drawable.button_gray);
				crono.setBackgroundResource(R.drawable.button_grayplus);
				// From now on startClick, stopcrono and pauseClick drive the stopwatch until
				// checkcrono clears this flag.
				cronometro = true;
				TimerMax.setText(getResources().getString(R.string.chronometer));

			}

		});

		// PAUSE BUTTON
		pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				pauseClick();
			}

		});

		// SET BUTTON
		set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// A new dialog is built on each tap, and its listeners write tempo and the set
				// button text straight into the fragment.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.custom);
				dialog.setTitle(getResources().getString(R.string.setminutes));
				final TextView text = dialog
						.findViewById(R.id.textViewMinutes);
				final SeekBar skbar = dialog
						.findViewById(R.id.seekBar1);
				final EditText dialET = dialog
						.findViewById(R.id.dialogEditText);
				Button okButton = dialog
						.findViewById(R.id.DialogButtonOK);
				Button deleteButton = dialog
						.findViewById(R.id.DialogButtonDel);
				Button cinqueminuti = dialog
						.findViewById(R.id.button5min);
				Button dieciminuti = dialog
						.findViewById(R.id.button10min);
				Button quindiciminuti = dialog
						.findViewById(R.id.button15min);
				Button ventiminuti = dialog
						.findViewById(R.id.button20min);
				Button trentaminuti = dialog
						.findViewById(R.id.button30min);

				dialET.setFilters(new InputFilter[] { new EditTextLimit("1",
						"3600") });

				cinqueminuti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Preset and seekbar agree: setProgress(5) changes the bar, which calls
						// onProgressChanged, and that sets tempo again to 5*60*1000 = 300000 and
						// the text to "5min".
						tempo = 300000;
						set.setText("5min");
						skbar.setProgress(5);
						setvisibility();
						checkcrono();
					}

				});

				dieciminuti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						tempo = 600000;
						set.setText("10min");
						skbar.setProgress(10);
						setvisibility();
						checkcrono();
					}

				});

				quindiciminuti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						tempo = 900000;
						set.setText("15min");
						skbar.setProgress(15);
						setvisibility();
						checkcrono();
					}

				});

				ventiminuti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						tempo = 1200000;
						set.setText("20min");
						skbar.setProgress(20);
						setvisibility();
						checkcrono();
					}

				});

				trentaminuti.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						tempo = 1800000;
						set.setText("30min");
						skbar.setProgress(30);
						setvisibility();
						checkcrono();
					}

				});

				deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						dialET.setText("");

					}
				});

				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						final String str = dialET.getText().toString();
						// Empty input closes the dialog with nothing changed. A value above 3600
						// clears the field and keeps the dialog open. Anything else is seconds, so
						// "45" gives tempo 45000 and the button reads "SET".
						if (str.matches(""))
							dialog.dismiss();
						else if (Integer.parseInt(str) > 3600)
							dialET.setText("");
						else {
							set.setText("SET");
							tempo = Integer.parseInt(str) * 1000;
							setvisibility();
							checkcrono();
							dialog.dismiss();
						}
					}
				});
				skbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(final SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(final SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(final SeekBar seekBar,
							final int progress, final boolean fromUser) {
						// Progress 0 is skipped, so the seekbar cannot set a zero-length
						// countdown; progress 7 shows "7:00" and sets tempo to 420000.
						if (progress != 0) {
							text.setText(Integer.toString(progress) + ":" + "00");
							tempo = progress * 60 * 1000;
							set.setText(progress + "min");
							setvisibility();
							checkcrono();
						}
					}
				});

				dialog.show();

			}
		});

		// KEEP SCREEN BUTTON
		tb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// The checked state maps onto the window's FLAG_KEEP_SCREEN_ON, which lasts until
				// cleared here or until the window goes.
				if (tb.isChecked())
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					getActivity().getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		});

		// SOUNDTOGGLEBUTTON
		tbalarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				if (tbalarm.isChecked())
					playsound = true;
				else
					playsound = false;

			}

		});

		// ONBOARDING

		if (MainActivity.pageNumber == 1) {
			// Each listener stays registered and runs on every layout pass, recomputing its
			// coordinates and setting its flag. The tour starts the first time all five flags are
			// set, and bCheck stops it from starting again.
			set.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// getCenterView is called once per axis; both calls read the same
							// window location.
							buttonSetX = getCenterView(
									rootView.findViewById(R.id.buttonSet)).x;
							buttonSetY = getCenterView(
									rootView.findViewById(R.id.buttonSet)).y;

							bOne = true;

							if (bOne && bTwo && bThree && bFour && bFive
									&& !bCheck)
								spotLight();
						}
					});

			crono.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							buttonCronoX = getCenterView(
									rootView.findViewById(R.id.buttonTimer)).x;
							buttonCronoY = getCenterView(
									rootView.findViewById(R.id.buttonTimer)).y;

							// The rest-time rectangle runs from the top-left of uno less the
							// padding to the bottom-right of crono plus the padding, covering the
							// preset buttons through crono.
							buttonTempo2X = getBotRightView(
									rootView.findViewById(R.id.buttonTimer)).x
									+ paddingView;
							buttonTempo2Y = getBotRightView(
									rootView.findViewById(R.id.buttonTimer)).y
									+ paddingView;

							bTwo = true;

							if (bOne && bTwo && bThree && bFour && bFive
									&& !bCheck)
								spotLight();
						}
					});

			uno.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							buttonTempo1X = getTopLeftView(
									rootView.findViewById(R.id.button5min)).x
									- paddingView;
							buttonTempo1Y = getTopLeftView(
									rootView.findViewById(R.id.button5min)).y
									- paddingView;

							bThree = true;

							if (bOne && bTwo && bThree && bFour && bFive
									&& !bCheck)
								spotLight();
						}
					});

			meno.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The series rectangle runs from the top-left of meno less the padding
							// to the bottom-right of plus plus the padding.
							buttonSerieMenoX = getTopLeftView(
									rootView.findViewById(R.id.btnmeno)).x
									- paddingView;
							buttonSerieMenoY = getTopLeftView(
									rootView.findViewById(R.id.btnmeno)).y
									- paddingView;

							bFour = true;

							if (bOne && bTwo && bThree && bFour && bFive
									&& !bCheck)
								spotLight();
						}
					});

			plus.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							buttonSeriePiuX = getBotRightView(
									rootView.findViewById(R.id.btnplus)).x
									+ paddingView;
							buttonSeriePiuY = getBotRightView(
									rootView.findViewById(R.id.btnplus)).y
									+ paddingView;

							bFive = true;

							if (bOne && bTwo && bThree && bFour && bFive
									&& !bCheck)
								spotLight();
						}
					});
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// the chronometer loop reposts itself: it goes with the view
		customHandler.removeCallbacks(updateTimerThread);
		super.onDestroyView();
	}

	/**
	 * Marks the set button as the chosen length and shows tempo in seconds, so 420000 shows as 420
	 * sec.
	 */
	public void setvisibility() {
		TimerMax.setText(getResources().getString(R.string.time) + ": " + tempo
				/ 1000 + " sec");
		uno.setBackgroundResource(R.drawable.button_gray);
		due.setBackgroundResource(R.drawable.button_gray);
		tre.setBackgroundResource(R.drawable.button_gray);
		quattro.setBackgroundResource(R.drawable.button_gray);
		crono.setBackgroundResource(R.drawable.button_gray);
		set.setBackgroundResource(R.drawable.button_grayplus);
	}

	public void startimer() {
		// Ticks every 1000 ms over tempo ms; tempa holds the same length in whole seconds, read
		// when the timer is built.
		timer = new CountDownTimer(tempo, 1000) {
			int tempa = tempo / 1000;

			public void onTick(final long millisUntilFinished) {
				// Remaining time is shown as h:mm:ss and copied to the grid view's text.
				risultato.setText(convertMillisToHMmSs(millisUntilFinished));
				GridFrag.risultatoSchede.setText(risultato.getText());

				// Integer division: 360/90 adds 4 per tick, and any length over 360 seconds adds
				// 0.
				tick = 360 / tempa + tick;
				tick2++;

				// With a 90 s countdown the bar max is 90, so after 30 ticks it shows 30 of 90.
				progressOrologio(tick2, tempo);
			}

			public void onFinish() {
				// The series moves on before the alarm, and the bar is set to tempa, its max, so
				// it ends full whatever tick2 reached.
				vserie();
				if (playsound)
					avviso.start();
				tick = 360 / tempa + tick;
				progressOrologio(tempa, tempo);
				tick = 0;
				tick2 = 0;
				start.setVisibility(View.VISIBLE);
				stop.setVisibility(View.INVISIBLE);
				// Fragment.getResources throws IllegalStateException once the fragment is
				// detached; catching it lets a countdown that ends after that finish without
				// crashing.
				try {
					risultato
							.setText(getResources().getString(R.string.finish));
					GridFrag.risultatoSchede.setText(getResources().getString(
							R.string.finish));
				} catch (final IllegalStateException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Leaves stopwatch mode: clears the elapsed totals, stops the frame loop and puts start back,
	 * so a countdown can start next.
	 */
	public void checkcrono() { // SE CRONOMETRO PREMO ALTRI PULSANTI
		if (cronometro) {
			cronometro = false;
			timeInMilliseconds = 0L;
			timeSwapBuff = 0L;
			updatedTime = 0L;
			customHandler.removeCallbacks(updateTimerThread);
			stop.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.INVISIBLE);
			start.setVisibility(View.VISIBLE);
		}
	}

	public void stopcrono() {
		GridFrag.risultatoSchede.setText("00:00:00");

		// The stopwatch branch stops the loop and zeroes all three totals, so the next start
		// counts from 0.
		if (cronometro) {
			timeSwapBuff += timeInMilliseconds;
			customHandler.removeCallbacks(updateTimerThread);
			timeInMilliseconds = 0L;
			timeSwapBuff = 0L;
			updatedTime = 0L;
			risultato.setText("00:00:00");
			stop.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.INVISIBLE);
			start.setVisibility(View.VISIBLE);
		}

		else {
			// Requires a countdown built by startClick, since timer.cancel() is called directly.
			starttime = false;
			timer.cancel();
			progressOrologio(0, tempo);
			tick = 0;
			tick2 = 0;
			risultato.setText("00:00:00");
			start.setVisibility(View.VISIBLE);
			stop.setVisibility(View.INVISIBLE);
		}
	}

	public void vserie() {
		// The series wraps: with seriemax 3 it goes 1, 2, 3, 1. If seriemax was lowered below
		// serie, for example serie 5 with seriemax 3, it returns to 1.
		if (serie >= seriemax)
			serie = 0;
		serie++;
		if (serie == 1) {
			suno.setBackgroundResource(R.drawable.button_green);
			sdue.setBackgroundResource(R.drawable.button_redtwo);
			stre.setBackgroundResource(R.drawable.button_redtwo);
			squattro.setBackgroundResource(R.drawable.button_redtwo);
			scinque.setBackgroundResource(R.drawable.button_redtwo);
			ssei.setBackgroundResource(R.drawable.button_redtwo);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 2) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_redtwo);
			squattro.setBackgroundResource(R.drawable.button_redtwo);
			scinque.setBackgroundResource(R.drawable.button_redtwo);
			ssei.setBackgroundResource(R.drawable.button_redtwo);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 3) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_green);
			squattro.setBackgroundResource(R.drawable.button_redtwo);
			scinque.setBackgroundResource(R.drawable.button_redtwo);
			ssei.setBackgroundResource(R.drawable.button_redtwo);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 4) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_green);
			squattro.setBackgroundResource(R.drawable.button_green);
			scinque.setBackgroundResource(R.drawable.button_redtwo);
			ssei.setBackgroundResource(R.drawable.button_redtwo);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 5) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_green);
			squattro.setBackgroundResource(R.drawable.button_green);
			scinque.setBackgroundResource(R.drawable.button_green);
			ssei.setBackgroundResource(R.drawable.button_redtwo);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 6) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_green);
			squattro.setBackgroundResource(R.drawable.button_green);
			scinque.setBackgroundResource(R.drawable.button_green);
			ssei.setBackgroundResource(R.drawable.button_green);
			ssette.setBackgroundResource(R.drawable.button_redtwo);
		}
		if (serie == 7) {
			sdue.setBackgroundResource(R.drawable.button_green);
			stre.setBackgroundResource(R.drawable.button_green);
			squattro.setBackgroundResource(R.drawable.button_green);
			scinque.setBackgroundResource(R.drawable.button_green);
			ssei.setBackgroundResource(R.drawable.button_green);
			ssette.setBackgroundResource(R.drawable.button_green);
		}
	}

	public void vseriemax() {
		// suno and sdue are never hidden, so at least two series stay visible; a value outside 2
		// to 7 would leave the visibility unchanged.
		if (seriemax == 2) {
			stre.setVisibility(View.GONE);
			squattro.setVisibility(View.GONE);
			scinque.setVisibility(View.GONE);
			ssei.setVisibility(View.GONE);
			ssette.setVisibility(View.GONE);
		}
		if (seriemax == 3) {
			stre.setVisibility(View.VISIBLE);
			squattro.setVisibility(View.GONE);
			scinque.setVisibility(View.GONE);
			ssei.setVisibility(View.GONE);
			ssette.setVisibility(View.GONE);
		}
		if (seriemax == 4) {
			stre.setVisibility(View.VISIBLE);
			squattro.setVisibility(View.VISIBLE);
			scinque.setVisibility(View.GONE);
			ssei.setVisibility(View.GONE);
			ssette.setVisibility(View.GONE);
		}
		if (seriemax == 5) {
			stre.setVisibility(View.VISIBLE);
			squattro.setVisibility(View.VISIBLE);
			scinque.setVisibility(View.VISIBLE);
			ssei.setVisibility(View.GONE);
			ssette.setVisibility(View.GONE);
		}
		if (seriemax == 6) {
			stre.setVisibility(View.VISIBLE);
			squattro.setVisibility(View.VISIBLE);
			scinque.setVisibility(View.VISIBLE);
			ssei.setVisibility(View.VISIBLE);
			ssette.setVisibility(View.GONE);
		}
		if (seriemax == 7) {
			stre.setVisibility(View.VISIBLE);
			squattro.setVisibility(View.VISIBLE);
			scinque.setVisibility(View.VISIBLE);
			ssei.setVisibility(View.VISIBLE);
			ssette.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The parameters hide the fields of the same names. The bar max is in seconds and the float
	 * progress is rounded, so 29.6 becomes 30.
	 */
	public void progressOrologio(final float tick2, final int tempo) {
		orologio.setMax(tempo / 1000);
		orologio.setProgress(Math.round(tick2));
	}

	/**
	 * Each run derives the time from uptime instead of counting calls, so display lag does not add
	 * up over time.
	 */
	private final Runnable updateTimerThread = new Runnable() { // RUNNABLE
																// CRONOMETRO

		public void run() {

			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

			updatedTime = timeSwapBuff + timeInMilliseconds;

			// Minutes are not wrapped: updatedTime 75250 gives secs 75, then mins 1, secs 15 and
			// ms 250, shown as "1:15:250".
			int secs = (int) (updatedTime / 1000);
			final int mins = secs / 60;
			secs = secs % 60;
			final int milliseconds = (int) (updatedTime % 1000);
			risultato.setText("" + mins + ":" + String.format("%02d", secs)
					+ ":" + String.format("%03d", milliseconds));
			GridFrag.risultatoSchede.setText(risultato.getText());

			// A delay of 0 queues the next frame straight away, so this runs as often as the
			// looper allows until pauseClick, stopcrono, checkcrono or onDestroyView removes it.
			customHandler.postDelayed(this, 0);
		}

	};

	public static BitmapFactory.Options getSize(final Context context,
			final int id) {
		// With inJustDecodeBounds the decode allocates no bitmap and only fills outWidth,
		// outHeight and the MIME type in the returned options.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		final Resources res = context.getResources();
		BitmapFactory.decodeResource(res, id, options);
		return options;
	}

	/**
	 * Hours wrap at 24. Example: 3725000 gives 1:02:05.
	 */
	public static String convertMillisToHMmSs(final long millis) {
		// Parts below a second are dropped, so 89999 ms shows as 0:01:29, and the countdown
		// display steps down once per whole second.
		final long seconds = (millis / 1000) % 60;
		final long minutes = ((millis / 1000) / 60) % 60;
		final long hours = (((millis / 1000) / 60) / 60) % 24;

		return String.format("%d:%02d:%02d", hours, minutes, seconds);

	}

	public void pauseClick() {

		// Pausing adds the run so far to timeSwapBuff; resuming resets startTime, so paused time
		// is not counted. For example, 5000 ms run, then a 10 s pause, then resume: the display
		// goes on from about 5000.
		if (inpause == false) {
			timeSwapBuff += timeInMilliseconds;
			customHandler.removeCallbacks(updateTimerThread);
			inpause = true;
		} else {
			startTime = SystemClock.uptimeMillis();
			customHandler.postDelayed(updateTimerThread, 0);
			inpause = false;
		}

	}

	public void startClick() {
		if (cronometro) {

			// startTime is taken at the moment of start, and timeSwapBuff is already 0 after
			// stopcrono or checkcrono, so the count begins at 0.
			startTime = SystemClock.uptimeMillis();
			customHandler.postDelayed(updateTimerThread, 0);
			// a stop during a pause leaves inpause set: the new run starts unpaused
			inpause = false;

			start.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.VISIBLE);
			stop.setVisibility(View.VISIBLE);
		} else {
			starttime = true;
			// Counts countdown starts; only this line writes it.
			count++;
			// The timer is rebuilt on each start so that any tempo picked since the last run takes
			// effect.
			startimer();
			timer.start();
			start.setVisibility(View.INVISIBLE);
			stop.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * bCheck is set first so that later layout passes, which call the listeners again, do not
	 * start the tour a second time.
	 */
	void spotLight() {
		// here we set the title and the description
		// you can do this step by string resource

		bCheck = true;

		// The rectangle targets draw from stored window coordinates; RoundRectangle.draw ignores
		// the point passed to it.
		final SimpleTarget SerieMeno = new SimpleTarget.Builder(getActivity())
				.setPoint(0, 100)
				.setShape(
						new RoundRectangle(buttonSerieMenoX,
								buttonSerieMenoY, buttonSeriePiuX,
								buttonSeriePiuY))
				.setTitle(
						getResources()
								.getString(R.string.spotlightTitleSeries))
				.setDescription(
						getResources().getString(
								R.string.spotlightDescriptionSeries)).build();

		final SimpleTarget Tempo = new SimpleTarget.Builder(getActivity())
				.setPoint(0, 200)
				.setShape(
						new RoundRectangle(buttonTempo1X,
								buttonTempo1Y, buttonTempo2X,
								buttonTempo2Y))
				.setTitle(
						getResources().getString(R.string.spotlightTitleRest))
				.setDescription(
						getResources().getString(
								R.string.spotlightDescriptionRest)).build();

		final SimpleTarget Set = new SimpleTarget.Builder(getActivity())
				.setPoint(buttonSetX, buttonSetY)
				.setShape(new Circle(200))
				.setTitle(
						getResources().getString(R.string.spotlightTitleSet))
				.setDescription(
						getResources().getString(
								R.string.spotlightDescriptionSet)).build();

		final SimpleTarget Crono = new SimpleTarget.Builder(getActivity())
				.setPoint(buttonCronoX, buttonCronoY)
				.setShape(new Circle(200))
				.setTitle(
						getResources().getString(R.string.spotlightTitleCrono))
				.setDescription(
						getResources().getString(
								R.string.spotlightDescriptionCrono)).build();

		// Targets are shown in the order series, rest time, set, chronometer; a touch outside the
		// highlight closes the tour.
		Spotlight.with(getActivity())
				.setOverlayColor(R.color.transpSuBlack)
				.setDuration(1000L)
				.setAnimation(new DecelerateInterpolator(2f))
				.setTargets(SerieMeno, Tempo, Set, Crono)
				.setClosedOnTouchedOutside(true).start();
	}

	// a rectangular shape given by its edges
	public class RoundRectangle implements Shape {
		/**
		 * Edges in window pixels, taken straight from the getLocationInWindow results.
		 */
		private float top, left, bot, right;

		public RoundRectangle(final float left, final float top,
				final float right, final float bot) {
			this.top = top;
			this.left = left;
			this.bot = bot;
			this.right = right;
		}

		@Override
		public int getHeight() {
			// Size is reported as 0 for both axes; drawing uses only the stored edges.
			return 0;
		}

		@Override
		public int getWidth() {
			return 0;
		}

		@Override
		public void draw(final Canvas canvas, final PointF point,
				final float value, final Paint paint) {

			// The point and value from the library are ignored, so the rectangle stays at its
			// fixed position.
			canvas.drawRect(left, top, right, bot, paint);
		}

	}

	// return the center coordinates of a view
	private Point getCenterView(final View view) {
		// Window coordinates; a view at (40, 600) that is 200 wide and 100 tall gives (140, 650).
		final int[] location = new int[2];
		view.getLocationInWindow(location);
		final int x = location[0] + view.getWidth() / 2;
		final int y = location[1] + view.getHeight() / 2;

		return new Point(x, y);
	}

	// return the top left coordinates of a view
	private Point getTopLeftView(final View view) {
		// Same view: (40, 600), to which the callers then subtract paddingView, giving (-10, 550).
		final int[] location = new int[2];
		view.getLocationInWindow(location);
		final int x = location[0];
		final int y = location[1];

		return new Point(x, y);
	}

	// return the bottom right coordinates of a view
	private Point getBotRightView(final View view) {
		// Same view: (240, 700), to which the callers then add paddingView, giving (290, 750).
		final int[] location = new int[2];
		view.getLocationInWindow(location);
		final int x = location[0] + view.getWidth();
		final int y = location[1] + view.getHeight();

		return new Point(x, y);
	}
}
