/*
 * Pushes the device's locally kept sales records to the remote API and stores the sids and
 * revisions that come back. Each record kind (products, price tables and their items, brands,
 * customers, payment methods, payment terms) is a nested EntitySync subclass. Its runSync fetches
 * the server's sid/_rev list, lets the subclass match each entry against the local database,
 * pushes changed records, creates records that have no sid yet and deactivates server records that
 * have no local match. ImageSync uploads new product images one by one and then sends copies of
 * the files as one zip, while sendStockMovements and publishUserData post stock movements and user
 * records. A SyncRequest carries the database, API client, base URL, credentials and progress
 * listener; the outer fields session, company and api are read by ImageSync, CustomerSync and
 * runSync and are not set by the constructor.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sms.ApiClient;
import app.sales.db.Attachment;
import app.sales.db.Brand;
import app.sales.db.ChangeType;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentTerm;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.sales.db.Product;
import app.sales.db.Profile;
import app.sales.db.Selection;
import app.sales.db.SelectionState;
import app.sales.db.Settings2;
import app.sales.db.StockMovement2;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;
import app.util.LengthLimitedJson;
import app.util.StringUtils;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Outer holder of shared state; the nested sync classes are inner, non-static classes, so they
 * read context, session, company and api from the enclosing instance.
 */
public class RemoteSync {

    /**
     * Used by ImageSync only to reach the application context's cache directory, where image
     * copies are staged before zipping.
     */
    public Context context;
    /**
     * Supplies uid and token for the image and zip uploads and isTipoAtivo for CustomerSync; stock
     * movements take their credentials from AppUtils.getActiveProfile instead.
     */
    public Profile session;
    public final int syncType;
    /**
     * The listener given to the constructor; the sync code in this class reports through the
     * SyncRequest's progress listener instead.
     */
    public final ProgressListener progress;
    /**
     * Its legacyAgentGroupTag is the sidag sent with each image upload and with the zip, and it
     * also names the zip archive.
     */
    public Customer company;
    public int mode;
    /**
     * Client used by ImageSync for uploads and by EntitySync.runSync for the deactivation PUTs;
     * the other requests go through SyncRequest.api or a new ApiClient.
     */
    public ApiClient api;

    /**
     * 1|2|4|8|0x10|0x20|0x40|0x80 evaluates to 255 (0xFF), all eight low bits set, so
     * hasFlag(FLAGS, f) is true for any f from 0 to 255. The field is public static and not final,
     * so other code can reassign it.
     */
    public static int FLAGS = 1 | 2 | 4 | 8 | 0x10 | 0x20 | 0x40 | 0x80;

    /**
     * Stores only the context, progress listener and sync type; session, company, mode and api
     * stay null or zero until a caller assigns them, which has to happen before code that reads
     * them runs.
     */
    public RemoteSync(Context context, boolean diff, boolean profileChanged, int syncType, ProgressListener progressView) {
        this.context = context;
        this.progress = progressView;
        this.syncType = syncType;
    }

