/*
 * Runs the catalog publishing exchange with the server and reports the outcome through the shared
 * resultCode and message fields, which the inner CatalogSyncTask writes. precheck sends the token
 * and agent ids from the task's session document to a precheck endpoint, copies the returned ids
 * and status back into that document, and can enforce product and customer limits against local
 * SQLite counts. It then stores the user row and makes sure a seller record exists for uid. upload
 * posts the catalog file with the agent ids that a successful precheck wrote into the document,
 * then stores the returned message_id and proc_status in the usuarios table.
 */
package app.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.Formatter;

import com.lannotro.vendas.VMApp;

import app.common.CommonUtils;
import app.sms.ApiClient;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Seller;
import app.dialogs.ProgressListener;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.DocumentRepository;
import app.util.FileConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CatalogSync {

    public final ProgressListener syncState;
    public final String tag = CatalogSync.class.getSimpleName();
    public Context context;
    public ApiClient apiClient;

    /**
     * Outcome of the last task call: -2 marks a failure with the reason in message; otherwise
     * resultCode holds the server's proc_status.
     */
    public String message = "";
    public int resultCode;

    /**
     * @param context app context.
     * @param session of operation.
     * @param state of synchronization.
     */
    public CatalogSync(Context context, DocumentRepository session, ProgressListener state) {
        this.context = context;
        this.session = session;
        this.syncState = state;
    }

    public DocumentRepository session;

    public class CatalogSyncTask {

        public ItemHolder syncContext;
        /**
         * Both start empty and are public, so the caller sets them before calling precheck or
         * upload: token goes into every request URL, and uid is looked up in vendedores and passed
         * to the license check.
         */
        public String uid = "";
        public String token = "";

        public CatalogSyncTask(ItemHolder state) {
            this.syncContext = state;
        }

        /**
         * Valida no servidor os dados do usuário e os limites de publicação.
         */
        public void precheck() {

            // Query values come from syncContext's session document, while the limit counts and
            // the outer session's invoice below use the outer session field.
            final String url = ApiClient.baseUriBuilder().appendPath("catalogos")
                    .appendPath("catalogo-precheck")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("idag", String.valueOf(syncContext.session.getDocument().agentGroupId))
                    .appendQueryParameter("idat", String.valueOf(syncContext.session.getDocument().agentId))
                    .appendQueryParameter("sidat", syncContext.session.getDocument().representedName)
                    .build().toString();

            try {

                final JSONObject result = apiClient.getJson(url);
                // A null or unsuccessful response ends the call with -2, without touching the
                // session or the database.
                if (result == null) {
                    resultCode = -2;
                    message = "Erro de null no retorno do site.";
                    return;
                }

                if (!result.optBoolean(ApiClient.KEY_SUCCESS)) {
                    resultCode = -2;
                    message = result.optString(ApiClient.KEY_MESSAGE);
                    return;
                }

                // Server values overwrite the local document; optInt and optString give 0 and ""
                // for missing keys, so absent fields clear the local values.
                syncContext.session.getCustomer().agencyId = result.optInt("idag");

                syncContext.session.getDocument().agentGroupId = result.optInt("idag");
                syncContext.session.getDocument().agentId = result.optInt("idat");
                syncContext.session.getDocument().syncCode = result.optString("cod_sinc");
                syncContext.session.getDocument().messageId = result.optInt("message_id");
                syncContext.session.getDocument().processStatus = result.optInt("proc_status");
                syncContext.session.getDocument().processMessage = result.optString("proc_msg");

                syncContext.session.getInvoice().maxOrders = result.optInt("idacesso");


                DatabaseHelper db = app.sales.db.DatabaseHelper.getInstanceFromApp();
                // Limits are checked only when the server sends valida_publicacao as "S" (absent
                // also counts as "S") and the validar_regras_publicar preference is true (its
                // default).
                boolean isValidationLicense =
                        result.optString("valida_publicacao", "S").equals("S");
                boolean isHomologacao = app.sales.db.Prefs.getBoolean("validar_regras_publicar", true);
                if (isValidationLicense && isHomologacao) {
                    int maxEmpresas = result.optInt("max_empresas", 0);
                    int maxProdutos = result.optInt("max_produtos", 0);

                    String representedId = String.valueOf(session.getDocument().customerId);

                    // COUNT always returns one row, so moveToFirst and getInt(0) are safe even
                    // with no products.
                    Cursor cproduto = db.getReadableDatabase()
                            .rawQuery("SELECT  COUNT(idmaterial) FROM produtos WHERE idusuario=?",
                                    new String[]{representedId});
                    cproduto.moveToFirst();
                    int totalProdutos = cproduto.getInt(0);
                    cproduto.close();

                    int totalEmpresas = db.countEmpresasByPerfil(session.getDocument().profileRef);

                    // A limit of 0 or a missing limit disables the check; with max_produtos 100,
                    // 120 products fail and exactly 100 pass.
                    if (totalProdutos > maxProdutos && maxProdutos > 0) {
                        resultCode = -2;
                        message = String.format(Locale.US,
                                "Você possui %d produtos cadastrados; em fase de homologação aceitamos " +
                                        "como máximo %d. Entre em contato com o suporte. cancelado.",
                                totalProdutos, maxProdutos);
                        return;
                    }

                    if (totalEmpresas > maxEmpresas && maxEmpresas > 0) {
                        resultCode = -2;
                        message = String.format(Locale.US,
                                "Você possui %d clientes cadastrados; em fase de homologação aceitamos " +
                                        "como máximo %d. Entre em contato com o suporte. Processo cancelado.",
                                totalEmpresas, maxEmpresas);
                        return;
                    }
                }

                // hasAgent runs on the ids just copied from the server, so a response without a
                // valid agent fails here with the server's message.
                if (!syncContext.session.getDocument().hasAgent()) {
                    resultCode = -2;
                    message = result.optString(ApiClient.KEY_MESSAGE);
                    return;
                }

                // Provisional success value; later failures still overwrite it with -2.
                resultCode = syncContext.session.getDocument().processStatus;

                db.updateUsuario(syncContext.session.getDocument());

                // If a seller with this uid already exists locally, the call ends with the current
                // resultCode and an empty message, and the license check is skipped.
                Seller seller = null;
                final Cursor sellerCursor = db.getReadableDatabase().query("vendedores", new String[] {"idvendedor"},
                        "uid=?", new String[] {uid}, null, null, null, null);
                if (sellerCursor != null) {
                    if (sellerCursor.moveToFirst()) {
                        int idvendedor = sellerCursor.getInt(0);
                        seller = db.loadSellerById(idvendedor);
                    }
                    sellerCursor.close();
                }
                if (seller != null) {
                    message = "";
                    return;
                }

                final SyncRecord validation = CommonUtils.checkLicense(uid);
                // A non-zero id means the license was refused, and code carries the text to show.
                if (validation.id != 0) {
                    resultCode = -2;
                    message = validation.code;
                    return;
                }
                // A new seller takes the document's profile before it is saved and becomes the
                // current seller and the session's invoice.
                validation.data.profileId = session.getDocument().profileRef;
                db.saveVendedor(validation.data);

                AppUtils.saveConfig(syncContext.session.getDocument());
                AppUtils.setSellerId(validation.data.id);

                session.setInvoice(validation.data);

            } catch (Exception e) {
                // Any exception, including database errors, becomes -2 with the exception message
                // on a second line.
                resultCode = -2;
                message = AppHelpers.newBuilderOf("Falha ao consultar o site.").append(FileConstants.LINE_SEPARATOR)
                        .append(e.getMessage()).toString();
            }


        }

        /**
         * Envia o arquivo do catálogo ao site e grava message_id e proc_status do usuário.
         */
        public void upload(File file) throws Exception {
            Map<String, String> parameterMap = new HashMap<>();

            // Same query as precheck plus a fixed upload file name in qqfile.
            Uri requestUri = ApiClient.baseUriBuilder().appendPath("catalogos")
                    .appendPath("catalogo-upload")
                    .appendQueryParameter("token", token)
                    .appendQueryParameter("idag", String.valueOf(syncContext.session.getDocument().agentGroupId))
                    .appendQueryParameter("idat", String.valueOf(syncContext.session.getDocument().agentId))
                    .appendQueryParameter("sidat", syncContext.session.getDocument().representedName)
                    .appendQueryParameter("qqfile", "ArquivoAndroid.zip").build();

            String megas = Formatter.formatFileSize(VMApp.instance.getApplicationContext(),
                    file.length());
            try {
                ApiClient.HttpResponse responseEntity = apiClient.postFile(requestUri.toString(), file);
                final int status = responseEntity.status;
                final String response = responseEntity.body;
                final String tag = CatalogSync.this.tag;
                // Unlike precheck, upload reports failures by throwing, with the response body or
                // the server message as the exception text, so the caller must catch them.
                if (status != 200) {
                    throw new Exception(response);
                }
                final JSONObject result = new JSONObject(response);
                if (!result.optBoolean(ApiClient.KEY_SUCCESS)) {
                    throw new Exception(result.getString(ApiClient.KEY_MESSAGE));
                }
                // These values go into the outer session's document, but the database row updated
                // below is selected by syncContext's customerId.
                session.getDocument().messageId = result.optInt("message_id");
                session.getDocument().processStatus = result.optInt("proc_status");

                resultCode = session.getDocument().processStatus;

                int highlightColor = AppUtils.highlightColor;

                SQLiteOpenHelper helper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                long userId = syncContext.session.getDocument().customerId;
                int messageId = session.getDocument().messageId;
                int processStatusCode = session.getDocument().processStatus;
                SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("message_id", messageId);
                values.put("proc_status", processStatusCode);
                sqLiteDatabase.update("usuarios", values, "idusuario=?",
                        new String[]{String.valueOf(userId)});


                Customer.instance = null;

            } catch (Exception e) {
                throw e;
            }
        }
    }
}
