package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.base.text.util.AppUtils;
import app.sales.data.util.Flags;
import app.ui.AppHelpers;

import java.util.ArrayList;
import java.util.Map;

/**
 * SQLite helper that creates the sales tables and saves and looks up their rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 0 means no profile is selected. findEmpresaByReferencia requires a positive value.
     */
    public long profileId = 0L;

    /**
     * itemId 0 marks a new row, and insert stores the new rowid in itemId. SQLiteDatabase.insert
     * returns -1 on failure, and that value is kept in itemId. An update whose id matches no row
     * changes nothing and inserts nothing.
     */
    public void savePedidoItem(OrderItem item) {
        int mode = Flags.mode;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idpedido", item.orderId);
        values.put("idmaterial", item.materialId);
        AppHelpers.putLongValue(this, item.userId, values, "idusuario");
        values.put("idtabpreco", item.priceTableId);
        values.put("qtde", item.quantity);
        values.put("vlr_unit", item.unitPrice);
        values.put("vlr_bruto", item.grossValue);
        values.put("tipo_desconto", item.discountType);
        values.put("perc_desc", item.discountPercent);
        values.put("vlr_desc", item.discountValue);
        values.put("perc_desc_geral", item.generalDiscountPercent);
        values.put("vlr_desc_geral", item.generalDiscountValue);
        values.put("vlr_total", item.totalValue);
        values.put("vlr_final", item.finalValue);
        values.put("obs", item.note);
        values.put("obs_interna", item.internalNote);
        values.put("ordem", item.sequence);
        values.put("tipo_comissao", item.commissionType);
        values.put("vlr_bc_comissao", item.commissionBase);
        values.put("perc_comissao", item.commissionPercent);
        values.put("vlr_comissao", item.commissionValue);
        values.put("tipo_custo", item.costType);
        values.put("vlr_custo_unit", item.unitCost);
        values.put("vlr_custo", item.totalCost);
        values.put("perc_lucro", item.profitPercent);
        values.put("vlr_lucro", item.profitValue);
        values.put("vlr_frete", item.freightValue);
        values.put("vlr_seguro", item.insuranceValue);
        values.put("vlr_acresc", item.surchargeValue);
        values.put("vlr_acresc_geral", item.generalSurchargeValue);
        values.put("preco_venda", item.salePrice);
        values.put("vlr_flex_unit", item.flexUnitValue);
        values.put("vlr_flex", item.flexValue);
        if (item.itemId == 0) {
            item.itemId = database.insert("pedidos_itens", null, values);
        } else {
            database.update("pedidos_itens", values, "idpeditem=?",
                    new String[]{String.valueOf(item.itemId)});
        }
    }

    /**
     * Creates the table under the given name only when it does not exist yet. Columns added here
     * are therefore never applied to a table that already exists. SQLite index names are
     * database-wide, so prefixing every index with tableName keeps copies of this schema under
     * different names from colliding.
     */
    public final void createEmpresasTable(SQLiteDatabase database, String tableName) {
        if (this.tableExists(database, tableName)) {
            return;
        }

        // INTEGER PRIMARY KEY makes idempresa an alias of the SQLite rowid.
        StringBuilder sql =
                AppHelpers.concatFive("CREATE TABLE ", tableName, " (", "idempresa", " INTEGER PRIMARY KEY,");
        AppHelpers.appendFourStrings(sql, "idperfil", " INTEGER,", "nome", " TEXT,");
        AppHelpers.appendFourStrings(sql, "referencia", " TEXT,", "nome_fantasia", " TEXT,");
        AppHelpers.appendFourStrings(sql, "tipo_doc", " VARCHAR(100),", "cnpj_cpf", " TEXT,");
        AppHelpers.appendFourStrings(sql, "inscricao_est", " TEXT,", "ddd_fone", " VARCHAR(10),");
        AppHelpers.appendFourStrings(sql, "fone", " TEXT,", "ddd_fone2", " VARCHAR(10),");
        AppHelpers.appendFourStrings(sql, "fone2", " TEXT,", "fax", " TEXT,");
        AppHelpers.appendFourStrings(sql, "idendereco", " INTEGER,", "cep", " TEXT,");
        AppHelpers.appendFourStrings(sql, "endereco", " TEXT,", "bairro", " TEXT,");
        AppHelpers.appendFourStrings(sql, "nro_endereco", " TEXT,", "complemento", " TEXT,");
        AppHelpers.appendFourStrings(sql, "idcidade", " INTEGER,", "ds_cidade", " TEXT,");
        AppHelpers.appendFourStrings(sql, "iduf", " TEXT,", "idcontato_comprador", " INTEGER,");
        AppHelpers.appendFourStrings(sql, "email_comprador", " TEXT,", "fone_comprador", " TEXT,");
        AppHelpers.appendFourStrings(sql, "contato_comprador", " TEXT,", "obs", " TEXT,");
        AppHelpers.appendFourStrings(sql, "obs_financeiras", " TEXT,", "dt_atualizacao", " TEXT,");
        AppHelpers.appendFourStrings(sql, "email", " TEXT,", "end_web", " TEXT,");
        AppHelpers.appendFourStrings(sql, "skype", " TEXT,", "facebook", " TEXT,");
        AppHelpers.appendFourStrings(sql, "whatsappid", " TEXT,", "contact_id", " TEXT,");
        AppHelpers.appendFourStrings(sql, "bloqueado", " TEXT,", "msg_alerta", " TEXT,");
        AppHelpers.appendFourStrings(sql, "tipo_emp", " TEXT,", "tipo_emp_for", " TEXT,");
        AppHelpers.appendFourStrings(sql, "tipo_emp_func", " TEXT,", "tipo_emp_tra", " TEXT,");
        AppHelpers.appendFourStrings(sql, "tipo_emp_vend", " TEXT,", "dt_aniv", " TEXT,");
        AppHelpers.appendFourStrings(sql, "gps_lat", " REAL,", "gps_lng", " REAL,");
        AppHelpers.appendFourStrings(sql, "ativo", " VARCHAR(1),", "arquivado", " VARCHAR(1),");
        AppHelpers.appendFourStrings(sql, "sidag", " VARCHAR(36),", "sidempresa", " VARCHAR(36),");
        AppHelpers.appendFourStrings(sql, "_rev", " VARCHAR(100),", "uid_vend", " VARCHAR(36),");
        AppHelpers.appendFourStrings(sql, "idtabpreco", " INTEGER,", "idcobranca", " INTEGER,");
        AppHelpers.appendFourStrings(sql, "idcondpagto", " INTEGER,", "dh_ativ_recente", " INTEGER,");
        AppHelpers.appendFourStrings(sql, "limite_cred", " REAL,", "vlr_aberto_limite_cred_web", " REAL,");
        AppHelpers.appendFourStrings(sql, "nome_busca", " TEXT,", "id_asaas", " VARCHAR(50),");
        AppHelpers.appendFourStrings(sql, "idempresa_web", " INTEGER,", "_rev_web", " VARCHAR(100),");
        AppHelpers.appendFourStrings(sql, "cod_sinc", " VARCHAR(100),", "transmitido_web", " VARCHAR(3),");
        // This last column closes the column list with ")". A new column must go before it, or the
        // closing parenthesis must be moved.
        String createSql =
                AppHelpers.appendFour(sql, "msg_transmitido_web", " VARCHAR(255),", "flag_nova_estr", " INTEGER)");

        // Each step runs the previous statement and starts the next index statement
        StringBuilder indexPrefix =
                AppHelpers.execAndBuild(database, createSql, "CREATE INDEX ", tableName, "_001_ix ON ");
        // The first step completes index 001 on nome; each later step adds the next column. With
        // tableName "empresas", this call runs "CREATE INDEX empresas_001_ix ON empresas (nome);"
        // and leaves "CREATE INDEX empresas_002_ix ON " for the next step.
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "nome", ");"), "CREATE INDEX ", tableName, "_002_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "nome_fantasia", ");"), "CREATE INDEX ", tableName, "_003_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "cnpj_cpf", ");"), "CREATE INDEX ", tableName, "_004_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "cep", ");"), "CREATE INDEX ", tableName, "_005_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "endereco", ");"), "CREATE INDEX ", tableName, "_006_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "bairro", ");"), "CREATE INDEX ", tableName, "_007_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "ds_cidade", ");"), "CREATE INDEX ", tableName, "_008_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "iduf", ");"), "CREATE INDEX ", tableName, "_009_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "contato_comprador", ");"), "CREATE INDEX ", tableName, "_010_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "referencia", ");"), "CREATE INDEX ", tableName, "_011_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "tipo_emp", ");"), "CREATE INDEX ", tableName, "_012_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "tipo_emp_for", ");"), "CREATE INDEX ", tableName, "_013_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "tipo_emp_func", ");"), "CREATE INDEX ", tableName, "_014_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "tipo_emp_tra", ");"), "CREATE INDEX ", tableName, "_015_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "tipo_emp_vend", ");"), "CREATE INDEX ", tableName, "_016_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "contact_id", ");"), "CREATE INDEX ", tableName, "_017_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "sidag", ");"), "CREATE INDEX ", tableName, "_018_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "sidempresa", ");"), "CREATE INDEX ", tableName, "_019_ix ON ");
        indexPrefix = AppHelpers.execAndBuild(database,
                AppHelpers.appendFour(indexPrefix, tableName, " (", "_rev", ");"), "CREATE INDEX ", tableName, "_020_ix ON ");
        // Index 020 is the only composite one, on (sidempresa, idperfil). It is run by execBuilder
        // and, unlike the steps above, starts no further statement.
        AppHelpers.appendFourStrings(indexPrefix, tableName, " (", "sidempresa", ",");
        AppHelpers.execBuilder(indexPrefix, "idperfil", ");", database);
    }

    /**
     * For every keyColumn value in tableName rows whose idperfil equals profileId, deletes the
     * rows matching that key from each table in targetTables. Rows of tableName itself are removed
     * only if tableName is also listed in targetTables. keyColumn must exist in every target table
     * and is read as a long. An empty targetTables array deletes nothing.
     */
    public void deleteRowsByProfile(long profileId,
                                    SQLiteDatabase database,
                                    String tableName,
                                    String keyColumn,
                                    String[] targetTables) {
        String[] projection = new String[]{keyColumn};
        String selection = "idperfil=?";
        String[] selectionArgs = new String[]{String.valueOf(profileId)};
        Cursor cursor = database.query(tableName, projection, selection, selectionArgs, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            do {
                int index = 0;
                while (index < targetTables.length) {
                    String deleteWhere = AppHelpers.concatPair(keyColumn, "=?");
                    String[] deleteArgs = new String[]{String.valueOf(cursor.getLong(0))};
                    database.delete(targetTables[index], deleteWhere, deleteArgs);
                    index += 1;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Case-insensitive lookup scoped to the current profile. It returns the first matching row, or
     * null when none matches. It throws AssertionError, an Error rather than an Exception, when
     * profileId is not positive, so catch (Exception) does not catch it.
     */
    public Empresa findEmpresaByReferencia(String referencia) {
        if (this.profileId <= 0) {
            throw new AssertionError("Nenhum perfil definido.");
        }
        SQLiteDatabase database = getReadableDatabase();
        String[] projection = new String[]{"idempresa"};
        // SQLite NOCASE folds only ASCII letters, so accented letters must still match exactly.
        String selection = "referencia=? COLLATE NOCASE and idperfil=?";
        String[] selectionArgs = new String[]{referencia, String.valueOf(this.profileId)};
        Cursor cursor = database.query("empresas", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Empresa empresa = null;
        if (cursor.moveToFirst()) {
            empresa = AppHelpers.readRecord(cursor, "idempresa", this);
        }
        cursor.close();
        return empresa;
    }


    /**
     * Scoped by userId, with no profile check, unlike findEmpresaByReferencia.
     */
    public Produto findProdutoByReferencia(String referencia, long userId) {
        SQLiteDatabase database = getReadableDatabase();
        String[] projection = new String[]{"idmaterial"};
        String selection = "referencia=?  COLLATE NOCASE and idusuario =? ";
        String[] selectionArgs = new String[]{referencia, String.valueOf(userId)};
        Cursor cursor = database.query("produtos", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Produto produto = null;
        if (cursor.moveToFirst()) {
            produto = AppHelpers.readAltRecord(cursor, "idmaterial", this);
        }
        cursor.close();
        return produto;
    }


    /**
     * A pedidoId of 0 returns an empty list without querying. Each id is loaded separately through
     * loadTitulo. There is no ORDER BY, so the order of the list is not fixed.
     */
    public ArrayList<Titulo> listTitulosByPedido(long pedidoId) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Titulo> results = new ArrayList<>();
        if (pedidoId == 0) {
            return results;
        }
        String[] projection = new String[1];
        Map<Long, TituloRef> refs = Titulo.refs;
        projection[0] = "idtitulo";
        String selection = "idpedido=?";
        String[] selectionArgs = new String[]{String.valueOf(pedidoId)};
        Cursor cursor = database.query("titulos", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return results;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return results;
        }
        while (true) {
            Map<Long, TituloRef> currentRefs = Titulo.refs;
            int columnIndex = cursor.getColumnIndex("idtitulo");
            long tituloId = cursor.getLong(columnIndex);
            results.add(loadTitulo(tituloId));
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        return results;
    }

    /**
     * Writes only the four sync columns. A missing row is not inserted.
     */
    public void updateTabelaPreco(TabelaPreco tabelaPreco) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sidtabpreco", tabelaPreco.legacyRevision);
        values.put("sidag", tabelaPreco.legacyStatus);
        values.put("sidat", tabelaPreco.legacyOwner);
        values.put("_rev", tabelaPreco.legacyVersion);
        String.valueOf(tabelaPreco.tableCode);
        int mode = Flags.mode;
        database.update("tabprecos", values, "idtabpreco=?",
                new String[]{String.valueOf(tabelaPreco.id)});
    }

    /**
     * localId 0 marks a new profile. Its id comes from nextSequence and is written to both the
     * object and the row before insert, replacing the idperfil put above.
     */
    public void savePerfil(Perfil perfil) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idperfil", perfil.localId);
        values.put("email", perfil.email);
        values.put("id", perfil.remoteId);
        values.put("uid", perfil.uid);
        values.put("token", perfil.token);
        values.put("nome", perfil.name);
        values.put("nome_fantasia", perfil.tradeName);
        values.put("cnpj_cpf", perfil.taxId);
        values.put("inscricao_est", perfil.stateRegistration);
        values.put("fone", perfil.phone);
        values.put("fone2", perfil.phoneAlt);
        values.put("fax", perfil.fax);
        values.put("cep", perfil.zipCode);
        values.put("endereco", perfil.address);
        values.put("bairro", perfil.district);
        values.put("nro_endereco", perfil.addressNumber);
        values.put("complemento", perfil.complement);
        values.put("ds_cidade", perfil.cityName);
        values.put("iduf", perfil.stateCode);
        values.put("obs", perfil.notes);
        values.put("caminho_logo", perfil.label);
        values.put("caminho_logo_mini", perfil.logoMiniPath);
        values.put("sidcarteira", perfil.wallet);
        values.put("idag", perfil.agencyId);
        values.put("_rev_web", perfil.revWeb);
        // lastPublication must be non-null, because toDbString is called unconditionally.
        values.put("dh_ult_pub", perfil.lastPublication.toDbString());
        if (perfil.localId == 0) {
            long nextSequence = this.nextSequence("perfis", true);
            perfil.localId = nextSequence;
            values.put("idperfil", nextSequence);
            database.insert("perfis", null, values);
        } else {
            database.update("perfis", values, "idperfil=?",
                    new String[]{String.valueOf(perfil.localId)});
        }
    }

    /**
     * Does nothing when eventos already exists, so schema changes here do not reach existing
     * installs.
     */
    public final void createEventosTable(SQLiteDatabase database) {
        if (this.tableExists(database, "eventos")) {
            return;
        }
        StringBuilder sql = AppHelpers.concatFive("CREATE TABLE eventos (", "idev", " INTEGER PRIMARY KEY NOT NULL,",
                "idperfil", " INTEGER,");
        AppHelpers.appendFourStrings(sql, "dt", " TEXT NOT NULL,", "desc", " TEXT,");
        AppHelpers.appendFourStrings(sql, "cor", " INTEGER,", "hora_ini", " TEXT,");
        AppHelpers.appendFourStrings(sql, "hora_fim", " TEXT,", "obs", " TEXT,");
        AppHelpers.appendFourStrings(sql, "idtipoev", " INTEGER,", "idmotivoev", " INTEGER,");
        AppHelpers.appendFourStrings(sql, "idstatusev", " INTEGER,", "idev_pai", " INTEGER,");
        // The CREATE TABLE statement goes first in this batch, because the indexes that follow
        // need the table to exist.
        AppHelpers.execFourStatements(database, AppHelpers.appendFour(sql, "idempresa", " INTEGER,", "idpedido", " INTEGER)"), "CREATE INDEX eventos_001_ix ON eventos (dt);", "CREATE INDEX eventos_002_ix ON eventos (idtipoev);", "CREATE INDEX eventos_003_ix ON eventos (idmotivoev);");
        AppHelpers.execFourStatements(database, "CREATE INDEX eventos_004_ix ON eventos (idstatusev);", "CREATE INDEX eventos_006_ix ON eventos (idev_pai);", "CREATE INDEX eventos_007_ix ON eventos (idempresa);", "CREATE INDEX eventos_008_ix ON eventos (idpedido);");
    }

    public void deleteTabelaPrecoItem(TabelaPrecoItem tabelaPrecoItem) {
        SQLiteDatabase database = getWritableDatabase();
        String[] args = new String[]{String.valueOf(tabelaPrecoItem.id)};
        database.delete("tabprecos_itens", "idtabprecoitem = ?", args);
    }

    /**
     * Compares digits only, e.g. "12.345.678/0001-90" becomes "12345678000190". Only '.', '-' and
     * '/' are stripped from the stored column, so stored spaces or other characters prevent a
     * match. This lookup is not scoped by profile, and a null cnpj throws at replaceAll.
     */
    public Empresa findEmpresaByCnpj(String cnpj) {
        SQLiteDatabase database = getReadableDatabase();
        int mode = Flags.mode;
        String strippedCnpj = cnpj.replaceAll("[^0-9]", "");
        // Compares digits only, ignoring the formatting stored in cnpj_cpf
        String where = "replace(replace(replace(cnpj_cpf, '.', ''), '-',''), '/', '') = ?";
        Cursor cursor = database.query("empresas", new String[]{"idempresa"}, where, new String[]{strippedCnpj}, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Empresa result = cursor.moveToFirst() ? AppHelpers.readRecord(cursor, "idempresa", this) : null;
        cursor.close();
        return result;
    }

    /**
     * field is written into the SQL text as is, so it must name a column of produtos. Only value
     * is bound as an argument.
     */
    public Produto findProdutoByField(long userId, String field, String value) {
        SQLiteDatabase database = getReadableDatabase();
        String[] projection = new String[]{"idmaterial"};
        String selection = "idusuario =? and " + field + " =?";
        String[] selectionArgs = new String[]{String.valueOf(userId), value};
        Cursor cursor = database.query("produtos", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Produto produto = null;
        if (cursor.moveToFirst()) {
            produto = AppHelpers.readAltRecord(cursor, "idmaterial", this);
        }
        cursor.close();
        return produto;
    }

    /**
     * Same as listTitulosByPedido, but filtered by idfixo and ordered by idtitulo ascending.
     */
    public ArrayList<Titulo> listTitulosByFixo(long fixoId) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Titulo> results = new ArrayList<>();
        if (fixoId == 0) {
            return results;
        }
        String[] projection = new String[1];
        Map<Long, TituloRef> refs = Titulo.refs;
        projection[0] = "idtitulo";
        String selection = "idfixo=?";
        String[] selectionArgs = new String[]{String.valueOf(fixoId)};
        Cursor cursor = database.query("titulos", projection, selection, selectionArgs, null, null, "idtitulo", null);
        if (cursor == null) {
            return results;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return results;
        }
        while (true) {
            Map<Long, TituloRef> currentRefs = Titulo.refs;
            int columnIndex = cursor.getColumnIndex("idtitulo");
            long tituloId = cursor.getLong(columnIndex);
            results.add(loadTitulo(tituloId));
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        return results;
    }

    /**
     * Sets ativo on every row whose column equals columnValue, so one call can change many rows.
     * Table and column names go into the SQL text as is.
     */
    public void updateAtivoByColumn(String tableName, String columnName, String columnValue, String ativo) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = AppHelpers.newValues("ativo", ativo);
        String whereClause = AppHelpers.concatPair(columnName, "=?");
        String[] whereArgs = new String[]{columnValue};
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * When updateStock is false, estoque_real is not written, so an update keeps the stored stock.
     * A null updateStock throws on unboxing.
     */
    public void saveProduto(Produto produto, Boolean updateStock) {
        SQLiteDatabase database = getWritableDatabase();
        // localCode is replaced by the resolved user id before it is written to idusuario.
        long userId = this.resolveUserId(produto.localCode);
        produto.localCode = userId;
        ContentValues values = new ContentValues();
        values.put("idmaterial", produto.id);
        values.put("referencia", produto.reference);
        values.put("ds_mat", produto.description);
        // The accent-stripped copy is rewritten on every save, so searches stay in step with
        // ds_mat.
        values.put("ds_mat_busca", AppUtils.removeAccents(produto.description, false));
        values.put("codigo", produto.groupId);
        values.put("idmaterialfilial", produto.priority);
        values.put("ds_mat", produto.description);
        values.put("referencia_forn", produto.supplierReference);
        values.put("preco_venda", produto.salePrice);
        values.put("ds_marca", produto.brandName);
        values.put("dados_tec", produto.technicalData);
        values.put("idum", produto.unitId);
        if (updateStock) {
            values.put("estoque_real", produto.realStock);
        }
        values.put("vlr_custo", produto.cost);
        values.put("perc_lucro", produto.margin);
        values.put("tipo_calc", produto.kind);
        values.put("dt_atualizacao", produto.markup);
        values.put("idusuario", Long.valueOf(produto.localCode));
        values.put("cod_barras", produto.barcode);
        values.put("cod_sim1", produto.similarCode1);
        values.put("cod_sim2", produto.similarCode2);
        values.put("cod_sim3", produto.similarCode3);
        values.put("cod_sim4", produto.similarCode4);
        values.put("cod_sim5", produto.similarCode5);
        values.put("perc_comissao", produto.commissionPercent);
        values.put("ativo", produto.active);
        values.put("idclassif", produto.gradeId);
        values.put("idcategoria", produto.sizeId);
        values.put("tipo", produto.type);
        values.put("grade", produto.grade);
        values.put("tamanho", produto.size);
        values.put("cor", produto.color);
        values.put("calc_estoque", produto.stockCalc);
        values.put("_revprod", produto.legacyCode1);
        values.put("sidcatalogo", produto.legacyCode2);
        // createdAt must be non-null, because toDbString is called unconditionally.
        values.put("dh_cadastro", produto.createdAt.toDbString());
        values.put("idmarca", produto.brandId);
        values.put("estoque_min", produto.minStock);
        values.put("estoque_max", produto.maxStock);
        values.put("grade_config", produto.observation);
        values.put("com_grade", produto.status);
        values.put("qtde_unid", produto.volume);
        values.put("preco_unid", produto.height);
        values.put("peso_bruto", produto.netWeight);
        values.put("peso_liq", produto.depth);
        values.put("promo_preco_venda", produto.grossWeight);
        values.put("promo_qtde", produto.packSize);
        // A new product takes its id from nextSequence rather than from the table. An empty
        // reference is replaced by the id as text, e.g. id 57 gives "57". A null reference throws
        // at isEmpty.
        if (produto.id == 0) {
            long nextSequence = this.nextSequence("produtos", true);
            produto.id = nextSequence;
            values.put("idmaterial", nextSequence);
            if (produto.reference.isEmpty()) {
                produto.reference = String.valueOf(produto.id);
            }
            values.put("referencia", produto.reference);
            database.insert("produtos", null, values);
        } else {
            database.update("produtos", values, "idmaterial=?",
                    new String[]{String.valueOf(produto.id)});
        }
    }

}
