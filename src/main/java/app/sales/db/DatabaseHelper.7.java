package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import app.ui.AppHelpers;
import app.util.AppDate;
import com.lannotro.vendas.dao.Conta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// SQLite helper of the sales database: table creation, saving of records and lookup queries.
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_GRADES = "grades";
    public static final String TABLE_MARCAS = "marcas";
    public static final String TABLE_METAS_VENDAS = "metas_vendas";
    public static final String TABLE_MOTIVO_EVENTOS = "motivo_eventos";
    public static final String TABLE_MOVESTOQUE = "movestoque";
    public static final String TABLE_VENCIM_FIXOS = "vencim_fixos";
    /**
     * Defaults to 0 until it is set. Queries scoped by user read this field at call time.
     */
    public long userId = 0L;
    public long currentCompanyId = 0L;

    public void saveTitulo(BaixaCache baixa) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A title without a company is rejected before anything is written.
        if (baixa.companyId == 0)
            throw new AssertionError("Empresa deve ser definida no titulo.");
        // A missing account is replaced by the default account and stored back on baixa, so the
        // caller sees the account that was saved.
        if (baixa.accountId == 0)
            baixa.accountId = Conta.getContaPadrao().id;
        ContentValues values = new ContentValues();
        Map<Long, PaymentMethod> formasCobranca = BaixaCache.COBRANCA_CACHE;
        values.put("idpedido", baixa.orderId);
        values.put("iddocto", baixa.paidId);
        AppHelpers.putLongValue(this, baixa.agentId, values, "idusuario");
        values.put("idempresa", baixa.companyId);
        values.put("idcobranca", baixa.chargeId);
        values.put("idcondpagto", baixa.conditionId);
        values.put("dt_cadastro", baixa.createdOn.toIsoDateTime());
        values.put("dt_vencim",   baixa.dueDate.toDateString());
        values.put("numero", baixa.number);
        values.put("vlr_titulo", baixa.totalValue);
        values.put("vlr_saldo", baixa.balance);
        values.put("vlr_multa", baixa.fine);
        values.put("perc_juros_mes", baixa.interestRate);
        values.put("status", baixa.status);
        values.put("tipo", baixa.type);
        values.put("dt_emissao",   baixa.issuedOn.toDateString());
        values.put("idconta", baixa.accountId);
        values.put("cod_barras", baixa.barCode);
        values.put("obs", baixa.note);
        values.put("nro_parc", baixa.installmentNo);
        values.put("tot_parc", baixa.installmentTotal);
        values.put("idcatfinan", baixa.syncOrder);
        values.put("idsubcatfinan", baixa.parentId);
        // A zero titleRowId means a new row. The id returned by insert is written back, so saving
        // the same object again updates instead of inserting. If the insert fails, that id is -1.
        if (baixa.titleRowId == 0)
            baixa.titleRowId = db.insert("titulos", null, values);
        else
            db.update("titulos", values, "idtitulo=?", new String[]{String.valueOf(baixa.titleRowId)});
    }

    public final void createMarcasTable(SQLiteDatabase db) {
        // Creation happens only when the table is absent, and its indexes are created only
        // together with it. An existing table is left as it is, even when its indexes are missing.
        if (tableExists(db, TABLE_MARCAS)) return;
        String ddl = "CREATE TABLE " + TABLE_MARCAS + " (idmarca INTEGER PRIMARY KEY NOT NULL,idperfil INTEGER,idusuario INTEGER,referencia varchar(20),ds_marca varchar(255),ativo varchar(1),ordem INTEGER,sidmarca VARCHAR(36),_rev VARCHAR(100),sidag VARCHAR(36),sidmarcacat VARCHAR(36),_revcat VARCHAR(100),idmarca_web INTEGER,_rev_web VARCHAR(100),cod_sinc VARCHAR(100))";
        db.execSQL(ddl);
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_001_ix ON " + TABLE_MARCAS + " (referencia);");
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_002_ix ON " + TABLE_MARCAS + " (ds_marca);");
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_003_ix ON " + TABLE_MARCAS + " (sidmarca);");
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_004_ix ON " + TABLE_MARCAS + " (idperfil);");
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_005_ix ON " + TABLE_MARCAS + " (sidmarcacat);");
        db.execSQL("CREATE INDEX " + TABLE_MARCAS + "_006_ix ON " + TABLE_MARCAS + " (idusuario);");
    }

    /**
     * Dates are compared as epoch seconds through strftime('%s'), so a stored value with a time
     * part does not match a date-only one unless both resolve to the same second. Text SQLite
     * cannot parse gives NULL and never matches. Only rows of the current userId are counted.
     */
    public boolean hasTituloOnDate(long vencFixoId, AppDate dueDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT count(IDTITULO) FROM TITULOS where IDUSUARIO = ? and IDFIXO = ? and strftime('%s', DT_VENCIM) = strftime('%s', '" + dueDate.toDateString() + "')";
        Cursor crs = db.rawQuery(sql, new String[]{String.valueOf(this.userId), String.valueOf(vencFixoId)});
        // count() always yields exactly one row, so moveToFirst cannot land on an empty cursor.
        crs.moveToFirst();
        int rc = crs.getInt(0);
        crs.close();
        return rc > 0;
    }

    public ArrayList<PaymentMethod> listFormasCobrancaAtivo(long idUsuario, String ativo) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PaymentMethod> ret = new ArrayList<PaymentMethod>();
        String filtroAtivo = "";
        String[] args = new String[]{String.valueOf(idUsuario)};
        // An empty ativo turns the active filter off. A null ativo throws on length(). ifnull
        // treats rows with no ativo flag as 'S', so they match a filter of 'S'.
        if (ativo.length() != 0) {
            filtroAtivo = " and (ifnull(ativo, 'S') = ?)";
            args = new String[]{String.valueOf(idUsuario), ativo};
        }
        // Results follow ordem. Each id is expanded to a full PaymentMethod through loadCharge.
        Cursor cursor = db.query("formas_cobrancas", new String[]{"idcobranca"}, "idusuario" + "=?" + filtroAtivo, args, null, null, "ordem", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PaymentMethod item = loadCharge(cursor.getInt(cursor.getColumnIndex("idcobranca")));
                    ret.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ret;
    }

    public int countBaixasByPedido(long idPedido) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The idpedido > 0 guard makes an id of zero or below always count 0.
        String sql = "SELECT  count(idbaixa) FROM titulos_baixas where idpedido > 0" + " and idpedido = " + String.valueOf(idPedido);
        Cursor crs = db.rawQuery(sql, null);
        crs.moveToFirst();
        int rc = crs.getInt(0);
        crs.close();
        return rc;
    }

    public void markAsPending(ChangeLog item) {
        // The status is set before saving, so the stored row is marked pending.
        item.status = "P";
        saveStockMovement(item, true);
    }

    // Prefix followed by the next product sequence number
    public String describeProdutos(boolean fromTemp) {
        return tempPrefix(fromTemp) + String.valueOf(nextSequence("produtos", false));
    }

    public void saveUsuario(User item) {
        // Every user must belong to a profile. The check runs before any database work.
        if (item.profileRef <= 0)
            throw new AssertionError("Nenhum perfil definido.");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        boolean isNew = item.customerId == 0;
        values.put("idusuario", item.customerId);
        values.put("idperfil", resolveProfileId(item.profileRef));
        values.put("email", item.email);
        values.put("idvendedor", item.companyCode);
        values.put("nome_usu", item.userName);
        values.put("url_android", item.reference);
        values.put("url_android_interna", item.secondaryName);
        values.put("idempresa", item.lastSync);
        values.put("caminho_logo", item.logoPath);
        values.put("caminho_logo_mini", item.logoMiniPath);
        values.put("nome", item.name);
        values.put("nome_fantasia", item.tradeName);
        values.put("tipo_doc", item.docType);
        values.put("cnpj_cpf", item.docNumber);
        values.put("inscricao_est", item.stateRegistration);
        values.put("fone", item.phone);
        values.put("fone2", item.phone2);
        values.put("fax", item.fax);
        values.put("cep", item.zipCode);
        values.put("endereco", item.address);
        values.put("bairro", item.district);
        values.put("nro_endereco", item.addressNumber);
        values.put("complemento", item.complement);
        values.put("ds_cidade", item.city);
        values.put("iduf", item.stateCode);
        values.put("obs", item.notes);
        values.put("email", item.email);
        values.put("titulo", item.alias);
        values.put("cargo", item.badge);
        values.put("envia_pdf", item.sendPdf);
        values.put("envia_xls", item.reserved);
        values.put("envia_csv", item.extra);
        values.put("envia_json", item.sendJson);
        values.put("envio_configurado", item.sendConfigured);
        values.put("envia_empresa", item.sendCompany);
        values.put("envia_remetente", item.sendSender);
        values.put("email_alternativo", item.alternateEmail);
        values.put("email_representada", item.representedEmail);
        values.put("campos_adic_json", item.customFieldsJson);
        values.put("end_web", item.webSite);
        values.put("skype", item.skype);
        values.put("facebook", item.facebook);
        values.put("cod_usuario", item.userCode);
        values.put("num_dec_vlr_unit_prod", item.decimals);
        values.put("num_dec_qtde_prod", item.rank);
        values.put("sidag", item.agSyncId);
        values.put("sidat", item.legacyAgentTag);
        values.put("_rev", item.revisionTag);
        values.put("idag", item.agentGroupId);
        values.put("idat", item.agentId);
        values.put("_rev_web", item.serverRevision);
        values.put("cod_sinc", item.syncCode);
        // The id is taken from the sequence only for new users, and it overwrites the zero
        // idusuario put above. referencia is set only here, so updates leave the stored referencia
        // untouched.
        if (isNew) {
            long usuarioId = nextSequence("usuarios", true);
            item.customerId = usuarioId;
            item.representedName = String.valueOf(usuarioId);
            values.put("idusuario", item.customerId);
            values.put("referencia", item.representedName);
            db.insert("usuarios", null, values);
        } else
            db.update("usuarios", values, "idusuario" + "=?", new String[]{String.valueOf(item.customerId)});
        // Runs after both insert and update, so user references are refreshed on every save.
        fixUserReferences(db);
    }

    public final void createMetasVendasTable(SQLiteDatabase db) {
        // Same create-once rule as the other tables. idmetavenda uses AUTOINCREMENT, and
        // createIndex numbers its indexes 1 and 2.
        if (tableExists(db, TABLE_METAS_VENDAS)) return;
        StringBuilder ddl = new StringBuilder();
        ddl.append("CREATE TABLE ").append(TABLE_METAS_VENDAS).append(" (");
        ddl.append("idmetavenda").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        ddl.append("idperfil").append(" INTEGER,");
        ddl.append("idusuario").append(" INTEGER,");
        ddl.append("nome").append(" VARCHAR(255),");
        ddl.append("vlr_meta").append(" REAL,");
        ddl.append("dt_inicio").append(" VARCHAR(50),");
        ddl.append("dt_fim").append(" VARCHAR(50),");
        ddl.append("tipo").append(" INTEGER,").append("commaText").append(" VARCHAR(255),").append("commaTextIDs").append(" VARCHAR(255),").append("ordem").append(" INTEGER)");
        db.execSQL(ddl.toString());
        createIndex(db, TABLE_METAS_VENDAS, 1, "idperfil");
        createIndex(db, TABLE_METAS_VENDAS, 2, "idusuario");
    }

    /**
     * LIMIT 0 reads no rows, but the cursor still carries the column names. Any error, including a
     * missing table, is logged and reported as false. The cursor is closed on every path.
     */
    public final boolean columnExists(SQLiteDatabase db, String nomeTabela, String nomeColuna) {
        boolean retorno = false;
        Cursor cursor = null;
        String ddl = "SELECT * FROM " + nomeTabela + " LIMIT 0";

        try {
            cursor = db.rawQuery(ddl, null);
            int columnIndex = cursor.getColumnIndex(nomeColuna);
            if (columnIndex != -1) {
                retorno = true;
            }
        } catch (Exception e) {
            Log.d("existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            retorno = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retorno;
    }

    public ArrayList<PaymentMethod> listFormasCobranca() {
        // Only active payment methods ('S') of the current user.
        return listFormasCobrancaAtivo(this.userId, "S");
    }

    public int countBaixasByDocto(long iddocto) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The iddocto > 0 guard makes an id of zero or below always count 0.
        String sql = "SELECT  count(idbaixa) FROM titulos_baixas where iddocto > 0" + " and iddocto = " + String.valueOf(iddocto);
        Cursor crs = db.rawQuery(sql, null);
        crs.moveToFirst();
        int rc = crs.getInt(0);
        crs.close();
        return rc;
    }

    public void clearAssinatura(long idusuario) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The signature is cleared to an empty string, not NULL.
        values.put("assinatura", "");
        db.update("usuarios", values, "idusuario" + "=?", new String[]{String.valueOf(idusuario)});
    }

    // Prefix followed by the next price table sequence number
    public String describeTabPrecos(boolean fromTemp) {
        return tempPrefix(fromTemp) + String.valueOf(nextSequence("tabprecos", false));
    }

    public void saveVencimentoFixo(Person item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ds_fixo", item.name);
        AppHelpers.putLongValue(this, item.taxCode, values, "idusuario");
        values.put("idempresa", item.startTime);
        values.put("idconta", item.endTime);
        values.put("idcobranca", item.openedAt);
        values.put("idcondpagto", item.closedAt);
        values.put("tipo", item.email);
        values.put("recorrencia", item.sexCode);
        values.put("freq", item.altSexCode);
        values.put("dh_cadastro", item.balance.toIsoDateTime());
        values.put("dt_1ro_venc", item.creditLimit.toDateString());
        values.put("intervalo_dias", item.rank);
        values.put("vlr_total", item.weight);
        values.put("ano_gerado", item.quantity);
        // A zero personId inserts a new fixed due entry and stores the generated idfixo back on
        // the item. Otherwise the existing row is updated.
        if (item.personId == 0)
            item.personId = db.insert(TABLE_VENCIM_FIXOS, null, values);
        else
            db.update(TABLE_VENCIM_FIXOS, values, "idfixo" + "=?", new String[]{String.valueOf(item.personId)});
    }

    public final void createMotivoEventosTable(SQLiteDatabase db) {
        // Created only when absent, with indexes on ds_mot and tipo.
        if (tableExists(db, TABLE_MOTIVO_EVENTOS)) return;
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append(TABLE_MOTIVO_EVENTOS).append(" (").append("idmotivoev").append(" INTEGER PRIMARY KEY NOT NULL,").append("idperfil").append(" INTEGER,").append("ds_mot").append(" TEXT,").append("tipo").append(" TEXT)");
        db.execSQL(sql.toString());
        db.execSQL("CREATE INDEX " + TABLE_MOTIVO_EVENTOS + "_001_ix ON " + TABLE_MOTIVO_EVENTOS + " (ds_mot);");
        db.execSQL("CREATE INDEX " + TABLE_MOTIVO_EVENTOS + "_002_ix ON " + TABLE_MOTIVO_EVENTOS + " (tipo);");
    }

    /**
     * Any exception from the probe query counts as "table absent", so a broken table reads the
     * same as a missing one.
     */
    public boolean tableExists(SQLiteDatabase db, String nome) {
        boolean retorno;
        try {
            retorno = true;
            db.rawQuery("SELECT * FROM " + nome + " LIMIT 0", null);
        } catch (Exception e) {
            retorno = false;
        }
        return retorno;
    }

    public List<PaymentMethod> listFormasCobrancaComTipo() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PaymentMethod> ret = new ArrayList<PaymentMethod>();
        // ifnull maps a NULL tipo to '' so that both NULL and empty tipo are excluded. Only the
        // current userId's methods are listed, sorted by ds_cob.
        String where = "idusuario=? and ifnull(tipo, '') <> ''";
        Cursor cursor = db.query("formas_cobrancas", new String[]{"idcobranca"}, where, new String[]{String.valueOf(this.userId)}, null, null, "ds_cob", null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    PaymentMethod item = loadCharge(cursor.getInt(cursor.getColumnIndex("idcobranca")));
                    ret.add(item);
                } while (cursor.moveToNext());
            cursor.close();
        }
        return ret;
    }

    /**
     * Number of companies linked to the given profile. A profile with none gives 0.
     */
    public int countEmpresasByPerfil(long idperfil) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT  COUNT(idempresa) FROM empresas WHERE idperfil=?";
        Cursor crs = db.rawQuery(sql, new String[]{String.valueOf(idperfil)});
        crs.moveToFirst();
        int rc = crs.getInt(0);
        crs.close();
        return rc;
    }

    /**
     * The table and column names go into the SQL as given. Only id is bound as a parameter.
     */
    public final void updateCodSinc(String nometabela, String fld, long id, String codsinc) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = AppHelpers.newValues("cod_sinc", codsinc);
        db.update(nometabela, values, fld + "=?", new String[]{String.valueOf(id)});
    }

    public void saveVendedor(Seller item) {
        SQLiteDatabase db = getWritableDatabase();
        // A seller needs a positive profile id. The check throws before any row is written.
        if (item.profileId <= 0)
            throw new AssertionError("Nenhum perfil definido.");
        ContentValues values = new ContentValues();
        boolean isNew = item.sellerId == 0;
        values.put("idperfil", item.profileId);
        values.put("referencia", item.title);
        values.put("nome", item.lastName);
        values.put("nome_fantasia", item.firstName);
        values.put("email", item.code);
        values.put("tipo", item.role);
        values.put("nro_licenca", item.note);
        values.put("tipo_lic", item.gender);
        values.put("email_contato", item.email);
        values.put("fone", item.phone);
        values.put("fone2", item.document);
        values.put("ativo", item.activeFlag);
        values.put("cod_sinc", item.zone);
        values.put("_rev_web", item.region);
        values.put("versao_online", item.deletedFlag);
        values.put("ordem", item.position);
        values.put("id", item.id);
        values.put("uid", item.city);
        values.put("token", item.stateCode);
        values.put("idag", item.goal);
        values.put("idacesso", item.maxOrders);
        values.put("idcarteira", item.priority);
        values.put("bloqueio", item.blockedFlag);
        // A new seller gets the next sequence id. An empty title falls back to that id as text,
        // and it is put again because it may have changed after the first put. A null title throws
        // here.
        if (isNew) {
            long vendedorId = nextSequence("vendedores", true);
            item.sellerId = vendedorId;
            if (item.title.isEmpty())
                item.title = String.valueOf(vendedorId);
            values.put("idvendedor", item.sellerId);
            values.put("referencia", item.title);
            db.insert("vendedores", null, values);
        } else
            db.update("vendedores", values, "idvendedor" + "=?", new String[]{String.valueOf(item.sellerId)});
    }

    public final void createMovEstoqueTable(SQLiteDatabase db) {
        // Created only when absent, followed by fifteen single-column indexes, each numbered after
        // the table name.
        if (tableExists(db, TABLE_MOVESTOQUE)) return;
        StringBuilder ddl = new StringBuilder();
        ddl.append("CREATE TABLE ").append(TABLE_MOVESTOQUE).append(" (").append("idmovest").append(" INTEGER PRIMARY KEY,").append("operacao").append(" TEXT,").append("sinal").append(" INTEGER,").append("idmaterial").append(" INTEGER,").append("idusuario").append(" INTEGER,").append("idpedido").append(" INTEGER,").append("idempresa").append(" INTEGER,").append("qtde").append(" REAL,").append("estoque").append(" REAL,").append("dt_mov").append(" TEXT,").append("obs").append(" TEXT,").append("idvendedor").append(" INTEGER,").append("sidag").append(" VARCHAR(36),").append("sidat").append(" VARCHAR(36),").append("sidmaterial").append(" VARCHAR(36),").append("_rev").append(" VARCHAR(100),").append("sdh_cadastro").append(" INTEGER,").append("nome_vendedor").append(" VARCHAR(100),").append("uid").append(" VARCHAR(36),").append("integra_id").append(" VARCHAR(36),").append("sidmovest").append(" VARCHAR(36),").append("status_sinc").append(" VARCHAR(1))");
        db.execSQL(ddl.toString());
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_001_ix ON " + TABLE_MOVESTOQUE + " (sinal);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_002_ix ON " + TABLE_MOVESTOQUE + " (idmaterial);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_003_ix ON " + TABLE_MOVESTOQUE + " (idusuario);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_004_ix ON " + TABLE_MOVESTOQUE + " (idpedido);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_005_ix ON " + TABLE_MOVESTOQUE + " (dt_mov);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_006_ix ON " + TABLE_MOVESTOQUE + " (operacao);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_007_ix ON " + TABLE_MOVESTOQUE + " (sidag);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_008_ix ON " + TABLE_MOVESTOQUE + " (sidat);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_009_ix ON " + TABLE_MOVESTOQUE + " (sidmaterial);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_010_ix ON " + TABLE_MOVESTOQUE + " (sdh_cadastro);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_011_ix ON " + TABLE_MOVESTOQUE + " (uid);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_012_ix ON " + TABLE_MOVESTOQUE + " (integra_id);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_013_ix ON " + TABLE_MOVESTOQUE + " (sidmovest);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_014_ix ON " + TABLE_MOVESTOQUE + " (status_sinc);");
        db.execSQL("CREATE INDEX " + TABLE_MOVESTOQUE + "_015_ix ON " + TABLE_MOVESTOQUE + " (idvendedor);");
    }

    /**
     * The caller's query must select an idtabprecoitem column, because each row is loaded again by
     * that id. Rows whose item cannot be loaded are left out of the result.
     */
    public ArrayList<PriceTableItem> listTabPrecoItens(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<PriceTableItem> ret = new ArrayList<PriceTableItem>();
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    PriceTableItem item = loadPriceTableItem(cursor.getLong(cursor.getColumnIndex("idtabprecoitem")));
                    if (item != null) {
                        ret.add(item);
                        // The product is attached after the add, and the list holds the same
                        // object, so the stored item sees it.
                        item.product = getProduct(item.productId);
                    }
                } while (cursor.moveToNext());
            cursor.close();
        }
        return ret;
    }

    /**
     * Ids are read first in ordem order, then each grade is read by its own query. The result
     * follows ordem, and an id whose row is no longer found is skipped.
     */
    public List<Grade> listGrades() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor_t = db.query(TABLE_GRADES, new String[]{"idgrade"}, null, null, null, null, "ordem", null);
        ArrayList<Grade> ret = new ArrayList<Grade>();
        if (cursor_t != null) {
            if (cursor_t.moveToFirst())
                do {
                    long idgrade = cursor_t.getLong(cursor_t.getColumnIndex("idgrade"));
                    Cursor cursor = getReadableDatabase().query(TABLE_GRADES, new String[]{"idgrade", "idperfil", "ds_grade", "obs", "info_itens", "ordem"}, "idgrade" + "=?", new String[]{String.valueOf(idgrade)}, null, null, null, null);
                    Grade item = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst())
                            do {
                                String dsGrade = cursor.getString(cursor.getColumnIndex("ds_grade"));
                                String obs = cursor.getString(cursor.getColumnIndex("obs"));
                                String infoItens = cursor.getString(cursor.getColumnIndex("info_itens"));
                                // Null text columns become empty strings, so callers of Grade
                                // never get null for ds_grade, obs or info_itens.
                                item = new Grade(cursor.getLong(cursor.getColumnIndex("idgrade")), cursor.getLong(cursor.getColumnIndex("idperfil")), dsGrade == null ? "" : dsGrade, obs == null ? "" : obs, infoItens == null ? "" : infoItens, cursor.getInt(cursor.getColumnIndex("ordem")));
                            } while (cursor.moveToNext());
                        cursor.close();
                    }
                    if (item != null)
                        ret.add(item);
                } while (cursor_t.moveToNext());
            cursor_t.close();
        }
        return ret;
    }

}
