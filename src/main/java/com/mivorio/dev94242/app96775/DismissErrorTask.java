/*
 * Removes dialog 3 from the activity and shows a long toast saying track info could not be fetched
 * for the chosen item.
 */
package com.mivorio.dev94242.app96775;

import android.widget.Toast;

final class DismissErrorTask implements Runnable {

	final Audio11345 activity;
	
	DismissErrorTask(Audio11345 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

}
