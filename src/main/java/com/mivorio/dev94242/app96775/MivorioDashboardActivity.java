/*
 * Asks the package manager whether the manifest declares an activity named after the package plus
 * ".MivorioDashboardActivity" and reports the answer as a boolean.
 */
package com.mivorio.dev94242.app96775;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Only tells whether the package declares a dashboard activity of this name; this app declares
 * none, so the class is no Activity.
 */
final class MivorioDashboardActivity {

	private MivorioDashboardActivity() {
	}

	static boolean isDashboardEnabled(Context context) {
		final String pkg = context.getPackageName();
		try {
			// For package p.q the component is p.q.MivorioDashboardActivity; getActivityInfo
			// throws NameNotFoundException when it is not declared, which becomes false, and flags
			// 0 request no extra data.
			context.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".MivorioDashboardActivity"), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
