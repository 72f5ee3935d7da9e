/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Download progress of one request. */
public final class MediaHttpDownloader {
    public enum DownloadState { NOT_STARTED, MEDIA_IN_PROGRESS, MEDIA_COMPLETE }

    private MediaHttpDownloaderProgressListener listener;
    private DownloadState state = DownloadState.NOT_STARTED;
    private long received;
    private long total;

    public MediaHttpDownloader setProgressListener(MediaHttpDownloaderProgressListener l) { listener = l; return this; }

    public MediaHttpDownloaderProgressListener getProgressListener() { return listener; }

    public DownloadState getDownloadState() { return state; }

    public long getNumBytesDownloaded() { return received; }

    public double getProgress() { return total <= 0 ? 0.0 : (double) received / total; }

    /** Records progress and tells the listener. */
    public void update(DownloadState state, long received, long total) throws IOException {
        this.state = state;
        this.received = received;
        this.total = total;
        if (listener != null) listener.progressChanged(this);
    }
}
