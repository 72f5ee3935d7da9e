package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.AppDate;
import app.util.FileConstants;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A profileId of 0 means not yet chosen. getUnreadNotifs fills it in on first use.
     */
    public long userId = 0L;
    public long profileId = 0L;

    /**
     * Loads one payment condition by its local id, or returns null when none exists.
     */
    public CondPagto loadCondPagto(final long condPagtoId) {
        CondPagto condPagto = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("cond_pagtos", new String[]{"idcondpagto", "ds_cond", "dias", "idusuario", "referencia", "ativo", "perc_acresc", "perc_desc", "ordem", "tipo", "sidag", "sidat", "sidcondpagto", "_rev", "idag", "idat", "idcondpagto_web", "_rev_web", "cod_sinc"}, "idcondpagto=?", new String[]{String.valueOf(condPagtoId)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Null text columns are replaced with defaults before reaching the
                    // constructor: "" for most, "0" for dias, "S" for ativo and "V" for tipo. The
                    // result stays null when no row has this id.
                    condPagto = new CondPagto(
                            cursor.getInt(cursor.getColumnIndex("idcondpagto")),
                            cursor.getString(cursor.getColumnIndex("ds_cond")) == null ? "" : cursor.getString(cursor.getColumnIndex("ds_cond")),
                            cursor.getString(cursor.getColumnIndex("dias")) == null ? "0" : cursor.getString(cursor.getColumnIndex("dias")),
                            this.resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario"))),
                            cursor.getString(cursor.getColumnIndex("referencia")) == null ? "" : cursor.getString(cursor.getColumnIndex("referencia")),
                            cursor.getString(cursor.getColumnIndex("ativo")) == null ? "S" : cursor.getString(cursor.getColumnIndex("ativo")),
                            cursor.getString(cursor.getColumnIndex("tipo")) == null ? "V" : cursor.getString(cursor.getColumnIndex("tipo")),
                            cursor.getDouble(cursor.getColumnIndex("perc_acresc")), cursor.getDouble(cursor.getColumnIndex("perc_desc")),
                            cursor.getString(cursor.getColumnIndex("sidag")) == null ? "" : cursor.getString(cursor.getColumnIndex("sidag")),
                            cursor.getString(cursor.getColumnIndex("sidat")) == null ? "" : cursor.getString(cursor.getColumnIndex("sidat")),
                            cursor.getString(cursor.getColumnIndex("sidcondpagto")) == null ? "" : cursor.getString(cursor.getColumnIndex("sidcondpagto")),
                            cursor.getString(cursor.getColumnIndex("_rev")) == null ? "" : cursor.getString(cursor.getColumnIndex("_rev")));
                    condPagto.firstDay = cursor.getInt(cursor.getColumnIndex("ordem"));
                    condPagto.intervalDays = cursor.getInt(cursor.getColumnIndex("idag"));
                    condPagto.paymentCount = cursor.getInt(cursor.getColumnIndex("idat"));
                    condPagto.installments = cursor.getInt(cursor.getColumnIndex("idcondpagto_web"));
                    condPagto.codeA = cursor.getString(cursor.getColumnIndex("_rev_web")) == null ? "" : cursor.getString(cursor.getColumnIndex("_rev_web"));
                    condPagto.codeB = cursor.getString(cursor.getColumnIndex("cod_sinc")) == null ? "" : cursor.getString(cursor.getColumnIndex("cod_sinc"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return condPagto;
    }

    /**
     * Loads one notification by sid, or returns null when none exists. Null text columns become
     * "". cod_acao reads as 0 when null.
     */
    public final Notif loadNotif(String sidNotif) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("notif", new String[]{"sidnotif", "idperfil", "assunto", "msg", "de", "para", "uid_de", "uid_para", "dh_cadastro", "notificado", "dh_notificado", "lido", "dh_lido", "origem", "cod_acao"}, "sidnotif=?", new String[]{sidNotif}, null, null, null, null);
        Notif notif = null;
        if (cursor != null)
            cursor.moveToFirst();

        if (cursor != null && cursor.moveToFirst()) {
            notif = new Notif();
            notif.sid = cursor.getString(cursor.getColumnIndex("sidnotif"));
            cursor.getLong(cursor.getColumnIndex("idperfil"));
            notif.subject =
                    cursor.getString(cursor.getColumnIndex("assunto")) == null ? "" : cursor.getString(cursor.getColumnIndex("assunto"));
            notif.message =
                    cursor.getString(cursor.getColumnIndex("msg")) == null ? "" : cursor.getString(cursor.getColumnIndex("msg"));
            notif.fromUser =
                    cursor.getString(cursor.getColumnIndex("de")) == null ? "" : cursor.getString(cursor.getColumnIndex("de"));
            notif.toUser =
                    cursor.getString(cursor.getColumnIndex("para")) == null ? "" : cursor.getString(cursor.getColumnIndex("para"));
            notif.fromUid =
                    cursor.getString(cursor.getColumnIndex("uid_de")) == null ? "" : cursor.getString(cursor.getColumnIndex("uid_de"));
            notif.toUid =
                    cursor.getString(cursor.getColumnIndex("uid_para")) == null ? "" : cursor.getString(cursor.getColumnIndex("uid_para"));
            notif.createdAt = new AppDate();
            notif.createdAt.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_cadastro")));
            notif.notified =
                    cursor.getString(cursor.getColumnIndex("notificado")) == null ? "" : cursor.getString(cursor.getColumnIndex("notificado"));
            notif.notifiedAt = new AppDate();
            // Null dates are passed on as "" before parsing.
            notif.notifiedAt.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_notificado")) == null ? "" : cursor.getString(cursor.getColumnIndex("dh_notificado")));
            notif.read =
                    cursor.getString(cursor.getColumnIndex("lido")) == null ? "" : cursor.getString(cursor.getColumnIndex("lido"));
            notif.readAt = new AppDate();
            notif.readAt.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_lido")) == null ? "" : cursor.getString(cursor.getColumnIndex("dh_lido")));
            notif.origin =
                    cursor.getString(cursor.getColumnIndex("origem")) == null ? "" : cursor.getString(cursor.getColumnIndex("origem"));
            notif.actionCode =
                    cursor.getInt(cursor.getColumnIndex("cod_acao"));
        }
        if (cursor != null)
            cursor.close();

        return notif;
    }

    /**
     * Only the first matching item id is used. It returns null when the price table has no item
     * for this material.
     */
    public PriceTableItem findTabPrecoItem(long tabPrecoId, long materialId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT " + "idtabprecoitem" + " FROM " + "tabprecos_itens" + " where " + "idtabpreco" + " = '" + tabPrecoId + "' and " + "idmaterial" + " = " + materialId;
        PriceTableItem tabPrecoItem = null;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                tabPrecoItem = loadPriceTableItem(cursor.getLong(0));
            }
            cursor.close();
        }
        return tabPrecoItem;
    }

    public void updateMovEstoque(long idMovest, String sidMovest, String rev) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesTmp = new ContentValues();
        valuesTmp.put("sidmovest", sidMovest);
        valuesTmp.put("_rev", rev);
        // The sync id, revision and status_sinc flag are written in one update, so they always
        // change together.
        valuesTmp.put("status_sinc", "S");
        db.update("movestoque", valuesTmp, "idmovest=?", new String[]{String.valueOf(idMovest)});
    }

    public void saveFlex(Flex flex) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesTmp = new ContentValues();
        valuesTmp.put("ds_flex", flex.description);
        valuesTmp.put("vlr_credito", flex.credit);
        valuesTmp.put("perc_min", flex.minPercent);
        valuesTmp.put("dt_ini", flex.startDate.toDateString());
        valuesTmp.put("dt_fim", flex.endDate.toDateString());
        valuesTmp.put("idusuario", resolveUserId(flex.userId));
        valuesTmp.put("sidflex", flex.sidFlex);
        valuesTmp.put("_rev", flex.rev);

        long currentId = flex.id;
        // An id of 0 marks a flex that has not been stored yet. A new id comes from nextSequence
        // and is written back to flex.id before the insert, so a second save updates instead of
        // inserting again.
        if (currentId == 0L) {
            long id = nextSequence("flex", true);
            valuesTmp.put("idflex", flex.id = id);
            db.insert("flex", null, valuesTmp);
        } else {
            // The update is keyed by the id captured before any change, so it matches the existing
            // row.
            db.update("flex", valuesTmp, "idflex=?", new String[]{String.valueOf(currentId)});
        }
    }

    public void createIndex(SQLiteDatabase db, String table, String name, String[] cols) {
        // The index name is the table name followed directly by name with no separator, e.g. table
        // "flex" and name "_001_ix" give "flex_001_ix". Columns are joined with
        // FileConstants.COMMA. IF NOT EXISTS makes repeated calls harmless.
        db.execSQL(new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                .append(table)
                .append(name)
                .append(" ON ")
                .append(table)
                .append(" (")
                .append(TextUtils.join(FileConstants.COMMA, cols))
                .append(");")
                .toString());
    }

    public final void createVencimFixosTable(SQLiteDatabase db) {
        // Returns early when the table exists, so indexes are only created together with a new
        // table and the method can run on every start.
        if (tableExists(db, "vencim_fixos")) {
            return;
        }
        StringBuilder createTable = new StringBuilder("CREATE TABLE vencim_fixos (")
                .append("idfixo").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("ds_fixo").append(" VARCHAR(100),");

        createTable.append("idusuario").append(" INTEGER,")
                .append("idempresa").append(" INTEGER,");

        createTable.append("idconta").append(" INTEGER,")
                .append("idcobranca").append(" INTEGER,");

        createTable.append("idcondpagto").append(" INTEGER,")
                .append("tipo").append(" VARCHAR(1),");

        createTable.append("recorrencia").append(" VARCHAR(1),")
                .append("freq").append(" VARCHAR(1),");

        createTable.append("dh_cadastro").append(" VARCHAR(20),")
                .append("dt_1ro_venc").append(" VARCHAR(12),");

        createTable.append("vlr_total").append(" REAL,")
                .append("intervalo_dias").append(" INTEGER,");

        createTable.append("ano_gerado").append(" INTEGER)");
        db.execSQL(createTable.toString());

        // Indexes are created after the table, because CREATE INDEX needs the table to exist.
        createNumberedIndex(db, "vencim_fixos", 1, "ds_fixo");
        createNumberedIndex(db, "vencim_fixos", 2, "ano_gerado");
    }

    public CondPagto findCondPagtoByUsuario(User currentUser, String condPagtoField, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                "cond_pagtos",
                new String[]{"idcondpagto"},
                "idusuario=? AND " + condPagtoField + "=?",
                new String[]{String.valueOf(currentUser.customerId), value},
                null,
                null,
                null,
                null);
        CondPagto condPagto = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching id is used. The full record is then read by
                // loadCondPagto.
                condPagto = loadCondPagto(cursor.getInt(cursor.getColumnIndex("idcondpagto")));
            }
            cursor.close();
        }
        return condPagto;
    }

    public List<Notif> getUnreadNotifs() {
        ArrayList<Notif> notifList = new ArrayList<>();
        // A profileId of 0 means no profile has been chosen yet. It then falls back to the first
        // profile and keeps it in the field, so later calls reuse it. If no profiles exist, the
        // result is an empty list.
        if (this.profileId == 0L) {
            ArrayList<Profile> profilesList = (ArrayList<Profile>) this.getAllProfiles();
            if (profilesList.size() == 0) {
                return notifList;
            }
            this.profileId = profilesList.get(0).localId;
        }
        // Only rows with lido = 'N' count as unread, so updateNotifLido must store 'N' for a
        // notification to show up here. Rows are ordered newest first by turning the leading part
        // of dh_cadastro into epoch seconds.
        Cursor cursor = this.getReadableDatabase().query("notif", new String[]{"sidnotif"},
                "idperfil=? and lido = 'N'",
                new String[]{String.valueOf(this.profileId)},
                null,
                null,
                " strftime('%s', substr(dh_cadastro,0,20)) desc ",
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each notification is reloaded in full by its sid, which costs one extra
                    // query per row.
                    notifList.add(loadNotif(cursor.getString(cursor.getColumnIndex("sidnotif"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return notifList;
    }

    /**
     * Returns items of one price table for one user, optionally narrowed by brand and size of the
     * linked product.
     */
    public ArrayList<PriceTableItem> findTabPrecoItens(long currentUserId, long tabPrecoId, List<Long> brandIds, List<Long> sizeIds) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tabprecos_itens", new String[]{"idtabprecoitem"}, "idusuario=? and idtabpreco=?", new String[]{String.valueOf(currentUserId), String.valueOf(tabPrecoId)}, null, null, null, null);
        ArrayList<PriceTableItem> priceTabList = new ArrayList<>();
        PriceTableItem priceTabItem;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    priceTabItem = loadPriceTableItem(cursor.getLong(cursor.getColumnIndex("idtabprecoitem")));
                    if (priceTabItem != null) {
                        priceTabItem.product = getProduct(priceTabItem.productId);
                        if (priceTabItem.product != null) {
                            if (brandIds != null && brandIds.size() > 0) {
                                if (!brandIds.contains(priceTabItem.product.brandId)) {
                                    // continue inside a do-while jumps to the while test, so the
                                    // cursor still advances and the skipped item is never added. A
                                    // null or empty filter list applies no filter. Items whose
                                    // product cannot be loaded are always dropped.
                                    continue;
                                }
                            }
                            if (sizeIds != null && sizeIds.size() > 0) {
                                if (!sizeIds.contains(priceTabItem.product.sizeId)) {
                                    continue;
                                }
                            }
                            priceTabList.add(priceTabItem);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return priceTabList;
    }

    /**
     * The flag is stored as given. getUnreadNotifs treats only 'N' as unread.
     */
    public void updateNotifLido(String sidnotif, String flag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesTmp = new ContentValues();
        valuesTmp.put("lido", flag);
        db.update("notif", valuesTmp, "sidnotif=?", new String[]{sidnotif});
    }

    public final void createAcessosItensTable(SQLiteDatabase database) {
        // Returns early when the table exists, which also skips the index creation below.
        if (tableExists(database, "acessos_itens")) {
            return;
        }
        StringBuilder createTable = new StringBuilder("CREATE TABLE acessos_itens (")
                .append("sidacessoitem").append(" VARCHAR(36) PRIMARY KEY,")
                .append("_rev").append(" VARCHAR(100),");

        createTable.append("sidacesso").append(" VARCHAR(36),")
                .append("chave").append(" VARCHAR(255),");

        createTable.append("valor").append(" VARCHAR(2000),")
                .append("ds_acesso_item").append(" VARCHAR(255),");

        createTable.append("idperfil").append(" INTEGER)");
        database.execSQL(createTable.toString());

        // These plain CREATE INDEX statements are safe only because the tableExists check above
        // returns before them when the table is already there. Running them again would fail on
        // the existing index names.
        database.execSQL("CREATE INDEX acessos_itens_001_ix ON acessos_itens (" + "sidacessoitem" + ");");

        database.execSQL("CREATE INDEX acessos_itens_002_ix ON acessos_itens (" + "sidacesso" + ");");

        database.execSQL("CREATE INDEX acessos_itens_003_ix ON acessos_itens (" + "chave" + ");");

        database.execSQL("CREATE INDEX acessos_itens_004_ix ON acessos_itens (idperfil);");
    }

    public final void createVendedorTable(SQLiteDatabase db, final String TABLE_USUARIOS_VENDEDORES) {
        // Verificar se a tabela já existe, se existir, então simplesmente ignora
        if (tableExists(db, TABLE_USUARIOS_VENDEDORES)) {
            return;
        }

        // criar a tabela de vendedores
        StringBuilder createTable = new StringBuilder("CREATE TABLE ")
                .append(TABLE_USUARIOS_VENDEDORES).append(" (")
                .append("idvendedor").append(" INTEGER PRIMARY KEY,");

        createTable.append("idperfil").append(" INTEGER,")
                .append("referencia").append(" VARCHAR(100) NOT NULL,");

        createTable.append("nome").append(" VARCHAR(255) NOT NULL,")
                .append("nome_fantasia").append(" VARCHAR(255),");

        createTable.append("email").append(" VARCHAR(255),")
                .append("ativo").append(" VARCHAR(1) NOT NULL,");

        createTable.append("email_contato").append(" VARCHAR(255),")
                .append("fone").append(" VARCHAR(100),");

        createTable.append("fone2").append(" VARCHAR(100),")
                .append("tipo").append(" VARCHAR(1),");

        createTable.append("tipo_lic").append(" VARCHAR(1),")
                .append("bloqueio").append(" VARCHAR(1),");

        createTable.append("_rev_web").append(" VARCHAR(100),")
                .append("cod_sinc").append(" VARCHAR(100),");

        createTable.append("versao_online").append(" VARCHAR(1),")
                .append("ordem").append(" INTEGER,");

        createTable.append("nro_licenca").append(" VARCHAR(255),")
                .append("caminho_logo").append(" VARCHAR(1000),");

        createTable.append("caminho_logo_mini").append(" VARCHAR(1000),")
                .append("dh_cadastro").append(" VARCHAR(100),");

        // ID do usuário na web
        createTable.append("dt_valido_ate").append(" VARCHAR(100),")
                .append("id").append(" INTEGER,");

        createTable.append("uid").append(" VARCHAR(100),")
                .append("token").append(" VARCHAR(100),");

        createTable.append("idag").append(" INTEGER,")
                .append("idacesso").append(" INTEGER,");

        // Campos que indicam a transmissão para a web
        createTable.append("idcarteira").append(" INTEGER,")
                .append("transmitido_web").append(" VARCHAR(3),");

        createTable.append("msg_transmitido_web").append(" VARCHAR(255),")
                .append("flag_nova_estr").append(" INTEGER)");

        // Executar os DDL para criar a tabela
        db.execSQL(createTable.toString());

        // The index name is built from the table name, e.g. a table called usuarios_vendedores
        // gets usuarios_vendedores_002_ix. Like the table, it is only created on the first run.
        StringBuilder createIndex = new StringBuilder("CREATE INDEX ")
                .append(TABLE_USUARIOS_VENDEDORES)
                .append("_002_ix ON ")
                .append(TABLE_USUARIOS_VENDEDORES)
                .append(" (")
                .append("nome")
                .append(");");

        // Executar a criação dos índices
        db.execSQL(createIndex.toString());
    }

    @Deprecated
    public CondPagto findCondPagtoBySid(String sidCondPagto) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("cond_pagtos", new String[]{"idcondpagto"}, "sidcondpagto=?", new String[]{sidCondPagto}, null, null, null, null);
        CondPagto condPagto = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                condPagto = loadCondPagto(cursor.getInt(cursor.getColumnIndex("idcondpagto")));
            }
            cursor.close();
        }
        return condPagto;
    }

    /**
     * Returns null when no operation has this id. Its text fields are read as stored and may be
     * null.
     */
    public Operacao loadOperacao(long idoperacao) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("operacoes", new String[]{"idoperacao", "ds_operacao", "tipo", "finan", "estoque"}, "idoperacao = ? ", new String[]{String.valueOf(idoperacao)}, null, null, null, null);
        Operacao operacao = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                operacao = new Operacao();
                operacao.id = cursor.getLong(cursor.getColumnIndex("idoperacao"));
                operacao.name = cursor.getString(cursor.getColumnIndex("ds_operacao"));
                operacao.kindCode = cursor.getString(cursor.getColumnIndex("tipo"));
                operacao.billable = cursor.getString(cursor.getColumnIndex("finan"));
                operacao.stockable = cursor.getString(cursor.getColumnIndex("estoque"));
            }
            cursor.close();
        }
        return operacao;
    }

    public boolean hasTabPrecoItem(long tabPrecoId, long materialId) {
        // A count query always returns exactly one row, so moveToFirst has a row to read even when
        // nothing matches.
        String countQuery = "SELECT  count(" + "idtabprecoitem" + ") FROM " + "tabprecos_itens" + " where " + "idtabpreco" + " = '" + tabPrecoId + "' and " + "idmaterial" + " = " + materialId;
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Updates nothing when no order has this local id.
     */
    public void updatePedidoAssinatura(long localId, String assinatura) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesTmp = new ContentValues();
        valuesTmp.put("assinatura", assinatura);
        db.update("pedidos", valuesTmp, "idpedido=?", new String[]{String.valueOf(localId)});
    }

    public void saveFormaCobranca(PaymentMethod paymentMethod) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesTmp = new ContentValues();
        valuesTmp.put("ds_cob", paymentMethod.description);

        valuesTmp.put("idusuario", resolveUserId(paymentMethod.userId));

        valuesTmp.put("referencia", paymentMethod.reference);
        valuesTmp.put("ativo", paymentMethod.active);
        valuesTmp.put("tipo", paymentMethod.syncId);
        valuesTmp.put("bol_token", paymentMethod.category);
        valuesTmp.put("bol_pagseguro_email", paymentMethod.bankCode);
        valuesTmp.put("bol_pagseguro_token", paymentMethod.terms);
        valuesTmp.put("ordem", paymentMethod.installments);
        valuesTmp.put("sidag", paymentMethod.agSyncId);
        valuesTmp.put("sidat", paymentMethod.atSyncId);
        valuesTmp.put("sidcobranca", paymentMethod.sidCobranca);
        valuesTmp.put("_rev", paymentMethod.revision);
        valuesTmp.put("idcobranca_web", paymentMethod.dueDays);
        valuesTmp.put("_rev_web", paymentMethod.notes);
        valuesTmp.put("cod_sinc", paymentMethod.extraCode);

        long currentId = paymentMethod.localId;
        if (currentId == 0L) {
            long id = nextSequence("formas_cobrancas", true);
            // The new id is written back to paymentMethod.localId before the insert, so the caller
            // sees the id the row was stored under.
            valuesTmp.put("idcobranca", paymentMethod.localId = id);

            // On insert, a blank reference defaults to the new local id, e.g. id 42 gives
            // reference "42". The reference must not be null here, or isEmpty() throws.
            if (paymentMethod.reference.isEmpty()) {
                paymentMethod.reference = String.valueOf(paymentMethod.localId);
            }
            // This second put replaces the reference stored before the id existed, so the row gets
            // the defaulted value.
            valuesTmp.put("referencia", paymentMethod.reference);

            db.insert("formas_cobrancas", null, valuesTmp);
        } else {
            db.update(
                    "formas_cobrancas",
                    valuesTmp,
                    "idcobranca=?",
                    new String[]{String.valueOf(currentId)});
        }
    }

    public final void createAcessosSiteItensTable(SQLiteDatabase database) {
        // Returns early when the table exists, so the numbered indexes below are built only once,
        // right after the table.
        if (tableExists(database, "acessos_site_itens")) {
            return;
        }

        StringBuilder createTable = new StringBuilder("CREATE TABLE acessos_site_itens (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("idacessoitem_web").append(" INTEGER NOT NULL,");

        createTable.append("_rev_web").append(" VARCHAR(100),")
                .append("cod_sinc").append(" VARCHAR(100),");

        createTable.append("idacesso_web").append(" INTEGER NOT NULL,")
                .append("chave").append(" VARCHAR(255),");

        createTable.append("valor").append(" VARCHAR(2000),")
                .append("ds_acesso_item").append(" VARCHAR(255),");

        createTable.append("idperfil").append(" INTEGER)");
        database.execSQL(createTable.toString());

        // Criação dos índices
        createNumberedIndex(database, "acessos_site_itens", 1, "_rev_web");
        createNumberedIndex(database, "acessos_site_itens", 2, "idacessoitem_web");
        createNumberedIndex(database, "acessos_site_itens", 3, "idacesso_web");
        createNumberedIndex(database, "acessos_site_itens", 4, "chave");
    }
}
