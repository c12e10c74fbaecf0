/*
 * Resets the activity's fetch state when that dialog is cancelled, writing the activity's fields
 * directly.
 */
package com.mivorio.dev94242.app96775;

import android.content.DialogInterface;

/**
 * Back on the "getting track info" progress dialog (3): stops the pending fetch and closes it.
 */
final class TrackFetchCancelListener implements DialogInterface.OnCancelListener {

	final Audio11345 activity;

	TrackFetchCancelListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			// cancel(true) may interrupt the running lookup; clearing the field tells the activity
			// no fetch is pending.
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
		activity.trackInfoItem = null;
		// removeDialog rather than dismiss, so the activity drops the dialog and does not restore
		// it.
		activity.removeDialog(3);
	}

}
