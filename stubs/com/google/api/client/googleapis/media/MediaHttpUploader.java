/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Upload progress of one request. */
public final class MediaHttpUploader {
    public enum UploadState { NOT_STARTED, INITIATION_STARTED, INITIATION_COMPLETE, MEDIA_IN_PROGRESS, MEDIA_COMPLETE }

    private MediaHttpUploaderProgressListener listener;
    private UploadState state = UploadState.NOT_STARTED;
    private long sent;
    private long total;

    public MediaHttpUploader setProgressListener(MediaHttpUploaderProgressListener l) { listener = l; return this; }

    public MediaHttpUploaderProgressListener getProgressListener() { return listener; }

    public UploadState getUploadState() { return state; }

    public long getNumBytesUploaded() { return sent; }

    /**
     * A negative (unknown) total gives 0.0 here; the library's uploader throws
     * IllegalArgumentException instead.
     */
    public double getProgress() { return total <= 0 ? 0.0 : (double) sent / total; }

    /** Records progress and tells the listener. */
    public void update(UploadState state, long sent, long total) throws IOException {
        this.state = state;
        this.sent = sent;
        this.total = total;
        if (listener != null) listener.progressChanged(this);
    }
}
