package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles one request at a time on the IntentService worker thread and reports the outcome only by
 * broadcast with CATEGORY_DEFAULT, so receivers must include that category in their filters.
 */
public class PlaylistLoader extends IntentService {

	public PlaylistLoader() {
		super("PlaylistLoader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		if (cache != null) {
			cache.cancel();
		}
		if (fetcher != null) {
			fetcher.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Runs on the main thread while onHandleIntent may be busy on the worker thread, so
			// cancellation takes effect here without waiting in the queue; the cancel intent is
			// still passed to super and queued.
			if (action != null && action.equals(ACTION_CANCEL)) {
				cancelled = true;
				if (cache != null) {
					cache.cancel();
				}
				if (fetcher != null) {
					fetcher.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Default is 24 h.
		long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				DateUtils.DAY_IN_MILLIS);

		// An empty filename sets ERROR but sends no broadcast.
		if (filename == null || "".equals(filename)) {
			status = LoadStatus.ERROR;
		} else {
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation or a cache or fetcher failure wins over the result, so ERROR is sent
			// even when a playlist was loaded.
			if (cancelled || (cache != null && cache.isError()) ||
					(fetcher != null && fetcher.isFailed())) {
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_ERROR);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(broadcast);
			} else if (playlist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Sent as the enum name; receivers can restore it with LoadStatus.valueOf. An
				// error or empty cache leaves it at LOADING.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent();
				broadcast.setAction(ACTION_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_PLAYLIST, playlist);
				sendBroadcast(broadcast);
			}
		}
	}

	/**
	 * Attempts to load the playlist from the local cache file. If the cached
	 * data is too old, the status is set to STALE and no playlist is returned.
	 * @param filename Name of local cache file where the last fetched feed is
	 * stored.
	 * @param maxAgeMillis Longest we will use the feed data locally; zero or
	 * less means no limit.
	 * @return Playlist object, or null if it could not be loaded or is stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		status = LoadStatus.LOADING;
		Playlist playlist = null;

		cache = new PlaylistCache();
		try {
			// Taken before the load, so time spent reading does not count toward the age.
			long now = System.currentTimeMillis();
			cache.load(this, filename);
			if (cache.isError() || cache.isEmpty()) {
				playlist = null;
			} else {
				long age = now - cache.getTimestamp();
				// A negative age (timestamp later than now) also counts as stale. Example:
				// maxAge 86400000 and a cache 25 h old gives age 90000000, so STALE. maxAge of
				// zero or less skips both checks.
				if (maxAgeMillis > 0 &&
						(age < 0 || age > maxAgeMillis)) {
					status = LoadStatus.STALE;
				} else {
					playlist = new Playlist(cache, this);
					status = LoadStatus.FRESH;
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException extends IOException, so this catch must stay above the
			// IOException one.
			e.printStackTrace();
			status = LoadStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			status = LoadStatus.ERROR;
		}

		return playlist;
	}

	// State
	private LoadStatus status;

	private PlaylistBuilder fetcher;
	private PlaylistCache cache;
	/**
	 * Written on the main thread and read on the worker thread.
	 */
	private volatile boolean cancelled;

	// Commands
    public static final String ACTION_CANCEL =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.action.CANCEL";

    // Result broadcasts
    public static final String ACTION_PLAYLIST_LOADED =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST_NOT_LOADED";
    public static final String ACTION_ERROR =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.ERROR";

    // Arguments
    public static final String EXTRA_FILENAME =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.MAX_AGE_MILLISECS";

    // Result
    public static final String EXTRA_PLAYLIST =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.PLAYLIST";
    public static final String EXTRA_STATUS =
    		"com.mivorio.dev94242.app96775.PlaylistLoader.STATUS";
}
