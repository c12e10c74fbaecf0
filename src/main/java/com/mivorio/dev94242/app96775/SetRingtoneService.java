/*
 * Runs each request on the IntentService worker thread, one at a time. onHandleIntent picks the
 * public folder for the sound type and fills a file there, either by copying a bundled asset or
 * from the body of an HTTP fetch. It then registers that file in the media store and points the
 * system default for the type at the new row. directoryFor and copy are its helpers, and sendError
 * is the one failure exit. Callers supply the EXTRA_ arguments and listen for the ACTION_
 * broadcasts; nothing is kept between requests.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track (a bundled asset, or a download of its URL) into the public ringtones,
 * notifications or alarms folder, adds it to the media store and makes it the default sound of
 * the requested RingtoneManager type. Answers with a RINGTONE_SET or ERROR broadcast
 * (CATEGORY_DEFAULT).
 */
public class SetRingtoneService extends IntentService {

	/**
	 * The name only labels the worker thread that IntentService starts.
	 */
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// With no RINGTONE_TYPE extra the request counts as TYPE_RINGTONE, which also picks the
		// ringtones folder below.
		final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			final File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
			// The result of mkdirs is not checked; if the folder can't be made, the
			// FileOutputStream in copy throws and the request ends with the ERROR broadcast.
			dir.mkdirs();
			final File file;
			final String mimeType;
			if (item.isAsset()) {
				// For an asset the item's uri is a relative name, used both as the file name in
				// the public folder and, after the folder extra, as the asset path: folder
				// "Audio11345" and uri "track1.ogg" read "Audio11345/track1.ogg" and write
				// track1.ogg into the ringtones folder.
				file = new File(dir, item.getUri());
				// The MIME type comes from the extension alone; an unknown extension gives null,
				// which is then stored as a null column value.
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(item.getUri()));
				copy(getAssets().open(folder + "/" + item.getUri()), file);
			} else {
				// For a URL the last path segment names the local file, so two URLs that end in
				// the same name write to one file, and the later request replaces it.
				file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
				final URLConnection connection = new URL(item.getUri()).openConnection();
				copy(connection.getInputStream(), file);
				// Read after the body has been copied, from the same connection, so it is the
				// server's Content-Type header as sent.
				mimeType = connection.getContentType();
			}

			final String path = file.getAbsolutePath();
			final ContentValues values = new ContentValues();
			// DATA holds the absolute path, and the delete below matches on exactly this string.
			values.put(MediaStore.MediaColumns.DATA, path);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

			// A file set before keeps its path, so its old media row is replaced.
			final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
			// Deleting before inserting keeps one row per path; the table is derived from the
			// path, so internal and external storage paths go to their own tables.
			getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			final Uri uri = getContentResolver().insert(table, values);
			// A null uri means the provider added no row; without a row there is nothing to make
			// the default.
			if (uri == null) {
				sendError();
				return;
			}
			// The type decides which default changes, so setting a notification sound leaves the
			// phone ringtone untouched.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_RINGTONE_SET);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The item and the type are echoed back so a receiver can tell which request finished;
			// RINGTONE_FILE carries only the file name, not its folder.
			broadcast.putExtra(EXTRA_AUDIO_ITEM, item);
			broadcast.putExtra(EXTRA_RINGTONE_TYPE, type);
			broadcast.putExtra(EXTRA_RINGTONE_FILE, file.getName());
			sendBroadcast(broadcast);
		} catch (IOException | RuntimeException e) {
			// RuntimeException covers a missing item, a URL without a file name and a refused
			// settings write.
			e.printStackTrace();
			// The error broadcast carries no extras, so a receiver learns only that a request
			// failed.
			sendError();
		}
	}

	/**
	 * Any type other than notification or alarm, TYPE_ALL included, falls back to the ringtones
	 * folder.
	 */
	private static String directoryFor(int type) {
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}

	/**
	 * Streams in 8192-byte pieces until read returns -1, so an empty source gives an empty file
	 * and an existing file is overwritten. Both streams are closed on every path, the output
	 * before the input.
	 */
	private static void copy(InputStream in, File file) throws IOException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * A bare ERROR action with the default category, so receivers whose filter lists
	 * CATEGORY_DEFAULT match it.
	 */
	private void sendError() {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	// Result broadcasts
	public static final String ACTION_RINGTONE_SET =
			"com.mivorio.dev94242.app96775.SetRingtoneService.RINGTONE_SET";
	public static final String ACTION_ERROR =
			"com.mivorio.dev94242.app96775.SetRingtoneService.ERROR";

	// Arguments (AUDIO_ITEM and RINGTONE_TYPE also travel back with RINGTONE_SET)
	public static final String EXTRA_AUDIO_ITEM =
			"com.mivorio.dev94242.app96775.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER =
			"com.mivorio.dev94242.app96775.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE =
			"com.mivorio.dev94242.app96775.SetRingtoneService.RINGTONE_TYPE";
	/**
	 * Unlike the other keys this one has no package prefix, so receivers must read it through this
	 * exact constant.
	 */
	public static final String EXTRA_RINGTONE_FILE = "RINGTONE_FILE";
}
