/*
 * Holds one product row with stock, pricing, grade and sync columns, and serializes it to JSON.
 * toSyncJson ensures a sync code exists, generating a UUID and saving it to the produtos table
 * first, then writes fields under the length caps from getFieldLimits, with money values passed
 * through truncateDecimal at 4 places and the commission at 2, adding the brand's sidMarca when
 * getMarca finds a non-empty one. The deprecated toJson builds a similar payload with the local id
 * and the legacy sync fields. The visibility helpers map fields to Android view visibility.
 */
package app.sales.db;

import android.text.TextUtils;
import android.view.View;

import com.lannotro.vendas.VMApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.LengthLimitedJson;

/**
 * Represents a Product item. Stores the data related
 * to the Product tables in a structure more easily accessible.
 */
public class Product {
    // Columns read and written by DatabaseHelper.
    public String webTransmitStatus = "";
    public String webTransmitMessage = "";
    public int checked;
    public int stageId;


    public long id;
    public long webId;
    public long localCode = 0;
    public int priority;
    public int listIndex;
    public String description = "";
    public String reference = "";
    public String supplierReference = "";
    public int groupId;
    public double salePrice = 0;
    public String brandName = "";
    public String unitId = "";
    public String technicalData = "";
    public double realStock = 0;
    public String notes = "";
    public String kind = "P";
    public double cost = 0;
    public double margin = 0;
    public String integratesStock = "N";
    public String integrationId = "";

    public double markup = 0;
    public long timestamp = 0;
    public String barcode = "";
    public String similarCode1 = "";
    public String similarCode2 = "";
    public String similarCode3 = "";
    public String similarCode4 = "";
    public String similarCode5 = "";
    public double commissionPercent = 0;

    /**
     * active starts as "S"; isActive also accepts "", unlike isActiveStatus, which checks status
     * instead.
     */
    public String active = "S";
    public long gradeId = 0;
    public long sizeId = 0;
    public String type = "";
    public String grade = "";
    public String size = "";
    public String color = "";
    public String stockCalc = "S";
    public String agSyncId = "";
    public String atSyncId = "";
    public String locationCode = "";
    @Deprecated
    public String revision = "";

    public String webRevision = "";
    public String syncCode = "";
    public String priceList = "";
    public String category = "";
    public long syncId = 0;
    @Deprecated
    public String legacyCode1 = "";
    @Deprecated
    public String legacyCode2 = "";
    public AppDate syncDate = new AppDate();

    public long brandId = 0;
    public double minStock = 0;
    public double maxStock = 0;
    public String observation = "";

    /**
     * status is separate from active: isActiveStatus tests only this field.
     */
    public String status = "";

    public double volume = 0;
    public double height = 0;
    public double depth = 0;
    public double netWeight = 0;
    public double grossWeight = 0;
    public double packSize = 0;

    public Product() {}

    public boolean isActiveStatus() {
        // Only an exact "S" counts; an empty status, the default, gives false.
        return status.equals("S");
    }

    public int getLocationVisibility() {
        // VISIBLE only when locationCode is non-empty and the cached flag is set; otherwise GONE.
        boolean enabled = locationCode.length() > 0 && AppUtils.isCachedFlagSet();
        return enabled ? View.VISIBLE : View.GONE;
    }

    public int getWebVisibility() {
        // Any webId of 0 or less hides the view; the default constructor leaves webId at 0.
        boolean enabled = webId > 0;
        return enabled ? View.VISIBLE : View.GONE;
    }

