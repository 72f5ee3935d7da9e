/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.services.drive.model;

import java.util.List;

/** A page of files. */
public class FileList {
    private List<File> files;

    public List<File> getFiles() { return files; }

    public FileList setFiles(List<File> files) { this.files = files; return this; }
}
