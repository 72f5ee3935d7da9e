package app.sales.db;

import java.io.File;

import app.util.AppUtils;
import app.util.FileConstants;

/**
 * Attachment record. Its image files live in the products directory and are named only by
 * attachmentId.
 */
public class Attachment {
    public int startIndex;
    public int endIndex;
    public int unitCount;
    public String description = "";
    public String extraInfo = "";
    @Deprecated
    public String notes = "";
    public String groupName = "";
    public String header = "";
    public String itemCode = "";
    public String jobName = "";
    public String kind = "";
    @Deprecated
    public String legacyTag = "";
    @Deprecated
    public String mode = "";
    public String nature = "N";
    @Deprecated
    public String origin = "";
    @Deprecated
    public String priceText = "";
    public long queuedAt = 0L;
    public long retryCount = 0L;
    public String version = "";
    public String webUrl = "";
    public long attachmentId;
    public long boundTime;
    public long createdAt;

    public Attachment() {
    }

    /**
     * Full image file: the products directory plus attachmentId followed by DOT_JPG. For example,
     * id 42 gives 42 then DOT_JPG.
     */
    public static File fileFor(long attachmentId) {
        return new File(AppUtils.getProductsDir(), attachmentId + FileConstants.DOT_JPG);
    }

    /**
     * The thumbnail sits beside the full image, with "_m" before the extension. For example, id 42
     * gives 42_m then DOT_JPG.
     */
    public static File thumbnailFileFor(long attachmentId) {
        return new File(AppUtils.getProductsDir(), attachmentId + "_m" + FileConstants.DOT_JPG);
    }

    public static String pathFor(long attachmentId) {
        return fileFor(attachmentId).getAbsolutePath();
    }

    public static String thumbnailPathFor(long attachmentId) {
        return thumbnailFileFor(attachmentId).getAbsolutePath();
    }

    public String path() {
        return pathFor(attachmentId);
    }

    public String thumbnailPath() {
        return thumbnailFileFor(attachmentId).getAbsolutePath();
    }

    /**
     * Arguments are not in field order, so match them by name. startIndex, endIndex, unitCount,
     * queuedAt, retryCount, version and webUrl keep their defaults.
     */
    public Attachment(long attachmentId, long boundTime, long createdAt, String description, String extraInfo, String notes,
                      String groupName, String kind, String legacyTag, String mode, String header, String itemCode,
                      String jobName, String nature, String origin, String priceText) {
        this.attachmentId = attachmentId;
        this.boundTime = boundTime;
        this.createdAt = createdAt;
        this.description = description;
        this.extraInfo = extraInfo;
        this.notes = notes;
        this.groupName = groupName;
        this.header = header;
        this.itemCode = itemCode;
        this.kind = kind;
        this.legacyTag = legacyTag;
        this.mode = mode;
        this.jobName = jobName;
        this.nature = nature;
        this.origin = origin;
        this.priceText = priceText;
    }

}
