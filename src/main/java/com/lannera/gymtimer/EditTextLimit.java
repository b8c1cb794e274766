package com.lannera.gymtimer;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only when the text it leaves is a whole number from min to max. A deletion
 * always goes through.
 */
public class EditTextLimit implements InputFilter {
	private final int min, max;

	public EditTextLimit(final String min, final String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start,
			final int end, final Spanned dest, final int dstart, final int dend) {
		if (start == end)
			return null;
		final String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		try {
			final int value = Integer.parseInt(result);
			if (value >= min && value <= max)
				return null;
		} catch (final NumberFormatException e) {
			// not a whole number
		}
		return "";
	}
}
