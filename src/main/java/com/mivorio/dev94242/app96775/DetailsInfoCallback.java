/*
 * Takes a lookup result for one audio item, fills the activity's track fields from it and the
 * item, then removes dialog 3 and shows dialog 2 with those details.
 */
package com.mivorio.dev94242.app96775;

final class DetailsInfoCallback implements DetailsCallback {

	final Audio11345 activity;

	final AudioItem item;

	DetailsInfoCallback(Audio11345 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLookupResult(LookupResult result) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackTitle = item.getTitle();
		// A null result still shows the dialog, with empty artist, album and year, so the title
		// and URL are always shown.
		if (result != null) {
			activity.trackArtist = result.getArtist();
			activity.trackAlbum = result.getAlbum();
			activity.trackYear = result.getYear();
		}
		else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		// A lookup result carries no stream status, so that text is cleared.
		activity.trackShoutcast = "";
		activity.trackUrl = item.getUrl();
		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		activity.notifyTrackInfoChanged();
		activity.showDialog(2);
	}

}
