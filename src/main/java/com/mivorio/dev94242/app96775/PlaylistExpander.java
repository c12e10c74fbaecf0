/*
 * Takes a Playlist from a queued intent, builds an expanded copy on a worker thread from four
 * string-array resources, and broadcasts either the result or a bare error. A cancel intent is
 * handled at once on the main thread: it sets cancelRequested, cancels the current PlaylistBuilder
 * and stops the service. onHandleIntent calls expandPlaylist and checks both the builder's cancel
 * state and the result to choose the broadcast, so a cancelled expansion is reported as an error.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;

public class PlaylistExpander extends IntentService {

	public static final String ACTION_CANCEL = "com.mivorio.dev94242.app96775.PlaylistExpander.action.CANCEL";
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev94242.app96775.PlaylistExpander.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev94242.app96775.PlaylistExpander.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev94242.app96775.PlaylistExpander.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev94242.app96775.PlaylistExpander.TRACK_TYPES_RES_ID";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev94242.app96775.PlaylistExpander.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev94242.app96775.PlaylistExpander.ERROR";

	/**
	 * Replaced for each expansion and kept in a field so onStartCommand and onDestroy can cancel
	 * it from the main thread.
	 */
	private PlaylistBuilder playlistBuilder;
	/**
	 * Never reset once set, so after a cancel every later intent handled by this instance yields
	 * an error.
	 */
	private volatile boolean cancelRequested;
	
	public PlaylistExpander() {
		super("PlaylistExpander");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		cancelRequested = true;
		if (playlistBuilder != null) playlistBuilder.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Any cancel intent stops the current work; there is no matching against a specific
			// request. The cancel intent itself is not queued.
			if (action != null && action.equals(ACTION_CANCEL)) {
				cancelRequested = true;
				if (playlistBuilder != null) playlistBuilder.cancel();
				// Returning here without calling super keeps the cancel out of the work queue.
				stopSelf();
				return START_NOT_STICKY;
			}			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
		if (playlist == null) {
			broadcastError();
		} else {
			// A missing extra gives 0, which is not a valid resource id, so getStringArray would
			// throw Resources.NotFoundException.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			final Playlist expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
			
			// The && binds first, so an error is sent when the builder was cancelled or when no
			// playlist was produced.
			if (playlistBuilder != null && playlistBuilder.wasCancelled() || expandedPlaylist == null) {
				broadcastError();
			} else {
				final Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_EXPANDED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
				sendBroadcast(i);
			}
		}
	}
	
	private Playlist expandPlaylist(Playlist playlist, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
        // A cancel received before this intent is processed skips all resource loading; the
        // caller reports the null result as an error.
        if (cancelRequested) {
        	return null;
        }
        if (playlist == null) {
        	return null;
        }
    	Playlist resultPlaylist = null;
        final Resources resources = getResources();
        // With no Resources, the result stays null and the caller broadcasts an error.
        if (resources != null) {
        	playlistBuilder = new PlaylistBuilder(playlist.getStore(), playlist.getEntries());
            
            final String[] files = resources.getStringArray(filesResId);
            final String[] titles = resources.getStringArray(titlesResId);
            final String[] descriptions = resources.getStringArray(descriptionsResId);
            final String[] trackTypes = resources.getStringArray(trackTypesResId);
            
            // The expanded playlist keeps the source playlist's URL, title, subtitle and image,
            // and takes its entries from the four resource arrays.
            resultPlaylist = playlistBuilder
	        				.setUrl(playlist.getUrl())
	        				.setTitle(playlist.getTitle())
	        				.setSubtitle(playlist.getSubtitle())
	        				.setImageUrl(playlist.getImageUrl())
	        				.setStringArrays(files, titles, descriptions, trackTypes).build();
        }
        return resultPlaylist;
	}
	
	/**
	 * No extras are attached, so receivers cannot tell which playlist failed or whether the
	 * failure was a cancel.
	 */
	private void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
	
}
