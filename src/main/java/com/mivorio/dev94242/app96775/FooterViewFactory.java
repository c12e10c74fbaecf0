/*
 * Static helper that inflates the list footer layout.
 */
package com.mivorio.dev94242.app96775;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Makes the list's "Loading…" footer (also used as its header).
 */
final class FooterViewFactory {

	private FooterViewFactory() {
	}

	static View createView(LayoutInflater inflater) {
		// A null parent with attachToRoot false returns the bare view for the caller to add.
		return inflater.inflate(R.layout.audio_list_footer, null, false);
	}

}
