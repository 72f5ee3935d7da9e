package app.sales.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppDate;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SQLiteOpenHelper} único do catálogo. Gerencia criação das tabelas e persistência dos CRUDs do módulo de vendas.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public long userId = 0L;
    public long companyId = 0L;
    public long profileId = 0L;
    public ArrayList<String> noISO = new ArrayList<>();

    public DatabaseHelper(Context context) {
        // This is schema version 1720. Raising it makes SQLiteOpenHelper run its upgrade path on
        // devices that already have "CatalogoQuard".
        super(context, "CatalogoQuard", null, 1720);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        // The active profile is reloaded on every call, not only when the instance is first
        // created, so each caller gets profileId and userId refreshed from the stored
        // configuration. This must stay after the assignment above, because loadActiveProfile
        // reads the static instance.
        loadActiveProfile();
        return instance;
    }

    /**
     * Resolve o perfil ativo a partir da configuração salva e do usuário associado.
     */
    public static void loadActiveProfile() {
        // This requires getInstance to have assigned instance already, since db is dereferenced
        // without a null check.
        DatabaseHelper db = instance;
        Profile perfil = null;
        AppConfig cfg = db.loadConfig(null);
        if (cfg != null) {
            Customer usuario = db.getUsuario(cfg.lastBackup);
            if (usuario == null) {
                // When the configured user is not found, the first stored profile is used instead.
                // With no profiles at all, perfil stays null.
                ArrayList<Profile> perfis = (ArrayList<Profile>) db.getAllProfiles();
                if (perfis.size() != 0) {
                    perfil = perfis.get(0);
                }
            } else {
                // If the user's profile cannot be loaded, perfil stays null and the fields below
                // are not touched.
                Profile encontrado = db.loadProfile(usuario.lastSync);
                if (encontrado != null) {
                    perfil = encontrado;
                }
            }
        }
        // When no profile is resolved, profileId and userId keep their previous values, which
        // start at 0. Callers such as saveMeta and setRegistro treat 0 as "no profile".
        if (perfil != null) {
            DatabaseHelper ativo = instance;
            ativo.profileId = perfil.localId;
            ativo.userId = ativo.findLoggedUserId();
        }
    }

    public static synchronized DatabaseHelper getInstanceFromApp() {
        return getInstance(VMApp.instance.getApplicationContext());
    }

    /**
     * Grava/atualiza uma meta de vendas.
     */
    public void saveMeta(SalesTarget meta) {
        // A target can only be saved once a profile is active. Otherwise an AssertionError is
        // thrown before anything is written.
        if (profileId <= 0L) {
            throw new AssertionError("Nenhum perfil definido.");
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues dados = new ContentValues();
        dados.put("nome", meta.label);
        // A startTime of 0 means the row is filed under the active profile, and an endTime of 0
        // means it is filed under the current user.
        long idPerfil = meta.startTime;
        if (idPerfil == 0) {
            idPerfil = profileId;
        }
        dados.put("idperfil", idPerfil);
        long idUsuario = meta.endTime;
        if (idUsuario == 0) {
            idUsuario = userId;
        }
        dados.put("idusuario", idUsuario);
        dados.put("vlr_meta", meta.goalValue);
        // startPeriod and endPeriod must be non-null, because they are formatted unconditionally.
        dados.put("dt_inicio", meta.startPeriod.toDateString());
        dados.put("dt_fim", meta.endPeriod.toDateString());
        dados.put("tipo", meta.kind);
        dados.put("commaText", meta.owner);
        dados.put("commaTextIDs", meta.notes);
        dados.put("ordem", meta.targetType);
        // A goal of 0 marks a new target. The row id from insert is written back into goal, so the
        // next save updates that row. If insert fails, SQLiteDatabase returns -1 and that value is
        // stored.
        if (meta.goal == 0) {
            meta.goal = db.insert("metas_vendas", null, dados);
        } else {
            db.update("metas_vendas", dados, "idmetavenda=?", new String[]{String.valueOf(meta.goal)});
        }
    }

    /**
     * Cria a tabela de classificações e seus índices, se ainda não existir.
     */
    public final void createClassificacoesTable(SQLiteDatabase db) {
        // This returns early when the table already exists, so the indexes below are only created
        // together with the table.
        if (tableExists(db, "classificacoes")) {
            return;
        }
        StringBuilder esql = new StringBuilder();
        esql.append("CREATE TABLE classificacoes (").append("idclassif").append(" INTEGER PRIMARY KEY,");
        esql.append("referencia").append(" TEXT,");
        esql.append("ds_classif").append(" TEXT,");
        esql.append("idusuario").append(" INTEGER)");
        db.execSQL(esql.toString());
        StringBuilder _ix1 = new StringBuilder("CREATE INDEX classificacoes_001_ix ON classificacoes (");
        _ix1.append("referencia").append(");");
        db.execSQL(_ix1.toString());
        StringBuilder _ix2 = new StringBuilder("CREATE INDEX classificacoes_002_ix ON classificacoes (");
        _ix2.append("ds_classif").append(");");
        db.execSQL(_ix2.toString());
        StringBuilder _ix3 = new StringBuilder("CREATE INDEX classificacoes_003_ix ON classificacoes (");
        _ix3.append("idusuario").append(");");
        db.execSQL(_ix3.toString());
    }

    /**
     * Remove uma imagem pelo código.
     */
    public void deleteImagem(Attachment img) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("imagens", "idimg = ?", new String[]{String.valueOf(img.attachmentId)});
    }

    /**
     * Lista as contas do perfil; quando vazio, cria uma conta "Caixa" padrão.
     */
    public List<Conta> getContas() {
        SQLiteDatabase db = getReadableDatabase();
        String where = Conta.COL_ID_PERFIL + "=?";
        Cursor c = db.query("contas", new String[]{Conta.COL_ID_CONTA}, where, new String[]{String.valueOf(profileId)}, null, null, Conta.COL_ORDEM, null);
        ArrayList<Conta> lista = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Ids whose account cannot be loaded are skipped.
                    Conta item = getConta(c.getLong(c.getColumnIndex(Conta.COL_ID_CONTA)));
                    if (item != null) {
                        lista.add(item);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        // The list is never empty on return. When the profile has no accounts, a "Caixa" account
        // flagged demo = "S" is saved and returned, so this read can write to the database.
        if (lista.size() == 0) {
            Conta item = new Conta();
            item.nome = VMApp.getStringRes(R.string.caixa);
            item.demo = "S";
            saveConta(item);
            lista.add(item);
        }
        return lista;
    }

    /**
     * Carrega todos os pedidos.
     */
    public ArrayList<Order2> getPedidos() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Order2> lista = new ArrayList<>();
        // There is no user or profile filter, so every order in the table is returned.
        Cursor c = db.query("pedidos", new String[]{"idpedido"}, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Order2 item = readPedido(db, c.getLong(c.getColumnIndex("idpedido")));
                    if (item != null) {
                        lista.add(item);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return lista;
    }

    /**
     * Lê uma baixa pelo código.
     */
    public PaymentSettlement findBaixa(long idBaixa) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("titulos_baixas",
                new String[]{"idbaixa", "idtitulo", "idusuario", "idpedido", "iddocto", "idempresa", "idconta",
                        "dt_cadastro", "dt_baixa", "vlr_baixa", "vlr_multa", "vlr_juros", "vlr_desconto",
                        "perc_multa", "perc_juros", "perc_desconto", "perc_outras_desp", "vlr_outras_desp",
                        "vlr_saldo_tit", "forma_recebimento", "idcobranca", "obs", "assinatura",
                        "nro_recibo", "dt_recibo", "obs_recibo", "sidbaixa", "_rev", "sidag", "sidat",
                        "sidtitulo", "sidpedido", "sidempresa"},
                "idbaixa=?", new String[]{String.valueOf(idBaixa)}, null, null, null, null);
        PaymentSettlement baixa = null;
        // The result is null when no row matches. Null text columns become "", while numeric
        // columns read through getLong or getDouble return 0 for NULL.
        if (cursor.moveToFirst()) {
            String formaRecebimento;
            String assinatura;
            String obs;
            String dtRecibo;
            String obsRecibo;
            String sidBaixa;
            String rev;
            String sidAg;
            String sidAt;
            String sidTitulo;
            String sidPedido;
            String sidEmpresa;
            baixa = new PaymentSettlement(
                    cursor.getLong(cursor.getColumnIndex("idbaixa")),
                    cursor.getLong(cursor.getColumnIndex("idtitulo")),
                    cursor.getLong(cursor.getColumnIndex("idpedido")),
                    cursor.getLong(cursor.getColumnIndex("iddocto")),
                    cursor.getLong(cursor.getColumnIndex("idempresa")),
                    cursor.getLong(cursor.getColumnIndex("idconta")),
                    new AppDate(cursor.getString(cursor.getColumnIndex("dt_cadastro"))),
                    new AppDate(cursor.getString(cursor.getColumnIndex("dt_baixa"))),
                    cursor.getDouble(cursor.getColumnIndex("vlr_baixa")),
                    cursor.getDouble(cursor.getColumnIndex("vlr_multa")),
                    cursor.getDouble(cursor.getColumnIndex("vlr_juros")),
                    cursor.getDouble(cursor.getColumnIndex("vlr_desconto")),
                    cursor.getDouble(cursor.getColumnIndex("perc_multa")),
                    cursor.getDouble(cursor.getColumnIndex("perc_juros")),
                    cursor.getDouble(cursor.getColumnIndex("perc_desconto")),
                    cursor.getDouble(cursor.getColumnIndex("perc_outras_desp")),
                    cursor.getDouble(cursor.getColumnIndex("vlr_outras_desp")),
                    cursor.getDouble(cursor.getColumnIndex("vlr_saldo_tit")),
                    (formaRecebimento = cursor.getString(cursor.getColumnIndex("forma_recebimento"))) == null ? "" : formaRecebimento,
                    cursor.getLong(cursor.getColumnIndex("idcobranca")),
                    (assinatura = cursor.getString(cursor.getColumnIndex("assinatura"))) == null ? "" : assinatura,
                    (obs = cursor.getString(cursor.getColumnIndex("obs"))) == null ? "" : obs,
                    cursor.getLong(cursor.getColumnIndex("nro_recibo")),
                    (dtRecibo = cursor.getString(cursor.getColumnIndex("dt_recibo"))) == null ? "" : dtRecibo,
                    (obsRecibo = cursor.getString(cursor.getColumnIndex("obs_recibo"))) == null ? "" : obsRecibo,
                    (sidBaixa = cursor.getString(cursor.getColumnIndex("sidbaixa"))) == null ? "" : sidBaixa,
                    (rev = cursor.getString(cursor.getColumnIndex("_rev"))) == null ? "" : rev,
                    (sidAg = cursor.getString(cursor.getColumnIndex("sidag"))) == null ? "" : sidAg,
                    (sidAt = cursor.getString(cursor.getColumnIndex("sidat"))) == null ? "" : sidAt,
                    (sidTitulo = cursor.getString(cursor.getColumnIndex("sidtitulo"))) == null ? "" : sidTitulo,
                    (sidPedido = cursor.getString(cursor.getColumnIndex("sidpedido"))) == null ? "" : sidPedido,
                    (sidEmpresa = cursor.getString(cursor.getColumnIndex("sidempresa"))) == null ? "" : sidEmpresa);
            // The idusuario column is stored in createdAt, outside the constructor.
            baixa.createdAt = cursor.getLong(cursor.getColumnIndex("idusuario"));
        }
        cursor.close();
        return baixa;
    }

    /**
     * Grava o próximo número de uma sequência, criando-a se ainda não existir.
     */
    public void setSequence(String seqName, int nextValue) {
        SQLiteDatabase db = getWritableDatabase();
        // A count query always yields exactly one row, so moveToFirst needs no check here.
        Cursor cursor = db.rawQuery("SELECT count(nome_seq) FROM sequencias where nome_seq = ?", new String[]{seqName});
        cursor.moveToFirst();
        boolean existe = cursor.getInt(0) > 0;
        cursor.close();
        // An existing sequence only gets prox_num overwritten. A new one is inserted with both its
        // name and value.
        if (existe) {
            ContentValues dados = new ContentValues();
            dados.put("prox_num", nextValue);
            db.update("sequencias", dados, "nome_seq=?", new String[]{seqName});
            return;
        }
        ContentValues dados = new ContentValues();
        dados.put("nome_seq", seqName);
        dados.put("prox_num", nextValue);
        db.insert("sequencias", null, dados);
    }

    /**
     * Grava/atualiza a configuração local.
     */
    public void saveConfig(AppConfig config) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues dados = new ContentValues();
        dados.put("email", config.deviceId);
        dados.put("id", config.id);
        dados.put("nro_licenca", config.email);
        dados.put("uid", config.phone);
        dados.put("token", config.document);
        dados.put("nome", config.plan);
        dados.put("caminho_logo", config.companyName);
        dados.put("caminho_logo_mini", config.userName);
        dados.put("logado", config.linkCode);
        // A configId of 0 means the configuration has not been stored yet, and the generated row
        // id is kept for later saves.
        if (config.configId == 0) {
            config.configId = db.insert("my_config", null, dados);
        } else {
            // With no where clause, every row of my_config receives these values.
            db.update("my_config", dados, null, null);
        }
    }

    /**
     * Cria a tabela de condições de pagamento e seus índices, se ainda não existir.
     */
    public final void createCondPagtosTable(SQLiteDatabase db) {
        if (tableExists(db, "cond_pagtos")) {
            return;
        }
        StringBuilder esql = new StringBuilder();
        esql.append("CREATE TABLE cond_pagtos (").append("idcondpagto").append(" INTEGER PRIMARY KEY,");
        esql.append("ds_cond").append(" TEXT,");
        esql.append("dias").append(" TEXT,");
        esql.append("referencia").append(" TEXT,");
        esql.append("ativo").append(" VARCHAR(1),");
        esql.append("tipo").append(" VARCHAR(1),");
        esql.append("perc_acresc").append(" REAL,");
        esql.append("perc_desc").append(" REAL,");
        esql.append("idusuario").append(" INTEGER,");
        esql.append("ordem").append(" INTEGER,");
        esql.append("sidag").append(" VARCHAR(36),");
        esql.append("sidat").append(" VARCHAR(36),");
        esql.append("sidcondpagto").append(" VARCHAR(36),");
        esql.append("_rev").append(" VARCHAR(100),");
        esql.append("idag").append(" INTEGER,");
        esql.append("idat").append(" INTEGER,");
        esql.append("idcondpagto_web").append(" INTEGER,");
        esql.append("_rev_web").append(" VARCHAR(100),");
        esql.append("cod_sinc").append(" VARCHAR(100),");
        // The pair (idusuario, referencia) is unique, so inserting a second payment condition with
        // the same reference for the same user fails.
        esql.append("unique (").append("idusuario").append(",");
        esql.append("referencia").append("))");
        db.execSQL(esql.toString());
        db.execSQL("CREATE INDEX cond_pagtos_001_ix ON cond_pagtos (ds_cond);");
        db.execSQL("CREATE INDEX cond_pagtos_002_ix ON cond_pagtos (" + "idusuario" + ");");
        db.execSQL("CREATE INDEX cond_pagtos_0032_ix ON cond_pagtos (" + "referencia" + ");");
    }

    /**
     * Remove um destinatário de lista de envio.
     */
    public void deleteListaEnvio(ListaEnvio item) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("listas_envio_dest", "idle = ?", new String[]{String.valueOf(item.id)});
    }

    /**
     * Pedidos do usuário pendentes de transmissão.
     */
    public List<Order2> getPedidosPendentes() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Order2> lista = new ArrayList<>();
        // An order is pending when TRANSMITIDO is NULL, empty or 'N', and its status is not 'CA'.
        // Rows whose status_ped is NULL are excluded as well, because NULL != 'CA' does not
        // evaluate to true in SQL.
        String where = "idusuario" + "=? and (IFNULL(TRANSMITIDO,'') = '' or TRANSMITIDO = 'N') and status_ped != 'CA'";
        Cursor c = db.query("pedidos", new String[]{"idpedido"}, where, new String[]{String.valueOf(userId)}, null, null, "idpedido", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // The id is read with getInt, and each loaded order is added to the list
                    // without a null check.
                    lista.add(getPedido(c.getInt(c.getColumnIndex("idpedido"))));
                } while (c.moveToNext());
            }
            c.close();
        }
        return lista;
    }

    /**
     * Lista as baixas de um título.
     */
    public ArrayList<PaymentSettlement> getBaixas(long idTitulo) {
        ArrayList<PaymentSettlement> lista = new ArrayList<>();
        // An id of 0 returns an empty list without touching the database.
        if (idTitulo == 0) {
            return lista;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Settlements come back in idbaixa order, each one reloaded through findBaixa, so this
        // runs one extra query per row.
        Cursor cursor = db.query("titulos_baixas", new String[]{"idbaixa"}, "idtitulo=?",
                new String[]{String.valueOf(idTitulo)}, null, null, "idbaixa");
        if (cursor.moveToFirst()) {
            do {
                PaymentSettlement baixa = findBaixa(cursor.getLong(cursor.getColumnIndex("idbaixa")));
                if (baixa != null) {
                    lista.add(baixa);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Insere/atualiza um registro de controle do perfil ativo.
     */
    public void setRegistro(String nome, String valor) {
        // Before giving up, this method tries to resolve the active profile and then to create a
        // default one. It throws only if both attempts leave profileId at 0.
        if (profileId <= 0L) {
            DatabaseHelper.loadActiveProfile();
            if (profileId <= 0L) {
                ensureDefaultPerfil();
            }
        }
        if (profileId <= 0L) {
            throw new AssertionError("Nenhum perfil definido nos registros.");
        }
        SQLiteDatabase db = getWritableDatabase();
        // A control entry is keyed by name together with the profile, so the same name can hold
        // different values in different profiles.
        Cursor cursor = db.rawQuery("SELECT idregistro FROM registros where nome = ? and idperfil = ?", new String[]{nome, String.valueOf(profileId)});
        long idRegistro = 0;
        if (cursor.moveToFirst()) {
            idRegistro = cursor.getLong(0);
        }
        // An id of 0 means no entry was found. This relies on SQLite never assigning 0 as a row
        // id.
        if (idRegistro == 0) {
            db = getWritableDatabase();
            ContentValues dados = new ContentValues();
            dados.put("nome", nome);
            dados.put("idperfil", profileId);
            dados.put("valor", valor);
            db.insert("registros", null, dados);
        } else {
            ContentValues dados = new ContentValues();
            dados.put("valor", valor);
            db.update("registros", dados, "idregistro=?", new String[]{String.valueOf(idRegistro)});
        }
        // The lookup cursor stays open until after the write and is closed here on both paths.
        cursor.close();
    }

    /**
     * Grava/atualiza uma notificação do perfil ativo.
     */
    public void saveNotificacao(SalesFilter notif) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues dados = new ContentValues();
        dados.put("sidnotif", notif.name);
        // The notification is always filed under the current profileId, even when that is 0,
        // because this method makes no profile check.
        dados.put("idperfil", profileId);
        dados.put("assunto", notif.code);
        dados.put("msg", notif.city);
        dados.put("de", notif.state);
        dados.put("para", notif.zip);
        dados.put("uid_de", notif.phone);
        dados.put("uid_para", notif.email);
        // startDate, endDate and referenceDate must all be non-null.
        dados.put("dh_cadastro", notif.startDate.toIsoDateTime());
        dados.put("notificado", notif.includeClosed);
        dados.put("dh_notificado", notif.endDate.toIsoDateTime());
        dados.put("lido", notif.includeCanceled);
        dados.put("dh_lido", notif.referenceDate.toIsoDateTime());
        dados.put("origem", notif.sortOrder);
        dados.put("cod_acao", notif.page);
        // name holds the sidnotif key. Existence is checked with a separate read before choosing
        // between insert and update.
        if (loadNotif(notif.name) == null) {
            db.insert("notif", null, dados);
        } else {
            db.update("notif", dados, "sidnotif=?", new String[]{String.valueOf(notif.name)});
        }
    }

    /**
     * Cria a tabela de contas e seus índices, se ainda não existir.
     */
    public final void createContasTable(SQLiteDatabase db) {
        // Column names come from the Conta constants. Changing one of them has no effect on a
        // table that already exists, because this method returns early.
        if (tableExists(db, "contas")) {
            return;
        }
        StringBuilder esql = new StringBuilder("CREATE TABLE contas (");
        esql.append(Conta.COL_ID_CONTA).append(" INTEGER PRIMARY KEY,");
        esql.append(Conta.COL_ID_PERFIL).append(" INTEGER,");
        esql.append(Conta.COL_USUARIOS).append(" VARCHAR(100),");
        esql.append(Conta.COL_NOME).append(" VARCHAR(100),");
        esql.append(Conta.COL_BANCO).append(" VARCHAR(100),");
        esql.append(Conta.COL_AGENCIA_CC).append(" VARCHAR(10),");
        esql.append(Conta.COL_CONTA_CC).append(" VARCHAR(100),");
        esql.append(Conta.COL_OBS).append(" TEXT,");
        esql.append(Conta.COL_DEMO).append(" VARCHAR(1),");
        esql.append(Conta.COL_ORDENACAO_LANCAM).append(" VARCHAR(1),");
        esql.append(Conta.COL_DIAS_LANCAM).append(" INTEGER,");
        esql.append(Conta.COL_COR_DESPESAS).append(" INTEGER,");
        esql.append(Conta.COL_COR_RECEITA).append(" INTEGER,");
        esql.append(Conta.COL_TIPO_CONTA).append(" VARCHAR(1),");
        esql.append(Conta.COL_INCLUIR_FLUXO_CAIXA).append(" VARCHAR(1),");
        esql.append(Conta.COL_ORDEM).append(" INTEGER,");
        esql.append(Conta.COL_DT_FECHAMENTO).append(" VARCHAR(50),");
        esql.append(Conta.COL_DIA_FECHAMENTO).append(" INTEGER,");
        esql.append(Conta.COL_DIA_VENCIMENTO).append(" INTEGER,");
        esql.append(Conta.COL_VLR_LIMITE_CRED).append(" REAL,");
        esql.append(Conta.COL_VLR_ORCAMENTO).append(" REAL,");
        esql.append(Conta.COL_VLR_SALDO).append(" REAL,");
        esql.append(Conta.COL_COR).append(" INTEGER,");
        esql.append(Conta.COL_ICONE).append(" INTEGER,");
        esql.append(Conta.COL_MOTIVACAO).append(" VARCHAR(255),");
        esql.append(Conta.COL_PERFIL).append(" VARCHAR(100),");
        esql.append(Conta.COL_SOMAR).append(" VARCHAR(1))");
        db.execSQL(esql.toString());
        StringBuilder _ix1 = new StringBuilder("CREATE INDEX contas_001_ix ON contas (");
        _ix1.append(Conta.COL_USUARIOS).append(");");
        db.execSQL(_ix1.toString());
        StringBuilder _ix2 = new StringBuilder("CREATE INDEX contas_002_ix ON contas (");
        _ix2.append(Conta.COL_NOME).append(");");
        db.execSQL(_ix2.toString());
    }

    /**
     * Remove uma notificação pelo sid.
     */
    public void deleteNotificacao(String sid) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("notif", "sidnotif = ?", new String[]{sid});
    }

    /**
     * Lê um documento pelo código.
     */
    public SalesOrder findDocumento(long idDocto) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("doctos",
                new String[]{"iddocto", "idoperacao", "idusuario", "idcondpagto", "idcobranca", "status", "serie", "numero", "tipo", "chave_nfe", "dt_emissao", "idempresa", "vlr_bruto", "vlr_total", "dt_cadastro", "obs"},
                "iddocto=?", new String[]{String.valueOf(idDocto)}, null, null, null, null);
        SalesOrder documento = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // The query filters on iddocto, so at most one row is expected. If several rows
                // matched, the last one would be kept. The result is null when nothing matches.
                do {
                    documento = new SalesOrder(
                            c.getLong(c.getColumnIndex("iddocto")),
                            c.getLong(c.getColumnIndex("idoperacao")),
                            c.getLong(c.getColumnIndex("idusuario")),
                            c.getLong(c.getColumnIndex("idcondpagto")),
                            c.getLong(c.getColumnIndex("idcobranca")),
                            c.getString(c.getColumnIndex("status")),
                            c.getString(c.getColumnIndex("serie")),
                            c.getString(c.getColumnIndex("numero")),
                            c.getString(c.getColumnIndex("tipo")),
                            c.getString(c.getColumnIndex("chave_nfe")),
                            c.getString(c.getColumnIndex("dt_emissao")),
                            c.getLong(c.getColumnIndex("idempresa")),
                            c.getDouble(c.getColumnIndex("vlr_bruto")),
                            c.getDouble(c.getColumnIndex("vlr_total")),
                            c.getString(c.getColumnIndex("dt_cadastro")),
                            c.getString(c.getColumnIndex("obs"))
                    );
                } while (c.moveToNext());
            }
            c.close();
        }
        return documento;
    }

}
