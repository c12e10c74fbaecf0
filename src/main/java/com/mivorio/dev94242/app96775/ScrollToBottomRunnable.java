/*
 * Sets the track-info scroll position after the dialog is laid out, reading the saved value from
 * the activity each time it runs.
 */
package com.mivorio.dev94242.app96775;

import android.view.View;
import android.widget.ScrollView;

/**
 * Posted once the track-info dialog is filled: puts back the scroll position saved across a
 * recreation (trackInfoScrollY, 0 when none was saved), otherwise scrolls to the bottom.
 */
final class ScrollToBottomRunnable implements Runnable {

	final Audio11345 activity;
	final ScrollView scrollView;

	ScrollToBottomRunnable(Audio11345 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// 0 doubles as "nothing saved", so a saved position of exactly 0 also scrolls to the
		// bottom.
		if (activity.trackInfoScrollY != 0) {
			scrollView.scrollTo(0, activity.trackInfoScrollY);
		}
		else {
			scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

}
