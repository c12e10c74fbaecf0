/*
 * Links one transfer to its FileDownloader. HttpDownloader polls isCancelled between reads, and
 * progress forwards the byte counts as broadcasts tagged with the source URI.
 */
package com.mivorio.dev94242.app96775;

/**
 * One running FileDownloader transfer: HttpDownloader reports its progress here and stops once it
 * is cancelled (cancel() comes from the main thread).
 */
final class DownloadTask {

    private final FileDownloader downloader;
    private final String fromUri;
    /**
     * Marked volatile so a cancel set on the main thread is seen by the download thread at its
     * next check.
     */
    private volatile boolean cancelled;

    DownloadTask(final FileDownloader downloader, final String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * total is -1 when the server does not say the length.
     */
    void progress(final long bytes, final long total) {
        downloader.broadcastProgress(fromUri, bytes, total);
    }
}
