package app.sales.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.permissions.AppUtils;
import app.util.AppDate;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * SQLiteOpenHelper subclass that creates and extends tables and maps rows for companies,
 * configuration, price table items and images.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public static AppDatabase activeInstance;
    /**
     * Zero means no profile is set. saveCompany refuses to run until this is positive.
     */
    public long dbProfileId = 0;
    /**
     * Keys are the table name followed by the column name, for columns already handled by
     * addColumnIfNotExists.
     */
    public ArrayList<String> checkedColumns = new ArrayList<>();

    public void saveCompany(Company entity) {
        SQLiteDatabase db = getWritableDatabase();

        // The profile check runs after the writable database is opened, so a missing profile still
        // opens the database before throwing. Any dbProfileId of zero or below is rejected, so a
        // save is only possible once a positive profile has been set.
        if (dbProfileId <= 0)
            throw new AssertionError("Nenhum perfil definido para a empresa.");

        ContentValues values = new ContentValues();
        // A profileId of 0 on the entity means "use the helper's current profile". Any other
        // value, including a negative one, is stored as given.
        values.put("idperfil", entity.profileId == 0 ? dbProfileId : entity.profileId);
        values.put("referencia", entity.reference);
        values.put("nome", entity.name);
        // Rewritten on every save together with nome, so the search column follows the current
        // name.
        values.put("nome_busca", AppUtils.removeAccents(entity.name, false));
        values.put("tipo_emp", entity.typeEmployer);
        values.put("tipo_emp_for", entity.typeSupplier);
        values.put("tipo_emp_tra", entity.typeCarrier);
        values.put("tipo_emp_func", entity.typeEmployee);
        values.put("tipo_emp_vend", entity.typeSeller);
        values.put("nome_fantasia", entity.tradeName);
        values.put("tipo_doc", entity.docType);
        values.put("cnpj_cpf", entity.taxId);
        values.put("inscricao_est", entity.stateRegistration);
        values.put("ddd_fone", entity.street);
        values.put("fone", entity.phone);
        values.put("ddd_fone2", entity.phoneAlt);
        values.put("fone2", entity.phone2);
        values.put("fax", entity.fax);

        values.put("idendereco", entity.addressId);
        values.put("cep", entity.zipCode);
        values.put("endereco", entity.address);
        values.put("bairro", entity.district);
        values.put("nro_endereco", entity.addressNumber);
        values.put("complemento", entity.complement);

        values.put("idcidade", entity.cityId);
        values.put("ds_cidade", entity.cityName);
        values.put("iduf", entity.stateCode);

        values.put("idcontato_comprador", entity.buyerContactId);
        values.put("email_comprador", entity.buyerEmail);
        values.put("fone_comprador", entity.buyerPhone);
        values.put("contato_comprador", entity.buyerName);
        values.put("obs", entity.notes);
        values.put("obs_financeiras", entity.financialNotes);
        values.put("dt_atualizacao", entity.creditLimit);
        values.put("email", entity.email);
        values.put("end_web", entity.website);
        values.put("skype", entity.skype);
        values.put("facebook", entity.facebook);
        values.put("whatsappid", entity.whatsappId);

        values.put("contact_id", entity.contactId);
        values.put("bloqueado", entity.blocked);
        values.put("msg_alerta", entity.alertMessage);
        values.put("tipo_emp", entity.typeEmployer);
        values.put("dt_aniv", entity.observation);
        values.put("gps_lat", entity.gpsLat);
        values.put("gps_lng", entity.gpsLng);
        values.put("ativo", entity.active);
        values.put("arquivado", entity.archived);
        values.put("uid_vend", entity.sellerUid);
        values.put("idtabpreco", entity.priceTableId);

        values.put("idcobranca", entity.updatedAt);
        values.put("idcondpagto", entity.createdAt);

        values.put("limite_cred", entity.latitudeRaw);
        values.put("vlr_aberto_limite_cred_web", entity.longitudeRaw);

        // Sem idempresa: insere como novo registro com o próximo id
        if (entity.companyId == 0) {
            long id = getNextId("empresas", true);
            values.put("idempresa", id);
            // An empty reference takes the new id as text; for example, id 57 gives "57". The
            // reference must not be null here, or isEmpty throws before anything is inserted.
            if (entity.reference.isEmpty())
                entity.reference = String.valueOf(id);

            // This replaces the "referencia" value put earlier from the entity, so a reference
            // defaulted from the new id is the one stored. ContentValues keeps only the last value
            // put for a key.
            values.put("referencia", entity.reference);

            db.insert("empresas", null, values);
            // The new id is written back so that saving the same entity again takes the update
            // branch instead of inserting a second row.
            entity.companyId = id;
        } else {
            String where = "idempresa=?";
            String[] whereArgs = {String.valueOf(entity.companyId)};
            // If no row has this idempresa, the update affects zero rows and nothing is inserted.
            db.update("empresas", values, where, whereArgs);
        }
    }

    public final void addVarcharColumn(SQLiteDatabase db, String table, String sqlName, int size) {
        // Locale.US keeps the digits ASCII whatever the device locale; for example, size 36 gives
        // "VARCHAR(36)".
        String sqlType = String.format(Locale.US, "VARCHAR(%d)", size);
        addColumnIfNotExists(db, table, sqlName, sqlType);
    }

    public final void createTitulosTable(SQLiteDatabase db) {
        // An existing table is left exactly as it is. Columns added to this CREATE later will not
        // reach databases that already have the table, and the indexes below are created only
        // together with the table.
        if (tableExists(db, "titulos"))
            return;

        StringBuilder sb = new StringBuilder("CREATE TABLE titulos (");
        Map<Long, CachedItem> cache = DataCache.entries;
        sb.append("idtitulo").append(" INTEGER PRIMARY KEY,");
        sb.append("idusuario").append(" INTEGER,");
        sb.append("idempresa").append(" INTEGER,");
        sb.append("idcobranca").append(" INTEGER,");
        sb.append("idcondpagto").append(" INTEGER,");
        sb.append("dt_cadastro").append(" TEXT,");
        sb.append("dt_vencim").append(" TEXT,");
        sb.append("numero").append(" TEXT,");
        sb.append("idpedido").append(" INTEGER,");
        sb.append("iddocto").append(" INTEGER,");
        sb.append("vlr_titulo").append(" REAL,");
        sb.append("vlr_multa").append(" REAL,");
        sb.append("perc_juros_mes").append(" REAL,");
        sb.append("vlr_saldo").append(" REAL,");
        sb.append("status").append(" TEXT,");
        sb.append("obs").append(" TEXT,");
        sb.append("nro_parc").append(" INTEGER,");
        sb.append("tot_parc").append(" INTEGER,");
        sb.append("tipo").append(" TEXT,");
        sb.append("dt_emissao").append(" TEXT,");
        sb.append("idconta").append(" INTEGER,");
        sb.append("cod_barras").append(" TEXT,");
        sb.append("idvendedor").append(" INTEGER,");
        sb.append("idfixo").append(" INTEGER,");
        sb.append("idcatfinan").append(" INTEGER,");
        sb.append("idsubcatfinan").append(" INTEGER,");
        sb.append("sidtitulo").append(" VARCHAR(36),");
        sb.append("_rev").append(" VARCHAR(36),");
        sb.append("sidag").append(" VARCHAR(36),");
        sb.append("sidat").append(" VARCHAR(36),");
        sb.append("sidpedido").append(" VARCHAR(36),");
        sb.append("sidempresa").append(" VARCHAR(36),");
        sb.append("sidcobranca").append(" VARCHAR(36),");
        sb.append("sidcondpagto").append(" VARCHAR(36),");
        sb.append("bol_tipo").append(" VARCHAR(1),");
        sb.append("bol_code").append(" VARCHAR(100),");
        sb.append("bol_link").append(" VARCHAR(1000),");
        sb.append("bol_paynumber").append(" VARCHAR(255),");
        sb.append("bol_arq").append(" VARCHAR(255),");
        sb.append("bol_dh_gerado").append(" VARCHAR(50),");
        sb.append("bol_dh_envio").append(" VARCHAR(50),");
        sb.append("sms_dh_envio").append(" INTEGER,");
        sb.append("idag").append(" INTEGER,");
        sb.append("idat").append(" INTEGER,");
        sb.append("idtitulo_web").append(" INTEGER,");
        sb.append("_rev_web").append(" VARCHAR(100),");
        sb.append("cod_sinc").append(" VARCHAR(100)");
        sb.append(")");

        db.execSQL(sb.toString());
        db.execSQL("CREATE INDEX titulos_001_ix ON titulos (numero);");
        db.execSQL("CREATE INDEX titulos_002_ix ON titulos (dt_vencim);");
        db.execSQL("CREATE INDEX titulos_003_ix ON titulos (idpedido);");
        db.execSQL("CREATE INDEX titulos_004_ix ON titulos (status);");
        db.execSQL("CREATE INDEX titulos_005_ix ON titulos (vlr_titulo);");
        db.execSQL("CREATE INDEX titulos_006_ix ON titulos (idempresa);");
        db.execSQL("CREATE INDEX titulos_007_ix ON titulos (idcobranca);");
        db.execSQL("CREATE INDEX titulos_008_ix ON titulos (idcondpagto);");
        db.execSQL("CREATE INDEX titulos_009_ix ON titulos (idusuario);");
        db.execSQL("CREATE INDEX titulos_010_ix ON titulos (tipo);");
        db.execSQL("CREATE INDEX titulos_011_ix ON titulos (idconta);");
        db.execSQL("CREATE INDEX titulos_012_ix ON titulos (sidtitulo);");
        db.execSQL("CREATE INDEX titulos_013_ix ON titulos (sidpedido);");
        db.execSQL("CREATE INDEX titulos_014_ix ON titulos (sidempresa);");
        db.execSQL("CREATE INDEX titulos_015_ix ON titulos (sidcobranca);");
        db.execSQL("CREATE INDEX titulos_016_ix ON titulos (sidcondpagto);");
        db.execSQL("CREATE INDEX titulos_017_ix ON titulos (iddocto);");
        // The numbering continues after 017, so any new suffix must not repeat one already used on
        // this table.
        createIndex(db, "titulos", "_018_ix", new String[]{"idusuario", "idpedido"});
        createIndex(db, "titulos", "_019_ix", new String[]{"idusuario", "idpedido", "vlr_saldo"});
        createIndex(db, "titulos", "_020_ix", new String[]{"idvendedor"});
    }

    public String[] queryColumnNames(SQLiteDatabase db, String tableName) {
        // "WHERE 0" matches no rows, but the cursor still carries the table's column set, so only
        // the schema is read. The table name is formatted into the SQL rather than bound, so it
        // must be a plain identifier.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE 0", tableName), null);
        try {
            return cursor.getColumnNames();
        } finally {
            // Closing in finally releases the cursor even if reading the column names throws.
            cursor.close();
        }
    }

    public AppConfig loadConfig(SQLiteDatabase db) {
        SQLiteDatabase database = getReadableDatabase();

        String table = "my_config";
        String[] columns = {"idmyconfig", "nome", "email", "caminho_logo", "caminho_logo_mini", "dt_cadastro_lic", "dt_vencim_lic",
                "tipo_lic", "id", "nro_licenca", "uid", "token", "senha_bloqueio", "bloqueio", "versao_online_ant",
                "versao_online", "logado", "dh_ult_backup_remoto", "instaid", "origem_compra", "idusuario_logado"};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        AppConfig config = null;
        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // Only the first row is read; the query has no selection. The result stays null when the
        // table is empty.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                config = new AppConfig();
                config.configId = cursor.getLong(cursor.getColumnIndex("idmyconfig"));
                config.lastBackup = cursor.getLong(cursor.getColumnIndex("id"));

                String tmp = cursor.getString(cursor.getColumnIndex("caminho_logo"));
                config.companyName = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
                config.userName = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("nome"));
                config.plan = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("email"));
                config.deviceId = tmp == null ? "" : tmp;

                AppDate firstUse = config.firstUse;
                tmp = cursor.getString(cursor.getColumnIndex("dt_cadastro_lic"));
                // A NULL date is passed as "" rather than null.
                firstUse.setFromIsoDate(tmp == null ? "" : tmp);

                AppDate lastUse = config.lastUse;
                tmp = cursor.getString(cursor.getColumnIndex("dt_vencim_lic"));
                lastUse.setFromIsoDate(tmp == null ? "" : tmp);

                tmp = cursor.getString(cursor.getColumnIndex("tipo_lic"));
                // A NULL license type defaults to "F" rather than "", and the two flags below
                // default to "N".
                config.licenseType = tmp == null ? "F" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("nro_licenca"));
                config.email = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("uid"));
                config.phone = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("token"));
                config.document = tmp == null ? "" : tmp;

                cursor.getString(cursor.getColumnIndex("senha_bloqueio"));

                tmp = cursor.getString(cursor.getColumnIndex("bloqueio"));
                config.address = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("logado"));
                config.linkCode = tmp == null ? "" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("instaid"));
                config.reference = tmp == null ? "" : tmp;

                config.trialStart = cursor.getInt(cursor.getColumnIndex("origem_compra"));
                config.trialEnd = cursor.getInt(cursor.getColumnIndex("idusuario_logado"));

                AppDate createdOn = config.createdOn;
                tmp = cursor.getString(cursor.getColumnIndex("dh_ult_backup_remoto"));
                createdOn.setFromAnyFormat(tmp == null ? "" : tmp);

                tmp = cursor.getString(cursor.getColumnIndex("versao_online_ant"));
                config.notifyFlag = tmp == null ? "N" : tmp;

                tmp = cursor.getString(cursor.getColumnIndex("versao_online"));
                config.syncFlag = tmp == null ? "N" : tmp;
            }

            cursor.close();
        }

        return config;
    }

    public final PriceTableItem loadPriceTableItem(long itemId) {
        PriceTableItem item = null;
        SQLiteDatabase db = getReadableDatabase();

        String table = "tabprecos_itens";
        String[] columns = {"idtabprecoitem", "idusuario", "idtabpreco", "idmaterial", "vlr_unit", "sidag", "sidat",
                "sidtabprecoitem", "_rev", "sidmaterial", "sidtabpreco", "sidcatalogo", "sidproduto", "sidcatprod",
                "_revcatprod", "idtabprecoitem_web", "idtabpreco_web", "idmaterial_web", "_rev_web", "cod_sinc"};

        String selection = "idtabprecoitem=?";
        String[] selectionArgs = new String[]{String.valueOf(itemId)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        // If more than one row matched the id, the fields of the last row win.
        if (cursor.moveToFirst()) {
            do {
                String sidag = cursor.getString(cursor.getColumnIndex("sidag"));
                String sidat = cursor.getString(cursor.getColumnIndex("sidat"));
                String sidItem = cursor.getString(cursor.getColumnIndex("sidtabprecoitem"));
                String rev = cursor.getString(cursor.getColumnIndex("_rev"));
                String sidMaterial = cursor.getString(cursor.getColumnIndex("sidmaterial"));
                String sidTable = cursor.getString(cursor.getColumnIndex("sidtabpreco"));
                String sidCatalog = cursor.getString(cursor.getColumnIndex("sidcatalogo"));
                String sidProduct = cursor.getString(cursor.getColumnIndex("sidproduto"));
                String sidCategory = cursor.getString(cursor.getColumnIndex("sidcatprod"));
                String revCategory = cursor.getString(cursor.getColumnIndex("_revcatprod"));
                item = new PriceTableItem(
                        cursor.getLong(cursor.getColumnIndex("idtabprecoitem")),
                        cursor.getLong(cursor.getColumnIndex("idtabpreco")),
                        cursor.getLong(cursor.getColumnIndex("idusuario")),
                        cursor.getLong(cursor.getColumnIndex("idmaterial")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_unit")),

                        sidag == null ? "" : sidag,
                        sidat == null ? "" : sidat,
                        sidItem == null ? "" : sidItem,
                        rev == null ? "" : rev,
                        sidMaterial == null ? "" : sidMaterial,
                        sidTable == null ? "" : sidTable,
                        sidCatalog == null ? "" : sidCatalog,
                        sidProduct == null ? "" : sidProduct,
                        sidCategory == null ? "" : sidCategory,
                        revCategory == null ? "" : revCategory
                );
                item.minQty = cursor.getInt(cursor.getColumnIndex("idtabprecoitem_web"));
                item.maxQty = cursor.getInt(cursor.getColumnIndex("idtabpreco_web"));
                item.flags = cursor.getInt(cursor.getColumnIndex("idmaterial_web"));
                String revWeb = cursor.getString(cursor.getColumnIndex("_rev_web"));
                item.tableName = revWeb == null ? "" : revWeb;
                String syncCode = cursor.getString(cursor.getColumnIndex("cod_sinc"));
                item.syncCode = syncCode == null ? "" : syncCode;
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The result is null when no row has this id.
        return item;
    }

    public void updateImageTransfer(long id, String newValue) {
        SQLiteDatabase db = getWritableDatabase();
        String table = "imagens";
        ContentValues values = new ContentValues();
        values.put("transferido", newValue);

        String whereClause = "idimg=?";
        String[] whereArgs = new String[]{String.valueOf(id)};

        // If no image has this id, the update changes nothing.
        db.update(table, values, whereClause, whereArgs);
    }

    public final void addColumnIfNotExists(SQLiteDatabase db, String tableName, String newName, String newType) {
        // The check ignores case, so "FLAG_NOVA_ESTR" is refused as well as "flag_nova_estr".
        if (newName.toLowerCase().equals("flag_nova_estr".toLowerCase()))
            throw new AssertionError(String.format("Campo %s nao pode ser criado por este metodo", newName));

        // Repeats are detected only within this instance, because checkedColumns is an instance
        // field. A new helper checks every column again.
        if (checkedColumns.contains(tableName + newName)) {
            Log.d("createifNotExist", String.format("Campo duplicado: %s.%s", tableName, newName));
            return;
        }

        // The pair is recorded before the ALTER runs. If execSQL throws, the pair stays recorded,
        // and later calls on this instance skip it without retrying.
        checkedColumns.add(tableName + newName);

        if (!columnExists(db, tableName, newName)) {
            // The table, column and type are formatted into the SQL rather than bound, so all
            // three must be plain identifiers or type text.
            String sql = String.format("alter table %s add column %s %s", tableName, newName, newType);
            db.execSQL(sql);
        }
    }

    public final void createBaixasTable(SQLiteDatabase db) {
        // As with titulos, an existing table returns early, and its indexes are built only when
        // the table is first created.
        if (tableExists(db, "titulos_baixas"))
            return;

        StringBuilder sb = new StringBuilder("CREATE TABLE titulos_baixas (");
        sb.append("idbaixa").append(" INTEGER PRIMARY KEY,");
        sb.append("idtitulo").append(" INTEGER,");
        sb.append("idusuario").append(" INTEGER,");
        sb.append("idpedido").append(" INTEGER,");
        sb.append("iddocto").append(" INTEGER,");
        sb.append("idempresa").append(" INTEGER,");
        sb.append("idconta").append(" INTEGER,");
        sb.append("dt_baixa").append(" TEXT,");
        sb.append("dt_cadastro").append(" TEXT,");
        sb.append("vlr_baixa").append(" REAL,");
        sb.append("perc_multa").append(" REAL,");
        sb.append("vlr_multa").append(" REAL,");
        sb.append("perc_juros").append(" REAL,");
        sb.append("vlr_juros").append(" REAL,");
        sb.append("perc_desconto").append(" REAL,");
        sb.append("vlr_desconto").append(" REAL,");
        sb.append("perc_outras_desp").append(" REAL,");
        sb.append("vlr_outras_desp").append(" REAL,");
        sb.append("vlr_saldo_tit").append(" REAL,");
        sb.append("forma_recebimento").append(" TEXT,");
        sb.append("idcobranca").append(" INTEGER,");
        sb.append("assinatura").append(" TEXT,");
        sb.append("obs").append(" TEXT,");
        sb.append("nro_recibo").append(" INTEGER,");
        sb.append("dt_recibo").append(" VARCHAR(50),");
        sb.append("obs_recibo").append(" VARCHAR(250),");
        sb.append("idvendedor").append(" INTEGER,");
        sb.append("sidbaixa").append(" VARCHAR(36),");
        sb.append("_rev").append(" VARCHAR(100),");
        sb.append("sidag").append(" VARCHAR(36),");
        sb.append("sidat").append(" VARCHAR(36),");
        sb.append("sidtitulo").append(" VARCHAR(36),");
        sb.append("sidpedido").append(" VARCHAR(36),");
        sb.append("sidempresa").append(" VARCHAR(36),");
        sb.append("idbaixa_web").append(" INTEGER,");
        sb.append("idtitulo_web").append(" INTEGER,");
        sb.append("_rev_web").append(" VARCHAR(100),");
        sb.append("cod_sinc").append(" VARCHAR(100))");
        db.execSQL(sb.toString());
        // The index numbers 1 to 14 must stay distinct for this table; a new index takes the next
        // free number.
        createNumberedIndex(db, "titulos_baixas", 1, "idtitulo");
        createNumberedIndex(db, "titulos_baixas", 2, "dt_baixa");
        createNumberedIndex(db, "titulos_baixas", 3, "dt_cadastro");
        createNumberedIndex(db, "titulos_baixas", 4, "vlr_baixa");
        createNumberedIndex(db, "titulos_baixas", 5, "idpedido");
        createNumberedIndex(db, "titulos_baixas", 6, "idempresa");
        createNumberedIndex(db, "titulos_baixas", 7, "sidbaixa");
        createNumberedIndex(db, "titulos_baixas", 8, "sidtitulo");
        createNumberedIndex(db, "titulos_baixas", 9, "sidpedido");
        createNumberedIndex(db, "titulos_baixas", 10, "nro_recibo");
        createNumberedIndex(db, "titulos_baixas", 11, "idconta");
        createNumberedIndex(db, "titulos_baixas", 12, "iddocto");
        createNumberedIndex(db, "titulos_baixas", 13, "idvendedor");
        createNumberedIndex(db, "titulos_baixas", 14, "idusuario");
    }

}
