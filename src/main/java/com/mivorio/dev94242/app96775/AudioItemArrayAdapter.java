/*
 * Feeds the track list from a Playlist, reading every row from the playlist as it is drawn.
 * setPlaylist only swaps the reference and calls notifyDataSetChanged to redraw. Row ids are the
 * positions, and a row reuses a recycled TextView when the list offers one.
 */
package com.mivorio.dev94242.app96775;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of the track list: one per playlist position, showing the track's title; the row of
 * the playlist's current index is bold. A null playlist shows no rows.
 */
final class AudioItemArrayAdapter extends BaseAdapter {

	final Audio11345 activity;
	Playlist playlist;

	AudioItemArrayAdapter(Audio11345 activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}

	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public final AudioItem getItem(int position) {
		return (playlist == null) ? null : playlist.getItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			// Inflated against the parent without attaching it, so the list view itself adds the
			// row.
			row = (TextView) activity.getLayoutInflater().inflate(R.layout.audio_list_item, parent, false);
		}
		row.setText(getItem(position).getTitle());
		row.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}

}
