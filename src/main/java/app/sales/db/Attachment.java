/*
 * Describes one product attachment and maps an attachment id to its image file in the products
 * directory. The static helpers build both paths from the id alone: the full image and a thumbnail
 * with an "_m" suffix. The instance methods apply them to this object's attachmentId.
 */
package app.sales.db;

import java.io.File;

import app.util.AppUtils;
import app.util.FileConstants;

public class Attachment {
    public int webImageId;
    public int webMaterialId;
    public int position;
    public String title = "";
    public String summary = "";
    @Deprecated
    public String detail = "";
    public String type = "";
    public String reference = "";
    public String fileName = "";
    public String sidMaterial = "";
    public String sidAg = "";
    @Deprecated
    public String sidImg = "";
    @Deprecated
    public String rev = "";
    /**
     * Defaults to "N", so a new attachment starts as not transferred.
     */
    public String transferred = "N";
    @Deprecated
    public String sidImgCat = "";
    @Deprecated
    public String revImgCat = "";
    public long profileId = 0L;
    public long userId = 0L;
    public String webRevision = "";
    public String syncCode = "";
    public long attachmentId;
    public long imageMaterialId;
    public long materialId;

    public Attachment() {
    }

    /**
     * The file name is the id followed by FileConstants.DOT_JPG, so id 42 gives "42" + DOT_JPG
     * inside AppUtils.getProductsDir().
     */
    public static File fileFor(long attachmentId) {
        return new File(AppUtils.getProductsDir(), attachmentId + FileConstants.DOT_JPG);
    }

    /**
     * Same folder as fileFor, with "_m" between the id and the extension. For example, id 42 gives
     * "42_m" + DOT_JPG.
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

    /**
     * Uses the attachmentId field, so set it first. The default 0 resolves to a file named "0"
     * plus the extension.
     */
    public String path() {
        return pathFor(attachmentId);
    }

    public String thumbnailPath() {
        return thumbnailFileFor(attachmentId).getAbsolutePath();
    }

    /**
     * Arguments are not in field order, so match them by name. webImageId, webMaterialId, position,
     * profileId, userId, webRevision and syncCode keep their defaults.
     */
    public Attachment(long attachmentId, long imageMaterialId, long materialId, String title, String summary, String detail,
                      String type, String sidAg, String sidImg, String rev, String reference, String fileName,
                      String sidMaterial, String transferred, String sidImgCat, String revImgCat) {
        this.attachmentId = attachmentId;
        this.imageMaterialId = imageMaterialId;
        this.materialId = materialId;
        this.title = title;
        this.summary = summary;
        this.detail = detail;
        this.type = type;
        this.reference = reference;
        this.fileName = fileName;
        this.sidAg = sidAg;
        this.sidImg = sidImg;
        this.rev = rev;
        this.sidMaterial = sidMaterial;
        this.transferred = transferred;
        this.sidImgCat = sidImgCat;
        this.revImgCat = revImgCat;
    }

}
