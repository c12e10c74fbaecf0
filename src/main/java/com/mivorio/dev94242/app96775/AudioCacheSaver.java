/*
 * Saves a cache map on the IntentService worker thread. onHandleIntent takes the map from its
 * Parcelable extra and serialises it to UTF-8 JSON bytes in memory. It then writes the bytes to a
 * private file in one go and reports SAVED, or ERROR if an input is missing or a step fails. A
 * CANCEL intent sets the volatile flag from the main thread instead of waiting in the queue.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap extra as JSON to the app's private file named by the FILENAME extra and
 * broadcasts SAVED, CANCELLED or ERROR, each carrying that file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so it reaches a save waiting or running on the worker thread;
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
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String filename = intent.getStringExtra(EXTRA_FILENAME);

		// A save without a map or without a usable file name is reported as ERROR, and the
		// broadcast may then carry a null name.
		if (cache == null || filename == null || "".equals(filename)) {
			broadcast(ACTION_ERROR, filename);
			return;
		}
		try {
			// Serialising first means a JSON failure is caught before the file is touched.
			byte[] data = cache.toJson().toString().getBytes("UTF-8");
			// Checked before the file is opened, so a cancelled save leaves the old file intact.
			if (cancelled) {
				broadcast(ACTION_CANCELLED, filename);
				return;
			}
			// MODE_PRIVATE replaces the file's previous contents; AudioCacheLoader later reads the
			// file under the same name.
			OutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			broadcast(ACTION_ERROR, filename);
			return;
		}
		// Reached only after the stream has closed without an exception.
		broadcast(ACTION_SAVED, filename);
	}

	private void broadcast(String action, String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}

	/**
	 * Written on the main thread, read on the worker thread.
	 */
	private volatile boolean cancelled;

	// Commands
	public static final String ACTION_CANCEL =
			"com.mivorio.dev94242.app96775.AudioCacheSaver.action.CANCEL";

	// Result broadcasts
	public static final String ACTION_SAVED =
			"com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.SAVED";
	public static final String ACTION_CANCELLED =
			"com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.CANCELLED";
	public static final String ACTION_ERROR =
			"com.mivorio.dev94242.app96775.AudioCacheSaver.broadcast.ERROR";

	// Arguments
	public static final String EXTRA_AUDIO_CACHE =
			"com.mivorio.dev94242.app96775.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME =
			"com.mivorio.dev94242.app96775.extra.FILENAME";
}
