/*
 * Loads a saved cache map on the IntentService worker thread. onHandleIntent reads the whole
 * private file into memory, parses it as UTF-8 JSON through AudioCacheMap.fromJson, and reports
 * the outcome by a broadcast that always carries the file name. A CANCEL intent sets the volatile
 * flag instead of waiting in the queue. The flag is checked only after parsing, so a cancelled
 * load still reads the file but broadcasts CANCELLED instead of the map.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an AudioCacheMap from the JSON in the app's private file named by the FILENAME extra and
 * broadcasts LOADED (with the map), CANCELLED or ERROR (also for a missing file), each carrying
 * that file name.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so it reaches a load waiting or running on the worker thread;
		// the cancel intent itself is not queued.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			stopSelf();
			return START_NOT_STICKY;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// A null or empty name is answered with ERROR before any file access, and the broadcast
		// then carries that same null or empty name.
		if (filename == null || "".equals(filename)) {
			broadcast(ACTION_ERROR, filename, null);
			return;
		}
		AudioCacheMap cache;
		try {
			// A missing file throws FileNotFoundException, an IOException: ERROR.
			InputStream in = openFileInput(filename);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				// Reads in 8 KB chunks until read returns -1, so a file of any length is copied
				// whole before parsing.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					data.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// Decoding waits until every byte is in, so a multi-byte UTF-8 character split across
			// two chunks still decodes correctly.
			cache = AudioCacheMap.fromJson(new JSONObject(data.toString("UTF-8")));
		} catch (IOException | JSONException | IllegalArgumentException e) {
			// IllegalArgumentException: a status name that CacheResult does not know.
			e.printStackTrace();
			broadcast(ACTION_ERROR, filename, null);
			return;
		}
		if (cancelled) {
			broadcast(ACTION_CANCELLED, filename, null);
		} else {
			broadcast(ACTION_LOADED, filename, cache);
		}
	}

	private void broadcast(String action, String filename, AudioCacheMap cache) {
		Intent broadcast = new Intent();
		broadcast.setAction(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		// Only LOADED attaches the map; CANCELLED and ERROR pass null and carry just the file
		// name.
		if (cache != null) {
			broadcast.putExtra(EXTRA_AUDIO_CACHE, cache);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Written on the main thread, read on the worker thread.
	 */
	private volatile boolean cancelled;

	// Commands
	public static final String ACTION_CANCEL =
			"com.mivorio.dev94242.app96775.AudioCacheLoader.action.CANCEL";

	// Result broadcasts
	public static final String ACTION_LOADED =
			"com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.LOADED";
	public static final String ACTION_CANCELLED =
			"com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.CANCELLED";
	public static final String ACTION_ERROR =
			"com.mivorio.dev94242.app96775.AudioCacheLoader.broadcast.ERROR";

	// Arguments
	public static final String EXTRA_AUDIO_CACHE =
			"com.mivorio.dev94242.app96775.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME =
			"com.mivorio.dev94242.app96775.extra.FILENAME";
}
