/*
 * Hands every click to Audio11345.startPlaylistExpander, whichever view was clicked.
 */
package com.mivorio.dev94242.app96775;

import android.view.View;

/**
 * The action bar's refresh item: re-expands the playlist from the track arrays.
 */
final class RefreshClickListener implements View.OnClickListener {

	final Audio11345 activity;

	RefreshClickListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startPlaylistExpander();
	}

}
