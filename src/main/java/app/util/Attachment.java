package app.util;

/**
 * A file reference; the MIME type defaults to PDF.
 */
public class Attachment {
    public String name;
    public String path;
    public String mimeType;

    /**
     * Name and path start empty rather than null, so readers never see null.
     */
    public Attachment() {
        name = "";
        path = "";
        mimeType = "application/pdf";
    }
}
