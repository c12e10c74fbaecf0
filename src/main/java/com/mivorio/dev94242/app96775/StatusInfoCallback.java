/*
 * Takes stream status for one audio item and fills the activity's track fields with the item's
 * title, any description and a multi-line listener summary. It then removes dialog 3 and shows
 * dialog 2.
 */
package com.mivorio.dev94242.app96775;

final class StatusInfoCallback implements StatusCallback {

	final Audio11345 activity;
	final AudioItem item;
	
	StatusInfoCallback(Audio11345 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		// Null and the very instance returned by StreamInfo.empty() get the same handling: title
		// only, no status text. The check compares references, so an equal but separate instance
		// takes the full path.
		if (info != null && info != StreamInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			// The description follows the title after a blank line only when it is non-empty; a
			// null description would throw here.
			if (info.getDescription().length() > 0) {
				activity.trackTitle = item.getTitle() + newLine + newLine + info.getDescription();
			}
			else {
				activity.trackTitle = item.getTitle();
			}
			// Any nonzero online status reads as online; for example status 1 with 12 current and
			// 9 unique listeners gives "Status: online", then "Current Listeners: 12 (9 unique)".
			activity.trackShoutcast = (info.getOnlineStatus() != 0 ? "Status: online" : "Status: offline") + newLine
					+ "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners()
					+ " unique)" + newLine + "Peak Listeners: " + info.getPeakListeners() + newLine
					+ "Max Listeners: " + info.getMaxListeners() + newLine + "Bitrate: " + info.getBitrate();
		}
		else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}
		// Stream status has no artist, album or year, so both branches leave them empty.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackUrl = item.getUrl();
		activity.prepareTrackInfo();
		activity.showingTrackInfo = true;
		activity.notifyTrackInfoChanged();
		activity.showDialog(2);
	}

}
