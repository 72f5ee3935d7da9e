/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.services.drive.model;

import com.google.api.client.util.DateTime;

import java.util.List;

/** Metadata of a Drive file. */
public class File {
    private String id;
    private String name;
    private String mimeType;
    private List<String> parents;
    private DateTime modifiedTime;
    private DateTime createdTime;
    private Long size;
    private Boolean trashed;

    public String getId() { return id; }

    public File setId(String id) { this.id = id; return this; }

    public String getName() { return name; }

    public File setName(String name) { this.name = name; return this; }

    public String getMimeType() { return mimeType; }

    public File setMimeType(String mimeType) { this.mimeType = mimeType; return this; }

    public List<String> getParents() { return parents; }

    public File setParents(List<String> parents) { this.parents = parents; return this; }

    public DateTime getModifiedTime() { return modifiedTime; }

    public File setModifiedTime(DateTime t) { modifiedTime = t; return this; }

    public DateTime getCreatedTime() { return createdTime; }

    public File setCreatedTime(DateTime t) { createdTime = t; return this; }

    public Long getSize() { return size; }

    public File setSize(Long size) { this.size = size; return this; }

    public Boolean getTrashed() { return trashed; }

    public File setTrashed(Boolean trashed) { this.trashed = trashed; return this; }
}