    @Deprecated
    public JSONObject toJson(DatabaseHelper db) {
        // The map from getFieldLimits is handed to LengthLimitedJson as maxLengths before any put,
        // so every put below sees the caps.
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = getFieldLimits();
        try {
            // Unlike toSyncJson, this payload carries the local id, ds_marca, the sidag and sidat
            // pair, the deprecated revision as _rev and integra_id, but not idmaterial_web or
            // cod_sinc.
            json.put("idmaterial", id);
            json.put("ds_mat", description);
            json.put("referencia", reference);
            json.put("referencia_forn", supplierReference);
            // Money values pass through AppUtils.truncateDecimal with 4 places and the commission
            // with 2; minStock and maxStock are put as they are.
            json.put("preco_venda", AppUtils.truncateDecimal(salePrice, 4));
            json.put("ds_marca", brandName);
            json.put("dados_tec", technicalData);
            json.put("idum", unitId);
            json.put("estoque_real", AppUtils.truncateDecimal(realStock, 4));
            json.put("vlr_custo", AppUtils.truncateDecimal(cost, 4));
            json.put("cod_barras", barcode);
            json.put("cod_sim1", similarCode1);
            json.put("cod_sim2", similarCode2);
            json.put("cod_sim3", similarCode3);
            json.put("cod_sim4", similarCode4);
            json.put("cod_sim5", similarCode5);
            json.put("perc_comissao", AppUtils.truncateDecimal(commissionPercent, 2));
            json.put("ativo", active);
            json.put("tipo", type);
            json.put("grade", grade);
            json.put("tamanho", size);
            json.put("cor", color);
            json.put("calc_estoque", stockCalc);
            json.put("sidag", agSyncId);
            json.put("sidat", atSyncId);
            json.put("_rev", revision);
            json.put("integra_estoque", integratesStock);
            json.put("integra_id", integrationId);
            json.put("estoque_min", minStock);
            json.put("estoque_max", maxStock);

            // db must not be null, since getMarca is called on it; a missing brand or one with an
            // empty sidMarca just omits the sidmarca key.
            Brand brand = db.getMarca(brandId);
            if (brand != null && !TextUtils.isEmpty(brand.sidMarca)) {
                json.put("sidmarca", brand.sidMarca);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toSyncJson() {
        // Unlike toJson, the database helper is fetched from the application instance, so callers
        // need not pass one.
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = getFieldLimits();
        // The sync code is generated and stored before building the payload, so it persists even
        // if serialization fails and later calls reuse it; updateCodSinc targets the produtos row
        // whose idmaterial equals id.
        if (syncCode.equals("")) {
            syncCode = AppUtils.randomUuid();
            db.updateCodSinc("produtos", "idmaterial", id, syncCode);
        }
        try {
            json.put("referencia", reference);
            json.put("ds_mat", description);
            json.put("referencia_forn", supplierReference);
            json.put("preco_venda", AppUtils.truncateDecimal(salePrice, 4));
            json.put("dados_tec", technicalData);
            json.put("idum", unitId);
            json.put("estoque_real", AppUtils.truncateDecimal(realStock, 4));
            json.put("vlr_custo", AppUtils.truncateDecimal(cost, 4));
            json.put("cod_barras", barcode);
            json.put("cod_sim1", similarCode1);
            json.put("cod_sim2", similarCode2);
            json.put("cod_sim3", similarCode3);
            json.put("cod_sim4", similarCode4);
            json.put("cod_sim5", similarCode5);
            json.put("perc_comissao", AppUtils.truncateDecimal(commissionPercent, 2));
            json.put("ativo", active);
            json.put("tipo", type);
            json.put("grade", grade);
            json.put("tamanho", size);
            json.put("cor", color);
            json.put("calc_estoque", stockCalc);
            json.put("integra_estoque", integratesStock);
            json.put("estoque_min", minStock);
            json.put("estoque_max", maxStock);

            // idmaterial_web and _rev come from webId and webRevision, which the constructor never
            // sets, so they stay 0 and "" unless assigned after construction.
            json.put("idmaterial_web", webId);
            json.put("_rev", webRevision);
            json.put("cod_sinc", syncCode);

            Brand brand = db.getMarca(brandId);
            if (brand != null && !TextUtils.isEmpty(brand.sidMarca)) {
                json.put("sidmarca", brand.sidMarca);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isActive() {
        // An empty active value also counts as active, so only other values such as "N" make a
        // product inactive.
        return active.equals("S") || active.equals("");
    }

    /**
     * A fresh map is returned on each call; keys absent here, such as preco_venda or sidmarca, get
     * no length entry.
     */
    public Map<String, Integer> getFieldLimits() {
        Map<String, Integer> limits = new HashMap<>();
        limits.put("referencia", 100);
        limits.put("ds_mat", 255);
        limits.put("referencia_forn", 100);
        limits.put("ds_marca", 100);
        limits.put("dados_tec", 1000);
        limits.put("idum", 10);
        limits.put("cod_barras", 50);
        limits.put("cod_sim1", 50);
        limits.put("cod_sim2", 50);
        limits.put("cod_sim3", 50);
        limits.put("cod_sim4", 50);
        limits.put("cod_sim5", 50);
        limits.put("tipo", 1);
        limits.put("grade", 100);
        limits.put("tamanho", 100);
        limits.put("cor", 100);
        return limits;
    }

    public Product(long id, int priority, String description, String reference, String supplierReference,
                   int groupId, Double salePrice, String brandName, String technicalData, String unitId,
                   double realStock, double cost, double margin, String kind, double markup, long timestamp,
                   long localCode, String barcode, String similarCode1, String similarCode2,
                   String similarCode3, String similarCode4, String similarCode5, double commissionPercent,
                   String active, long gradeId, long sizeId, String type, String grade, String size,
                   String color, String stockCalc, String spare1, String spare2, String agSyncId,
                   String atSyncId, String locationCode, String revision, String notes,
                   String integratesStock, String integrationId, String legacyCode1, String legacyCode2,
                   AppDate syncDate, long brandId, double minStock, double maxStock, String observation,
                   String status, double volume, double height, double netWeight, double depth,
                   double grossWeight, double packSize) {
        // webId, webRevision, syncCode, syncId, priceList, category and listIndex are not among
        // the arguments and keep their defaults; the trailing parameters take netWeight before
        // depth, unlike the field order.
        this.id = id;
        this.priority = priority;
        this.description = description;
        this.reference = reference;
        this.supplierReference = supplierReference;
        this.groupId = groupId;
        // salePrice arrives as a boxed Double, so a null argument throws NullPointerException on
        // unboxing into the double field.
        this.salePrice = salePrice;
        this.brandName = brandName;
        this.technicalData = technicalData;
        this.unitId = unitId;
        this.realStock = realStock;
        this.cost = cost;
        this.margin = margin;
        this.kind = kind;
        this.markup = markup;
        this.timestamp = timestamp;
        this.localCode = localCode;
        this.barcode = barcode;
        this.similarCode1 = similarCode1;
        this.similarCode2 = similarCode2;
        this.similarCode3 = similarCode3;
        this.similarCode4 = similarCode4;
        this.similarCode5 = similarCode5;
        this.commissionPercent = commissionPercent;
        this.active = active;
        this.gradeId = gradeId;
        this.sizeId = sizeId;
        this.type = type;
        this.grade = grade;
        this.size = size;
        this.color = color;
        this.stockCalc = stockCalc;
        this.agSyncId = agSyncId;
        this.atSyncId = atSyncId;
        this.locationCode = locationCode;
        this.revision = revision;
        this.notes = notes;
        this.integratesStock = integratesStock;
        this.integrationId = integrationId;
        this.legacyCode1 = legacyCode1;
        this.legacyCode2 = legacyCode2;
        // syncDate is copied by milliseconds into this object's own AppDate rather than shared, so
        // later changes to the argument do not carry over; a null syncDate or null inner date
        // throws.
        this.syncDate.setMillis(syncDate.date.getTime());
        this.brandId = brandId;
        this.minStock = minStock;
        this.maxStock = maxStock;
        this.observation = observation;
        this.status = status;
        this.volume = volume;
        this.height = height;
        this.depth = depth;
        this.netWeight = netWeight;
        this.grossWeight = grossWeight;
        this.packSize = packSize;
    }
}
