/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Told how a download goes. */
public interface MediaHttpDownloaderProgressListener {
    void progressChanged(MediaHttpDownloader downloader) throws IOException;
}
