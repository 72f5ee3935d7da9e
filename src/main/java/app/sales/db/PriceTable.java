/*
 * Holds one price table row: the constructor takes raw column values and parses the four date
 * strings with AppDate.parseIsoUtc into createdAt, updatedAt, startDate and endDate. isActive and
 * hasPendingAction read the one-letter activeFlag and kind codes, and getFieldLimits supplies
 * per-key maximum lengths for JSON fields.
 */
package app.sales.db;

import java.util.HashMap;
import java.util.Map;

import app.util.AppDate;

/**
 * Represents a PriceTable item.
 */
public class PriceTable {
    // Columns read and written by DatabaseHelper.
    public String catalogId = "";
    public String catalogRevision = "";
    public String country = "";
    public String region = "";
    public String grouping = "";
    public String catalogUid = "";
    public int sortOrder;
    public AppDate validFrom = new AppDate();
    public AppDate validUntil = new AppDate();
    public String status = "";
    public String tagSid = "";
    public long webPriceTableId;
    public String webRevision = "";
    public String syncCode = "";

    public Object extra;
    public long id = 0;
    public long webId = 0;
    public String tableCode = "";
    public String description = "";
    public AppDate startDate = new AppDate();
    public AppDate endDate = new AppDate();
    /**
     * activeFlag starts as "S", so a default-constructed table counts as active.
     */
    public String activeFlag = "S";
    /**
     * kind starts as "P", for which hasPendingAction returns false.
     */
    public String kind = "P";
    public double discount = 0;
    public AppDate createdAt = new AppDate();
    public AppDate updatedAt = new AppDate();
    public String comment = "";
    public String sellerCode = "";
    public String clientCode = "";
    public String regionCode = "";
    public String ruleCode = "";
    public String conditionCode = "";
    public String reasonCode = "";
    public String channelCode = "";
    @Deprecated
    public String legacyRevision = "";
    @Deprecated
    public String legacyVersion = "";
    @Deprecated
    public String legacyStatus = "";
    @Deprecated
    public String legacyOwner = "";
    public int priority = 0;
    public int flags = 0;
    public String agSyncId = "";
    public String atSyncId = "";

    public PriceTable() {
    }

    public boolean isActive() {
        // An empty flag also counts as active, so only a non-empty value other than "S" (for
        // example "N") makes a table inactive.
        return this.activeFlag.equals("S") || this.activeFlag.equals("");
    }

    public Map<String,Integer> getFieldLimits() {
        // A new map is built on each call, so callers may modify it without affecting later calls.
        Map<String, Integer> limits = new HashMap<>();
        limits.put("referencia", 100);
        limits.put("ds_tab", 255);
        return limits;
    }

    public boolean hasPendingAction() {
        // True only for kind "A" or "D"; the default "P" and any other code give false.
        return this.kind.equals("A") || this.kind.equals("D");
    }

    public PriceTable(long id, long webId, String tableCode, String description, String startDateStr,
                      String endDateStr, String activeFlag, String sellerCode, String regionCode,
                      String channelCode, String clientCode, String createdAtStr, String ruleCode,
                      String conditionCode, int priority, String updatedAtStr, String comment,
                      String reasonCode, String legacyStatus, String legacyOwner, String legacyRevision,
                      String legacyVersion, String kind, double discount) {
        // Every argument is assigned; the catalog, validity, sync and flags fields keep their
        // initial values and must be set separately.
        this.id = id;
        this.webId = webId;
        this.tableCode = tableCode;
        this.description = description;
        this.activeFlag = activeFlag;
        this.kind = kind;
        this.discount = discount;
        this.legacyStatus = legacyStatus;
        this.legacyOwner = legacyOwner;
        this.legacyRevision = legacyRevision;
        this.legacyVersion = legacyVersion;
        this.sellerCode = sellerCode;
        this.regionCode = regionCode;
        this.channelCode = channelCode;
        this.clientCode = clientCode;
        // The four date strings are parsed by AppDate.parseIsoUtc, replacing the fresh AppDate
        // defaults; that method's handling of blank input decides what these fields hold for empty
        // columns.
        this.createdAt = AppDate.parseIsoUtc(createdAtStr);
        this.ruleCode = ruleCode;
        this.conditionCode = conditionCode;
        this.reasonCode = reasonCode;
        this.priority = priority;
        this.updatedAt = AppDate.parseIsoUtc(updatedAtStr);
        this.comment = comment;
        this.endDate = AppDate.parseIsoUtc(endDateStr);
        this.startDate = AppDate.parseIsoUtc(startDateStr);
    }
}
