package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each create method returns early when its table exists, so all of them can be called on every
 * open. Indexes are named "<table>_<nnn>_ix".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Default scope for the queries that take no user argument, such as getCategories and the
     * price table placeholder. It stays 0 until it is set.
     */
    public long userId = 0L;
    /**
     * Inlined into the findBrandId SQL as the profile filter.
     */
    public long profileId = 0L;

    /**
     * Does nothing when the table already exists. The indexes are created only together with the
     * table, so an existing table that lacks them will not gain them here.
     */
    public final void createSmsTable(SQLiteDatabase db) {
        if (tableExists(db, "sms")) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "sms" + " (");
        builder.append("_id" + " INTEGER PRIMARY KEY NOT NULL,");
        builder.append("_idgruposms" + " INTEGER NOT NULL,");
        builder.append("idusuario" + " INTEGER,");
        builder.append("nome" + " varchar(255),");
        builder.append("fone" + " varchar(100),");
        builder.append("mensagen" + " varchar(1000),");
        builder.append("status" + " INTEGER,");
        builder.append("dh_enviado" + " INTEGER,");
        builder.append("selecionado" + " INTEGER,");
        builder.append("idtitulo" + " INTEGER,");
        builder.append("idempresa" + " INTEGER)");
        db.execSQL(builder.toString());
        db.execSQL("CREATE INDEX sms" + "_001_ix ON " + "sms" + " (nome);");
        db.execSQL("CREATE INDEX sms" + "_002_ix ON " + "sms" + " (status);");
        db.execSQL("CREATE INDEX sms" + "_003_ix ON " + "sms" + " (dh_enviado);");
        db.execSQL("CREATE INDEX sms" + "_004_ix ON " + "sms" + " (idtitulo);");
        db.execSQL("CREATE INDEX sms" + "_005_ix ON " + "sms" + " (idempresa);");
        db.execSQL("CREATE INDEX sms" + "_006_ix ON " + "sms" + " (selecionado);");
        db.execSQL("CREATE INDEX sms" + "_007_ix ON " + "sms" + " (_idgruposms);");
    }

    /**
     * Rows come back in "ordem" order. Ids that getCarga cannot load are dropped, and an empty
     * result is an empty list, never null.
     */
    public List<ConfigEntry> getLoads(long userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                "cargas",
                new String[]{"idcarga"},
                "idusuario=?",
                new String[]{String.valueOf(userId)}, null, null,
                "ordem", null);
        List<ConfigEntry> result = new ArrayList<ConfigEntry>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(
                            cursor.getColumnIndex("idcarga"));
                    ConfigEntry entry = getCarga(id);
                    if (entry != null) {
                        result.add(entry);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The column name is pasted into the where clause and only value is bound, so column must be
     * an actual column of marcas. Only the first matching row is used, and the result is null when
     * nothing matches.
     */
    public Brand findBrand(Customer customer, String column, String value) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("marcas",
                new String[]{"idmarca"},
                "idusuario" + "=? and " + column + "=?", new String[]{
                        String.valueOf(customer.customerId), value}, null, null, null, null);
        Brand result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getMarca(cursor.getInt(cursor.getColumnIndex("idmarca")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Lists the user's price tables of type 'P' that are not switched off. A null ativo counts as
     * active, so only an explicit 'N' is left out. A null tipo_tab counts as 'P'. The list is
     * never null, and ids that getTabPreco cannot load are skipped.
     */
    public List<PriceTable> getPriceTables(long userId, boolean freeRequired) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .query("tabprecos",
                        new String[]{"idtabpreco"},
                        "idusuario" + "=?" + " and ifnull("
                                + "ativo" + ", 'S') <> 'N'"
                                + " and ifnull(" + "tipo_tab" + " ,'P') = 'P'",
                        new String[]{String.valueOf(userId)}, null, null, null, null);
        List<PriceTable> result = new ArrayList<PriceTable>();
        // The placeholder table with id 0 is always first, ahead of the stored rows. It is
        // labelled from string resources and owned by the helper's userId, not by the userId
        // argument.
        if (freeRequired) {
            result.add(new PriceTable(0L, this.userId, "",
                    VMApp.getResourceString(R.string.cadastro_de_produtos), "", "", "", "",
                    "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "A", 0.0));
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor
                            .getColumnIndex("idtabpreco"));
                    PriceTable obj = getTabPreco(id);
                    if (obj != null) {
                        result.add(obj);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The preconditions throw AssertionError directly instead of using assert, so they apply
     * whether or not assertions are enabled. A null reference fails with NullPointerException
     * before the check. The write runs on the caller's db handle, so it joins any transaction the
     * caller has open.
     */
    public void updateCompany(SQLiteDatabase db, Company2 company) {
        if ((company.reference).length() == 0) {
            throw new AssertionError("referencia na empresa nao pode ser vazio");
        }
        if ((company.profileId) == 0) {
            throw new AssertionError("idag na empresa nao pode ser zero");
        }
        ContentValues values = new ContentValues();
        values.put("referencia", company.reference);
        values.put("idempresa_web", company.webCompanyId);
        values.put("_rev_web", company.revisionWeb);
        values.put("cod_sinc", company.syncKey);
        values.put("idperfil", company.profileId);

        db.update("empresas", values, "idempresa=?", new String[]{String
                .valueOf(company.companyId)});
    }

    /**
     * The index name is the table name plus a zero-padded three-digit number, for example ("sms",
     * 7, "nome") gives "sms_007_ix". There is no IF NOT EXISTS, so reusing a number already taken
     * on that table makes execSQL throw.
     */
    public final void createIndex(SQLiteDatabase db, String dbTableName,
                                  int index, String columnName) {
        db.execSQL(String.format("CREATE INDEX %s_%03d_ix ON %s (%s);",
                dbTableName, index, dbTableName, columnName));
    }

    /**
     * nome_seq is the primary key and also gets a separate index of its own.
     */
    public final void createSequencesTable(SQLiteDatabase db) {
        if (tableExists(db, "sequencias")) {
            return;
        }
        db.execSQL("CREATE TABLE sequencias ("
                + "nome_seq" + " VARCHAR(50) PRIMARY KEY,"
                + "prox_num" + " integer)");
        db.execSQL("CREATE INDEX sequencias_001_ix ON sequencias ("
                + "nome_seq" + ");");
    }

    /**
     * Returns null when no category has this id.
     */
    public BudgetCategory getFinancialCategory(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String table = BudgetCategory.TABLE;
        Cursor cursor = db.query("cat_financeiras", new String[]{
                "idcatfinan",
                "ds_cat",
                "icone",
                "tipo",
                "ordem",
                "nivel",
                "sinal",
                "perc_meta",
                "vlr_orcamento",
                "cor"}, "idcatfinan" + " = ? ",
                new String[]{String.valueOf(id)}, null, null, null, null);
        BudgetCategory result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new BudgetCategory();
                result.recordId = cursor.getLong(cursor.getColumnIndex(
                        "idcatfinan"));
                result.label = cursor.getString(cursor.getColumnIndex(
                        "ds_cat"));
                result.iconIndex = cursor.getInt(
                        cursor.getColumnIndex("icone"));
                result.code = cursor.getString(
                        cursor.getColumnIndex("tipo"));
                result.groupOrder = cursor.getInt(
                        cursor.getColumnIndex("ordem"));
                result.level = cursor.getInt(
                        cursor.getColumnIndex("nivel"));
                result.group = cursor.getString(cursor.getColumnIndex("sinal"));
                result.limit = cursor.getDouble(cursor.getColumnIndex("perc_meta"));
                result.ratio = cursor.getDouble(cursor.getColumnIndex("vlr_orcamento"));
                result.rank = cursor.getInt(cursor.getColumnIndex("cor"));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Matches on sidmarca, not on referencia.
     */
    @Deprecated
    public Brand getBrandByReference(String reference) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("marcas", new String[]{"idmarca"}, "sidmarca=?",
                new String[]{reference}, null, null, null, null);
        Brand result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getMarca(cursor.getInt(cursor.getColumnIndex("idmarca")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Same lookup shape as findBrand: column is pasted into the SQL and value is bound. The first
     * row wins, and the result is null when nothing matches.
     */
    public PriceTable getPriceTable(Customer customer, String column, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tabprecos",
                new String[]{"idtabpreco"},
                "idusuario" + "=? and " + column + "=?",
                new String[]{String.valueOf(customer.customerId), value}, null, null, null, null);
        PriceTable result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getTabPreco(cursor.getInt(cursor.getColumnIndex("idtabpreco")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Writes only referencia and the legacy sid and _rev fields; the web sync columns are left as
     * they are.
     */
    @Deprecated
    public void updateCompanyLegacy(Company2 company) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("referencia", company.reference);
        values.put("sidempresa", company.legacySidCompany);
        values.put("sidag", company.legacySid);
        values.put("_rev", company.legacyRev);
        int debugFlag = AppUtils.DEBUG;

        db.update("empresas", values,
                "idempresa" + "=?", new String[]{
                        String.valueOf(company.companyId)});
    }

    public final void addDoubleColumn(SQLiteDatabase db, String dbTableName, String fieldName) {
        addColumnIfNotExists(db, dbTableName, fieldName, "DOUBLE");
    }

    public final void createStatusEventosTable(SQLiteDatabase db) {
        if (tableExists(db, "status_eventos")) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "status_eventos" + " (");
        builder.append("idstatusev" + " INTEGER PRIMARY KEY NOT NULL,");
        builder.append("idperfil" + " INTEGER,");
        builder.append("ds_status" + " TEXT,");
        builder.append("tipo" + " TEXT)");
        db.execSQL(builder.toString());
        db.execSQL("CREATE INDEX status_eventos" + "_001_ix ON status_eventos (ds_status);");
        String format = "CREATE INDEX %s_002_ix ON %s (tipo);";
        db.execSQL(String.format(format, "status_eventos", "status_eventos"));
    }

    /**
     * Takes the first category with the given tipo and then reloads it in full by id, so this
     * costs two queries. The result is null when no row matches.
     */
    public BudgetCategory getFinancialCategoryByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String table = BudgetCategory.TABLE;
        Cursor cursor = db.query("cat_financeiras", new String[]{
                "idcatfinan"}, "tipo" + "=?",
                new String[]{type}, null, null, null, null);
        BudgetCategory result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getFinancialCategory(cursor.getLong(cursor.getColumnIndex("idcatfinan")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the brand id whose referencia matches ignoring case, limited to the current
     * profileId, which is written into the SQL as a number. The result is 0 when nothing matches,
     * so callers treat 0 as "not found". A null reference is bound as the text "null".
     */
    public long findBrandId(String reference) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT  ").append("idmarca").append(" FROM ")
                .append("marcas").append(" where ").append("referencia")
                .append(" = ?")
                .append(" COLLATE NOCASE and ").append("idperfil").append(" = ")
                .append(String.valueOf(this.profileId));
        // The reference is bound as an argument instead of being pasted into the SQL
        Cursor cursor = db.rawQuery(query.toString(), new String[]{String.valueOf(reference)});
        long id = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Looks up by the server-side id in idtabpreco_web, scoped to the customer's id, and returns
     * null when nothing matches.
     */
    public PriceTable getPriceTableByServerId(Customer customer, int serverId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tabprecos",
                new String[]{"idtabpreco"},
                "idusuario" + "=? and " + "idtabpreco_web" + "=?",
                new String[]{String.valueOf(customer.customerId),
                        String.valueOf(serverId)}, null, null, null, null);
        PriceTable result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getTabPreco(cursor.getInt(cursor
                        .getColumnIndex("idtabpreco")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * When no company has that id, the update changes nothing and no error is raised.
     */
    public void updateCompanyPriceTable(long companyId, long priceTableId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idtabpreco", priceTableId);

        db.update("empresas", values, "idempresa" + "=?", new String[]{String.valueOf(companyId)});
    }

    /**
     * An id of 0 marks a new item. The row id is taken from the doctos_itens sequence and written
     * back into item.id, so after an insert the caller's object holds the stored id and a second
     * save updates that row.
     */
    public void saveDocumentItem(OrderItem2 item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("iddocitem", item.id);
        values.put("iddocto", item.serverId);
        values.put("idmaterial", item.headerId);
        values.put("vlr_unit", item.unitPrice);
        values.put("qtde", item.quantity);
        values.put("vlr_bruto", item.grossValue);
        values.put("tipo_desconto", item.discountType);
        values.put("perc_desc", item.discountPercent);
        values.put("vlr_desc", item.discountValue);
        values.put("tipo_calc", item.group);
        values.put("perc_lucro", item.listPrice);
        values.put("vlr_custo_unit", item.baseValue);
        values.put("vlr_unit_venda", item.taxValue);
        values.put("vlr_total", item.netValue);

        // The original id is kept here because item.id is replaced on the insert path; only the
        // update path uses this copy in its where clause.
        long id = item.id;
        // An id of 0 marks a new item: it takes the next sequence value and is inserted
        if (id == 0) {
            item.id = nextSequence("doctos_itens", true);

            values.put("iddocitem", item.id);
            db.insert("doctos_itens", null, values);
        } else {
            db.update("doctos_itens", values, "iddocitem" + "=?",
                    new String[]{String.valueOf(id)});
        }
    }

    public final void addIntegerColumn(SQLiteDatabase db, String dbTableName, String fieldName) {
        addColumnIfNotExists(db, dbTableName, fieldName, "INTEGER");
    }

    public final void createPriceTablesTable(SQLiteDatabase db) {
        if (tableExists(db, "tabprecos")) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "tabprecos" + " (");
        builder.append("idtabpreco" + " INTEGER PRIMARY KEY,");
        builder.append("idusuario" + " INTEGER,");
        builder.append("referencia" + " TEXT,");
        builder.append("ds_tab" + " TEXT,");
        builder.append("dt_val_desde" + " TEXT,");
        builder.append("dt_val_ate" + " TEXT,");
        builder.append("ativo" + " TEXT,");
        builder.append("tipo_tab" + " VARCHAR(1),");
        builder.append("perc_acres_desc_prod" + " REAL,");
        builder.append("sidcatalogo" + " VARCHAR(36),");
        builder.append("_revcat" + " VARCHAR(100),");
        builder.append("pais" + " TEXT,");
        builder.append("regiao" + " VARCHAR(100),");
        builder.append("dh_cad" + " TEXT,");
        builder.append("agrupamento" + " VARCHAR(100),");
        builder.append("uid_catalogo" + " VARCHAR(36),");
        builder.append("ordem" + " INTEGER,");
        builder.append("dh_modif" + " VARCHAR(100),");
        builder.append("status_cat" + " VARCHAR(1),");
        builder.append("sidmarcacat" + " VARCHAR(36),");
        builder.append("sidtabpreco" + " VARCHAR(36),");
        builder.append("sidag" + " VARCHAR(36),");
        builder.append("sidat" + " VARCHAR(36),");
        builder.append("_rev" + " VARCHAR(36),");
        builder.append("idtabpreco_web" + " INTEGER,");
        builder.append("_rev_web" + " VARCHAR(100),");
        builder.append("cod_sinc" + " VARCHAR(100))");

        db.execSQL(builder.toString());
        db.execSQL("CREATE INDEX tabprecos_001_ix ON tabprecos (idusuario);");
        db.execSQL("CREATE INDEX tabprecos_002_ix ON tabprecos (referencia);");
        db.execSQL("CREATE INDEX tabprecos_003_ix ON tabprecos (ds_tab);");
        db.execSQL("CREATE INDEX tabprecos_004_ix ON tabprecos (ativo);");
        db.execSQL("CREATE INDEX tabprecos_005_ix ON tabprecos (sidtabpreco);");
    }

    /**
     * If several rows share the id, the loop keeps the last one. Null text columns become empty
     * strings, and the stored user id goes through resolveUserId before being kept.
     */
    public Category getCategory(long id) {
        Category result = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("categorias", new String[]{
                "idcategoria",
                "referencia",
                "ds_cat",
                "idusuario"},
                "idcategoria" + "=?", new String[]{String.valueOf(id)},
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long categoryId = cursor.getLong(cursor.getColumnIndex("idcategoria"));
                    String reference = cursor.getString(cursor.getColumnIndex("referencia"));
                    String description = cursor.getString(cursor.getColumnIndex("ds_cat"));
                    long userId = cursor.getLong(cursor.getColumnIndex("idusuario"));

                    result = new Category(categoryId,
                            reference != null ? reference : "",
                            description != null ? description : "",
                            resolveUserId(userId));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Always passes "S" as the filter flag to listBrands.
     */
    public List<Brand> getBrands(long userId, boolean requiresFreeLabel) {
        return listBrands(userId, "S", requiresFreeLabel);
    }

    /**
     * Matches on sidtabpreco, not on referencia.
     */
    @Deprecated
    public PriceTable getPriceTableByReference(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .query("tabprecos", new String[]{"idtabpreco"},
                        "sidtabpreco=?", new String[]{String.valueOf(id)}, null,
                        null, null, null);
        PriceTable result = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getTabPreco(cursor.getInt(cursor
                        .getColumnIndex("idtabpreco")));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Updates only the sync identifiers and revision of an existing row. When no row has that id,
     * nothing changes and no error is raised.
     */
    public void updatePaymentMethod(PaymentMethod method) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("sidcobranca", method.sidCobranca);
        cv.put("sidag", method.agSyncId);
        cv.put("sidat", method.atSyncId);
        cv.put("_rev", method.revision);
        int debugFlag = AppUtils.DEBUG;

        db.update("formas_cobrancas", cv,
                "idcobranca" + "=?", new String[]{String.valueOf(method.id)});
    }

    /**
     * The default goes into the column declaration, for example 1 gives "INTEGER DEFAULT 1".
     */
    public final void addIntegerDefaultColumn(SQLiteDatabase db, String dbTableName, String fieldName, int defaultValue) {
        addColumnIfNotExists(db, dbTableName, fieldName, "INTEGER DEFAULT " + String.valueOf(defaultValue));
    }

    public final void createPriceTableItemsTable(SQLiteDatabase db) {
        if (tableExists(db, "tabprecos_itens")) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE " + "tabprecos_itens" + " (");
        builder.append("idtabprecoitem" + " INTEGER PRIMARY KEY,");
        builder.append("idtabpreco" + " INTEGER,");
        builder.append("idusuario" + " INTEGER,");
        builder.append("idmaterial" + " INTEGER,");
        builder.append("vlr_unit" + " REAL,");
        builder.append("sidtabprecoitem" + " VARCHAR(36),");
        builder.append("sidag" + " VARCHAR(36),");
        builder.append("sidat" + " VARCHAR(36),");
        builder.append("_rev" + " VARCHAR(100),");
        builder.append("sidmaterial" + " VARCHAR(36),");
        builder.append("sidtabpreco" + " VARCHAR(36),");
        builder.append("sidcatalogo" + " VARCHAR(36),");
        builder.append("sidproduto" + " VARCHAR(36),");
        builder.append("sidcatprod" + " VARCHAR(36),");
        builder.append("_revcatprod" + " VARCHAR(100),");
        builder.append("idtabprecoitem_web" + " INTEGER,");
        builder.append("idtabpreco_web" + " INTEGER,");
        builder.append("idmaterial_web" + " INTEGER,");
        builder.append("_rev_web" + " VARCHAR(100),");
        builder.append("cod_sinc" + " VARCHAR(100))");

        db.execSQL(builder.toString());
        db.execSQL("CREATE INDEX tabprecos_itens_001_ix ON tabprecos_itens ("
                + "idtabpreco" + ");");
        db.execSQL("CREATE INDEX tabprecos_itens_002_ix ON tabprecos_itens ("
                + "idusuario" + ");");
        db.execSQL("CREATE INDEX tabprecos_itens_003_ix ON tabprecos_itens (idmaterial);");
        db.execSQL("CREATE INDEX tabprecos_itens_004_ix ON tabprecos_itens (sidtabprecoitem);");
        db.execSQL("CREATE INDEX tabprecos_itens_005_ix ON tabprecos_itens (sidmaterial);");
        db.execSQL("CREATE INDEX tabprecos_itens_006_ix ON tabprecos_itens (sidtabpreco);");
        db.execSQL("CREATE INDEX tabprecos_itens_007_ix ON tabprecos_itens (sidcatalogo);");
        db.execSQL("CREATE INDEX tabprecos_itens_008_ix ON tabprecos_itens (sidcatprod);");
        db.execSQL("CREATE INDEX tabprecos_itens_009_ix ON tabprecos_itens (sidproduto);");
    }

    /**
     * Filters by the helper's userId field, not by an argument. Each id is loaded again through
     * getCategory, which costs one extra query per row. With needToCreateFirst set, an id-0 "none"
     * entry comes first.
     */
    public ArrayList<Category> getCategories(boolean needToCreateFirst) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Category> result = new ArrayList<Category>();

        Cursor cursor = db.query("categorias", new String[]{
                "idcategoria"}, "idusuario" + "=?",
                new String[]{String.valueOf(this.userId)}, null, null, null,
                null);
        if (needToCreateFirst) {
            result.add(new Category(0L, "", VMApp.getResourceString(R.string.nenhum), 0L));
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result.add(getCategory(cursor.getInt(cursor.getColumnIndex("idcategoria"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }
}
