/*
 * Models a payment term whose days field is a comma-separated list of due days. It loads terms for
 * the current customer, seeding defaults when the customer has none, and resolves a term by its
 * web id. describe turns a term into a short label. toJson serializes the term through a JSON
 * object capped by the lengths from fieldLimits, and the keys there match the ones toJson writes.
 */
package app.sales.db;

import android.database.Cursor;

import com.lannotro.vendas.VMApp;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils2;
import app.util.FileConstants;
import app.util.LengthLimitedJson;

public class PaymentTerm {
    public long termId;
    public String description = "";
    /**
     * Comma-separated. The number of entries is the installment count that describe shows.
     */
    public String days = "";
    public long id = 0L;
    public String reference = "";
    public String active = "S";
    public double surcharge = 0.0;
    public double discount = 0.0;
    /**
     * Only "F" counts as fixed. The default "V", and any other value, reads as installment.
     */
    public String type = "V";
    @Deprecated
    public String sidag = "";
    @Deprecated
    public String sidat = "";
    @Deprecated
    public String sidcondpagto = "";
    @Deprecated
    public String revision = "";
    public int position;
    public int agentGroupId;
    public int webId;
    public int agentId;
    public String webRevision = "";
    public String syncCode = "";

    public PaymentTerm() {

    }

    /**
     * Loads the current customer's terms with an empty filter. If none exist, it adds the default
     * terms and queries again, then returns the first entry of the list.
     */
    static public PaymentTerm loadDefault() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        Customer user = Customer.getInstance();
        List<PaymentTerm> items = dbHelper.get_CondPagtos(user.customerId, "");
        if (items.size() == 0) {
            AppUtils2.addDefaultPaymentTerms(user.customerId, dbHelper);
            items = dbHelper.get_CondPagtos(user.customerId, "");
        }
        return items.get(0);
    }

    /**
     * Finds the local idcondpagto for the current customer and the given idcondpagto_web, then
     * loads the full term. If no row is found, it returns an unsaved placeholder with termId 0, so
     * describe() on it yields "".
     */
    static public PaymentTerm loadByWebId(int webId) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstanceFromApp();
        Customer user = Customer.getInstance();
        Cursor cursor = dbHelper.getReadableDatabase().query("cond_pagtos",
                new String[]{"idcondpagto"},
                "idusuario=? AND idcondpagto_web=?",
                new String[]{String.valueOf(user.customerId), String.valueOf(webId)}, null, null, null, null);
        PaymentTerm paymentTerm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                paymentTerm = dbHelper.loadCondPagto(cursor.getInt(cursor.getColumnIndex("idcondpagto")));
            }
            cursor.close();
        }
        if (paymentTerm == null) {
            paymentTerm = new PaymentTerm();
            paymentTerm.description = "Indisponível local";
        }
        return paymentTerm;
    }

    /**
     * position, agentGroupId, webId, agentId, webRevision and syncCode keep their defaults.
     */
    public PaymentTerm(long termId, String description, String days, long id, String reference, String active, String type, double surcharge, double discount, String sidag, String sidat, String sidcondpagto, String revision) {
        this.termId = termId;
        this.description = description;
        this.days = days;
        this.id = id;
        this.active = active;
        this.reference = reference;
        this.surcharge = surcharge;
        this.discount = discount;
        this.type = type;
        this.sidag = sidag;
        this.sidat = sidat;
        this.sidcondpagto = sidcondpagto;
        this.revision = revision;
    }

    /**
     * termId 0 gives "". An installment term with days "30,60,90" gives "30,60,90 dias (3
     * parcelas)". A fixed term with days "10" gives "Fixo dia 10 (1 parcela)", and a fixed term
     * shows only its first day. Locale.US keeps the count in ASCII digits. Any exception makes it
     * return the raw days text.
     */
    public String describe() {
        try {
            if (termId == 0) {
                return "";
            }
            String[] daysArr = this.days.split(FileConstants.COMMA);

            if (isInstallment()) {
                final String txt = daysArr.length == 1 ? "%s dias (%d parcela)" : "%s dias (%d parcelas)";
                return String.format(Locale.US, txt, this.days, daysArr.length);
            }

            final String txt = daysArr.length == 1 ? "Fixo dia %s (%d parcela)" : "Fixo dia %s (%d parcelas)";
            return String.format(Locale.US, txt, daysArr[0], daysArr.length);
        } catch (Exception e) {
            return this.days;
        }
    }

    /**
     * A JSONException leaves a partly filled object, which is still returned after the stack trace
     * prints.
     */
    public JSONObject toJson() {
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = this.fieldLimits();
        try {
            json.put("referencia", this.reference);
            json.put("ds_cond", this.description);
            json.put("dias", this.days);
            json.put("ativo", this.active);
            json.put("tipo", this.type);
            json.put("sidag", this.sidag);
            json.put("sidat", this.sidat);
            json.put("sidcondpagto", this.sidcondpagto);
            json.put("_rev", this.revision);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isFixed() {
        return this.type.equals("F");
    }

    public boolean isInstallment() {
        return !isFixed();
    }

    /**
     * The keys match the JSON names used in toJson. Keys without an entry here, such as "tipo",
     * get no limit from this map.
     */
    public Map<String, Integer> fieldLimits() {
        final HashMap<String, Integer> limits = new HashMap();
        limits.put("referencia", 100);
        limits.put("ds_cond", 255);
        limits.put("dias", 1000);
        return limits;
    }
}
