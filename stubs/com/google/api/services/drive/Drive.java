/* Stand-in for the Google API client and Drive v3 service (a host that cannot be reached here): written from the app's callers; Drive keeps its files in a local folder. */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Drive v3 kept in a local folder: one sub-folder per account, each file as id.bin with its
 * metadata in id.properties. The folder is the system property "drive.standin.dir", else
 * java.io.tmpdir/drive-standin.
 */
public class Drive {
    private final java.io.File root;
    private final String applicationName;

    Drive(Builder b) {
        String base = System.getProperty("drive.standin.dir", new java.io.File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath());
        String account = "anonymous";
        if (b.credential instanceof GoogleAccountCredential && ((GoogleAccountCredential) b.credential).getSelectedAccountName() != null) {
            account = ((GoogleAccountCredential) b.credential).getSelectedAccountName().replaceAll("[^A-Za-z0-9@._-]", "_");
        }
        this.root = new java.io.File(base, account);
        this.applicationName = b.applicationName;
    }

    public String getApplicationName() { return applicationName; }

    public Files files() { return new Files(); }

    public Abouts about() { return new Abouts(); }

    private java.io.File dataFile(String id) { return new java.io.File(root, id + ".bin"); }

    private java.io.File metaFile(String id) { return new java.io.File(root, id + ".properties"); }

