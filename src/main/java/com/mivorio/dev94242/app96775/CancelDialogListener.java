/*
 * When the dialog it listens to is cancelled, stops the activity's playlist loader and playlist
 * expander, then finishes the activity.
 */
package com.mivorio.dev94242.app96775;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final Audio11345 activity;

	CancelDialogListener(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.stopPlaylistLoader();
		activity.stopPlaylistExpander();
		activity.finish();
	}

}
