/*
 * Handles the dialog's positive button; the which argument is not read.
 */
package com.mivorio.dev94242.app96775;

import android.content.DialogInterface;

/**
 * OK on the track-info dialog (2): closes it for good, so a recreated screen does not show it again.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio11345 activity;

	TrackInfoOkListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Removing rather than dismissing drops the managed dialog, and clearing the flag ends the
		// state the activity keeps for it.
		activity.removeDialog(2);
		activity.showingTrackInfo = false;
	}

}
