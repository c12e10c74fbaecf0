/*
 * Opens the connection and checks the status and content type before any file is created. It then
 * copies the body in 16 KiB chunks, reporting progress to the DownloadTask and checking it for
 * cancellation. Nested finally blocks close the output, delete an incomplete file, close the input
 * and disconnect, in that order.
 */
package com.mivorio.dev94242.app96775;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file with an HTTP GET. A failed or cancelled transfer leaves no file behind.
 */
final class HttpDownloader {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private HttpDownloader() {
    }

    /**
     * Throws IOException, before the file is written, for a non-2xx answer or a content type in
     * unacceptableMimeTypes (compared without parameters, e.g. "text/html; charset=utf-8" is
     * text/html); returns quietly when downloadTask is cancelled.
     */
    static void download(final String fromUri, final File file, final String acceptHeader,
            final Collection<String> unacceptableMimeTypes, final DownloadTask downloadTask) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, so the timeouts set above apply to it.
            final int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + " for " + fromUri);
            }
            final String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // "Text/HTML; charset=UTF-8" becomes "text/html", so entries in
                // unacceptableMimeTypes must be lower case to match.
                final String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            // This is -1 when the server sends no length, and it is passed to progress unchanged.
            final long total = connection.getContentLength();
            boolean complete = false;
            final InputStream in = connection.getInputStream();
            try {
                final OutputStream out = new FileOutputStream(file);
                try {
                    final byte[] buffer = new byte[16384];
                    long bytes = 0;
                    int count;
                    // Cancellation is checked before each read, so a cancel stops the copy within
                    // one buffer.
                    while (!downloadTask.isCancelled() && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        bytes += count;
                        downloadTask.progress(bytes, total);
                    }
                    // A cancel that arrives after the last read still counts as incomplete, and
                    // the file is deleted.
                    complete = !downloadTask.isCancelled();
                } finally {
                    out.close();
                    // This also runs when a read or write throws, because complete is still false
                    // then, so no partial file remains.
                    if (!complete) {
                        file.delete();
                    }
                }
            } finally {
                in.close();
            }
        } finally {
            // Disconnect runs last, after both streams are closed.
            connection.disconnect();
        }
    }
}