    private File readMeta(String id) throws IOException {
        java.io.File mf = metaFile(id);
        // A missing id throws FileNotFoundException in this stub, for get, update and downloads
        // alike; Drive answers 404, which the client throws as GoogleJsonResponseException.
        if (!mf.exists()) throw new FileNotFoundException("File not found: " + id);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(mf)) {
            p.load(in);
        }
        File f = new File().setId(id).setName(p.getProperty("name")).setMimeType(p.getProperty("mimeType"));
        String parents = p.getProperty("parents", "");
        f.setParents(parents.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(parents.split(","))));
        f.setModifiedTime(new DateTime(Long.parseLong(p.getProperty("modifiedTime", "0"))));
        f.setCreatedTime(new DateTime(Long.parseLong(p.getProperty("createdTime", "0"))));
        f.setTrashed(Boolean.parseBoolean(p.getProperty("trashed", "false")));
        f.setSize(dataFile(id).length());
        return f;
    }

    private void writeMeta(File f) throws IOException {
        if (!root.isDirectory() && !root.mkdirs()) throw new IOException("Cannot create " + root);
        Properties p = new Properties();
        if (f.getName() != null) p.setProperty("name", f.getName());
        if (f.getMimeType() != null) p.setProperty("mimeType", f.getMimeType());
        if (f.getParents() != null) p.setProperty("parents", String.join(",", f.getParents()));
        p.setProperty("modifiedTime", String.valueOf(f.getModifiedTime() != null ? f.getModifiedTime().getValue() : System.currentTimeMillis()));
        p.setProperty("createdTime", String.valueOf(f.getCreatedTime() != null ? f.getCreatedTime().getValue() : System.currentTimeMillis()));
        p.setProperty("trashed", String.valueOf(Boolean.TRUE.equals(f.getTrashed())));
        try (OutputStream out = new FileOutputStream(metaFile(f.getId()))) {
            p.store(out, "Drive stand-in metadata");
        }
    }

    private File store(String id, File meta, AbstractInputStreamContent content, MediaHttpUploader uploader, boolean keepOld) throws IOException {
        File old = keepOld ? readMeta(id) : null;
        File f = new File().setId(id);
        f.setName(meta != null && meta.getName() != null ? meta.getName() : old != null ? old.getName() : "Untitled");
        f.setMimeType(meta != null && meta.getMimeType() != null ? meta.getMimeType() : old != null ? old.getMimeType() : null);
        // An update here takes parents from meta, while Drive's update rejects a parents field and
        // takes addParents and removeParents instead.
        f.setParents(meta != null && meta.getParents() != null ? meta.getParents() : old != null ? old.getParents() : Collections.singletonList("root"));
        f.setCreatedTime(old != null ? old.getCreatedTime() : new DateTime(System.currentTimeMillis()));
        f.setModifiedTime(new DateTime(System.currentTimeMillis()));
        // Every create or update here leaves the file untrashed; Drive's update keeps the trashed
        // flag unless the request changes it.
        f.setTrashed(false);
        writeMeta(f);
        java.io.File data = dataFile(id);
        if (content == null) {
            if (!data.exists() && !data.createNewFile()) throw new IOException("Cannot create " + data);
        } else {
            long total = content.getLength();
            long sent = 0;
            if (uploader != null) uploader.update(MediaHttpUploader.UploadState.INITIATION_COMPLETE, 0, total);
            try (InputStream in = content.getInputStream(); OutputStream out = new FileOutputStream(data)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (uploader != null) uploader.update(MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS, sent, total);
                }
            }
            if (uploader != null) uploader.update(MediaHttpUploader.UploadState.MEDIA_COMPLETE, sent, total);
        }
        f.setSize(data.length());
        return f;
    }

    public static final class Builder {
        final HttpTransport transport;
        final JsonFactory jsonFactory;
        final HttpRequestInitializer credential;
        String applicationName;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer credential) {
            this.transport = transport;
            this.jsonFactory = jsonFactory;
            this.credential = credential;
        }

        public Builder setApplicationName(String name) { applicationName = name; return this; }

        public Drive build() { return new Drive(this); }
    }

    public class Abouts {
        public Get get() { return new Get(); }

        public class Get extends AbstractGoogleClientRequest<About> {
            private String fields;

            /**
             * The value is kept but never read; Drive's about.get fails without fields, and this
             * stub never does.
             */
            public Get setFields(String fields) { this.fields = fields; return this; }

            @Override
            public About execute() throws IOException {
                long used = 0;
                java.io.File[] all = root.listFiles();
                if (all != null) for (java.io.File f : all) used += f.length();
                java.io.File base = root.isDirectory() ? root : root.getAbsoluteFile().getParentFile();
                // The limit is the size of the disk holding the folder, and usage sums this
                // account's data and metadata files rather than Drive's quota.
                long limit = base != null ? base.getTotalSpace() : 0L;
                return new About().setStorageQuota(new About.StorageQuota().setLimit(limit).setUsage(used));
            }
        }
    }

    public class Files {
        public Create create(File meta) { return new Create(meta, null); }

        public Create create(File meta, AbstractInputStreamContent content) { return new Create(meta, content); }

        public Update update(String fileId, File meta, AbstractInputStreamContent content) { return new Update(fileId, meta, content); }

        public Delete delete(String fileId) { return new Delete(fileId); }

        public Get get(String fileId) { return new Get(fileId); }

        public List list() { return new List(); }

        public class Create extends AbstractGoogleClientRequest<File> {
            private final File meta;
            private final AbstractInputStreamContent content;
            private final MediaHttpUploader uploader;

            Create(File meta, AbstractInputStreamContent content) {
                this.meta = meta;
                this.content = content;
                this.uploader = content != null ? new MediaHttpUploader() : null;
            }

            /**
             * Every request here ignores fields and returns all metadata; Drive returns only the
             * requested fields, or a few defaults.
             */
            public Create setFields(String fields) { return this; }

            public MediaHttpUploader getMediaHttpUploader() { return uploader; }

            @Override
            public File execute() throws IOException { return store(UUID.randomUUID().toString().replace("-", ""), meta, content, uploader, false); }
        }

        public class Update extends AbstractGoogleClientRequest<File> {
            private final String fileId;
            private final File meta;
            private final AbstractInputStreamContent content;
            private final MediaHttpUploader uploader;

            Update(String fileId, File meta, AbstractInputStreamContent content) {
                this.fileId = fileId;
                this.meta = meta;
                this.content = content;
                this.uploader = content != null ? new MediaHttpUploader() : null;
            }

            public Update setFields(String fields) { return this; }

            public MediaHttpUploader getMediaHttpUploader() { return uploader; }

            @Override
            public File execute() throws IOException { return store(fileId, meta, content, uploader, true); }
        }

        public class Delete extends AbstractGoogleClientRequest<Void> {
            private final String fileId;

            Delete(String fileId) { this.fileId = fileId; }

            @Override
            public Void execute() throws IOException {
                // Deleting a missing id throws FileNotFoundException here, where Drive answers
                // 404.
                if (!metaFile(fileId).exists()) throw new FileNotFoundException("File not found: " + fileId);
                if (!metaFile(fileId).delete() | !dataFile(fileId).delete()) throw new IOException("Cannot delete " + fileId);
                return null;
            }
        }

        public class Get extends AbstractGoogleClientRequest<File> {
            private final String fileId;
            private final MediaHttpDownloader downloader = new MediaHttpDownloader();

            Get(String fileId) { this.fileId = fileId; }

            public Get setFields(String fields) { return this; }

            public MediaHttpDownloader getMediaHttpDownloader() { return downloader; }

            @Override
            public File execute() throws IOException { return readMeta(fileId); }

            /** Copies the file's bytes to out, reporting progress to the downloader's listener. */
            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                readMeta(fileId);
                java.io.File data = dataFile(fileId);
                long total = data.length();
                long got = 0;
                try (InputStream in = new FileInputStream(data)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        got += n;
                        downloader.update(MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS, got, total);
                    }
                }
                downloader.update(MediaHttpDownloader.DownloadState.MEDIA_COMPLETE, got, total);
            }

            public InputStream executeMediaAsInputStream() throws IOException {
                readMeta(fileId);
                return new FileInputStream(dataFile(fileId));
            }
        }

        public class List extends AbstractGoogleClientRequest<FileList> {
            private String spaces;
            private String orderBy;
            private String q;

            public List setSpaces(String spaces) { this.spaces = spaces; return this; }

            public List setOrderBy(String orderBy) { this.orderBy = orderBy; return this; }

            public List setFields(String fields) { return this; }

            public List setQ(String q) { this.q = q; return this; }

            @Override
            public FileList execute() throws IOException {
                java.util.List<File> out = new ArrayList<>();
                java.io.File[] metas = root.listFiles((dir, name) -> name.endsWith(".properties"));
                if (metas != null) {
                    for (java.io.File m : metas) {
                        File f = readMeta(m.getName().substring(0, m.getName().length() - ".properties".length()));
                        // Without spaces this stub also lists appDataFolder files, which Drive's
                        // default drive space leaves out.
                        if (spaces != null && spaces.contains("appDataFolder") && (f.getParents() == null || !f.getParents().contains("appDataFolder"))) continue;
                        // Of q, only the text between its first and last quote is used, matched
                        // exactly against the name; terms such as trashed or mimeType are ignored.
                        if (q != null && q.contains("name") && q.contains("'")) {
                            String wanted = q.substring(q.indexOf('\'') + 1, q.lastIndexOf('\''));
                            if (!wanted.equals(f.getName())) continue;
                        }
                        out.add(f);
                    }
                }
                // Only a leading modifiedTime or name key sorts; other keys and any second key
                // keep directory order.
                if (orderBy != null && orderBy.startsWith("modifiedTime")) {
                    Comparator<File> byTime = Comparator.comparingLong(f -> f.getModifiedTime().getValue());
                    out.sort(orderBy.contains("desc") ? byTime.reversed() : byTime);
                } else if (orderBy != null && orderBy.startsWith("name")) {
                    out.sort(Comparator.comparing(File::getName));
                }
                // All matches come in one FileList without a nextPageToken; Drive pages results,
                // 100 a page by default.
                return new FileList().setFiles(out);
            }
        }
    }
}
