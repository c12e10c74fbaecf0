/*
 * After a layout pass of the list view, checks whether the playlist has more items than fit on
 * screen and, if so, starts the activity's playlist expander.
 */
package com.mivorio.dev94242.app96775;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

final class ListHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final Audio11345 activity;

	ListHeightLayoutListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		DisplayMetrics m = new DisplayMetrics();
		// While there is no playlist the listener stays registered and checks again on the next
		// layout pass.
		if (activity.playlist != null) {			
			activity.getWindowManager().getDefaultDisplay().getMetrics(m);
			TypedValue tv = new TypedValue();
			activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
			int h = (int) tv.getDimension(m);
			if (h > 0) {
				// Visible rows are the list's measured height divided by the theme's preferred
				// item height in pixels, for example 800 / 96 = 8.
				int rowsVisible = activity.getListView().getMeasuredHeight() / h;
				// With 8 rows visible, 10 items start the expander but 9 do not.
				if (activity.playlist.size() > 5 && activity.playlist.size() > rowsVisible + 1) {
					activity.startPlaylistExpander();
				}
			}
			// Unregisters after the first pass that has a playlist, whether or not the expander
			// started.
			activity.getListView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}

}
