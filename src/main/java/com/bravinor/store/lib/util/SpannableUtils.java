/*
 * Wraps one or more text pieces in a single style or color span and returns the joined text. Each
 * public method makes a fresh span and passes it to apply, which opens the span, appends the
 * pieces and then closes it.
 */
package com.bravinor.store.lib.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class SpannableUtils {

	private SpannableUtils() {
		// utility class
	}

	private static CharSequence apply(CharSequence[] text, Object... spans) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		openTags(ssb , spans);
		for (CharSequence cs : text)
			ssb.append(cs);
		closeTags(ssb, spans);
		return ssb;
	}

	private static void openTags(Spannable text, Object[] what) {
		for (Object o : what)
			text.setSpan(o, 0, 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Resets each span to cover exactly 0..length with exclusive ends, so text the caller appends
	 * later stays unstyled. When every piece was empty, the span is removed instead of being left
	 * at zero length.
	 */
	private static void closeTags(Spannable text, Object[] what) {
		int len = text.length();
		for (Object o : what) {
			if (len > 0)
				text.setSpan(o, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			else
				text.removeSpan(o);
		}
	}

	public static CharSequence bold(CharSequence... text) {
		return apply(text, new StyleSpan(Typeface.BOLD));
	}

	public static CharSequence italic(CharSequence... text) {
		return apply(text, new StyleSpan(Typeface.ITALIC));
	}

	public static CharSequence normal(CharSequence... text) {
		return apply(text, new StyleSpan(Typeface.NORMAL));
	}

	public static CharSequence color(int color, CharSequence... text) {
		return apply(text, new ForegroundColorSpan(color));
	}
}
