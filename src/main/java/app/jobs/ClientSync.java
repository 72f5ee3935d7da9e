/*
 * Synchronises the current profile's customer companies (the empresas table) between the local
 * SQLite database and the server. loadLocalItems builds the local key map from rows with a
 * non-empty cod_sinc, and fetchRemoteNodes pages through the server's revision listing.
 * findRemoteNode looks each local key up in the inherited remoteNodes map. applyRemote copies one
 * remote record onto a matched or new Company2, writes it in a transaction and then links its
 * price table. markNotSynced keeps the row but sets its ativo column to "N".
 */
package app.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.ChangeType;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.sales.db.Profile;
import app.sms.ProviderUris;
import app.ui.AppHelpers;
import app.util.AppUtils2;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class ClientSync extends SyncTask {
    Hashtable<String,Company2> customerCache = new Hashtable<String,Company2>();
    Map<String, String> priceTableCsTypes = new HashMap<String, String>();
    Map<String, String> accountNameMap = new HashMap<String, String>();
    Map<String, Integer> accountApiCodIndex = new HashMap<String, Integer>();

    public ClientSync(SyncContext context) {
        // Each task carries its own typeCode: 1024 here, 32 for PaymentMethodSync and 2048 for
        // ProductImageSync.
        this.typeCode = 1024;
        this.context = context;
    }

    @Override
    public Map<String, SyncItem> loadLocalItems() {
        SQLiteOpenHelper dbHelper = this.context.database;
        // Every query in this class is scoped to this profile's localId, so customers of other
        // profiles are never read or matched.
        Profile profile = this.context.accounts.session.getCustomer();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        Map<String, SyncItem> localRecords = new HashMap<String, SyncItem>();

        // collect cliente's keys
        cursor = db.query("empresas", new String[]{"cod_sinc", "idempresa_web", "_rev_web"},
                "idperfil=? and ifnull(cod_sinc, '') <> ''",
                new String[]{String.valueOf(profile.localId)}, null, null, null, null);

        // A null cursor is skipped, so the result is then simply an empty map.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String syncCode = cursor.getString(0);
                    String revision = cursor.getString(2);
                    // Null cod_sinc or _rev_web values become "", so the key and revision handed
                    // to SyncItem are never null; the remote id is read from idempresa_web.
                    SyncItem syncItem =
                            new SyncItem(syncCode == null ? "" : syncCode,
                                    cursor.getInt(1),
                                    revision == null ? "" : revision);

                    // The map is keyed by syncItem.key, so a later row with the same key replaces
                    // an earlier one in the result.
                    localRecords.put(syncItem.key, syncItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // While context.running is true, every entry's revision is overwritten with "CHANGED";
        // this alters only the returned map, not the stored _rev_web column.
        if (this.context.running) {
            for (SyncItem localRow : localRecords.values()) {
                localRow.revision = "CHANGED";
            }
        }

        return localRecords;
    }

    @Override
    public JsonNode findRemoteNode(SyncItem localCopy) {
        return remoteNodes.get(localCopy.key);
    }

    @Override
    public JsonNode fetchRemoteNodes() throws Exception {
        // lastPage starts at 1 so the first page is always requested; each response then resets it
        // from pagination.pages. For example, pages = 3 requests pagno 1, 2 and 3 and stops, while
        // pages = 0 stops after page 1.
        int pageNo = 1;
        int lastPage = 1;
        ArrayNode remoteItems = new ObjectMapper().createArrayNode();
        String url;

        while (pageNo <= lastPage) {
            // An invoice priority of 0 selects the plain empresas listing. Any other value
            // requests carteiras_empresas, with that priority added as a path segment before the
            // page parameter.
            if (this.context.accounts.session.getInvoice().priority == 0)
                url = this.context.accounts.buildUrl("empresas").appendPath("revs").appendPath("pages").appendQueryParameter("pagno", String.valueOf(pageNo)).build().toString();
            else
                url = this.context.accounts.buildUrl("carteiras_empresas").appendPath("revs").appendPath("pages").appendPath(String.valueOf(this.context.accounts.session.getInvoice().priority)).appendQueryParameter("pagno", String.valueOf(pageNo)).build().toString();

            JsonNode response = downloadJson(url);
            // A response without pagination.pages makes get return null, so this line throws and
            // the whole fetch fails.
            lastPage = response.get("pagination").get("pages").asInt();
            // Each page's rows go through buildSyncList keyed on idempresa and are appended in
            // page order into a single array.
            ArrayNode data = buildSyncList(response, "idempresa");
            remoteItems.addAll(data);
            pageNo = pageNo + 1;
        }

        return remoteItems;
    }

    @Override
    public String getLabel() {
        return VMApp.getResString(R.string.clientes);
    }

    @Override
    public void applyRemote(JsonNode content, SyncItem syncItem) {
        DatabaseHelper dbHelper = this.context.database;
        Profile profile = this.context.accounts.session.getCustomer();
        String codSincValue = syncItem.key;
        Company2 saved = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This first lookup matches on cod_sinc within the profile, and only the first matching
        // row is read.
        Cursor c = db.query("empresas", new String[]{"idempresa"}, "cod_sinc=? and idperfil=?", new String[]{codSincValue, String.valueOf(profile.localId)}, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                saved = AppHelpers.readRecord(c, "idempresa", dbHelper);
            }
            c.close();
        }
        // For an insert, the cod_sinc result is replaced. A row whose referencia equals the remote
        // sidempresa is reused; otherwise a new Company2 bound to the current profile is created.
        if (syncItem.action == ChangeType.insert) {
            DatabaseHelper dbHelper1 = this.context.database;
            Profile currentProfile = this.context.accounts.session.getCustomer();
            String reference = AppUtils2.jsonText(content, "sidempresa");
            // The insert path requires a positive profile localId and fails with an AssertionError
            // before any reference query runs.
            if(currentProfile.localId <= 0) throw new AssertionError("Nenhum perfil definido.");
            Company2 byReference = null;
            SQLiteDatabase db1 = dbHelper1.getReadableDatabase();
            Cursor refCursor = db1.query("empresas", new String[]{"idempresa"}, "referencia=? and idperfil=?",
                    new String[]{reference, String.valueOf(currentProfile.localId)}, null, null, null, null);
            if (refCursor != null) {
                if (refCursor.moveToFirst()) {
                    byReference = AppHelpers.readRecord(refCursor, "idempresa", dbHelper1);
                }
                refCursor.close();
            }
            Company2 customer = byReference;
            if (customer == null) {
                Company2 newCustomer = new Company2();
                newCustomer.profileId = this.context.accounts.session.getCustomer().localId;
                saved = newCustomer;
            } else
                saved = customer;
        }
        // A non-insert action whose cod_sinc matches no local row is dropped without writing
        // anything.
        if (saved == null)
            return;

        saved.reference = AppUtils2.jsonText(content, "sidempresa");
        saved.name = AppUtils2.jsonText(content, "nome");
        saved.tradeName = AppUtils2.jsonText(content, "nome_fantasia");
        saved.docType = AppUtils2.jsonText(content, "tipo_doc");
        saved.taxId = AppUtils2.jsonText(content, "cnpj_cpf");
        saved.stateRegistration = AppUtils2.jsonText(content, "inscricao_est");
        saved.phone = AppUtils2.jsonText(content, "fone");
        saved.phone2 = AppUtils2.jsonText(content, "fone2");
        saved.fax = AppUtils2.jsonText(content, "fax");
        saved.zipCode = AppUtils2.jsonText(content, "cep");
        saved.address = AppUtils2.jsonText(content, "endereco");
        saved.district = AppUtils2.jsonText(content, "bairro");
        saved.addressNumber = AppUtils2.jsonText(content, "nro_endereco");
        saved.complement = AppUtils2.jsonText(content, "complemento");
        saved.cityName = AppUtils2.jsonText(content, "ds_cidade");
        saved.stateCode = AppUtils2.jsonText(content, "iduf");
        saved.email = AppUtils2.jsonText(content, "email");
        saved.website = AppUtils2.jsonText(content, "end_web");
        saved.skype = AppUtils2.jsonText(content, "skype");
        saved.facebook = AppUtils2.jsonText(content, "facebook");
        saved.buyerEmail = AppUtils2.jsonText(content, "email_comprador");
        saved.buyerPhone = AppUtils2.jsonText(content, "fone_comprador");
        saved.buyerName = AppUtils2.jsonText(content, "contato_comprador");
        saved.gpsLat = AppUtils2.jsonDouble(content, "gps_lat");
        saved.gpsLng = AppUtils2.jsonDouble(content, "gps_lng");
        saved.financialNotes = AppUtils2.jsonText(content, "obs_financeiras");
        saved.blocked = AppUtils2.jsonText(content, "bloqueado");
        saved.alertMessage = AppUtils2.jsonText(content, "msg_alerta");
        saved.typeEmployer = AppUtils2.jsonText(content, "tipo_emp");
        saved.typeCarrier = AppUtils2.jsonText(content, "tipo_emp_tra");
        saved.typeSupplier = AppUtils2.jsonText(content, "tipo_emp_for");
        saved.typeEmployee = AppUtils2.jsonText(content, "tipo_emp_func");
        saved.active = AppUtils2.jsonText(content, "ativo");

        // Storing the remote id, revision and key on the row lets the next loadLocalItems report
        // this record with its current revision.
        saved.webCompanyId = syncItem.remoteId;
        saved.revisionWeb = syncItem.revision;
        saved.syncCode = syncItem.key;

        String descr = String.format(Locale.US, "%s|%s|%s", saved.webCompanyId, saved.reference, saved.name);

        SQLiteDatabase sqLiteDatabase = this.context.database.getWritableDatabase();
        // saveCompany and updateCompany run in one transaction. If either throws,
        // setTransactionSuccessful is skipped and endTransaction rolls both back.
        sqLiteDatabase.beginTransaction();
        try {
            this.context.database.saveCompany(saved);
            this.context.database.updateCompany(sqLiteDatabase, saved);
            sqLiteDatabase.setTransactionSuccessful();
            ProviderUris.notifyEmpresaChanged(saved.companyId);
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // The price-table link is written after the commit, outside the transaction. It happens
        // only for a positive sidtabpreco that matches a local table; otherwise the existing link
        // is left as it is.
        int priceTableWebId = AppUtils2.jsonInt(content, "sidtabpreco");
        if (priceTableWebId > 0) {
            PriceTable priceTable =
                    this.context.database.getPriceTableByServerId(this.context.accounts.session.getDocument(), priceTableWebId);
            if (priceTable != null) {
                this.context.database.updateCompanyPriceTable(saved.companyId, priceTable.id);
            }
        }

        notifyStatus("Cliente", saved.name.toUpperCase());
    }

    @Override
    public void markNotSynced(SyncItem syncItem) {
        // The row is not deleted: every empresas row with this cod_sinc gets ativo = "N".
        this.context.database.updateAtivoByColumn("empresas", "cod_sinc", syncItem.key, "N");
    }
}
