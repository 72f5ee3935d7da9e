/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Told how an upload goes. */
public interface MediaHttpUploaderProgressListener {
    void progressChanged(MediaHttpUploader uploader) throws IOException;
}
