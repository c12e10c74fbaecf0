/*
 * Gives the screen its title from one fixed string resource: getIndex ignores its context, setUp
 * puts that resource on the window, and getTitle resolves it to text.
 */
package com.mivorio.dev94242.app96775;

import android.app.Activity;
import android.content.Context;

/**
 * The screen's title: index is the string resource id of the title, shown in the window title and
 * on the action bar.
 */
final class AudioDisplayHelper {

	private AudioDisplayHelper() {
	}

	static int getIndex(Context context) {
		return R.string.audio11345_title;
	}

	/**
	 * The action bar gets the title in Audio11345.onStart. dashboardEnabled changes nothing: the
	 * app has no dashboard screen to link the bar to.
	 */
	static void setUp(Activity activity, int index, boolean dashboardEnabled) {
		activity.setTitle(index);
	}

	static String getTitle(Context context, int index) {
		return context.getString(index);
	}

}
