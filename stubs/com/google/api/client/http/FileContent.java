/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.client.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A local file to upload. */
public final class FileContent extends AbstractInputStreamContent {
    private final File file;

    public FileContent(String type, File file) {
        super(type);
        if (file == null) throw new NullPointerException("file");
        this.file = file;
    }

    public File getFile() { return file; }

    @Override
    public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

    @Override
    public long getLength() { return file.length(); }
}
