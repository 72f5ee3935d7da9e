/*
 * Runs on a worker thread for UploadRevsService. run calls upload, turns any exception into
 * errorMessage and always stops the service for its startId. upload builds the prodrevs URL from
 * the active profile, reads the products still lacking _revprod, posts one RevPayload per row, and
 * writes the returned _rev back before moving to the next row. sent counts the rows stored;
 * errorMessage keeps the reason the loop stopped, or stays empty on full success.
 */
package app.sms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.services.UploadRevsService;

import org.json.JSONObject;

import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.util.AppUtils;

/**
 * Worker of UploadRevsService: sends to the web panel ("prodrevs") the catalogue revision of every
 * product that belongs to a catalogue (sidcatalogo) and has a server sid (sidmaterial) but no
 * revision sent yet (_revprod empty). The revision the server returns is kept in _revprod, so a
 * product is sent once per change. Stops on interrupt, on the first refused reply, or when no
 * online profile (uid/token) exists, and then stops the service for its startId.
 */
public class UploadRevsTask implements Runnable {

    public final UploadRevsService service;
    public final int startId;
    /**
     * Rows stored before a stop keep their _revprod, so a later run resumes with the remaining
     * products.
     */
    public int sent;
    public String errorMessage = "";

    public UploadRevsTask(UploadRevsService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public void run() {
        try {
            upload();
        } catch (Exception e) {
            errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            // Placed in finally so the service stops for this startId on success, on an early
            // return and on an exception alike.
            service.stopSelf(startId);
        }
    }

    void upload() throws Exception {
        Profile profile = AppUtils.getActiveProfile();
        if (profile == null || profile.uid == null || profile.uid.isEmpty() || profile.token == null || profile.token.isEmpty()) {
            errorMessage = "Sem uid/token para enviar as revisões.";
            return;
        }
        String url = ApiClient.baseUriBuilder().appendPath("prodrevs")
                .appendQueryParameter("uid", profile.uid)
                .appendQueryParameter("token", profile.token)
                .build().toString();
        SQLiteDatabase db = DatabaseHelper.getInstance(service.getApplicationContext()).getWritableDatabase();
        ApiClient api = new ApiClient();
        // The column order fixes the indices read below: 0 idmaterial, 1 sidmaterial, 2
        // sidcatalogo, 3 dh_cadastro, 4 referencia, 5 ds_mat, 6 preco_venda, 7 dados_tec, 8
        // ds_marca. ifnull treats NULL and empty alike.
        Cursor c = db.rawQuery("SELECT idmaterial, sidmaterial, sidcatalogo, dh_cadastro, referencia, ds_mat,"
                + " preco_venda, dados_tec, ds_marca FROM produtos"
                + " WHERE ifnull(sidcatalogo,'') <> '' AND ifnull(sidmaterial,'') <> '' AND ifnull(_revprod,'') = ''", null);
        try {
            while (c.moveToNext()) {
                // Checked once per row, before the post. An interrupt that arrives during api.post
                // is seen only at the next row.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                UploadRevsService.RevPayload rev = service.new RevPayload();
                rev.sidProduto = text(c, 1);
                rev.sidCatalogo = text(c, 2);
                rev.dhCadastro = text(c, 3);
                rev.referencia = text(c, 4);
                rev.dsProd = text(c, 5);
                // A NULL price is sent as 0.0 and is not omitted.
                rev.vlrUnit = c.isNull(6) ? 0.0 : c.getDouble(6);
                rev.detalhe = text(c, 7);
                rev.linha = text(c, 8);
                rev.uid = profile.uid;
                JSONObject reply = api.post(url, rev.toJson().toString());
                // A reply without an error flag counts as refused, because the default here is
                // true. The first refusal ends the whole batch, with the reply's msg as
                // errorMessage.
                if (reply == null || reply.optBoolean("error", true)) {
                    errorMessage = reply == null ? "Sem resposta do servidor." : reply.optString("msg");
                    return;
                }
                JSONObject saved = reply.optJSONObject("prodrev");
                String revision = saved == null ? "" : saved.optString("_rev", "");
                if (revision.isEmpty()) {
                    errorMessage = "Revisão inválida na resposta do servidor.";
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("_revprod", revision);
                // Matched by the local key idmaterial, not the server sid, so only the row just
                // read gets the revision.
                db.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(c.getLong(0))});
                sent++;
            }
        } finally {
            c.close();
        }
    }

    static String text(Cursor c, int i) {
        // NULL columns become empty strings, so no text field of the payload is null.
        return c.isNull(i) ? "" : c.getString(i);
    }
}
