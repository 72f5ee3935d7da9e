/*
 * Holds one price table item row and turns it into sync JSON. toJson first ensures the item has a
 * sync code, generating a random UUID and writing it to tabprecos_itens through
 * DatabaseHelper.updateCodSinc when empty, then emits the product reference, unit price and that
 * code. getLocationVisibility maps the stock location and a cached app flag to an Android view
 * visibility.
 */
package app.sales.db;

import android.view.View;

import com.lannotro.vendas.VMApp;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * Represents items in a price table. Stores the product price
 * and characteristics in a structure more easily accessible.
 */
public class PriceTableItem {
    // Columns read and written by DatabaseHelper.
    public long userId;
    public String catalogSid = "";
    public String catalogProductSid = "";
    public String productSid = "";
    public String catalogProductRevision = "";
    public long webItemId;
    public long webProductId;
    public long webTableId;
    public String webRevision = "";

    public long id = 0;
    public long webId = 0;
    public long tableId = 0;
    /**
     * product is not set by the constructor; toJson dereferences it, so it must be assigned before
     * toJson is called.
     */
    public Product product;
    public long productId = 0;
    public double unitPrice = 0;
    public double markup = 0;
    /**
     * maxQty, minQty and flags are not set by the constructor and stay 0.
     */
    public int maxQty, minQty;
    public int flags;
    public String description = "";
    public String category = "";
    public String gradeCode = "";
    public String colorCode = "";
    public String sizeCode = "";
    public String stockLocation = "";
    public String legacyRevision = "";
    public String legacyCode = "";
    public String barcode = "";
    public String syncCode = "";
    public String tableName;

    public String reference = "";

    public PriceTableItem() {
    }

    public int getLocationVisibility() {
        // Both conditions are needed: a non-empty stockLocation alone still yields GONE when the
        // cached flag is off.
        boolean enabled = stockLocation.length() > 0 && AppUtils.isCachedFlagSet();
        return enabled ? View.VISIBLE : View.GONE;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The code is generated once and persisted before serializing, so repeated calls send the
        // same cod_sinc; updateCodSinc keys the row by idtabprecoitem equal to id.
        if (syncCode.equals("")) {
            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
            syncCode = AppUtils.randomUuid();
            db.updateCodSinc("tabprecos_itens", "idtabprecoitem", id, syncCode);
        }
        try {
            json.put("referencia", product.reference);
            json.put("vlr_unit", unitPrice);
            json.put("cod_sinc", syncCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public PriceTableItem(long id, long webId, long tabela_id, long idmaterial, double vlr_unit,
                          String category, String gradeCode, String colorCode, String sizeCode,
                          String legacyRevision, String stockLocation,
                          String legacyCode, String description, String barcode, String reference) {
        this.id = id;
        this.webId = webId;
        this.tableId = tabela_id;
        this.productId = idmaterial;
        this.unitPrice = vlr_unit;
        this.description = description;
        this.category = category;
        this.gradeCode = gradeCode;
        this.colorCode = colorCode;
        this.sizeCode = sizeCode;
        this.stockLocation = stockLocation;
        this.legacyRevision = legacyRevision;
        this.legacyCode = legacyCode;
        this.barcode = barcode;
        this.reference = reference;
    }
}