    /**
     * Sends the pending stock movements of user id to the movestoque endpoint, one POST each,
     * after first queueing zero-quantity movements for products whose stock the site has never
     * received. For each accepted movement, the returned stock revision is stored on the produtos
     * rows with the same sidmaterial, and the returned sid and revision are stored on the
     * movement. A validation failure or an error reply throws and stops the remaining movements,
     * while those already sent stay recorded.
     */
    public final void sendStockMovements(SyncRequest sync, long id) throws Exception {
        // register a zero-quantity movement so the stock of these products is sent
        for (Product product : listStockProducts(sync.database, id)) {
            // Saved with status "P" and no sidmovest, which is exactly the pending state the
            // subquery in listStockProducts excludes, so the same product does not get a second
            // zero movement while this one waits.
            StockMovement2 mov = new StockMovement2();
            mov.sign = 1;
            mov.operation = "PEI";
            mov.description = "Atualização com qtde. zero para envio de estoque.";
            mov.productId = product.id;
            mov.stock = product.realStock;
            mov.quantity = 0.0;
            mov.userId = id;
            mov.syncStatus = "P";
            sync.database.saveStockMovement(mov, false);
        }
        // Each entry pairs an enabled flag with the movement held in its field named company;
        // entries whose flag is set are skipped, and the flag is set at the end of a successful
        // send.
        for (Settings2 entry : sync.database.listPendingStockMovements(id)) {
            if (entry.enabled) {
                continue;
            }
            Product product = sync.database.getProduct(entry.company.productId);
            if (product == null) {
                continue;
            }
            String label = "Estoque";
            String name = product.description.toUpperCase();
            if (sync.progress != null) {
                sync.progress.onProgress(new String[]{label, name});
            }
            // The movement is refreshed from the product's current values before validation: the
            // product's notes become the revision sent as _rev, and its locationCode becomes the
            // sidmaterial checked below.
            StockMovement2 mov = entry.company;
            mov.revision = product.notes;
            mov.stock = product.realStock;
            mov.agSyncId = product.agSyncId;
            mov.atSyncId = product.atSyncId;
            String sidMaterial = mov.sidMaterial = product.locationCode;
            DatabaseHelper database = sync.database;
            // Each missing identifier or stock field throws, which aborts this movement and every
            // later one in the list; an empty sidmaterial, for instance, stops the run with "Sem
            // material.".
            if (mov.productId <= 0L) {
                throw new Exception("sem idmaterial.");
            }
            if (sidMaterial.equals("")) {
                throw new Exception("Sem material.");
            }
            if (mov.agSyncId.equals("")) {
                throw new Exception("sem area geral.");
            }
            if (mov.atSyncId.equals("")) {
                throw new Exception("Sem area de trabalho.");
            }
            if (mov.sign == 0) {
                throw new Exception("Sem sinal de estoque.");
            }
            if (mov.operation.equals("")) {
                throw new Exception("Sem operacao de estoque.");
            }
            database.getWritableDatabase();
            // Credentials come from the active profile, not from a SyncRequest, so the URL carries
            // that profile's uid and token, and the same uid is also placed in the body.
            Profile profile = AppUtils.getActiveProfile();
            String url = ApiClient.baseUriBuilder().appendPath("movestoque").appendQueryParameter("uid", profile.uid)
                    .appendQueryParameter("token", profile.token).build().toString();
            String uid = profile.uid;
            LengthLimitedJson json = new LengthLimitedJson();
            // Field length caps are handed to LengthLimitedJson by key: operacao up to 10 and obs
            // up to 255 characters.
            HashMap<String, Integer> limits = new HashMap<>();
            limits.put("operacao", 10);
            limits.put("obs", 255);
            json.maxLengths = limits;
            try {
                json.put("operacao", mov.operation);
                json.put("sinal", mov.sign);
                json.put("qtde", mov.quantity);
                json.put("estoque", mov.stock);
                json.put("dt_mov", mov.movementDate.toIsoDateTime());
                json.put("obs", mov.description);
                json.put("sidag", mov.agSyncId);
                json.put("sidat", mov.atSyncId);
                // _rev is sent only when the product's notes, copied into revision above, are
                // non-empty, so a first stock send goes without it.
                if (!mov.revision.equals("")) {
                    json.put("_rev", mov.revision);
                }
                json.put("uid", uid);
                // The product was already loaded once above under the same id; this is thrown as
                // an Error, which the JSONException handler below does not catch, so it leaves the
                // method.
                Product movProduct = database.getProduct(mov.productId);
                if (movProduct == null) {
                    throw new Error("Sem produto no mov. de estoque");
                }
                // The order and company sids are optional: each is added only when the local
                // record with that id exists.
                Order2 order = database.get_Pedido(mov.orderId);
                if (order != null) {
                    json.put("sidpedido", order.sidOrder);
                }
                Company2 emp = database.getEmpresa(mov.companyId);
                if (emp != null) {
                    json.put("sidempresa", emp.legacySidCompany);
                }
                json.put("sidmaterial", movProduct.locationCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = new ApiClient().request(url, "POST", json.toString());
            // getBoolean throws JSONException when the reply has no error key; an error reply
            // throws with the server's msg and stops the loop.
            if (response.getBoolean("error")) {
                throw new Exception(response.optString("msg"));
            }
            // Both values are read from the movestoque object of the reply; a reply without that
            // object or either key throws JSONException before anything is written.
            String sid = response.getJSONObject("movestoque").getString("sidmovest");
            String revision = response.getJSONObject("movestoque").getString("_rev");
            String materialSid = mov.sidMaterial;
            // A blank revision, or the literal text "null" in any letter case, is rejected before
            // any local write, so the product and movement rows keep their previous values.
            if (revision.equals("")) {
                throw new AssertionError("Revisao de estoque inválida");
            }
            if (revision.toLowerCase().equals("null")) {
                throw new AssertionError("Revisao de estoque inválida");
            }
            // The stock revision is written to every produtos row with this sidmaterial; a
            // non-empty _revest is what keeps those products out of listStockProducts on later
            // runs.
            ContentValues vals = new ContentValues();
            vals.put("_revest", revision);
            database.getWritableDatabase()
                    .update("produtos", vals, "sidmaterial=?", new String[]{materialSid});
            database.updateMovEstoque(mov.id, sid, revision);
            // Marks only the in-memory entry as handled; the stored state change is done by the
            // two updates above.
            entry.enabled = true;
        }
    }

    /**
     * True when every bit of flag is already set in flags, because OR-ing then adds nothing; for
     * example flags 0x0F with flag 0x04 gives 0x0F, true, while flag 0x10 gives 0x1F, false. A
     * flag of 0 is always true.
     */
    public final boolean hasFlag(int flags, int flag){
        return (flags | flag) == flags;
    }

    /**
     * Products of the given user whose stock is integrated with the site, that the site already
     * knows (they have a sidmaterial) but whose stock was never sent (no stock revision) and that
     * have no movement waiting to be sent. sendStockMovements gives each a zero-quantity movement.
     */
    public final List<Product> listStockProducts(DatabaseHelper database, long userId) {
        List<Product> products = new ArrayList<>();
        // The user id is bound twice, once for the products and once for the movestoque subquery;
        // ifnull makes NULL and empty text count the same for sidmaterial, _revest and sidmovest.
        Cursor c = database.getReadableDatabase().query("produtos", new String[]{"idmaterial"},
                "idusuario = ? and integra_estoque = 'S' and ifnull(sidmaterial, '') <> ''"
                        + " and ifnull(_revest, '') = ''"
                        + " and idmaterial not in (select idmaterial from movestoque where idusuario = ?"
                        + " and ifnull(sidmovest, '') = '' and status_sinc = 'P')",
                new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, null, null);
        // Only idmaterial is read from the cursor; each product is then loaded in full, and ids
        // that getProduct cannot load are dropped from the result.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Product product = database.getProduct(c.getLong(0));
                    if (product != null) {
                        products.add(product);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return products;
    }

    /**
     * Sends the records of the users of the given profile (usuarios) to the site, one PUT per user
     * that already has a work area sid, so the site keeps the seller's current data. An error
     * reply throws with the server's message.
     */
    public final void publishUserData(SyncRequest sync, long profileId) throws Exception {
        // All user ids are read and the cursor closed before any request is made, so no cursor
        // stays open during the network calls.
        List<Long> userIds = new ArrayList<>();
        Cursor c = sync.database.getReadableDatabase().query("usuarios", new String[]{"idusuario"},
                "idperfil=?", new String[]{String.valueOf(profileId)}, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    userIds.add(c.getLong(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        for (Long userId : userIds) {
            Customer user = sync.database.getUsuario(userId);
            // A user the site has not created yet (no sidat) cannot be updated there.
            if (user == null || TextUtils.isEmpty(user.legacyAgentTag)) {
                continue;
            }
            if (sync.progress != null) {
                sync.progress.onProgress(new String[]{"Usuário", user.name == null ? "" : user.name.toUpperCase()});
            }
            // The user's legacyAgentTag, its sidat, is the path segment, so each PUT addresses
            // that user's record on the site with the user's toJson body.
            String url = String.format("%s/usuarios/%s?uid=%s&token=%s", sync.baseUrl,
                    user.legacyAgentTag, sync.uid, sync.token);
            JSONObject response = sync.api.request(url, "PUT", user.toJson().toString());
            // optBoolean reads a missing error key as false, so only an explicit error stops the
            // loop; users sent before the failing one are not rolled back.
            if (response.optBoolean("error")) {
                throw new Exception(response.optString("msg"));
            }
        }
    }

    /**
     * Syncs products: server entries are matched by sidmaterial, kept locally in locationCode,
     * with revision as the compared value. Local products without a sidmaterial are created once
     * their user id resolves to a sidat.
     */
    public class ProductSync extends EntitySync {

        public ProductSync(SyncRequest sync) {
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            // The payload is set even when null, so a server-only entry carries no local object
            // into remoteByName.
            Product obj = sync.database.findProdutoBySid(item.label);
            if(obj != null){
                item.owner = obj.revision;
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            // The revision list is requested per agency, so only products under sync.agencySid are
            // compared.
            return "produtos_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Produtos";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            List<Product> products = sync.database.listAllProducts();
            for(Product mat : products){
                if(mat.locationCode.equals("")){ // check if product need sync
                    // a product can only be sent once its work area sid is known
                    mat.atSyncId = resolveSid(mat.localCode);
                    // An empty result means the user is unknown or has no sidat, and the product
                    // waits for a later run. Otherwise the agency sid is attached and the product
                    // is keyed by its local id, because every new product shares the empty label.
                    if(mat.atSyncId.length() > 0){
                        mat.agSyncId = sync.agencySid;
                        Selection item = new Selection();
                        item.label = mat.locationCode;
                        item.note = mat.revision;
                        item.state = SelectionState.selecionado;
                        item.timestamp = mat.id;
                        item.payload = mat;
                        syncedById.put(mat.id, item);
                    }
                }
            }
        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            Product mat = (Product) obj;
            String label = "Produto";
            String name = mat.description.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }

            // No sidmaterial means the server has no record for it yet, so the request is a POST
            // to the /produtos collection; otherwise it is a PUT to /produtos/<sid>, e.g. sid "x1"
            // gives <baseUrl>/produtos/x1?uid=<uid>&token=<token>.
            boolean clean = mat.locationCode.equals("");
            String url = String.format("%s/produtos%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + mat.locationCode,
                    sync.uid,
                    sync.token);
            int color = AppUtils.highlightColor;
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            // producing product data to be sent
            JSONObject serialized = mat.toJson(sync.database);
            JSONObject response = sync.api.request(url, verb, serialized.toString());
            // The new sid is read from the produto object before the error flag is checked, so a
            // POST reply without that object throws JSONException here.
            if(clean){
                // update local sid
                mat.locationCode = response.getJSONObject("produto").getString("sidmaterial");
            }
            // Only a reply with error false is saved; an error reply returns without an exception,
            // and a new product's row keeps no sid, so the next run queues it again.
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updateMaterial(mat);
            }
        }

        @Override
        public String endpointName() {
            // Path segment runSync uses to deactivate server products that have no local match.
            return "produtos_inativar";
        }
    };

    /**
     * Uploads product images in two stages for products that have a sid and a positive timestamp.
     * First, each image without a sidimg is uploaded on its own with its metadata. Then copies of
     * every image and thumbnail that has a sid are staged in a cache folder, those not yet
     * transferred are zipped, the archive is posted, and their images are marked transferred.
     */
    public class ImageSync {

        public String imageUrl;
        public SyncRequest syncContext;
        /**
         * Filled by syncImages and read by both of its passes; entries are never removed, so a
         * second call on the same instance still holds the products of the first.
         */
        public Map<Product, List<Attachment>> imagesByProduct = new HashMap<>();
        /**
         * Attachment ids of the full-size images put into the zip; after the zip upload each is
         * marked transferred "S".
         */
        public ArrayList<Long> syncedIds = new ArrayList<>();
        /**
         * Staged copies queued for the archive; cleared at the start of each zipping step.
         */
        public ArrayList<File> zipFiles = new ArrayList<>();

        public ImageSync(SyncRequest syncContext){
            this.syncContext = syncContext;
        }

        public void syncImages() throws Exception {
            // The URL is built from the outer session's uid and token, so session has to be set
            // before this runs.
            imageUrl = ApiClient.baseUriBuilder().appendPath("imagens").appendQueryParameter("uid",session.uid)
                    .appendQueryParameter("token", session.token).build().toString();

            List<Product> listMat = syncContext.database.listAllProducts();
            for (Product mat : listMat) {
                // i can only sync images if i have a sidmaterial
                if (mat.locationCode.equals("")) {
                    Log.i("produto", new StringBuilder().append("produto")
                            .append(" ").append(mat.reference)
                            .append(" sem sidmaterial")
                            .toString());
                }else {
                    // Only products with a positive timestamp contribute images; other products
                    // with a sid are left out of both passes.
                    if (mat.timestamp > 0) {
                        ArrayList<Attachment> listImages = syncContext.database.listImagesByMaterial(mat.id);
                        imagesByProduct.put(mat, listImages);
                    }

                }
            }
            for (Product mat : imagesByProduct.keySet()) {
                List<Attachment> listImages = imagesByProduct.get(mat);
                for (Attachment image : listImages) {
                    if (!image.sidImg.equals("")) {
                        // image already has a sid
                        int color = AppUtils.highlightColor;
                        continue;
                    }else {
                        String msg1, msg2;
                        msg1 = "Imagem de";
                        msg2 = mat.description.toUpperCase();
                        if (syncContext.progress != null) {
                            syncContext.progress.onProgress(new String[]{msg1, msg2});
                        }

                        // validate the size of the file, i cant allow a 0 byte file
                        String file = image.path();

                        File f = new File(file);
                        // A missing or zero-length file gets no sid, so the staging pass below
                        // also skips it and it stays pending for a later run.
                        if (f.exists() && f.length() != 0) {
                            // no sid yet: generate one for the upload
                            if (image.sidImg.equals("")) {
                                // A fresh random UUID becomes the sidimg sent with the upload; it
                                // lives only in memory until the sid from the reply is stored
                                // below.
                                image.sidImg = AppUtils.randomUuid();
                            }
                            if (image.sidImg.equals("")) {
                                throw new Exception("Sidimg nao pode ser vazio.");
                            }
                            // Text fields are normalized and cut to fixed lengths: titulo 200,
                            // resumo 1000, detalhe 2000, tipo 1 and nome_arq 255 characters.
                            HashMap<String, String> params = new HashMap<>();

                            params.put("sidag", company.legacyAgentGroupTag);
                            params.put("sidmaterial", mat.locationCode);
                            params.put("titulo", AppUtils.truncate(StringUtils.normalize(image.title), 200));
                            params.put("resumo", AppUtils.truncate(StringUtils.normalize(image.summary), 1000));
                            params.put("detalhe", AppUtils.truncate(StringUtils.normalize(image.detail), 2000));
                            params.put("tipo", AppUtils.truncate(image.type, 1));
                            params.put("_rev", image.rev);
                            params.put("sidimg", image.sidImg);
                            // file name is the sid plus the first matching extension
                            String imgFile = image.sidImg;
                            // Matching is case-sensitive and stops at the first hit; e.g. a path
                            // ending in DOT_PNG gives sidimg plus DOT_PNG, and a path ending in
                            // none of the three gives the bare sidimg.
                            for (String ext : new String[]{FileConstants.DOT_JPG, FileConstants.DOT_JPEG, FileConstants.DOT_PNG}) {
                                if (file.endsWith(ext)) {
                                    imgFile += ext;
                                    break;
                                }
                            }
                            params.put("nome_arq", AppUtils.truncate(imgFile, 255));
                            params.put("sidimgcat", image.sidImgCat);
                            params.put("_revimgcat", image.revImgCat);
                            // Uses the outer api field; the reply text is parsed as JSON, and an
                            // error flag set to true aborts the whole image sync with the
                            // product's reference in the message.
                            String responseText = api.upload(file, imageUrl, params);
                            JSONObject json = new JSONObject(responseText);
                            if (json.optBoolean("error") == true) {
                                json.toString();
                                throw new Exception(String.format("Não foi possível atualizar a(s) imagem(ns) do produto %s.", mat.reference));
                            }
                            // site will provide a new _rev, i must save it
                            image.sidImg = json.getJSONObject("imagem").getString("sidimg");
                            image.rev = json.getJSONObject("imagem").getString("_rev");
                            image.fileName = json.getJSONObject("imagem").getString("nome_arq");
                            // Only these four columns of the matching imagens row are written;
                            // sidag comes from the attachment's own sidAg, not from company.
                            SQLiteDatabase dbi = syncContext.database.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("sidimg", image.sidImg);
                            values.put("sidag", image.sidAg);
                            values.put("_rev", image.rev);
                            values.put("nome_arq", image.fileName);
                            dbi.update("imagens", values, "idimg=?", new String[]{String.valueOf(image.attachmentId)});
                        }
                    }
                }
            }

            String msg1, msg2;
            msg1 = "Preparando imagens...";
            msg2 = "";
            if(syncContext.progress != null){
                syncContext.progress.onProgress(new String[]{msg1, msg2});
            }

            // Clears only the archive list; syncedIds keeps any ids left from earlier calls on
            // this instance.
            zipFiles.clear();

            // create folder
            File f = new File(context.getApplicationContext().getCacheDir() + File.separator + System.currentTimeMillis());
            // The staging folder is a new cache subfolder named by the current time in
            // milliseconds; if mkdir fails, for instance because that name already exists, the
            // sync throws.
            boolean mkdir = f.mkdir();
            if (!mkdir) {
                throw new Exception("Erro ao criar diretorio.");
            }
            // copy all images and their thumbnails to the folder
            for(Product mat: imagesByProduct.keySet()) {
                List<Attachment> listImages = imagesByProduct.get(mat);
                for (Attachment image : listImages) {
                    // Images still without a sid, such as the empty or missing files skipped in
                    // the first pass, are not staged.
                    if(image.sidImg.equals("")){
                        Log.i("produto", "Imagem do produto " + mat.reference + " nao integrada.");
                        continue;
                    }
                    // Full image first, then thumbnail; each copy lands in folder f and, unless
                    // already transferred, in zipFiles.
                    copyImage(image, false, f);
                    copyImage(image, true, f);
                }
            }

            // only create zip if image list is > 0
            if (zipFiles.size() > 0) {
                // The archive lives in the shared directory under the agency group tag, so every
                // run for the same tag uses one path.
                File zip = new File(AppUtils.getSharedDir(), company.legacyAgentGroupTag + ".sidag.zip");
                String target = zip.getAbsolutePath();
                ArrayList<File> files = zipFiles;
                File zipFile = new File(target);
                // an old archive that cannot be deleted is not rebuilt
                if (!zipFile.exists() || zipFile.delete()) {
                    // zipFile and target name the same path; after the delete above, the checks
                    // that follow pass unless the path has reappeared or the list holds something
                    // other than File objects.
                    String zipPath = zipFile.getAbsolutePath();
                    ZipFile zipper = new ZipFile(zipPath);
                    ZipParameters zipParams = new ZipParameters();
                    // Compression method 8 is Deflate in the zip format; 0 is passed as the
                    // compression level.
                    zipParams.setCompressionMethod(8);
                    zipParams.setCompressionLevel(0);
                    if (!AppUtils2.hasText(zipPath)) {
                        throw new ZipException("zip file path is empty");
                    }
                    if (AppUtils2.pathExists(zipPath)) {
                        throw new ZipException("zip file: " + zipPath
                                + " already exists. To add files to existing zip file use addFile method");
                    }
                    if (files == null) {
                        throw new ZipException("input file ArrayList is null, cannot create zip file");
                    }
                    if (!AppUtils2.checkListTypes(files, 1)) {
                        throw new ZipException("One or more elements in the input ArrayList is not of type File");
                    }
                    zipper.createZipFile(files, zipParams);
                }
                // The upload sits outside the rebuild branch, so when an old archive could not be
                // deleted, the file already at target is sent as it is.
                msg1 = "Enviando imagens...";
                msg2 = "";
                if (syncContext.progress != null) {
                    syncContext.progress.onProgress(new String[]{msg1, msg2});
                }

                // The zip is posted with only the sidag; inside it each file is named
                // <sidimg><extension>, the names copyImage gives them.
                HashMap<String, String> paramsZip = new HashMap<>();
                paramsZip.put("sidag", company.legacyAgentGroupTag);
                api.upload(target, ApiClient.baseUriBuilder().appendPath("uploadzip").appendQueryParameter("uid", session.uid)
                        .appendQueryParameter("token", session.token).build().toString(), paramsZip);
                // Marked once api.upload returns without throwing; its reply text is not
                // inspected.
                for (Long image : syncedIds) {
                    syncContext.database.updateImageTransfer(image, "S");
                }
            }
        }

        /**
         * Copies one image or its thumbnail into folder f as <sidimg><extension>. Unless the
         * image's transferred flag is "S", the copy is also queued for the zip. A missing or empty source is
         * skipped.
         */
        public void copyImage(Attachment image, Boolean small, File f) throws IOException {
            String name;
            if (small) {
                // thumbnails
                name = image.thumbnailPath();
            } else {
                // big image
                name = image.path();
            }
            // An absent or empty source is neither copied nor queued, so it never reaches the zip.
            File origin = new File(name);
            if (!origin.exists() || origin.length() == 0) {
                return;
            }
            String extension;
            if (small) {
                // Thumbnails keep the two characters before the last dot plus the extension, so
                // their copy gets a different name from the full image; e.g. a name ending in
                // "ab.jpg" gives sidimg + "ab.jpg". A dot at position 0 or 1, or no dot at all,
                // makes the start index negative and substring throws.
                extension = origin.getName().substring(origin.getName().lastIndexOf(".") - 2);
            } else {
                // Full images keep everything from the last dot; a name with no dot gives index -1
                // and substring throws.
                extension = origin.getName().substring(origin.getName().lastIndexOf("."));
            }
            // The destination is <sidImg><extension> inside f; a file of the same name there is
            // overwritten.
            File dest = new File(f, image.sidImg + extension);
            FileInputStream fis1 = new FileInputStream(origin);
            FileOutputStream fos1 = new FileOutputStream(dest);
            FileChannel src = fis1.getChannel();
            FileChannel dst = fos1.getChannel();
            // A single transferTo call copies from position 0 for the source's full size; both
            // streams are closed after it returns.
            src.transferTo(0, src.size(), dst);
            fis1.close();
            fos1.close();
            // Images with transferred "S" are still copied into the folder, but they are neither zipped
            // nor marked again.
            if ( ! image.transferred.equals("S")) {
                // Both the full image and the thumbnail copy go into the archive, but only the
                // full-size branch records the id, so each image id is added once per call.
                zipFiles.add(dest);
                if (!small) {
                    // mark image as ready to sync
                    syncedIds.add(Long.valueOf(image.attachmentId));
                }
            }

        }

    }

    /**
     * Syncs the items of one price table: items are matched by their sid, held in gradeCode, with
     * colorCode compared as the revision. New items take their sidat from the user in tableId,
     * stored in category, and the agency sid in description.
     */
    public class PriceItemSync extends EntitySync {

        public PriceTable priceTable;

        public PriceItemSync(SyncRequest sync, PriceTable priceTable) {
            super();
            this.sync = sync;
            this.priceTable = priceTable;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            PriceTableItem obj = sync.database.findPriceTableItemBySid(item.label);
            if(obj != null){
                item.owner = obj.colorCode; // it's a revision
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            // Lists revisions under the table's own sid, which PriceTableSync keeps in
            // legacyRevision; for a table without a sid the path ends in a slash.
            return "tabprecos_itens_revs/" + priceTable.legacyRevision;
        }

        @Override
        public void notifyStart() {
            String name = "Produtos de tabelas de preço";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            // Only items of this table are considered; items with a gradeCode already have a sid
            // and reach a push only through the matching in runSync.
            List<PriceTableItem> items = sync.database.get_TabPrecoItens(priceTable.id);
            for(PriceTableItem it : items){
                if(it.gradeCode.equals("")){ // check if item needs sync
                    it.category = resolveSid(it.tableId);
                    if(it.category.length() > 0){
                        it.description = sync.agencySid;
                        Selection item = new Selection();
                        item.label = it.gradeCode;
                        item.note = it.colorCode;
                        item.state = SelectionState.selecionado;
                        item.timestamp = it.id;
                        item.payload = it;
                        syncedById.put(it.id, item);
                    }
                }
            }
        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            PriceTableItem it = (PriceTableItem) obj;
            // An item whose product cannot be loaded is skipped with no request and no local
            // update.
            Product m = sync.database.getProduct(it.productId);
            if(m == null){
                return;
            }
            String label = "Item de tabela de preço";
            String name = m.description.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }

            // POST to tabprecos_itens when the item has no sid, PUT to tabprecos_itens/<sid>
            // otherwise.
            boolean clean = it.gradeCode.equals("");
            String url = String.format("%s/tabprecos_itens%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + it.gradeCode,
                    sync.uid,
                    sync.token);
            int color = AppUtils.highlightColor;
            ApiClient api = sync.api;
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            DatabaseHelper database = sync.database;
            // Body fields map from the item's fields as they stand: sidag from description, sidat
            // from category, sidtabprecoitem from gradeCode and _rev from colorCode.
            JSONObject json = new JSONObject();
            try {
                json.put("sidag", it.description);
                json.put("sidat", it.category);
                json.put("sidtabprecoitem", it.gradeCode);
                json.put("_rev", it.colorCode);
                json.put("vlr_unit", it.unitPrice);
                // Referenced sids fall back to "" when the product, or the table looked up by
                // webId, is missing, and the item is still sent.
                Product m2 = database.getProduct(it.productId);
                json.put("sidmaterial", m2 == null ? "" : m2.locationCode);
                PriceTable p = database.getTabPreco(it.webId);
                json.put("sidtabpreco", p == null ? "" : p.legacyRevision);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = api.request(url, verb, json.toString());
            // On a POST, the new sid from tabprecoitem is put into gradeCode before the error flag
            // is checked; updateTabPreco runs only when error is false.
            if(clean){
                // update local sid
                it.gradeCode = response.getJSONObject("tabprecoitem").getString("sidtabprecoitem");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updateTabPreco(it);
            }
        }

        @Override
        public String endpointName() {
            // Path segment used to deactivate server items of this table that have no local match.
            return "tabprecos_itens_inativar";
        }
    };

    /**
     * Syncs price tables, with the sid in legacyRevision, the compared revision in legacyVersion,
     * the sidat in legacyOwner and the sidag in legacyStatus.
     */
    public class PriceTableSync extends EntitySync {

        public PriceTableSync(SyncRequest sync) {
            super();
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            PriceTable obj = sync.database.getPriceTableByReference(item.label);
            if(obj != null){
                item.owner = obj.legacyVersion; // it's a revision
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            // Revisions are requested per agency sid.
            return "tabprecos_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Tabelas de preços";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            List<PriceTable> tables = sync.database.getTabelasPreco();
            for(PriceTable tab : tables){
                if(tab.legacyRevision.equals("")){ // check if table needs sync
                    // New tables take their sidat from the user in webId; an empty result leaves
                    // the table for a later run.
                    tab.legacyOwner = resolveSid(tab.webId);
                    if(tab.legacyOwner.length() > 0){
                        tab.legacyStatus = sync.agencySid;
                        Selection item = new Selection();
                        item.label = tab.legacyRevision;
                        item.note = tab.legacyVersion;
                        item.state = SelectionState.selecionado;
                        item.timestamp = tab.id;
                        item.payload = tab;
                        syncedById.put(tab.id, item);
                    }
                }
            }
        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            PriceTable tab = (PriceTable) obj;
            String label = "Tabela de preços";
            String name = tab.description.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }

            boolean clean = tab.legacyRevision.equals("");
            String url = String.format("%s/tabprecos%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + tab.legacyRevision,
                    sync.uid,
                    sync.token);
            int color = AppUtils.highlightColor;
            ApiClient api = sync.api;
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            // Field length caps come from the table's own getFieldLimits.
            LengthLimitedJson json = new LengthLimitedJson();
            json.maxLengths = tab.getFieldLimits();
            try {
                json.put("ds_tab", tab.description);
                json.put("referencia", tab.tableCode);
                json.put("sidag", tab.legacyStatus);
                json.put("sidat", tab.legacyOwner);
                json.put("sidtabpreco", tab.legacyRevision);
                json.put("_rev", tab.legacyVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = api.request(url, verb, json.toString());
            // The new sid is stored in legacyRevision, so a PriceItemSync later built with this
            // same object lists its items under that sid.
            if(clean){
                // update local sid
                tab.legacyRevision = response.getJSONObject("tabpreco").getString("sidtabpreco");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updateTabelaPreco(tab);
            }
        }

        @Override
        public String endpointName() {
            // Path segment used to deactivate server price tables with no local match.
            return "tabprecos_inativar";
        }
    };

    /**
     * Syncs brands matched by sidMarca, with revision as the compared value; unlike the kinds that
     * call resolveSid, new brands need no user sidat and are queued as soon as they lack a sid.
     */
    public class BrandSync extends EntitySync {
        public BrandSync(SyncRequest sync) {
            super();
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            Brand obj = sync.database.getBrandByReference(item.label);
            if (obj != null) {
                item.owner = obj.revision;
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            return "marcas_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Marcas";
            if (sync.progress != null) {
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            // The arguments 0L, "" and false are passed to listBrands as they stand; every
            // returned brand without a sidMarca is queued with the agency sid.
            List<Brand> brands = sync.database.listBrands(0L, "", false);
            for (Brand brand : brands) {
                if (brand.sidMarca.equals("")) {
                    brand.sidAg = sync.agencySid;
                    Selection item = new Selection();
                    item.label = brand.sidMarca;
                    item.note = brand.revision;
                    item.state = SelectionState.selecionado;
                    item.timestamp = brand.id;
                    item.payload = brand;
                    syncedById.put(brand.id, item);
                }
            }
        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            Brand brand = (Brand) obj;
            String label = "Marca";
            String name = brand.name.toUpperCase();
            if (sync.progress != null) {
                sync.progress.onProgress(new String[]{label, name});
            }
            // POST to marcas when the brand has no sid, PUT to marcas/<sid> otherwise; on a POST
            // the sid comes from the marca object of the reply.
            boolean clean = brand.sidMarca.equals("");
            String url = String.format("%s/marcas%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + brand.sidMarca,
                    sync.uid,
                    sync.token);
            int color = AppUtils.highlightColor;
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            // producing brand data to be sent
            LengthLimitedJson json = new LengthLimitedJson();
            // Field length caps come from the brand's getFieldLimits, applied to the six fields
            // put below.
            json.maxLengths = brand.getFieldLimits();
            try {
                json.put("referencia", brand.reference);
                json.put("ds_marca", brand.name);
                json.put("ativo", brand.active);
                json.put("sidag", brand.sidAg);
                json.put("sidmarca", brand.sidMarca);
                json.put("_rev", brand.revision);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject response = sync.api.request(url, verb, json.toString());
            if (clean) {
                // update local sid
                brand.sidMarca = response.getJSONObject("marca").getString("sidmarca");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                SQLiteDatabase db = sync.database.getWritableDatabase();
                // The row is updated directly by idmarca with the sid, the revision that was sent
                // and the sidag; no revision is read from the reply.
                ContentValues values = new ContentValues();
                values.put("sidmarca", brand.sidMarca);
                values.put("_rev", brand.revision);
                values.put("sidag", brand.sidAg);
                int highlight = AppUtils.highlightColor;
                db.update("marcas", values, "idmarca=?", new String[]{String.valueOf(brand.id)});
            }
        }

        @Override
        public String endpointName() {
            return "marcas_inativar";
        }
    }

    /**
     * Syncs the profile's customer companies, matched by legacySidCompany with legacyRev compared.
     * New ones are keyed by companyId and given the agency sid in legacySid, with no user sidat
     * lookup.
     */
    public class CustomerSync extends EntitySync {
        public CustomerSync(SyncRequest sync){
            super();
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            Company2 obj = sync.database.findEmpresaBySid(item.label);
            if(obj != null){
                item.owner = obj.legacyRev;
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            return "empresas_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Clientes";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            // listEmpresasByPerfil supplies the candidates; only those without a sid are queued
            // here, the rest are handled by the matching in runSync.
            List<Company2> empresas = sync.database.listEmpresasByPerfil();
            for(Company2 empresa : empresas){
                if(empresa.legacySidCompany.equals("")){
                    empresa.legacySid = sync.agencySid;
                    Selection item = new Selection();
                    item.label = empresa.legacySidCompany;
                    item.note = empresa.legacyRev;
                    item.state = SelectionState.selecionado;
                    item.timestamp = empresa.companyId;
                    item.payload = empresa;
                    syncedById.put(empresa.companyId, item);
                }
            }
        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            Company2 emp = (Company2) obj;

            String label = "Cliente";
            String name = emp.name.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }

            boolean clean = emp.legacySidCompany.equals("");
            String url = String.format("%s/empresas%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + emp.legacySidCompany,
                    sync.uid,
                    sync.token);
            int color = AppUtils.highlightColor;

            // a new customer of this profile type is sent without the seller
            if(session.isTipoAtivo()){
                if(clean) {
                    emp.sellerUid = null;
                }
            }
            // An empty seller uid is turned into null too, so toJson is handed null rather than ""
            // in both cases.
            if(TextUtils.isEmpty(emp.sellerUid)){
                emp.sellerUid = null;
            }
            // The body is built after the seller adjustment, and the changed sellerUid also stays
            // on the object passed to updateCompanyLegacy.
            JSONObject json = emp.toJson(sync.database);
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            JSONObject response = sync.api.request(url, verb, json.toString());
            // The sid is read from the empresa object of the reply before the error flag is
            // checked; updateCompanyLegacy runs only when error is false.
            if(clean){
                // update local sid
                emp.legacySidCompany = response.getJSONObject("empresa").getString("sidempresa");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updateCompanyLegacy(emp);
            }

        }

        @Override
        public String endpointName() {
            // Path segment used to deactivate server customers with no local match.
            return "empresas_inativar";
        }
    }

    /**
     * Syncs payment methods from formas_cobrancas, with the sid in sidCobranca, the compared
     * revision in revision and the sidat resolved from the user in localId.
     */
    public class PaymentMethodSync extends EntitySync {
        public PaymentMethodSync(SyncRequest sync){
            super();
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            PaymentMethod obj = sync.database.findPaymentFormBySid(item.label);
            if(obj != null){
                item.owner = obj.revision;
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            return "formascobranca_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Formas de cobrança";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            List<PaymentMethod> charges = new ArrayList<PaymentMethod>();
            // Ids are read in ds_cob order and each method is loaded on its own; the cursor is
            // closed before the queueing loop starts.
            SQLiteDatabase db = sync.database.getReadableDatabase();

            String[] fields = new String[] { "idcobranca" };
            Cursor c = db.query( "formas_cobrancas", fields, null, null, null, null, "ds_cob", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int i = c.getInt(c.getColumnIndex("idcobranca"));
                        PaymentMethod charge = sync.database.loadCharge(i);
                        charges.add(charge);
                    } while (c.moveToNext());
                }
                c.close();
            }
            for(PaymentMethod pg : charges){
                if(pg.sidCobranca.equals("")){
                    // Only a method whose user resolves to a non-empty sidat is queued; thanks to
                    // resolveSid's cache, many methods of one user cost a single user lookup.
                    pg.atSyncId = resolveSid(pg.localId);
                    if(pg.atSyncId.length() > 0){
                        pg.agSyncId = sync.agencySid;
                        Selection item = new Selection();
                        item.label = pg.sidCobranca;
                        item.note = pg.revision;
                        item.state = SelectionState.selecionado;
                        item.timestamp = pg.id;
                        item.payload = pg;
                        syncedById.put(pg.id, item);
                    }
                }
            }

        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            PaymentMethod met = (PaymentMethod) obj;
            String label = "Forma de cobrança";
            String name = met.description.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }
            // POST to formascobranca when the method has no sid, PUT to formascobranca/<sid>
            // otherwise.
            boolean clean = met.sidCobranca.equals("");
            String url = String.format("%s/formascobranca%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + met.sidCobranca,
                    sync.uid,
                    sync.token);

            int color = AppUtils.highlightColor;

            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            // The request body comes entirely from the method's toJson; the reply's formacobranca
            // object supplies the sid on a POST.
            JSONObject json = met.toJson();
            JSONObject response = sync.api.request(url, verb, json.toString());
            if(clean){
                // update local sid
                met.sidCobranca = response.getJSONObject("formacobranca").getString("sidcobranca");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updatePaymentMethod(met);
            }

        }

        @Override
        public String endpointName() {
            return "formascobranca_inativar";
        }
    }

    /**
     * Syncs payment terms from cond_pagtos, with the sid in sidcondpagto, the compared revision in
     * revision, the sidat in sidat and the agency sid in sidag.
     */
    public class PaymentTermSync extends EntitySync {
        public PaymentTermSync(SyncRequest sync){
            super();
            this.sync = sync;
        }

        @Override
        public Boolean matchRecord(Selection item) {
            PaymentTerm obj = sync.database.findCondPagtoBySid(item.label);
            if(obj != null){
                item.owner = obj.revision;
            }
            item.payload = obj;
            return obj != null;
        }

        @Override
        public String revisionsPath() {
            return "condpagtos_revs/" + sync.agencySid;
        }

        @Override
        public void notifyStart() {
            String name = "Condiçoes de pagamentos";
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{name});
            }
        }

        @Override
        public void queueChanges() {
            List<PaymentTerm> terms = new ArrayList<PaymentTerm>();
            SQLiteDatabase db = sync.database.getReadableDatabase();

            String[] fields = new String[] { "idcondpagto" };
            // Ids are read in ds_cond order and each term is loaded on its own before any
            // queueing.
            Cursor c = db.query( "cond_pagtos", fields, null, null, null, null, "ds_cond", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int i = c.getInt(c.getColumnIndex("idcondpagto"));
                        PaymentTerm term = sync.database.loadCondPagto(i);
                        terms.add(term);
                    } while (c.moveToNext());
                }
                c.close();
            }
            for(PaymentTerm pg : terms){
                if(pg.sidcondpagto.equals("")){
                    // resolveSid takes pg.id here, while the queue key and timestamp below come
                    // from termId.
                    pg.sidat = resolveSid(pg.id);
                    if(pg.sidat.length() > 0){
                        pg.sidag = sync.agencySid;
                        Selection item = new Selection();
                        item.label = pg.sidcondpagto;
                        item.note = pg.revision;
                        item.state = SelectionState.selecionado;
                        item.timestamp = pg.termId;
                        item.payload = pg;
                        syncedById.put(pg.termId, item);
                    }
                }
            }

        }

        @Override
        public void pushRecord(Object obj) throws IOException, JSONException {
            PaymentTerm emp = (PaymentTerm) obj;
            String label = "Cond. de pagamentos";
            String name = emp.description.toUpperCase();
            if(sync.progress != null){
                sync.progress.onProgress(new String[]{label, name});
            }
            boolean clean = emp.sidcondpagto.equals("");
            String url = String.format("%s/condpagtos%s?uid=%s&token=%s", sync.baseUrl,
                    clean ? "" : "/" + emp.sidcondpagto,
                    sync.uid,
                    sync.token);

            int color = AppUtils.highlightColor;
            String verb;
            if (clean) {
                verb = "POST";
            } else {
                verb = "PUT";
            }
            // The body comes entirely from the term's toJson; on a POST the reply's condpagto
            // object supplies the new sid.
            JSONObject json = emp.toJson();
            JSONObject response = sync.api.request(url, verb, json.toString());
            if(clean){
                // update local sid
                emp.sidcondpagto = response.getJSONObject("condpagto").getString("sidcondpagto");
            }
            if (!response.getBoolean("error")) {
                // success. let's update
                sync.database.updateCondicaoPagto(emp);
            }

        }

        @Override
        public String endpointName() {
            return "condpagtos_inativar";
        }
    }

    /**
     * Template for one record kind: runSync drives the subclass hooks in a fixed order, and the
     * three maps carry its state between steps. None of the maps or the sid cache is ever cleared,
     * so a second runSync on the same instance still sees the first run's entries.
     */
    public abstract class EntitySync {
        public abstract String revisionsPath();
        public abstract void notifyStart();
        public abstract void queueChanges();
        public abstract void pushRecord(Object obj) throws IOException, JSONException;
        public abstract String endpointName();

        /**
         * Request context with the database, API client, base URL, uid, token, agency sid and
         * progress listener; each subclass constructor assigns it.
         */
        public SyncRequest sync;
        public Map<Long, Selection> syncedById = new HashMap<>(); // local records without a sid
        public Map<String, Selection> pendingByName = new HashMap<>(); // records whose revision differs
        public Map<String, Selection> remoteByName = new HashMap<>(); // remote records missing locally
        /**
         * Cache for resolveSid: local user id mapped to that user's sidat, with "" for ids whose
         * user cannot be loaded.
         */
        public Map<Long, String> cachedNames = new HashMap<>();

        /**
         * Must set item.payload, and must also set item.owner whenever it returns true. runSync
         * calls owner.equals, which throws on a null owner.
         */
        public abstract Boolean matchRecord(Selection item);

        /**
         * Loads the user once per id and returns its legacyAgentTag; e.g. the first call for id 7
         * queries the user, and a second call returns the cached value. An unknown user is cached
         * as "", which the queueChanges methods treat as not ready.
         */
        public String resolveSid(long id){
            if(!cachedNames.containsKey(id)){
                Customer usr = sync.database.getUsuario(id);
                if(usr != null){
                    cachedNames.put(id, usr.legacyAgentTag);
                }else{
                    cachedNames.put(id, "");
                }

            }
            return cachedNames.get(id);
        }

        /**
         * Matching has to finish before queueChanges, which only adds sid-less records, and pushes
         * come before deactivation. An exception from any step stops the rest, while records
         * already pushed keep their saved state.
         */
        public void runSync() throws Exception {
            notifyStart();
            // For example, revisionsPath "marcas_revs/A1" gives
            // <baseUrl>/marcas_revs/A1?uid=<uid>&token=<token>.
            String url = String.format("%s/%s?uid=%s&token=%s", sync.baseUrl, revisionsPath(), sync.uid, sync.token);
            String rawRevs = sync.api.get(url);
            List<Selection> items = new ArrayList<>();
            ObjectMapper mapper = new ObjectMapper();
            // The reply is read with Jackson as {error, msg, revs:[{sid, _rev}]}, and its entries
            // are collected before error is examined.
            JsonNode response = mapper.readTree(rawRevs);
            boolean error = response.get("error").asBoolean();
            response.get("msg").asText();
            JsonNode revs = response.get("revs");
            for(JsonNode item : revs){
                Selection rev = new Selection();
                rev.label = item.get("sid").asText();
                rev.note = item.get("_rev").asText();
                items.add(rev);
            }
            if (error) {
                throw new Exception("Não foi possivel verificar os dados.");
            }
            // For example, a server entry with sid "s9" and _rev "4" that matches locally with
            // owner "3" goes to pendingByName and is later pushed as a PUT to s9; owner "4" means
            // nothing to do; no local match puts it in remoteByName.
            for(Selection item : items){

                if(matchRecord(item)){
                    if(!item.owner.equals(item.note))
                        pendingByName.put(item.label, item);
                }else{
                    remoteByName.put(item.label, item);
                }
            }

            // queueChanges runs after matching, so new local records only go into syncedById,
            // while pendingByName holds only records the server already has.
            queueChanges();

            // Changed records go first, then new ones; each push reports progress and saves
            // locally only on a reply with error false.
            for(Map.Entry<String, Selection> entry : pendingByName.entrySet()){
                pushRecord(entry.getValue().payload);
            }

            for(Map.Entry<Long, Selection> entry : syncedById.entrySet()){
                pushRecord(entry.getValue().payload);
            }

            // remote records without a local match are deactivated
            for(Map.Entry<String, Selection> entry : remoteByName.entrySet()){
                // Deactivation goes through the outer RemoteSync.api rather than sync.api, with an
                // empty JSON object as body; the reply is not checked.
                Selection item = entry.getValue();
                url = String.format("%s/%s/%s?uid=%s&token=%s", sync.baseUrl,
                        endpointName(),
                        item.label,
                        sync.uid,
                        sync.token);
                int color = AppUtils.highlightColor;
                JSONObject response2 = api.request(url, "PUT", "{}");
                response2.toString();
            }
        }


    }

}
