/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.http;

import java.io.IOException;
import java.io.InputStream;

/** Content to upload. */
public abstract class AbstractInputStreamContent {
    private final String type;

    protected AbstractInputStreamContent(String type) { this.type = type; }

    public String getType() { return type; }

    public abstract InputStream getInputStream() throws IOException;

    public abstract long getLength() throws IOException;
}
