/*
 * Holds one payment method row and looks one up by its web id. findByWebId queries the
 * formas_cobrancas table for the current customer's local idcobranca, then delegates to
 * DatabaseHelper.loadCharge to build the full object, returning a placeholder instead of null when
 * nothing matches. isSynced treats a non-empty syncId as synced, and toJson serializes the
 * deprecated sync fields.
 */
package app.sales.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a payment method for orders.
 */
public class PaymentMethod {
    // Columns read and written by DatabaseHelper.
    public long userId;

    public long id = 0;
    public long localId = 0;
    public String description = "";
    public String reference = "";
    public String active = "S";
    @Deprecated
    public String agSyncId = "";
    @Deprecated
    public String atSyncId = "";
    @Deprecated
    public String revision = "";
    @Deprecated
    public String sidCobranca = "";
    public String syncId = "";
    public String category = "";
    public String bankCode = "";
    public String terms = "";
    public int installments;
    public int dueDays;
    public String extraCode = "";
    public String notes = "";

    public PaymentMethod() {

    }

    public static PaymentMethod findByWebId(int webId) {
        DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
        Customer customer = Customer.getInstance();
        String table = "formas_cobrancas";
        String[] columns = new String[] { "idcobranca" };
        String selection = "idusuario=? and idcobranca_web=?";
        // Rows are scoped to Customer.getInstance().customerId, so a method stored under another
        // customer id is not found.
        String[] as = new String[] { String.valueOf(customer.customerId), String.valueOf(webId) };
        Cursor cursor = db.getReadableDatabase().query(table, columns, selection, as, null, null, null, null);
        PaymentMethod paymentMethod = null;
        if (cursor != null) {
            // Only the first matching row is used; further matches for the same web id are
            // ignored.
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex("idcobranca");
                int localId = cursor.getInt(idx);
                paymentMethod = db.loadCharge(localId);
            }
            cursor.close();
        }
        // Never returns null: a null or empty cursor, or a null result from loadCharge, yields a
        // new PaymentMethod described as "Indisponível local" with all other fields at their
        // defaults.
        if (paymentMethod == null) {
            paymentMethod = new PaymentMethod();
            paymentMethod.description = "Indisponível local";
        }
        return paymentMethod;
    }

    public boolean isSynced() {
        // Returns false only for an empty syncId, the field's initial value.
        return !this.syncId.equals("");
    }

    @Deprecated
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("referencia", this.reference);
            json.put("ds_cob", this.description);
            json.put("ativo", this.active);
            json.put("sidag", this.agSyncId);
            json.put("sidat", this.atSyncId);
            json.put("sidcobranca", this.sidCobranca);
            json.put("_rev", this.revision);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public PaymentMethod(long id, String ds_cob, long idcobranca_web, String referencia,
                         String ativo, String sidag, String sidat, String sidcobranca,
                         String _rev, String cod_sinc, String sinc, String sinc_grupo_ref,
                         String cod_fmt_sinc) {
        this.id = id;
        this.description = ds_cob;
        // idcobranca_web is stored in localId, not webId, and the sinc, sinc_grupo_ref and
        // cod_fmt_sinc arguments land in category, bankCode and terms; installments, dueDays,
        // extraCode and notes keep their defaults.
        this.localId = idcobranca_web;
        this.reference = referencia;
        this.active = ativo;
        this.agSyncId = sidag;
        this.atSyncId = sidat;
        this.sidCobranca = sidcobranca;
        this.revision = _rev;
        this.syncId = cod_sinc;
        this.category = sinc;
        this.bankCode = sinc_grupo_ref;
        this.terms = cod_fmt_sinc;
    }
}
