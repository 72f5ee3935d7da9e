package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.util.AppDate;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * SQLiteOpenHelper holding session state. profileId and userId are set by setLoggedUser and are
 * used as query arguments by companyNameExists and queryProducts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public long profileId = 0;
    public long userId = 0;

    public long currentCompanyId = 0;

    public ArrayList<String> cachedNames = new ArrayList<>();

    public void saveRouteItem(RouteItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("idrota", item.routeId);
        AppHelpers.putLongValue(this, item.userId, values, "idusuario");
        values.put("tit_item", item.title);
        values.put("ds_item", item.description);
        values.put("gps_lat", item.latitude);
        values.put("gps_lng", item.longitude);
        values.put("origem", item.origin);
        // createdAt, plannedAt and doneAt must be non-null, because each is converted with
        // toIsoDateTime().
        values.put("dh_cadastro", item.createdAt.toIsoDateTime());
        values.put("dh_previsto", item.plannedAt.toIsoDateTime());
        values.put("dh_realizado", item.doneAt.toIsoDateTime());
        values.put("instrucoes", item.instructions);
        values.put("idpedido", item.orderId);
        values.put("idempresa", item.companyId);
        values.put("ordem", item.sortOrder);
        values.put("visitado", item.visited);
        values.put("sidag", item.agentSid);
        values.put("sidat", item.itemSid);
        values.put("sidrotaitem", item.routeItemSid);
        values.put("_rev", item.revision);
        values.put("sidrota", item.routeSid);

        // id 0 means the row has not been stored yet. The returned row id becomes the item's id,
        // or -1 if the insert fails.
        if (item.id == 0)
            item.id = db.insert("rotas_itens", null, values);
        else
            db.update("rotas_itens", values, "idrotaitem=?",
                new String[] { String.valueOf(item.id) });
    }

    /**
     * Does nothing if hist already exists, so it can run on every create or upgrade. Indexes are
     * created only together with the table, so an existing table never gets new ones here.
     */
    public final void createHistTable(SQLiteDatabase db) {
        if (!tableExists(db, "hist")) {
            String create = "CREATE TABLE hist (" +
                "idhist INTEGER PRIMARY KEY,"+
                "idusuario INTEGER,"+
                "desc  VARCHAR(100),"+
                "tipo_obj  VARCHAR(2),"+
                "id_obj INTEGER,"+
                "texto_obj TEXT,"+
                "dh_atualiz_obj REAL,"+
                "oper  VARCHAR(1),"+
                "status  VARCHAR(1),"+
                "id  VARCHAR(100),"+
                "rev  VARCHAR(100),"+
                "versionado  VARCHAR(1),"+
                "transmitido  VARCHAR(1),"+
                "dh_transmitido REAL," +
                "msg_envio VARCHAR(1000)," +
                "nro_tentativa INTEGER"+
            ")";
            db.execSQL(create);

            db.execSQL("CREATE INDEX hist_001_ix ON hist (idusuario);");
            db.execSQL("CREATE INDEX hist_002_ix ON hist (id_obj);");
            db.execSQL("CREATE INDEX hist_003_ix ON hist (dh_atualiz_obj);");
            db.execSQL("CREATE INDEX hist_004_ix ON hist (transmitido);");
            db.execSQL("CREATE INDEX hist_005_ix ON hist (oper);");
            db.execSQL("CREATE INDEX hist_006_ix ON hist (status);");
            db.execSQL("CREATE INDEX hist_007_ix ON hist (id);");
            db.execSQL("CREATE INDEX hist_008_ix ON hist (rev);");
            db.execSQL("CREATE INDEX hist_009_ix ON hist (versionado);");
        }
    }

    public void deleteTitles(long doctoId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every title for the document, not just one.
        db.delete("titulos", "iddocto = ?",
                new String[] { String.valueOf(doctoId) });
    }

    public Flex loadFlex(long flexId) {
        String table = "flex";
        SQLiteDatabase db = this.getReadableDatabase();

        Flex flex = null;

        Cursor c;

        // If several rows share the id, the loop leaves the last one in flex. Returns null when no
        // row matches. Null text columns become "".
        c = db.query(table, new String[] { "idflex", "idusuario",
                "ds_flex", "perc_min", "vlr_credito", "dt_ini", "dt_fim",
                "sidflex", "_rev" }, "idflex=?", new String[]{String
                .valueOf(flexId)}, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    flex = new Flex();
                    flex.id = c.getLong(c.getColumnIndex("idflex"));
                    flex.userId = c.getLong(c.getColumnIndex("idusuario"));
                    String s = c.getString(c.getColumnIndex("ds_flex"));
                    if (s == null) s = "";
                    flex.description = s;
                    flex.minPercent = c.
                            getDouble(c.getColumnIndex("perc_min"));
                    flex.creditValue = c.
                            getDouble(c.getColumnIndex("vlr_credito"));
                    flex.startDate = new AppDate(c.getString(c.
                            getColumnIndex("dt_ini")));
                    flex.endDate = new AppDate(c.getString(c.
                            getColumnIndex("dt_fim")));
                    s = c.getString(c.getColumnIndex("sidflex"));
                    if (s == null) s = "";
                    flex.sid = s;
                    s = c.getString(c.getColumnIndex("_rev"));
                    if (s == null) s = "";
                    flex.revision = s;
                } while (c.moveToNext());
            }
            c.close();
        }

        return flex;
    }

    public List<ProductGrade> loadProductGrades(long productId) {
        String table = "produtos_grades";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;

        // The first query only fetches ids in "ordem" order. Each id is then reloaded, so the list
        // keeps that order and skips ids whose re-query finds no row.
        c = db.query(table, new String[] { "idmatgrade", }, "idmaterial=?",
            new String[]{String.valueOf(productId)}, null, null, "ordem",
            null);

        ArrayList<ProductGrade> grades = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    Cursor g;
                    g = db.query(table, new String[] { "idmatgrade",
                        "idmaterial", "ds_item", "ordem", }, "idmatgrade=?",
                        new String[] { String.valueOf(id)}, null, null, null,
                        null);
                    ProductGrade grade = null;
                    if (g != null) {
                        if (g.moveToFirst()) {
                            grade = new ProductGrade();
                            grade.id = g.getLong(g.getColumnIndex(
                                "idmatgrade"));
                            grade.materialId = g.getLong(g.getColumnIndex(
                                "idmaterial"));
                            String s = g.getString(g.getColumnIndex("ds_item"));
                            if (s == null) s = "";
                            grade.description = s;
                            grade.sortOrder = g.getInt(g.getColumnIndex(
                                "ordem"));
                        }
                        g.close();
                    }
                    if (grade != null)
                        grades.add(grade);
                } while (c.moveToNext());
            }
            c.close();
        }

        return grades;
    }

    public long findLoggedUserId() {
        Config config = loadConfig(null);

        if (config == null) return 0;

        // A stored logged user is kept only if it still loads and its id is positive. Otherwise
        // the first user by "ordem" is made the logged user and saved.
        if (getUsuario(config.loggedUserId) != null &&
                config.loggedUserId > 0) {
            return config.loggedUserId;
        }

        // The cast holds because listUsers always builds an ArrayList.
        ArrayList<User> users = (ArrayList) listUsers();

        if (users.size() > 0) {
            long id = users.get(0).id;
            long profileId = users.get(0).profileId;
            int agentGroupId = users.get(0).agentGroupId;

            // Updates the session fields and my_config, so later calls return this user directly.
            setLoggedUser(id, profileId);
            return users.get(0).id;
        } else return 0;
    }

    public List<User> listUsers() {
        String table = "usuarios";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;

        c = db.query(table, new String[]{"idusuario",}, null, null, null,
                null, "ordem", null);

        ArrayList<User> users = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    User u = getUsuario(c.getLong(c.getColumnIndex(
                            "idusuario")));
                    users.add(u);
                } while (c.moveToNext());
            }
            c.close();
        }

        return users;
    }

    public void updateUserSignature(long userId, String textem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = AppHelpers.newValues("assinatura", textem);

        db.update("usuarios", values, "idusuario=?",
                new String[] { String.valueOf(userId) });
    }

    public void setLoggedUser(long id, long profileId) {
        this.profileId = profileId;
        userId = id;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("idusuario_logado", id);

        // With no where clause, this sets the logged user on every my_config row. The session
        // fields are assigned first, even if the update changes nothing.
        db.update("my_config", values, null, null);
    }

    public void savePriceTable(PriceTable priceTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ds_tab", priceTable.description);
        values.put("referencia", priceTable.reference);
        values.put("ativo", priceTable.active);
        AppHelpers.putLongValue(this, priceTable.userId, values, "idusuario");
        values.put("tipo_tab", priceTable.type);
        values.put("perc_acres_desc_prod", priceTable.percentDiscount);
        values.put("sidcatalogo", priceTable.catalogId);
        values.put("_revcat", priceTable.catalogRevision);
        // country and region must not be null. They are stored lowercased using the default
        // locale.
        values.put("pais", priceTable.country.toLowerCase());
        values.put("regiao", priceTable.region.toLowerCase());
        values.put("dh_cad", priceTable.createdAt.toIsoDateTime());
        values.put("agrupamento", priceTable.grouping);
        values.put("uid_catalogo", priceTable.catalogUid);
        values.put("ordem", priceTable.sortOrder);
        values.put("dt_val_desde", priceTable.validFrom.toIsoDateTime());
        values.put("dt_val_ate", priceTable.validUntil.toIsoDateTime());
        values.put("dh_modif", priceTable.updatedAt.toIsoDateTime());
        values.put("status_cat", priceTable.status);
        values.put("sidmarcacat", priceTable.tagSid);
        values.put("idtabpreco_web", priceTable.webPriceTableId);
        values.put("_rev_web", priceTable.webRevision);
        values.put("cod_sinc", priceTable.syncCode);

        // Price tables take their id from nextSequence, not from the insert's row id. An empty
        // reference becomes the id as text, e.g. id 42 gives "42", and that text is also written
        // back to the object.
        if (priceTable.id == 0) {
            priceTable.id = nextSequence("tabprecos", true);
            values.put("idtabpreco", priceTable.id);
            // reference must not be null here, or length() throws.
            if (priceTable.reference.length() == 0)
                values.put("referencia", priceTable.reference =
                        String.valueOf(priceTable.id));
            db.insert("tabprecos", null, values);
        } else
            db.update("tabprecos", values, "idtabpreco=?",
                    new String[] { String.valueOf(priceTable.id) });
    }

    public final void createListasEnvioTable(SQLiteDatabase db) {
        if (!tableExists(db, "listas_envio")) {
            // AUTOINCREMENT stops SQLite from reusing ids of deleted lists, unlike the plain
            // INTEGER PRIMARY KEY of hist.
            String create = "CREATE TABLE listas_envio (" +
                "idle INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "idusuario INTEGER,"+
                "idtabpreco INTEGER,"+
                "ds_le VARCHAR(100),"+
                "ordem INTEGER,"+
                "tipo_lista VARCHAR(1),"+
                "tipo_envio VARCHAR(1),"+
                "ordenacao VARCHAR(1),"+
                "assunto VARCHAR(100),"+
                "corpo VARCHAR(100),"+
                "assinatura VARCHAR(100),"+
                "com_preco VARCHAR(1),"+
                "com_imagens VARCHAR(1),"+
                "com_estoque VARCHAR(1),"+
                "exibir_estoque VARCHAR(1),"+
                "caminho_anexo VARCHAR(255)"+
            ")";
            db.execSQL(create);

            db.execSQL("CREATE INDEX listas_envio_001_ix ON listas_envio (" +
                "idusuario" + ");");
            db.execSQL("CREATE INDEX listas_envio_002_ix ON listas_envio (" +
                "ds_le" + ");");
            db.execSQL("CREATE INDEX listas_envio_003_ix ON listas_envio (" +
                "ordem" + ");");
        }
    }

    public final void ensureInstallationId(Config config) {
        if (TextUtils.isEmpty(config.installationId)) {
            SQLiteDatabase db = this.getWritableDatabase();

            Random rand = new Random();
            // Builds a 10-digit id from 1000000000 plus a random value truncated to a long, so the
            // result is always between 1000000000 and 1999999998. For example, nextDouble() = 0.5
            // gives 1000000000 + 499999999 = 1499999999.
            config.installationId = Long.toString(1000000000 +
                (long) (rand.nextDouble() * 999999999));

            ContentValues values = new ContentValues();

            values.put("instaid", config.installationId);

            // With no where clause, this writes the id to every row of my_config. An id that is
            // already set is never replaced.
            db.update("my_config", values, null, null);
        }
    }

    public List<Flex> listFlexIds(long userId) {
        String table = "flex";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;

        c = db.query(table, new String[]{"idflex",},  "idusuario=?",
                new String[] { String.valueOf(userId) }, null, null,
            "strftime('%s', substr(dt_ini,1,11)) desc", null);

        ArrayList<Flex> products = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Each flex is reloaded by id, and ids that no longer load are skipped.
                    Flex p = loadFlex(c.getLong(c.getColumnIndex("idflex")));
                    if (p != null) {
                        products.add(p);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        return products;
    }

    public ArrayList<Material> listAllProducts() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Material> products = new ArrayList<>();
        // todos
        Cursor c;

        c = db.query("produtos", new String[]{"idmaterial"}, null,
                 null, null, null,null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    products.add(getProduct(c.getLong(c.getColumnIndex("idmaterial"))));
                } while (c.moveToNext());
            }
            c.close();
        }

        return products;
    }

    public void savePriceTableItem(PriceTableItem i) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("idtabpreco", i.tableId);
        AppHelpers.putLongValue(this, i.userId, values, "idusuario");
        values.put("idmaterial", i.productId);
        values.put("vlr_unit", i.unitPrice);
        values.put("sidcatalogo", i.catalogSid);
        values.put("sidcatprod", i.catalogProductSid);
        values.put("sidproduto", i.productSid);
        values.put("_revcatprod", i.catalogProductRevision);
        values.put("idtabprecoitem_web", i.webItemId);
        values.put("idmaterial_web", i.webProductId);
        values.put("idtabpreco_web", i.webTableId);
        values.put("_rev_web", i.webRevision);
        values.put("cod_sinc", i.syncCode);

        if (i.id == 0) {
            i.id = nextSequence("tabprecos_itens", true);
            values.put("idtabprecoitem", i.id);
            db.insert("tabprecos_itens", null, values);
        } else
            db.update("tabprecos_itens", values, "idtabprecoitem=?",
                    new String[] { String.valueOf(i.id) });
    }

    public final void createListasEnvioDestTable(SQLiteDatabase db) {
        if (!tableExists(db, "listas_envio_dest")) {
            String create = "CREATE TABLE listas_envio_dest (" +
                "idledest INTEGER PRIMARY KEY AUTOINCREMENT," +
                "idle INTEGER NOT NULL,"+
                "idempresa INTEGER,"+
                "status_envio VARCHAR(1),"+
                "msg_envio VARCHAR(100),"+
                "dh_envio VARCHAR(50)"+
            ")";
            db.execSQL(create);

            db.execSQL("CREATE INDEX listas_envio_dest_001_ix ON " +
                "listas_envio_dest (" + "idle" + ");");
            db.execSQL("CREATE INDEX listas_envio_dest_002_ix ON " +
                "listas_envio_dest (" +
                "idempresa" + ");");
            db.execSQL("CREATE INDEX listas_envio_dest_003_ix ON " +
                "listas_envio_dest (" +
                "status_envio" + ");");
        }
    }

    /**
     * Creates a reversal transaction.
     */
    public Transaction createReversal(Transaction t) {

        // Keeps the unprefixed document, so both the original and its counterpart get a single
        // prefix rather than stacking one on top of the other.
        String doc = t.documento;
        t.documento = AppUtils.truncate(VMApp.loadString(R.string.estornado) +
            " " + doc, 255);

        // Saves the original with its "reversed" prefix before the copy is made. The copy then
        // gets its own document text further down.
        saveLancamento(t);

        // Clearing localId keeps the counterpart from carrying the original's local id. The type
        // flips: a credit becomes "D" and anything else becomes "R".
        Transaction inv = t.copy();
        inv.localId = 0;
        inv.tipo = inv.isCredit() ? "D" : "R";
        inv.documento = AppUtils.truncate(VMApp.loadString(R.string.estorno) +
            " " + doc, 255);

        saveLancamento(inv);

        return inv;
    }

    /**
     * Looks up for a payment form with a given field and value.
     */
    public PaymentMethod findPaymentForm(User u,
                                         String field,
                                         String value) {
        String table = "formas_cobrancas";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;

        // The field name goes into the SQL text as written and only value is bound. The field must
        // therefore be a column of formas_cobrancas. Only the first matching row is loaded.
        cursor = db.query(table, new String[]{"idcobranca",},
                "idusuario=? and " + field + "=?",
                new String[]{String.valueOf(u.id), value},
                null, null, null, null);

        PaymentMethod pf = null;

        if (cursor != null) {
            if (cursor.moveToFirst())
                pf = loadCharge(cursor.getInt(cursor.getColumnIndex("idcobranca")));

            cursor.close();
        }

        return pf;
    }

    /**
     * Runs the given query with the logged user's id as its only argument.
     */
    public ArrayList<Material> queryProducts(String query) {
        SQLiteDatabase db = getReadableDatabase();
        // The query must contain exactly one "?" placeholder. It is always bound to the session
        // userId field, not to a caller-supplied id, so it is "0" until setLoggedUser runs.
        Cursor c = db.rawQuery(query, new String[] { String.valueOf(
            userId)});
        ArrayList<Material> products = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                products.add(readMaterial(c));
            } while (c.moveToNext());
        }
        c.close();
        return products;
    }

    public String getUserSignature(long userId) {
        // userId is a long, so concatenating it cannot change the SQL. Returns "" when there is no
        // such user or the signature is null.
        String selectQuery = "SELECT " + " " + "assinatura" + " FROM " +
            "usuarios" + " where " +
            "idusuario" + " = " + String.valueOf(
            userId);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        String s = "";
        if (c != null) {
            if (c.moveToFirst()) {
                String t = c.getString(0);
                if (t != null)
                    s = t;
            }
            c.close();
        }
        return s;
    }

    public void updateCompanyWhatsappId(long companyId, String wid) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.update("empresas", AppHelpers.newValues("whatsappid", wid),
            "idempresa=?", new String[] { String.valueOf(companyId) });
    }

    public boolean companyNameExists(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // count(contact_id) counts only rows whose contact_id is not null. NOCASE in SQLite folds
        // ASCII letters only, so accented names still compare case-sensitively.
        String selectQuery = AppHelpers.concatFiveOperator("SELECT  count(",
            "contact_id", ") FROM ", "empresas", " where idperfil =? and nome " +
                "=? COLLATE NOCASE");

        // The match is limited to the session profileId, which stays 0 until setLoggedUser runs.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(
            profileId), name});

        int count = 0;
        if (c != null) {
            if (c.moveToFirst())
                count = c.getInt(0);
            c.close();
        }

        return count > 0;
    }

    public void saveQuote(Quote quote) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("sigla", quote.symbol);
        values.put("nome", quote.name);
        values.put("valor", quote.value);
        values.put("ordem", quote.sortOrder);
        values.put("cripto", quote.crypto);
        values.put("resid_flag", quote.residFlag);

        // New quotes get the SQLite row id, or -1 if the insert fails. Updates are matched on
        // sigla, not on id, so changing the symbol of an existing quote updates rows with the new
        // symbol instead.
        if (quote.id == 0) {
            quote.id = db.insert("cotacoes", null, values);
        } else
            db.update("cotacoes", values, "sigla=?",
                new String[] { quote.symbol });
    }

    public final void createListasEnvioItensTable(SQLiteDatabase db) {
        if (!tableExists(db, "listas_envio_itens")) {
            String create = "CREATE TABLE listas_envio_itens (" +
                "idleitem INTEGER PRIMARY KEY AUTOINCREMENT," +
                "idle INTEGER NOT NULL," +
                "idmaterial INTEGER," +
                "idtabprecoitem INTEGER"+
                ")";
            db.execSQL(create);

            db.execSQL("CREATE INDEX listas_envio_itens_001_ix ON " +
                "listas_envio_itens (" +
                "idle" + ");");
            db.execSQL("CREATE INDEX listas_envio_itens_002_ix ON " +
                "listas_envio_itens (" +
                "idmaterial" + ");");
            db.execSQL("CREATE INDEX listas_envio_itens_003_ix ON " +
                "listas_envio_itens (" +
                "idtabprecoitem" + ");");
        }
    }

    @Deprecated
    public PaymentMethod findPaymentFormBySid(String sid) {
        String table = "formas_cobrancas";
        SQLiteDatabase db = getReadableDatabase();

        Cursor c;

        c = db.query(table, new String[]{"idcobranca",},
            "sidcobranca=?", new String[]{sid}, null, null, null, null);

        PaymentMethod pf = null;

        if (c != null) {
            if (c.moveToFirst())
                pf = loadCharge(c.getInt(c.getColumnIndex("idcobranca")));

            c.close();
        }

        return pf;
    }

    public List<Material> listProductsByUser(long userId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;
        c = db.query("produtos", new String[]{"idmaterial"}, "idusuario = ? ",
                new String[]{String.valueOf(userId)}, null, null, null, null);

        ArrayList<Material> products = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Records that come back null are left out of the list.
                    Material p = AppHelpers.readAltRecord(c, "idmaterial", this);
                    if (p != null)
                        products.add(p);
                } while (c.moveToNext());
            }
            c.close();
        }

        return products;
    }
}
