/*
 * Leaves the activity in the same state as TrackInfoOkListener, so both ways out of the dialog end
 * alike.
 */
package com.mivorio.dev94242.app96775;

import android.content.DialogInterface;

/**
 * Back on the track-info dialog (2): closes it the same way as OK.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio11345 activity;

	TrackInfoCancelListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.removeDialog(2);
		// Clearing the flag keeps a recreated screen from showing the dialog again.
		activity.showingTrackInfo = false;
	}

}
