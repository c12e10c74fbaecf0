/*
 * Removes dialog 3 and shows dialog 2 with only the item's title and URL, clearing artist, album,
 * year and stream status.
 */
package com.mivorio.dev94242.app96775;

final class ShowTrackDetailsTask implements Runnable {
	
	final Audio11345 activity;
	final AudioItem item;

	ShowTrackDetailsTask(Audio11345 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		// Unlike the two callbacks, this notifies right after the reset, before the new title and
		// URL are set.
		activity.notifyTrackInfoChanged();
		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackUrl = item.getUrl();
		activity.prepareTrackInfo();					
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
