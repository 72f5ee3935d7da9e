package app.sales.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * SQLiteOpenHelper holding schema creation and per-table queries for the app database. cdPerfil
 * scopes most reads to one profile.
 */
@SuppressWarnings({"unchecked", "PointlessBooleanExpression"})
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_OPERACOES = "operacoes";

    // Table and column names for notif
    public static final String TABLE_NOTIF = "notif";
    public static final String NOTIF_FIELD_SIDNOTIF = "sidnotif";
    public static final String NOTIF_FIELD_IDPERFIL = "idperfil";
    public static final String NOTIF_FIELD_ASSUNTO = "assunto";
    public static final String NOTIF_FIELD_MSG = "msg";
    public static final String NOTIF_FIELD_DE = "de";
    public static final String NOTIF_FIELD_PARA = "para";
    public static final String NOTIF_FIELD_UID_DE = "uid_de";
    public static final String NOTIF_FIELD_UID_PARA = "uid_para";
    public static final String NOTIF_FIELD_DH_CADASTRO = "dh_cadastro";
    public static final String NOTIF_FIELD_NOTIFICADO = "notificado";
    public static final String NOTIF_FIELD_DH_NOTIFICADO = "dh_notificado";
    public static final String NOTIF_FIELD_LIDO = "lido";
    public static final String NOTIF_FIELD_DH_LIDO = "dh_lido";
    public static final String NOTIF_FIELD_ORIGEM = "origem";
    public static final String NOTIF_FIELD_COD_ACAO = "cod_acao";

    // Current profile. Most lookups below bind it into their WHERE clause, so records of other
    // profiles stay invisible while it is set.
    public long cdPerfil = 0L;
    public long bIdUsuario = 0L;
    // Cached id of the logged-in vendor, read lazily from the preferences
    public long loggedVendorId = 0L;

    // Zero means "use the default". With bIdUsuario 7, resolveUserId(0) returns 7 and
    // resolveUserId(3) returns 3. Negative ids pass through unchanged.
    public final long resolveUserId(long idUsuario) {
        long result = idUsuario;
        if (result == 0) {
            result = bIdUsuario;
        }
        return result;
    }

    // Same rule for profiles, falling back to cdPerfil.
    public final long resolveProfileId(long idPerfil) {
        long result = idPerfil;
        if (result == 0) {
            result = cdPerfil;
        }
        return result;
    }

    public double getRealStock(long idMaterial) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is concatenated as a long, so only digits and a minus sign reach the SQL. A
        // material without a product row gives 0.0.
        Cursor cursor = db.rawQuery("SELECT  estoque_real FROM produtos where idmaterial = "
                + String.valueOf(idMaterial), null);
        double stock = 0.0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                stock = cursor.getDouble(0);
            }
            cursor.close();
        }
        return stock;
    }

    // updateFixed is unboxed in the condition, so passing null throws NullPointerException.
    public void updateTitleAccount(long idTitulo, long idConta, Boolean updateFixed, long idFixo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idconta", Long.valueOf(idConta));
        // The title and its settlements in titulos_baixas both move to the new account.
        db.update("titulos", values, "idtitulo=?", new String[] { String.valueOf(idTitulo) });
        db.update("titulos_baixas", values, "idtitulo=?", new String[] { String.valueOf(idTitulo) });
        // Also move the other titles of the same recurring series
        if (updateFixed && idFixo > 0L) {
            // The series update covers titulos only, so titulos_baixas of the other titles keep
            // their account. An idFixo of 0 or less means there is no series.
            db.update("titulos", values, "idfixo=?", new String[] { String.valueOf(idFixo) });
        }
    }

    public final void createNotifTable(SQLiteDatabase db) {
        // Indexes are built only together with the table. An existing table returns here, so an
        // index added below never reaches databases that already have the table.
        if (tableExists(db, TABLE_NOTIF)) return;

        // Flag columns are single characters, and countUnreadNotifications relies on origem 'R'
        // and lido 'N'. Timestamps are stored as text.
        String str = "CREATE TABLE " + TABLE_NOTIF + " ("
                +	NOTIF_FIELD_SIDNOTIF + " VARCHAR(36) PRIMARY KEY NOT NULL,"
                +	NOTIF_FIELD_IDPERFIL  + " INTEGER  NOT NULL,"
                +	NOTIF_FIELD_ASSUNTO  + " VARCHAR(255),"
                +	NOTIF_FIELD_MSG  + " VARCHAR(2000),"
                +	NOTIF_FIELD_DE  + " VARCHAR(255),"
                +	NOTIF_FIELD_PARA  + " VARCHAR(255),"
                +	NOTIF_FIELD_UID_DE  + " VARCHAR(36),"
                +	NOTIF_FIELD_UID_PARA  + " VARCHAR(36),"
                +	NOTIF_FIELD_DH_CADASTRO  + " VARCHAR(100),"
                +	NOTIF_FIELD_NOTIFICADO  + " VARCHAR(1),"
                +	NOTIF_FIELD_DH_NOTIFICADO  + " VARCHAR(100),"
                +	NOTIF_FIELD_LIDO  + " VARCHAR(1),"
                +	NOTIF_FIELD_DH_LIDO  + " VARCHAR(100),"
                +	NOTIF_FIELD_ORIGEM  + " VARCHAR(1),"
                +	NOTIF_FIELD_COD_ACAO  + " INTEGER)";
        db.execSQL(str);

        db.execSQL("CREATE INDEX notif_001_ix ON notif (" + NOTIF_FIELD_IDPERFIL + ");");
        db.execSQL("CREATE INDEX notif_002_ix ON notif (" + NOTIF_FIELD_DE + ");");
        db.execSQL("CREATE INDEX notif_003_ix ON notif (" + NOTIF_FIELD_DH_CADASTRO + ");");
        db.execSQL("CREATE INDEX notif_004_ix ON notif (" + NOTIF_FIELD_LIDO + ");");
        db.execSQL("CREATE INDEX notif_005_ix ON notif (" + NOTIF_FIELD_DH_LIDO + ");");
        db.execSQL("CREATE INDEX notif_006_ix ON notif (" + NOTIF_FIELD_NOTIFICADO + ");");
        db.execSQL("CREATE INDEX notif_007_ix ON notif (" + NOTIF_FIELD_DH_NOTIFICADO + ");");

    }

    public long findMaterialIdByReference(String referencia, long idUsuario) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  idmaterial FROM produtos where referencia = ?  COLLATE NOCASE and idusuario = ?";
        // String.valueOf turns a null reference into the text "null", which is then searched for.
        // COLLATE NOCASE makes the match ignore case. The first matching row wins, and 0 means
        // none.
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(referencia), String.valueOf(idUsuario) });
        long idMaterial = 0L;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                idMaterial = cursor.getLong(0);
            }
            cursor.close();
        }
        return idMaterial;
    }

    // count(idtabprecoitem) skips NULL ids. An unknown price table id gives 0.
    public int countPriceTableItems(long idTabPreco) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  count(idtabprecoitem) FROM tabprecos_itens where idtabpreco = "
                + String.valueOf(idTabPreco), null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public void updateGridConfig(long idMaterial, String gradeConfig) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("grade_config", gradeConfig);
        // com_grade follows grade_config: "" gives "N" and any other text gives "S". A null
        // gradeConfig throws before any update.
        values.put("com_grade", gradeConfig.length() > 0 ? "S" : "N");
        db.update("produtos", values, "idmaterial=?", new String[] { String.valueOf(idMaterial) });
    }

    public long getLoggedVendorId() {
        // Only a nonzero id is cached. While the preference is missing or unparsable, each call
        // reads it again and returns 0. Once an id is cached, later changes to the preference are
        // not seen by this instance.
        if (this.loggedVendorId == 0L) {
            AppPreferences.Key key = AppPreferences.Key.IDVENDEDOR_LOGADO;
            long parsed;
            try {
                parsed = Long.parseLong(AppPreferences.getString(key, String.valueOf(0)));
            } catch (Exception e) {
                parsed = 0;
            }
            this.loggedVendorId = parsed;
        }
        return this.loggedVendorId;
    }

    // Received ('R') notifications of the current profile that were not read yet
    public int countUnreadNotifications() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Locale.US keeps %d as plain ASCII digits whatever the device locale, so the number stays
        // valid SQL. count() always yields exactly one row, so the cursor is read without checks.
        Cursor cursor = db.rawQuery("SELECT  count(sidnotif) FROM notif" + String.format(Locale.US,
                " where %s = %d and %s = 'R' and %s = 'N'", "idperfil", this.cdPerfil, "origem", "lido"), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // Deletion is blocked when the company appears in orders as customer or as carrier
    // (idempresa_trans), in titles, or has a birthday date. The first hit returns false.
    public boolean canDeleteCompany(long idEmpresa) {
        SQLiteDatabase db = this.getReadableDatabase();
        final String queryStr = "SELECT  count(%s) FROM %s where %s = %s";

        Cursor cursor = db.rawQuery(String.format(queryStr, "idempresa", "pedidos", "idempresa", idEmpresa), null);
        cursor.moveToFirst();
        if (cursor.getInt(0) > 0) {
            return false;
        }
        cursor.close();

        // A company with a non-empty dt_aniv also counts as in use, and ifnull treats NULL the
        // same as ''. This query selects rows rather than a count, so getCount is tested.
        Cursor birthdayCursor = db.query("empresas", new String[] { "idempresa" },
                "idempresa =? and ifnull(dt_aniv, '') <> ''", new String[] { String.valueOf(idEmpresa) },
                null, null, null, null);
        if (birthdayCursor.getCount() > 0) {
            return false;
        }
        birthdayCursor.close();

        Cursor carrierCursor = db.rawQuery(
                String.format(queryStr, "idempresa", "pedidos", "idempresa_trans", idEmpresa), null);
        carrierCursor.moveToFirst();
        if (carrierCursor.getInt(0) > 0) {
            return false;
        }
        carrierCursor.close();

        Cursor titleCursor = db.rawQuery(String.format(queryStr, "idempresa", "titulos", "idempresa", idEmpresa), null);
        titleCursor.moveToFirst();
        if (titleCursor.getInt(0) > 0) {
            return false;
        }
        titleCursor.close();
        return true;
    }

    // True only when no order item and no price-table item references the material.
    public boolean canDeleteMaterial(long idMaterial) {
        SQLiteDatabase db = this.getReadableDatabase();
        final String queryStr = "SELECT  count(%s) FROM %s where %s = %s";

        Cursor cursor = db.rawQuery(
                String.format(queryStr, "idmaterial", "pedidos_itens", "idmaterial", idMaterial), null);
        cursor.moveToFirst();
        int orderItems = cursor.getInt(0);
        cursor.close();

        Cursor priceCursor = db.rawQuery(
                String.format(queryStr, "idmaterial", "tabprecos_itens", "idmaterial", idMaterial), null);
        priceCursor.moveToFirst();
        int priceItems = priceCursor.getInt(0);
        priceCursor.close();

        return orderItems == 0 && priceItems == 0;
    }

    public void moveCategoryToSubcategory(long idCatFinan, long idSubCatFinan) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("idcatfinan", Long.valueOf(idCatFinan));
            values.put("idsubcatfinan", Long.valueOf(idSubCatFinan));
            // Rows are matched on idcatfinan equal to idSubCatFinan. With (10, 25), every row
            // whose idcatfinan is 25 ends with idcatfinan 10 and idsubcatfinan 25.
            db.update("contas_lanc", values, "idcatfinan=?", new String[] { String.valueOf(idSubCatFinan) });

            ContentValues titleValues = new ContentValues();
            titleValues.put("idcatfinan", Long.valueOf(idCatFinan));
            titleValues.put("idsubcatfinan", Long.valueOf(idSubCatFinan));
            db.update("titulos", titleValues, "idcatfinan=?", new String[] { String.valueOf(idSubCatFinan) });

            // Both updates commit together. An exception before this line makes endTransaction
            // roll back contas_lanc and titulos alike.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public final void createSiteParams(SQLiteDatabase db) {
        createParTable(db, "params_site");
    }

    public final void createOperationsTable(SQLiteDatabase db) {

        // As with the notifications table, an existing table also skips the index statements.
        if (tableExists(db, TABLE_OPERACOES)) return;

        String str = "CREATE TABLE " + TABLE_OPERACOES + " ("
                +	"idoperacao INTEGER PRIMARY KEY NOT NULL,"
                +	"ds_operacao VARCHAR(100),"
                +	"tipo VARCHAR(1),"
                +	"finan VARCHAR(1),"
                +	"estoque VARCHAR(1))";
        db.execSQL(str);

        str = "CREATE INDEX operacoes_001_ix ON operacoes ("
                +	"idoperacao"
                + ");";
        db.execSQL(str);

        str = "CREATE INDEX operacoes_002_ix ON operacoes ("
                +	"ds_operacao"
                + ");";
        db.execSQL(str);

    }

    @SuppressLint("Range")
    public String getRecordValue(String paramName, String defaultValue) {
        String selectQuery = "SELECT valor FROM registros where nome = ? and idperfil = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { paramName, String.valueOf(this.cdPerfil) });

        String result = defaultValue;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            if (result == null) result = "";
        }

        cursor.close();

        return result;

    }

    // Per-user variant. It does not fall back to a profile-wide record when the user has none.
    public String getUserRecordValue(String paramName, String defaultValue, long idusuario) {
        String selectQuery = "SELECT valor FROM registros where nome = ? and idusuario = ? and idperfil = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {
                paramName, String.valueOf(idusuario), String.valueOf(this.cdPerfil) });

        String result = defaultValue;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            if (result == null) result = "";
        }

        cursor.close();

        return result;

    }

    @SuppressLint("Range")
    public AppUtils findSiteAccessItem(int cdAceSite) {

        String whereClause = "_id=? AND idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =
                db.query("acessos_site_itens",
                        new String[]{ "_id", "_rev_web", "idacesso_web", "ds_acesso_item", "idacessoitem_web",
                                "chave", "valor", "idperfil" },
                        whereClause, new String[]{String.valueOf(cdAceSite),
                                String.valueOf(this.cdPerfil)}, null, null, null, null);

        AppUtils solicRec = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If several rows match, each pass overwrites solicRec, so the last row wins. null
                // comes back when none match. NULL text columns become "".
                do {

                    solicRec = new AppUtils();
                    solicRec.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    solicRec.webRevision = cursor.getString(cursor.getColumnIndex("_rev_web"));
                    if (solicRec.webRevision == null) solicRec.webRevision = "";
                    solicRec.description = cursor.getString(cursor.getColumnIndex("ds_acesso_item"));
                    if (solicRec.description == null) solicRec.description = "";
                    solicRec.webItemId = cursor.getInt(cursor.getColumnIndex("idacessoitem_web"));
                    solicRec.webAccessId = cursor.getInt(cursor.getColumnIndex("idacesso_web"));
                    solicRec.profileId = cursor.getInt(cursor.getColumnIndex("idperfil"));
                    solicRec.key = cursor.getString(cursor.getColumnIndex("chave"));
                    if (solicRec.key == null) solicRec.key = "";
                    solicRec.value = cursor.getString(cursor.getColumnIndex("valor"));
                    if (solicRec.value == null) solicRec.value = "";

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return solicRec;

    }

    @SuppressLint("Range")
    public AccessItem findAccessItem(String sid) {

        String whereClause = "sidacessoitem=? AND idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =
                db.query("acessos_itens",
                        new  String[] { "sidacessoitem", "_rev", "sidacesso", "chave",
                                "valor", "ds_acesso_item", "idperfil" },
                        whereClause, new String[]{sid, String.valueOf(this.cdPerfil)},
                        null, null, null, null);

        AccessItem solicRec = null;
        String value1;
        String value2;
        String value3;
        String value4;
        String value5;
        String value6;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Same pattern: the last matching row wins and NULL text becomes "".
                do {

                    value1 = cursor.getString(cursor.getColumnIndex("sidacessoitem"));
                    value2 = cursor.getString(cursor.getColumnIndex("_rev"));
                    if (value2 == null) value2 = "";
                    value3 = cursor.getString(cursor.getColumnIndex("sidacesso"));
                    if (value3 == null) value3 = "";
                    value4 = cursor.getString(cursor.getColumnIndex("chave"));
                    if (value4 == null) value4 = "";
                    value5 = cursor.getString(cursor.getColumnIndex("valor"));
                    if (value5 == null) value5 = "";
                    value6 = cursor.getString(cursor.getColumnIndex("ds_acesso_item"));
                    if (value6 == null) value6 = "";

                    solicRec = new AccessItem(value1, value2, value3, value4, value5, value6,
                            cursor.getLong(cursor.getColumnIndex("idperfil")));

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return solicRec;

    }

    @SuppressLint("Range")
    public AccessItem findAccessByKey(String key) {

        // AssertionError is an Error, so callers catching Exception do not see it. A profile must
        // be set before any key lookup.
        if (this.cdPerfil <= 0L) {
            throw new AssertionError("Nenhum perfil definido para acesso.");
        }

        AccessItem result = null;

        String whereClause = "chave=? and idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("acessos_itens", new String[] { "sidacessoitem" }, whereClause,
                new String[] { key, String.valueOf(this.cdPerfil) }, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                // The second lookup by sid reloads the whole row and applies the profile filter
                // again. Only the first row matching the key is used.
                result = this.findAccessItem(cursor.getString(cursor.getColumnIndex("sidacessoitem")));

            }

            cursor.close();
        }

        return result;

    }

    public boolean hasOrderLoadItems(long idOrder) {
        boolean canDelete = false;
        SQLiteDatabase db = this.getReadableDatabase();

        final String queryStr = "SELECT %s FROM %s where %s = %s";
        // Reads idcargaitem of the order itself. The result is true only when the order exists and
        // that value is positive.
        Cursor cursor = db.rawQuery(
                String.format(queryStr, "idcargaitem", "pedidos", "idpedido", idOrder), null);
        int rows = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rows = cursor.getInt(0);
            }
            cursor.close();
        }

        if (rows > 0) canDelete = true;

        return canDelete;
    }

    public boolean isCategoryUnused(long cdCatFin) {
        SQLiteDatabase db = this.getReadableDatabase();

        String queryStr = "SELECT count(%s) FROM %s where %s = %s";

        boolean result = false;
        // Only contas_lanc is consulted. Titles using the category are not counted here.
        Cursor cursor = db.rawQuery(
                String.format(queryStr, "idcatfinan", "contas_lanc", "idcatfinan", cdCatFin), null);
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();

        if (rows == 0) result = true;

        return result;
    }

    @SuppressLint("Range")
    public void fixUserReferences(SQLiteDatabase db) {

        ArrayList<Customer> users = (ArrayList) this.listUsers();

        ContentValues values;
        int ref;

        // Users without a reference get the next number of the "usuarios" sequence
        for (Customer user: users) {
            // Users that already have representedName text are skipped. Each remaining user draws
            // its own number, so n users consume n values of the "usuarios" sequence.
            if (user.representedName.length() > 0) continue;

            values = new ContentValues();
            ref = nextSequence("usuarios", true);
            values.put("referencia", ref);

            db.update("usuarios", values, "idusuario=?",
                    new String[] { String.valueOf(user.customerId) } );

        }

    }

    public void createImportedNotifTable(SQLiteDatabase db) {
        // The same early return skips the indexes. AUTOINCREMENT keeps idnotif values from being
        // reused after deletes.
        if (tableExists(db, "notif_importa")) return;

        String str = "CREATE TABLE notif_importa ("
                +	"idnotif INTEGER PRIMARY KEY AUTOINCREMENT,"
                +	"idconta INTEGER,"
                +	"dh_notif VARCHAR(50),"
                +	"pacote VARCHAR(250),"
                +	"titulo VARCHAR(100),"
                +	"descricao VARCHAR(250),"
                +	"importado VARCHAR(1),"
                +	"vlr REAL)";
        db.execSQL(str);

        createIndex(db, "notif_importa", 1, "idconta");
        createIndex(db, "notif_importa", 2, "dh_notif");

    }

    @SuppressLint("Range")
    public Attachment findImageByUserAndCode(Customer user, String codSinc) {

        Attachment attachment = null;
        final String selectQry = "idusuario=? and cod_sinc=?";
        SQLiteDatabase db = this.getReadableDatabase();
        long idImage = 0;

        Cursor cursor =
                db.query("imagens", new String[] { "idimg" }, selectQry,
                        new String[]{String.valueOf(user.customerId), codSinc}, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching image is taken, and its full row is then loaded by id.
                // null when none match.
                idImage = cursor.getLong(cursor.getColumnIndex("idimg"));

                attachment = findImageById(idImage);
            }

            cursor.close();
        }
        return attachment;
    }

    @SuppressLint("Range")
    public Attachment findImageById(long idImage) {

        Attachment attachment = null;
        final String qry = "idimg=?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query("imagens",
                        new String[] { "idimg", "idimgmat", "idmaterial", "titulo", "resumo", "detalhe", "tipo",
                                "sidag", "sidimg", "_rev", "referencia", "nome_arq", "sidmaterial", "transferido",
                                "sidimgcat", "_revimgcat",
                                "cod_sinc", "idimg_web", "idmaterial_web", "_rev_web", "ordem" }, qry,
                        new String[]{String.valueOf(idImage)}, null, null, null, null);

        // query() returns a cursor even when nothing matches, so only moveToFirst decides whether
        // attachment stays null.
        if (cursor.moveToFirst()) {

            String value1;
            String value2;
            String value3;
            String value4;
            String value5;
            String value6;
            String value7;
            String value8;
            String value9;
            String value10;
            String value11;
            String value12;
            String value13;
            String value14;
            String value15;

            value1 = cursor.getString(cursor.getColumnIndex("titulo"));
            if (value1 == null) value1 = "";
            value2 = cursor.getString(cursor.getColumnIndex("resumo"));
            if (value2 == null) value2 = "";
            value3 = cursor.getString(cursor.getColumnIndex("detalhe"));
            if (value3 == null) value3 = "";
            value4 = cursor.getString(cursor.getColumnIndex("tipo"));
            if (value4 == null) value4 = "";
            value5 = cursor.getString(cursor.getColumnIndex("sidag"));
            if (value5 == null) value5 = "";
            value6 = cursor.getString(cursor.getColumnIndex("sidimg"));
            if (value6 == null) value6 = "";
            value7 = cursor.getString(cursor.getColumnIndex("_rev"));
            if (value7 == null) value7 = "";
            value8 = cursor.getString(cursor.getColumnIndex("referencia"));
            if (value8 == null) value8 = "";
            value9 = cursor.getString(cursor.getColumnIndex("nome_arq"));
            if (value9 == null) value9 = "";
            value10 = cursor.getString(cursor.getColumnIndex("sidmaterial"));
            if (value10 == null) value10 = "";
            value11 = cursor.getString(cursor.getColumnIndex("transferido"));
            if (value11 == null) value11 = "";
            value12 = cursor.getString(cursor.getColumnIndex("sidimgcat"));
            if (value12 == null) value12 = "";
            value13 = cursor.getString(cursor.getColumnIndex("_revimgcat"));
            if (value13 == null) value13 = "";
            value14 = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            if (value14 == null) value14 = "";
            value15 = cursor.getString(cursor.getColumnIndex("_rev_web"));
            if (value15 == null) value15 = "";

            // Constructor arguments are positional: the three ids, then value1 to value13 in the
            // order titulo through _revimgcat. Reordering either the column reads or this list
            // shifts text into the wrong fields without any error.
            attachment = new Attachment (
                    cursor.getLong(cursor.getColumnIndex("idimg")),
                    cursor.getLong(cursor.getColumnIndex("idimgmat")),
                    cursor.getLong(cursor.getColumnIndex("idmaterial")),
                    value1,
                    value2,
                    value3,
                    value4,
                    value5,
                    value6,
                    value7,
                    value8,
                    value9,
                    value10,
                    value11,
                    value12,
                    value13
            );

            // Web-side columns land in these fields: idimg_web in startIndex, idmaterial_web in
            // endIndex, _rev_web in version, cod_sinc in webUrl and ordem in unitCount. Code that
            // reads the Attachment back must use the same mapping.
            attachment.startIndex = cursor.getInt(cursor.getColumnIndex("idimg_web"));
            attachment.endIndex = cursor.getInt(cursor.getColumnIndex("idmaterial_web"));
            attachment.version = value15;
            attachment.webUrl = value14;
            attachment.unitCount = cursor.getInt(cursor.getColumnIndex("ordem"));

        }

        cursor.close();
        return attachment;
    }

    public void updateRevision(final String tableName, String sidCondition, long idRecord) {

        // A revision number is drawn even if no row matches. The new _rev is stored as text.
        int newRev = this.nextSequence("PROX_REVISION", true);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_rev", String.valueOf(newRev));

        // sidCondition is a column name written into the WHERE text, and only idRecord is bound as
        // a value. Every matching row gets the same revision.
        db.update(tableName, values, sidCondition + "=?",
                new String[] { String.valueOf(idRecord) });
    }

    public void updateLastRemoteBackup() {

        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase dbConn = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        Date date = new Date();
        String sDate;
        try {
            sDate = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss" + "z", date).toString();
        } catch (Exception e) {
            sDate = "";
        }
        values.put("dh_ult_backup_remoto", sDate);

        // A null WHERE clause updates every row of my_config. If formatting fails, the date text
        // is "".
        dbConn.update("my_config", values, null, null);

    }

    public void insertBackupLog(String status, String obs) {

        // Without a current profile, fall back to the first one
        if (this.cdPerfil == 0) {
            ArrayList<Profile> prof = (ArrayList<Profile>) this.getAllProfiles();
            if (prof.size() == 0) return;
            // The first profile stays the current one for this helper afterwards, so later
            // profile-scoped queries also use it. With no profiles at all, nothing is logged.
            this.cdPerfil = prof.get(0).localId;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        Date date = new Date();
        String sDate = "";
        try {
            // If formatting fails, the log row still gets inserted, with an empty dt_log.
            sDate = DateFormat.format("yyyy-MM-dd'T'kk:mm:ss" + "z", date).toString();
        } catch (Exception e) {
        }

        values.put("dt_log", sDate);
        values.put("status", status);
        values.put("obs", obs);

        db.insert("log_backup", null, values);

    }


}
