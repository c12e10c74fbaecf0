/*
 * Downloads one URL per queued intent to a file on a worker thread and reports each stage as a
 * broadcast: downloading, progress, downloaded, cancelled or error. onStartCommand runs on the
 * main thread and handles cancel intents at once by setting cancelRequested and cancelling the
 * current downloadTask. onHandleIntent then reads the extras, calls downloadFile and chooses the
 * final broadcast. downloadFile holds a Wi-Fi lock around HttpDownloader.download. The volatile
 * fields let the main thread see and stop the download that the worker thread is running.
 */
package com.mivorio.dev94242.app96775;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL = "com.mivorio.dev94242.app96775.FileDownloader.action.CANCEL";

    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev94242.app96775.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev94242.app96775.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev94242.app96775.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev94242.app96775.FileDownloader.broadcast.ERROR";

    public static final String EXTRA_FROM_URI = "com.mivorio.dev94242.app96775.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev94242.app96775.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev94242.app96775.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev94242.app96775.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev94242.app96775.extra.AUTOPLAY";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev94242.app96775.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev94242.app96775.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev94242.app96775.extra.ERROR_MESSAGE";

    /**
     * Written on the main thread by cancel and onDestroy and read on the worker thread after the
     * download returns; reset at the start of each queued download.
     */
    private volatile boolean cancelRequested;
    /**
     * The URI of the download in progress, which onStartCommand compares with the URI in a cancel
     * intent.
     */
    private volatile String  fromUri;
    /**
     * Not private, and set fresh for each download so a cancel reaches only the transfer now
     * running.
     */
    volatile DownloadTask downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        cancelRequested = true;
        if (downloadTask != null) downloadTask.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread; queued to onHandleIntent, it would only
            // run after the current download finished, so there it is skipped. Later downloads in
            // the queue still run.
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String cancelUri = intent.getStringExtra(EXTRA_FROM_URI);
                // A cancel with no URI stops whatever is running, while an empty URI matches
                // nothing. For example, if fromUri is "a" and the cancel carries "b", nothing
                // happens.
                if (cancelUri == null || cancelUri.length() > 0 && cancelUri.equals(fromUri)) {
                    cancelRequested = true;
                    if (downloadTask != null) downloadTask.cancel();
                    broadcastCancelled(fromUri);
                }
            }
        }
        // Cancel intents are still passed on and queued, so onHandleIntent must ignore them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Cancels were already handled in onStartCommand; here they only leave the queue.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // A cancel applies to the download that was running when it came.
        cancelRequested = false;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> mimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

        // With a missing source or target, no download starts and an error is broadcast instead.
        if (fromUri != null && toPath != null) {

            final File file = downloadFile(fromUri, toPath, acceptHeader, mimeTypes);

            // Checked before the file result, so a download cancelled partway is reported as
            // cancelled even though downloadFile returned the file.
            if (cancelRequested) {
                broadcastCancelled(fromUri);
            } else if (file != null) {
                final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                broadcastDownloaded(fromUri, file.getAbsolutePath(), autoplay);
            }
        } else {
            broadcastError(fromUri, "Invalid Parameters");
        }
    }

    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMimeTypes) {

        if (fromUri == null || toPath == null) return null;

        File file = new File(toPath);
        // When the target is a directory, the file name is guessed from the URL and the file is
        // placed inside that directory.
        if (file.isDirectory()) {
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                // This exception is not caught here or in onHandleIntent.
                throw new IllegalArgumentException("Could not determine filename.");
            }
            file = new File(file, filename);
        }
        // keep Wi-Fi awake for the duration of the download
        final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
  		final WifiLock   wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
    		if (wl != null) {
    			// Not reference-counted, so the single release in finally frees the lock no matter
    			// how often it was acquired.
    			wl.setReferenceCounted(false);
    			try {
    				wl.acquire();
    			} catch (UnsupportedOperationException e) {
    				e.printStackTrace();
    			}
    		}

            final String absoluteToPath = file.getAbsolutePath();
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_TO_PATH, absoluteToPath);
            // Sent before the transfer starts, with the resolved absolute path, so listeners learn
            // the real target when a directory was given.
            sendBroadcast(intent);

            // Stored in the volatile field before the blocking call so the main thread can cancel
            // this transfer while it runs.
            downloadTask = new DownloadTask(this, fromUri);
            HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, downloadTask);
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
    		// Runs after success, after an IOException and after any unchecked exception, so the
    		// lock is never left held.
    		if (wl != null && wl.isHeld()) {
    			wl.release();
    		}
        	
        }
        // Returned even after a cancel; onHandleIntent decides between cancelled and downloaded.
        return file;
    }

    /**
     * Not private, so other classes in the package can send progress for a download. The total is
     * passed through exactly as the caller gives it.
     */
    final void broadcastProgress(final String fromUri, final long progressBytes, final long totalBytes) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(final String fromUri) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(final String fromUri, final String message) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }
}
