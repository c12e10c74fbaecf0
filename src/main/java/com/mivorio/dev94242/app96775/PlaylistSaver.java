/*
 * Saves a Playlist passed in the intent to a named file on the IntentService worker thread, using
 * a new PlaylistCache for each request, then broadcasts ACTION_PLAYLIST_SAVED or ACTION_ERROR. The
 * cache field is shared between threads: the worker sets it, and onStartCommand and onDestroy on
 * the main thread cancel it.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

public class PlaylistSaver extends IntentService {

	public PlaylistSaver() {
		super("PlaylistSaver");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (cache != null) {
			cache.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread, so it can stop a save in progress on the worker thread;
			// the cancel intent itself is not queued.
			if (action != null && action.equals(ACTION_CANCEL)) {
				cancelled = true;
				if (cache != null) {
					cache.cancel();
				}
				stopSelf();
				// START_NOT_STICKY means the system does not restart the service to redeliver this
				// cancel request.
				return START_NOT_STICKY;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist =
				intent.getParcelableExtra(EXTRA_PLAYLIST);
		String filename = intent.getStringExtra(EXTRA_FILENAME);

		// Bad arguments report ERROR without creating a cache, so the field keeps the cache from
		// any earlier request.
		if (playlist == null || filename == null || "".equals(filename)) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_ERROR);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(broadcast);
		} else {
			// Stored in the field before saving so a cancel arriving on the main thread reaches
			// this save.
			cache = new PlaylistCache(playlist);
			try {
				cache.save(this, filename);
			} catch (IOException e) {
				e.printStackTrace();
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_ERROR);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(broadcast);
				// The early return makes a failed save send only ERROR, never SAVED as well.
				return;
			}
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(broadcast);
		}
	}

	// State
	private PlaylistCache cache;
	private volatile boolean cancelled;

	// Commands
    public static final String ACTION_CANCEL =
    		"com.mivorio.dev94242.app96775.PlaylistSaver.action.CANCEL";

    // Result broadcasts
    public static final String ACTION_PLAYLIST_SAVED =
    		"com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.PLAYLIST_SAVED";
    /**
     * Sent both for bad arguments and for an IOException, with no extras to tell them apart.
     */
    public static final String ACTION_ERROR =
    		"com.mivorio.dev94242.app96775.PlaylistSaver.broadcast.ERROR";

    // Arguments
    public static final String EXTRA_PLAYLIST =
    		"com.mivorio.dev94242.app96775.PlaylistSaver.PLAYLIST";
    public static final String EXTRA_FILENAME =
    		"com.mivorio.dev94242.app96775.PlaylistSaver.FILENAME";
}
