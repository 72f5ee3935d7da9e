/*
 * Synchronises product images. Local keys come from the imagens table, and remote ones come from
 * the full produtos_imagens listing for the agent. applyRemote creates or finds an Attachment,
 * saves its metadata and marks a default image on its product. It then downloads a full-size copy
 * and a thumbnail into local files. Unlike the other tasks here, markNotSynced deletes the local
 * image record.
 */
package app.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.ChangeType;
import app.sales.db.Product;
import app.sms.ApiClient;
import app.util.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ProductImageSync extends SyncTask {
    public ProductImageSync(SyncContext context) {
        this.typeCode = 2048;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        return this.context.database.getCodSincMap(this.context.accounts.session.getDocument(), "imagens", "idimg_web");
    }

    @Override
    public JsonNode findRemoteNode(SyncItem localCopy) {
        return remoteNodes.get(localCopy.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        String url = this.context.accounts.buildUrl("produtos_imagens").appendPath("revs").appendPath("full")
                .appendQueryParameter("idat", String.valueOf(this.context.accounts.session.getDocument().agentId)).build().toString();
        return fetchObjects(url, "idimg");
    }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.title_activity_produto_imagens);
    }

    @Override
    public void applyRemote(JsonNode jsonNode, SyncItem syncItem) {
        Attachment attachment = null;
        // An insert needs a local product whose web id equals idmaterial for the document's
        // customer. Without one, the image is skipped and nothing is saved.
        if (syncItem.action == ChangeType.insert) {
            attachment = new Attachment();
            attachment.webMaterialId = AppUtils2.jsonInt(jsonNode, "idmaterial");
            Product product = this.context.database.findProdutoByWebId(this.context.accounts.session.getDocument().customerId, attachment.webMaterialId);
            if (product == null) {
                return;
            }
            attachment.profileId = this.context.accounts.session.getCustomer().localId;
            attachment.userId = this.context.accounts.session.getDocument().customerId;
            // materialId holds the product's local id; getProduct reads it back below for the
            // status text.
            attachment.materialId = product.id;
        } else {
            // Non-insert actions look the image up by the document and sync key, and they are
            // skipped if it is absent.
            attachment = this.context.database.findImageByUserAndCode(this.context.accounts.session.getDocument(), syncItem.key);
        }
        if (attachment == null)
            return;

        attachment.webImageId = syncItem.remoteId;
        attachment.webRevision = syncItem.revision;
        attachment.title = AppUtils2.jsonText(jsonNode, "titulo");
        attachment.summary = AppUtils2.jsonText(jsonNode, "resumo");
        attachment.detail = AppUtils2.jsonText(jsonNode, "detalhe");
        attachment.fileName = AppUtils2.jsonText(jsonNode, "nome");
        // A padrao of "S" marks the default image, stored as type "P", which also makes it
        // the product's image after saving.
        attachment.type = AppUtils2.jsonText(jsonNode, "padrao").equals("S") ? "P" : "";
        attachment.position = AppUtils2.jsonInt(jsonNode, "ordem");
        // Unlike the other tasks, the stored sync code is read from the JSON cod_sinc field, not
        // copied from syncItem.key.
        attachment.syncCode = AppUtils2.jsonText(jsonNode, "cod_sinc");
        this.context.database.saveImagem(attachment);
        if (attachment.type.equals("P")) {
            this.context.database.setProductImage(attachment);
        }

        // Downloads start only after the record is saved, so a failed download still leaves the
        // metadata stored. Size 1000 goes to the main path and 350 to the thumbnail path.
        saveImage(attachment, 1000, false);
        saveImage(attachment, 350, true);

        Product product = this.context.database.getProduct(attachment.materialId);
        if (product != null) {
            // The status line shows the product's locationCode in upper case.
            notifyStatus("Imagem do produto", product.locationCode.toUpperCase());
        }
    }

    @Override
    public void markNotSynced(SyncItem syncItem) {
        // If no local image matches the key, nothing happens.
        Attachment attachment = this.context.database.findImageByUserAndCode(this.context.accounts.session.getDocument(), syncItem.key);
        if (attachment != null) {
            this.context.database.deleteImagem(attachment);
        }
    }

    public final void saveImage(Attachment attachment, int size, boolean thumb) {
        // The URL has the form
        // midia/produtos/{webMaterialId}/imagens/{webImageId}/{size}/{fileName}, so fileName must
        // already be set from the remote record.
        String url = ApiClient.baseUriBuilder()
                .appendPath("midia")
                .appendPath("produtos")
                .appendPath(String.valueOf(attachment.webMaterialId))
                .appendPath("imagens")
                .appendPath(String.valueOf(attachment.webImageId))
                .appendPath(String.valueOf(size))
                .appendPath(attachment.fileName).build().toString();
        long attachId = attachment.attachmentId;
        // Both target paths are derived from attachmentId; the thumb flag only selects
        // thumbnailPathFor instead of pathFor.
        File imgPath = thumb ? new File(Attachment.thumbnailPathFor(attachId)) : new File(Attachment.pathFor(attachId));
        byte[] remoteData = null;
        // Any exception from the download or the write is caught and ignored, so one missing image
        // does not stop the others. An existing file at the path is overwritten.
        try {
            remoteData = ApiClient.download(url);
            FileOutputStream fos = null;
            fos = new FileOutputStream(imgPath);
            fos.write(remoteData);
            fos.close();
        } catch (Exception e) {
        }
    }
}
