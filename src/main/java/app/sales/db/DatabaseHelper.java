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
import app.ui.AppHelpers;
import android.text.format.DateFormat;
import app.util.AppUtils;
import java.util.Map;
import android.text.TextUtils;
import java.util.Random;
import android.util.Log;
import android.annotation.SuppressLint;
import java.util.Date;
import java.util.Locale;
import java.util.Arrays;
import java.util.HashMap;
import app.sms.ProviderUris;
import app.jobs.JobQueue;
import app.util.FileConstants;
import app.jobs.SyncItem;
import app.util.DecimalMath;
import app.util.AppUtils2;
import org.json.JSONObject;

/**
 * {@link SQLiteOpenHelper} único do catálogo. Gerencia criação das tabelas e persistência dos CRUDs do módulo de vendas.
 */
@SuppressWarnings({"unchecked", "PointlessBooleanExpression"})
public class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public long userId = 0L;
    public long currentCompanyId = 0L;
    public long profileId = 0L;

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
            Customer usuario = db.getUsuario(cfg.loggedUserId);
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
                Profile encontrado = db.loadProfile(usuario.profileRef);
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
            // Read back as stored, so it carries its profile id like the accounts loaded above.
            lista.add(getConta(item.id));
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
                    lista.add(get_Pedido(c.getInt(c.getColumnIndex("idpedido"))));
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


    // ---- from DatabaseHelper.2.java ----
/**
 * Holds the current user and profile ids in public fields. Methods that filter by them read the
 * fields at call time, so those fields must be set before such calls.
 */



    /**
     * Returns null when no row matches or the cursor is null. Otherwise every text column comes
     * back as "" instead of null, except tipo, which defaults to "A".
     */
    public Profile loadProfile(long profileId)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("perfis",
                new String[] { "idperfil", "nome", "email", "nome_fantasia", "cnpj_cpf",
                        "inscricao_est", "fone", "fone2", "fax", "cep", "endereco", "bairro",
                        "nro_endereco", "complemento", "ds_cidade", "iduf", "obs", "caminho_logo",
                        "caminho_logo_mini", "id", "uid", "token", "canal", "sidacesso", "tipo",
                        "cod_vend", "funcao", "sidcarteira", "idsessao", "idag", "_rev_web",
                        "cod_sinc", "status_sinc", "dh_ult_pub" }, "idperfil=?",
                new String[] { String.valueOf(profileId) }, null, null, null, null);

        if (cursor != null)
        {
            Profile profile = null;

            if (cursor.moveToFirst())
            {
                profile = new Profile();

                profile.localId = cursor.getLong(cursor.getColumnIndex("idperfil"));
                profile.remoteId = cursor.getLong(cursor.getColumnIndex("id"));

                String name;

                name = cursor.getString(cursor.getColumnIndex("caminho_logo"));
                profile.label = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
                profile.logoMiniPath = (name == null) ? "" : name;

                name = cursor.getString(cursor.getColumnIndex("nome"));
                profile.name = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("email"));
                profile.email = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
                profile.tradeName = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
                profile.documentNumber = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("inscricao_est"));
                profile.stateRegistration = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fone"));
                profile.phone = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fone2"));
                profile.phoneAlt = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("fax"));
                profile.fax = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("cep"));
                profile.zipCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("endereco"));
                profile.address = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("bairro"));
                profile.district = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("nro_endereco"));
                profile.addressNumber = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("complemento"));
                profile.complement = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("ds_cidade"));
                profile.cityName = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("iduf"));
                profile.stateCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("obs"));
                profile.notes = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("uid"));
                profile.uid = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("token"));
                profile.token = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("canal"));
                profile.channel = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("sidacesso"));
                profile.identifier = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("tipo"));
                profile.type = (name == null) ? "A" : name;
                name = cursor.getString(cursor.getColumnIndex("cod_vend"));
                profile.salesmanCode = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("sidcarteira"));
                profile.wallet = (name == null) ? "" : name;
                profile.sessionId = cursor.getLong(cursor.getColumnIndex("idsessao"));
                profile.agencyId = cursor.getInt(cursor.getColumnIndex("idag"));
                name = cursor.getString(cursor.getColumnIndex("_rev_web"));
                profile.revWeb = (name == null) ? "" : name;
                cursor.getString(cursor.getColumnIndex("cod_sinc")); // value not used
                name = cursor.getString(cursor.getColumnIndex("status_sinc"));
                profile.syncStatus = (name == null) ? "" : name;
                name = cursor.getString(cursor.getColumnIndex("dh_ult_pub"));
                profile.lastUpdate.setFromAnyFormat((name == null) ? "" : name);
            }

            cursor.close();

            // The cursor is closed before returning, whether or not a row was found.
            return profile;                 // === EXIT HERE ====
        }

        return null;
    }

    /**
     * An orderId of 0 returns an empty list without opening the database.
     */
    public List<PaymentSettlement> loadSettlements(long orderId)
    {
        List<PaymentSettlement> result = new ArrayList<>();

        if (orderId == 0)
            return result;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("titulos_baixas", new String[] { "idbaixa" }, "idpedido=?",
                new String[] { String.valueOf(orderId) }, null, null, "idbaixa");

        // Settlements come back in ascending idbaixa order. Ids for which findBaixa returns null
        // are left out.
        if (cursor.moveToFirst())
            do
            {
                PaymentSettlement paymentSettlement = findBaixa(cursor.getLong(cursor.getColumnIndex("idbaixa")));
                if (paymentSettlement != null)
                    result.add(paymentSettlement);
            } while (cursor.moveToNext());

        cursor.close();
        return result;
    }

    // saves a named value in the "registros" table
    // updates the value when a matching record exists, otherwise inserts a new record
    public void saveRecord(String name, String value, long userId, String prefix, String description)
    {
        // saveRecord needs profileId set before it is called. The explicit throw happens even when
        // Java assertions are disabled.
        if (profileId <= 0)
            throw new AssertionError("Nenhum perfil definido.");

        SQLiteDatabase db = this.getWritableDatabase();
        long idregistro = 0;
        // A record is identified by name, the given userId, the current profileId and tag
        // together. The userId parameter shadows the field of the same name.
        Cursor cursor = db.rawQuery("SELECT idregistro FROM registros where nome = ? and idusuario = ? and idperfil = ? and tag = ?",
                new String[]{name, String.valueOf(userId), String.valueOf(profileId), prefix});

        if (cursor.moveToFirst()) idregistro = cursor.getLong(0);

        if (idregistro == 0)
        {
            db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("nome", name); // nome do campo
            values.put("valor", value); // valor (do campo)
            values.put("idperfil", profileId);
            values.put("idusuario", userId);
            values.put("tag", prefix);
            values.put("descricao", description);

            db.insert("registros", null, values);
        }
        else
        {
            // An update changes only valor. The descricao written at insert time is kept.
            db.update("registros", AppHelpers.newValues("valor", value), "idregistro=?", new String[] { String.valueOf(idregistro) });
        }
        cursor.close();
    }

    public void saveOperation(OperationType operation)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        values.put("ds_operacao", operation.name);
        values.put("tipo", operation.kindCode);
        values.put("finan", operation.billable);
        values.put("estoque", operation.stockable);

        // An id of 0 marks a new operation. The id is assigned before the insert and written back
        // into the operation, so the caller sees it afterwards.
        if (operation.id == 0)
        {
            operation.id = nextSequence("classificacoes", true);
            values.put("idoperacao", operation.id);
            db.insert("operacoes", null, values);
        }
        else
        {
            db.update("operacoes", values, "idoperacao=?", new String[] { String.valueOf(operation.id) });
        }
    }

    /**
     * Can be called repeatedly. An existing contas_lanc table is left untouched, even if its
     * columns differ from the ones listed here.
     */
    public final void createAccountEntryTable(SQLiteDatabase db)
    {
        if (tableExists(db, "contas_lanc"))
            return;

        StringBuilder CREATE_TABLE = AppHelpers.newBuilderOf("CREATE TABLE contas_lanc (");

        AppHelpers.appendFour(CREATE_TABLE, "idlanc", " INTEGER PRIMARY KEY,", "idconta", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idperfil", " INTEGER,", "idcatfinan", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idsubcatfinan", " INTEGER,", "idhist", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "idtitulo", " INTEGER,", "idbaixa", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "dh_cadastro", " TEXT,", "dt_lanc", " TEXT,");
        AppHelpers.appendFour(CREATE_TABLE, "dt_bom_para", " TEXT,", "tipo", " TEXT,");
        AppHelpers.appendFour(CREATE_TABLE, "origem", " VARCHAR(10),", "vlr_lanc", " REAL,");
        AppHelpers.appendFour(CREATE_TABLE, "numero_doc", " TEXT,", "conciliado", " VARCHAR(1),");
        AppHelpers.appendFour(CREATE_TABLE, "transferido", " VARCHAR(1),", "ds_lanc", " VARCHAR(255),");
        AppHelpers.appendFour(CREATE_TABLE, "idlanc_origem", " INTEGER,", "idlanc_dest", " INTEGER,");

        // The last pair closes the column list, so the table is created here and the indexes below
        // can only follow it.
        db.execSQL(AppHelpers.appendFour(CREATE_TABLE, "obs", " TEXT,", "fitid", " VARCHAR(100))"));

        // Each index on contas_lanc gets its own number, 1 to 15. A new index should take a number
        // not used for this table.
        createIndex(db, "contas_lanc", 1, "idconta");
        createIndex(db, "contas_lanc", 2, "idhist");
        createIndex(db, "contas_lanc", 3, "idtitulo");
        createIndex(db, "contas_lanc", 4, "dt_lanc");
        createIndex(db, "contas_lanc", 5, "tipo");
        createIndex(db, "contas_lanc", 6, "vlr_lanc");
        createIndex(db, "contas_lanc", 7, "numero_doc");
        createIndex(db, "contas_lanc", 8, "ds_lanc");
        createIndex(db, "contas_lanc", 9, "idcatfinan");
        createIndex(db, "contas_lanc", 10, "origem");
        createIndex(db, "contas_lanc", 11, "idsubcatfinan");
        createIndex(db, "contas_lanc", 12, "idlanc_origem");
        createIndex(db, "contas_lanc", 13, "idlanc_dest");
        createIndex(db, "contas_lanc", 14, "fitid");
        createIndex(db, "contas_lanc", 15, "idperfil");
    }

    // databasse delete order
    // deletes the order with its items and, for pending orders, also reverses stock and receipts
    // and deletes its titles
    public void deleteOrder(SQLiteDatabase db, long orderId)
    {
        final String[] ORDERPARAM = new String[] { String.valueOf(orderId) };
        Order2 order;
        // Receipts are collected before anything is deleted, so the reversal loop further down
        // still has them after the settlement and title rows are removed.
        List<Transaction> receivingLedgerEntries = AppUtils.getReceiptsForAccount(this, orderId);

        order = this.readPedido(null, orderId);
        // An unknown order id deletes nothing at all, not even the items, route entries or custom
        // fields.
        if (order == null)
            return;

        // Only pending orders touch stock and receivables. Any other order type loses just the
        // rows deleted after this block.
        if (order.isOrderTypePending())
        {
            // reverse stock entries first

            List<OrderItem3> items = this.loadOrderItems(orderId);

            for (OrderItem3 item : items)
            {
                // Each item yields one stock movement of kind 1, tagged "PVA" and carrying the
                // current stock balance. No quantity arithmetic is done here; markAsPending gets
                // the item quantity as is.
                StockMovement2 e = new StockMovement2();

                e.sign = 1;
                e.operation = "PVA";
                e.description = String.format("ESTORNO - EXCLUS\u00c3O DE PEDIDO DE VENDA %s.", order.orderNumber);
                e.productId = item.materialId;
                e.orderId = order.orderId;
                e.companyId = order.companyId;
                e.quantity = item.quantity;
                e.stock = this.getRealStock(e.productId);

                this.markAsPending(e);
            }

            db.delete("pedidos_grades", "idpedido = ?", ORDERPARAM);

            for (Transaction e : receivingLedgerEntries)
            {
                createReversal(e); // create reversal ledger entries
            }

            db.delete("titulos_baixas", "idpedido = ?", ORDERPARAM);
            db.delete("titulos", "idpedido = ?", ORDERPARAM);
        }

        // The pedidos row is removed last, after every table that refers to it by idpedido.
        db.delete("rotas_itens", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos_campos", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos_itens", "idpedido = ?", ORDERPARAM);
        db.delete("pedidos", "idpedido = ?", ORDERPARAM);
    }

    /**
     * Finds other documents of the same user and company with the same number. The document with
     * id orderId is excluded, so the order being edited does not match itself.
     */
    public List<SalesOrder> findDocuments(long userId, long companyId, String invoiceNumber, long orderId)
    {
        SQLiteDatabase db = getReadableDatabase();
        String selection = String.format("%s = ? and %s = ? and %s = ? and %s <> ?",
                "idusuario", "idempresa", "numero", "iddocto");

        String[] args = new String[] {
                String.valueOf(userId), String.valueOf(companyId),
                invoiceNumber, String.valueOf(orderId)
        };

        Cursor cursor = db.query("doctos", new String[] { "iddocto" }, selection,
                args, null, null, null, null);
        List<SalesOrder> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    SalesOrder e = findDocumento(cursor.getLong(cursor.getColumnIndex("iddocto")));
                    if (e != null) result.add(e);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Picks a user in this order: the userId field, then the logged-in user, then the first listed
     * user. It then takes that user's profile, or else the first stored profile. Returns 0 only
     * when no users or no profiles exist. Neither userId nor profileId on this helper is changed.
     */
    public long getCurrentProfileId()
    {
        long userId = this.userId;

        if (userId == 0)
        {
            userId = this.findLoggedUserId();
            if (userId == 0)
            {
                List<Customer> logins = listUsers();
                if (logins.size() == 0) return 0;
                userId = logins.get(0).customerId;
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("usuarios", new String[] { "idperfil" }, "idusuario=?", new String[] {
                String.valueOf(userId) }, null, null, null, null);

        long result = 0;

        if (cursor != null)
        {
            if (cursor.moveToFirst()) result = cursor.getLong(0);
            cursor.close();
        }
        if (result == 0)
        {
            List<Profile> profiles = this.getAllProfiles();
            if (profiles.size() == 0) return 0;

            result = profiles.get(0).localId;
        }
        return result;
    }

    /**
     * Returns every title in the table, with no user, profile or type filter.
     */
    public List<BillTitle> getAllReceivables()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        List<BillTitle> result = new ArrayList<>();

        Cursor cursor = db.query("titulos", new String[] { "idtitulo" }, null, null, null, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    long id = cursor.getLong(cursor.getColumnIndex("idtitulo"));
                    result.add(loadTitulo(id));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    // update order of a delivery route item
    public void updateRouteItemOrder(long routeItemId, int order)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ordem", order);

        db.update("rotas_itens", values, "idrotaitem=?", new String[] { String.valueOf(routeItemId) });
    }

    // order save
    public void saveOrder(Order2 order)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;

        values = new ContentValues();
        AppHelpers.putLongValue(this, order.userId, values, "idusuario");
        values.put("idempresa", order.companyId);
        values.put("idfilial", order.branchId);
        values.put("nro_pedido", order.orderNumber);
        values.put("dt_pedido", order.orderDate.toDateString());
        values.put("idtabpreco", order.priceTableId);
        values.put("idvendedor", order.sellerId);
        values.put("idcondpagto", order.paymentTermsId);
        values.put("idcobranca", order.chargeId);
        values.put("vlr_bruto", order.grossValue);
        values.put("perc_desc", order.discountPercent);
        values.put("vlr_desc", order.discountValue);
        values.put("vlr_desc_unit", order.unitDiscountValue);
        values.put("vlr_acresc", order.surchargeValue);
        values.put("vlr_total", order.totalValue);
        values.put("dt_cadastro", order.registerDate.toIsoDateTime());
        values.put("obs_pedido", order.notes);
        values.put("rascunho", order.draftFlag);
        values.put("tipo_desconto", order.discountType);

        values.put("transmitido", order.transmittedFlag); // transmitted or not
        values.put("tipo_ped", order.orderType);
        values.put("status_ped", order.statusCode);
        values.put("arquivado", order.archivedFlag);
        values.put("status_email_env", order.emailSentStatus);
        values.put("dh_email_env", order.emailSentDate.toIsoDateTime());
        values.put("status_email_env_rep", order.emailRepStatus);
        values.put("dh_email_env_rep", order.emailRepDate.toIsoDateTime());
        values.put("status_email_lido", order.emailReadStatus);
        values.put("id_email", order.emailId);
        values.put("idempresa_trans", order.companyTransportId);
        values.put("vlr_frete", order.freightValue);
        values.put("status_frete", order.freightStatus);
        values.put("tipo_frete", order.freightType);
        values.put("assinatura", order.sidBase); // signature
        values.put("nro_ordem_compra", order.purchaseOrderNumber);
        values.put("dt_entrega", order.deliveryDate.toDateString());

        values.put("peso_bruto", order.grossWeight);
        values.put("peso_liq", order.netWeight);
        values.put("volumes", order.volumes);
        values.put("qtde_unid", order.unitQuantity);
        values.put("vlr_custo", order.costValue);
        values.put("vlr_lucro", order.profitValue);
        values.put("vlr_comissao", order.commissionValue);
        values.put("vlr_acresc_unit", order.unitSurchargeValue);
        values.put("vlr_seguro", order.insuranceValue);
        values.put("vlr_flex", order.flexValue);
        values.put("tipo_acresc", order.surchargeType);
        values.put("perc_acresc", order.surchargePercent);
        values.put("tipo_ui", order.slotCode);
        values.put("idrotaitem", order.transmittedId); // id in route item table

        if (order.orderId == 0)
        {
            // version_code is written only when the order is created. Later saves leave it as it
            // was.
            values.put("version_code", VMApp.instance.getVersionCode());

            // db.insert returns the new row id, or -1 when the insert fails. That value is stored
            // in order.orderId either way.
            order.orderId = db.insert("pedidos", null, values);
        }
        else
        {
            db.update("pedidos", values, "idpedido=?", new String[] { String.valueOf(order.orderId) });
        }
    }

    public void createQuotationTable(SQLiteDatabase db)
    {
        // Like the account entry table, this returns early when cotacoes already exists, so its
        // definition is applied only once.
        if (tableExists(db, "cotacoes"))
            return;

        StringBuilder CREATE_TABLE = AppHelpers.buildFiveStrings("CREATE TABLE cotacoes (", "idtaxamoeda",
                " INTEGER PRIMARY KEY AUTOINCREMENT,", "sigla", " VARCHAR(10) NOT NULL,");

        AppHelpers.appendFour(CREATE_TABLE, "nome", " VARCHAR(250),", "resid_flag", " INTEGER,");
        AppHelpers.appendFour(CREATE_TABLE, "valor", " REAL NOT NULL,", "ordem", " INTEGER,");

        // The last pair adds the cripto column and a UNIQUE constraint on sigla. Inserting a
        // second row with the same sigla fails.
        db.execSQL(AppHelpers.appendFour(CREATE_TABLE, "cripto", " INTEGER,unique (", "sigla", "))"));
        createIndex(db, "cotacoes", 2, "nome");
    }

    /**
     * Only the produtos row is deleted. No other table is touched here.
     */
    public void deleteMaterial(Product product)
    {
        final String[] MATERIALPARAM = new String[] {
                String.valueOf(product.id)
        };
        SQLiteDatabase db = getWritableDatabase();

        db.delete("produtos", "idmaterial = ?", MATERIALPARAM);
    }

    public OrderItem2 findDocumentItem(long itemId)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("doctos_itens",
                new String[] { "iddocitem", "iddocto", "idmaterial", "tipo_calc", "vlr_custo_unit", "perc_lucro", "vlr_unit_venda",
                        "qtde", "vlr_unit", "vlr_bruto", "tipo_desconto", "perc_desc", "vlr_desc", "vlr_total" },
                "iddocitem=?",
                new String[] { String.valueOf(itemId) }, null, null, null, null);
        OrderItem2 item = null;

        // Returns null when no row matches. If several rows matched, the last one read would win.
        if (cursor.moveToFirst())
            do
            {
                // Arguments follow the OrderItem2 constructor, not the column list. vlr_unit is
                // passed before qtde.
                item = new OrderItem2(cursor.getLong(cursor.getColumnIndex("iddocitem")),
                        cursor.getLong(cursor.getColumnIndex("iddocto")),
                        cursor.getLong(cursor.getColumnIndex("idmaterial")),
                        (cursor.getString(cursor.getColumnIndex("tipo_calc")) == null) ? "P" : cursor.getString(cursor.getColumnIndex("tipo_calc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_custo_unit")),
                        cursor.getDouble(cursor.getColumnIndex("perc_lucro")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_unit_venda")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_unit")),
                        cursor.getDouble(cursor.getColumnIndex("qtde")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_bruto")),
                        (cursor.getString(cursor.getColumnIndex("tipo_desconto")) == null) ? "P" : cursor.getString(cursor.getColumnIndex("tipo_desconto")),
                        cursor.getDouble(cursor.getColumnIndex("perc_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_total")));

            } while (cursor.moveToNext());

        cursor.close();

        return item;
    }

    // return all profiles stored in the database
    public List<Profile> getAllProfiles()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("perfis", null, null, null, null, null, null);
        List<Profile> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                do
                {
                    // Relies on idperfil being the first column of perfis, because the query asks
                    // for all columns. Each profile is then read again by loadProfile.
                    long id = cursor.getLong(0);
                    Profile e = loadProfile(id);
                    if (e != null) result.add(e);

                } while (cursor.moveToNext());

            cursor.close();
        }

        return result;
    }

    /**
     * Filters on the userId field of this helper, not on a parameter, and matches idCustomer
     * against idempresa. A NULL tipo counts as 'R', and only titles with a positive balance are
     * returned.
     */
    public List<BillTitle> findOpenReceivables(long idCustomer)
    {
        SQLiteDatabase database = getReadableDatabase();
        String selection = "idusuario = ? and idempresa = ? and (ifnull(tipo, 'R') = 'R')  and vlr_saldo > 0";
        String[] parameters = new String[] {
                String.valueOf(userId),
                String.valueOf(idCustomer)
        };

        Cursor cursor = database.query("titulos", new String[] { "idtitulo" }, selection, parameters, null, null,
                "strftime('%s', dt_vencim)", null);
        List<BillTitle> result = new ArrayList<>();

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    result.add(loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    // ---- from DatabaseHelper.3.java ----
// SQLite helper of the sales app: table creation, saves and queries.
  public static final String PRODUTOS_GRADES = "produtos_grades";
  public static final String PEDIDOS_GRADES = "pedidos_grades";
  public static final String PEDIDOS_CAMPOS = "pedidos_campos";
  public static final String PEDIDOS = "pedidos";
  public static final String BILLS = "titulos";
  public static final String EMPRESAS = "empresas";
  public static final String PRODUTOS = "produtos";
  public static final String LISTAS_ENVIO_DEST = "listas_envio_dest";
  public static final String TAB_PRECOS_ITENS = "tabprecos_itens";
  public static final String DOCTOS = "doctos";
  public static final String DOCTOS_ITENS = "doctos_itens";
  /**
   * Queries filtered by user use this value. While it is 0, they match only rows whose idusuario
   * is 0.
   */

  public void markEmailSent(final long idLead, final String idLeadDest, final boolean erro) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    String dtEnv = "";
    // The two branches write separate column sets. Marking the rep copy does not touch
    // status_email_env, dh_email_env or id_email.
    if (erro) {
      dados.put("status_email_env_rep", "E");
      java.util.Date timestamp = new java.util.Date();
      try {
        // In android.text.format.DateFormat, kk is the hour from 01 to 24, and z appends the time
        // zone name. If formatting throws, an empty string is stored.
        dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp).toString();
      } catch (Exception e) {
        // the date stays empty
      }
      dados.put("dh_email_env_rep", dtEnv);
    } else {
      dados.put("status_email_env", "E");
      dados.put("id_email", idLeadDest);
      java.util.Date timestamp = new java.util.Date();
      try {
        dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp).toString();
      } catch (Exception e) {
        // the date stays empty
      }
      dados.put("dh_email_env", dtEnv);
    }
    // If no order has this idpedido, nothing is written and nothing is reported.
    acesso.update(PEDIDOS, dados, "idpedido=?", new String[]{String.valueOf(idLead)});
  }

  public void savePedidoCampo(final OrderFieldValue ped) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    dados.put("idpedcampo", ped.fieldId);
    // The first put of idpedcampo is overwritten on the insert path below.
    AppHelpers.putLongValue(this, ped.sequence, dados, "idusuario");
    dados.put("idpedido", ped.orderId);
    dados.put("nome_campo", ped.fieldName);
    dados.put("valor", ped.value);
    if (ped.fieldId == 0) {
      ped.fieldId = this.nextSequence(PEDIDOS_CAMPOS, true);
      dados.put("idpedcampo", ped.fieldId);
      // On insert, fieldId is replaced by the row id that insert returns, which is -1 if the
      // insert fails. The sequence value put into idpedcampo just above is what the row stores.
      ped.fieldId = acesso.insert(PEDIDOS_CAMPOS, null, dados);
    } else {
      acesso.update(PEDIDOS_CAMPOS, dados, "idpedcampo=?",
        new String[]{String.valueOf(ped.fieldId)});
    }
  }

  public final void createDoctosTable(final SQLiteDatabase db) {
    // Tables and indexes are created only together. If the table already exists, missing indexes
    // are not added here.
    if (!tableExists(db, DOCTOS)) {

      StringBuilder sb = new StringBuilder("CREATE TABLE ").append(DOCTOS).append(" (").
        append("iddocto").append(" INTEGER PRIMARY KEY,").
        append("idoperacao").append(" INTEGER,").
        append("idusuario").append(" INTEGER,").
        append("idcondpagto").append(" INTEGER,").
        append("idcobranca").append(" INTEGER,").
        append("idempresa").append(" INTEGER,").
        append("status").append(" VARCHAR(10),").
        append("serie").append(" VARCHAR(10),").
        append("numero").append(" VARCHAR(100),").
        append("tipo").append(" VARCHAR(10),").
        append("dt_emissao").append(" TEXT,").
        append("dt_cadastro").append(" TEXT,").
        append("vlr_bruto").append(" REAL,").
        append("vlr_total").append(" REAL,").
        append("chave_nfe").append(" TEXT,").
        append("obs").append(" TEXT)");
      // Index names are database-wide in SQLite, so the doctos_0xx_ix names must not be reused on
      // other tables.
      AppHelpers.execFourStatements(db, sb.toString(),
        "CREATE INDEX doctos_001_ix ON " + DOCTOS + " (idusuario);",
        "CREATE INDEX doctos_002_ix ON " + DOCTOS + " (idempresa);",
        "CREATE INDEX doctos_003_ix ON " + DOCTOS + " (status);");
      AppHelpers.execFourStatements(db,
        "CREATE INDEX doctos_004_ix ON " + DOCTOS + " (tipo);",
        "CREATE INDEX doctos_005_ix ON " + DOCTOS + " (dt_emissao);",
        "CREATE INDEX doctos_006_ix ON " + DOCTOS + " (numero);",
        "CREATE INDEX doctos_007_ix ON " + DOCTOS + " (chave_nfe);");
      db.execSQL("CREATE INDEX doctos_008_ix ON " + DOCTOS + " (idcondpagto);");
      db.execSQL("CREATE INDEX doctos_009_ix ON " + DOCTOS + " (idcobranca);");
      db.execSQL("CREATE INDEX doctos_010_ix ON " + DOCTOS + " (idoperacao);");
    }
  }

  public void deleteProductGrades(final long idProduto) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    // Removes every grade of the product. A product with no grades is not an error.
    acesso.delete(PRODUTOS_GRADES, "idmaterial = ?", new String[]{String.valueOf(idProduto)});
  }

  public List<OrderItem2> getDocItems(final long idDonwload) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    // idDonwload is a long, so it is formatted straight into the SQL text. Any numeric value
    // yields a valid statement.
    String strWhere = new StringBuilder().
      append("SELECT ").
      append("iddocitem").
      append(" FROM ").
      append(DOCTOS_ITENS).
      append(" where ").
      append("iddocto").
      append(" = ").
      append(idDonwload).
      toString();
    Cursor cursor = acesso.rawQuery(strWhere, null);
    List<OrderItem2> list = new ArrayList<>();
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        OrderItem2 item;
        do {
          // Ids for which findDocumentItem returns null are skipped. The list keeps the query's
          // row order, which is not specified without ORDER BY.
          item = this.findDocumentItem(cursor.getLong(0));
          if (item != null) {
            list.add(item);
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return list;
  }

  public Product getProduct(final long idProd) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    Cursor cursor = acesso.query(PRODUTOS,
      new String[]{"idmaterial", "idmaterialfilial", "ds_mat", "referencia",
        "referencia_forn", "codigo", "preco_venda", "ds_marca", "dados_tec", "idum", "estoque_real",
        "vlr_custo", "perc_lucro", "tipo_calc", "dt_atualizacao", "idimg_padrao", "idusuario",
        "cod_barras", "cod_sim1", "cod_sim2", "cod_sim3", "cod_sim4", "cod_sim5",
        "perc_comissao", "ativo", "idclassif", "idcategoria", "tipo", "grade", "tamanho", "cor",
        "calc_estoque", "pid", "vid", "sidag", "sidat", "sidmaterial", "_rev", "_revest",
        "integra_estoque", "integra_id", "_revprod", "sidcatalogo", "dh_cadastro",
        "idmarca", "estoque_min", "estoque_max", "grade_config", "com_grade", "qtde_unid", "preco_unid",
        "peso_bruto", "peso_liq", "promo_preco_venda", "promo_qtde", "idmaterial_web",
        "_rev_web", "cod_sinc", "transmitido_web", "msg_transmitido_web", "chequed", "progresso"},
      "idmaterial=?",
      new String[]{String.valueOf(idProd)}, null, null,
      null, null);
    if (cursor != null) {
      Product item = null;
      // Only the first row is read. The result is null when no product has this id.
      if (cursor.moveToFirst()) {
        item = this.readMaterial(cursor);
      }
      cursor.close();
      return item;
    }
    return null;
  }

  public List<BillTitle> getTitulosByPedido(final long idPedido) {
    List<BillTitle> titList = new ArrayList<>();
    // Id 0 returns an empty list without querying.
    if (idPedido == 0) {
      return titList;
    }
    SQLiteDatabase acesso = this.getReadableDatabase();

    Cursor cursor = acesso.query(BILLS, new String[]{"idtitulo"},
      "idusuario = ? and idpedido = ? and (ifnull(tipo, 'R') = 'R')  and vlr_saldo > 0",
      new String[]{String.valueOf(this.userId), String.valueOf(idPedido)},
      null, null,
      "strftime('%s', dt_vencim)", null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          titList.add(this.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return titList;
  }

  public void updateSendStatus(final long idListaEnvioDest, final String status,
                               final String erro) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dadosEnvio = new ContentValues();
    // A null status or erro stores SQL NULL in its column.
    dadosEnvio.put("status_envio", status);
    dadosEnvio.put("msg_envio", erro);
    String dtEnv = "";
    java.util.Date timestamp = new java.util.Date();
    try {
      dtEnv = DateFormat.format("yyyy-MM-dd'T'kk:mm:ssz", timestamp)
        .toString();
    } catch (Exception e) {
      // the date stays empty
    }
    dadosEnvio.put("dh_envio", dtEnv);
    // Only existing rows are updated. An unknown idledest adds no row.
    acesso.update( LISTAS_ENVIO_DEST, dadosEnvio, "idledest=?",
      new String[]{String.valueOf(idListaEnvioDest)});
  }

  public void saveGrade(final OrderGrade ped) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    // These checks run before anything is written. A missing grade, material, order or item aborts
    // with an AssertionError, which is thrown even when assertions are disabled.
    if (ped.matGradeId <= 0) {
      throw new AssertionError("Sem grade definida.");
    }
    if (ped.materialId <= 0) {
      throw new AssertionError("Sem material na grade.");
    }
    if (ped.orderId <= 0) {
      throw new AssertionError("Sem pedido na grade.");
    }
    if (ped.itemId <= 0) {
      throw new AssertionError("Sem pedido item na grade.");
    }
    ContentValues dados = new ContentValues();
    dados.put("idpeditem", ped.itemId);
    dados.put("idmatgrade", ped.matGradeId);
    dados.put("idpedido", ped.orderId);
    dados.put("idmaterial", ped.materialId);
    dados.put("ds_item", ped.itemName);
    dados.put("qtde", ped.quantity);
    dados.put("obs", ped.note);
    dados.put("ordem", ped.order);
    // Only exactly 0 means a new row. Any other value, negative ones included, goes to the update,
    // which changes nothing when no row has that idpedgrade.
    if (ped.gradeId == 0) {
      ped.gradeId = this.nextSequence(PEDIDOS_GRADES, true);
      dados.put("idpedgrade", ped.gradeId);
      // The insert result is ignored, so gradeId keeps the value taken from nextSequence even if
      // the insert fails.
      acesso.insert(PEDIDOS_GRADES, null, dados);
    } else {
      acesso.update(PEDIDOS_GRADES, dados, "idpedgrade=?",
        new String[]{String.valueOf(ped.gradeId)});
    }
  }


  public final void createDoctosItensTable(final SQLiteDatabase db) {
    if (!tableExists(db, DOCTOS_ITENS)) {
      StringBuilder sb = new StringBuilder("CREATE TABLE ").append(DOCTOS_ITENS).append(" (").
        append("iddocitem").append(" INTEGER PRIMARY KEY,").
        append("iddocto").append(" INTEGER,").
        append("idmaterial").append(" INTEGER,").
        append("tipo_calc").append(" VARCHAR(1),").
        append("vlr_custo_unit").append(" REAL,").
        append("perc_lucro").append(" REAL,").
        append("vlr_unit_venda").append(" REAL,").
        append("vlr_unit").append(" REAL,").
        append("qtde").append(" REAL,").
        append("tipo_desconto").append(" VARCHAR(1),").
        append("vlr_bruto").append(" REAL,").
        append("perc_desc").append(" REAL,").
        append("vlr_desc").append(" REAL,").
        append("vlr_total").append(" REAL)");
      db.execSQL(sb.toString());
      // This index on iddocto backs the per-document lookup in getDocItems.
      db.execSQL("CREATE INDEX doctos_itens_001_ix ON " + DOCTOS_ITENS + " (" + "iddocto" + ");");
      AppHelpers.execAppended(new StringBuilder(),
        "CREATE INDEX doctos_itens_002_ix ON " + DOCTOS_ITENS + " (", "idmaterial", ");", db);
    }
  }

  public void deleteByUser(final SQLiteDatabase db,
                           final long idConta,
                           final String nomeTabela, final String campo, final String[] tabFated) {
    // For every row of nomeTabela owned by idConta, rows in each table of tabFated with the same
    // campo value are deleted. nomeTabela itself is touched only if it is listed in tabFated, and
    // an empty tabFated deletes nothing.
    Cursor cursor = db.query(nomeTabela, new String[]{campo}, "idusuario=?", new String[]{String.valueOf(idConta)}, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          for (String toDelete : tabFated) {
            final long value = cursor.getLong(0);
            // campo is used as a column name in every target table, so each table in tabFated must
            // have it, or SQLite throws.
            db.delete(toDelete, campo + "=?", new String[]{String.valueOf(value)});
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
  }

  public Company2 getEmpresa(final long idLead) {

    SQLiteDatabase acesso = this.getReadableDatabase();

    final String[] projCli = {
      "idempresa",  // 0
      "idperfil",  // 1
      "nome",  // 2
      "referencia",  // 3
      "tipo_emp",    // 4
      "tipo_emp_for", // 5
      "tipo_emp_tra", // 6
      "tipo_emp_func",    // 7
      "tipo_emp_vend",    // 8
      "nome_fantasia",   // 9
      "tipo_doc",   // 10
      "cnpj_cpf",  // 11
      "inscricao_est",    // 12
      "ddd_fone",  // 13
      "fone",  // 14
      "ddd_fone2",    // 15
      "fone2",    // 16
      "fax",  // 17
      "idendereco",   // 18
      "cep",  // 19
      "endereco",    // 20
      "bairro", // 21
      "nro_endereco", // 22
      "complemento",    // 23
      "idcidade",    // 24
      "ds_cidade",   // 25
      "iduf",   // 26
      "idcontato_comprador",   // 27
      "email_comprador",  // 28
      "fone_comprador",  // 29
      "contato_comprador",    // 30
      "obs",  // 31
      "obs_financeiras",   // 32
      "dt_atualizacao",   // 33
      "email",  // 34
      "end_web", // 35
      "skype", // 36
      "facebook",   // 37
      "whatsappid",   // 38
      "contact_id",  // 39
      "bloqueado",   // 40
      "msg_alerta", // 41
      "tipo_emp",   // 42
      "dt_aniv",   // 43
      "gps_lat",  // 44
      "gps_lng",   // 45
      "ativo",    // 46 N ou S
      "arquivado",    // 47 N ou S
      "sidag", // 48
      "sidempresa", // 49
      "_rev",   // 50
      "idempresa_web",   // 51
      "_rev_web", // 52
      "cod_sinc", // 53,
      "uid_vend", // 54,
      "idtabpreco", // 55
      "idcobranca",  // 56
      "idcondpagto",    // 57
      "limite_cred",  // 58
      "vlr_aberto_limite_cred_web", // 59
      "id_asaas", // 60
      "transmitido_web",
      "msg_transmitido_web",
    };
    // Fields are read by column name, so the order of projCli does not matter. tipo_emp is listed
    // twice, and both reads resolve to the first occurrence.
    Cursor cursor = acesso.query(EMPRESAS,
      projCli,
      "idempresa=?",
      new String[]{String.valueOf(idLead)}, null, null,
      null, null);
    // Stays null when no company has this id.
    Company2 cli = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        final String EMPTY = "";
        cli = new Company2();
        // Android cursors return 0 from getInt, getLong and getDouble for a NULL column, so
        // missing numeric ids and coordinates come back as 0.
        cli.companyId = cursor.getInt(cursor.getColumnIndex("idempresa"));
        cli.profileId = cursor.getLong(cursor.getColumnIndex("idperfil"));
        // 3
        String field = cursor.getString(cursor.getColumnIndex("referencia"));
        cli.reference = field == null ? EMPTY : field;
        // 2
        field = cursor.getString(cursor.getColumnIndex("nome"));
        cli.name = field == null ? EMPTY : field;
        // 4
        field = cursor.getString(cursor.getColumnIndex("tipo_emp"));
        cli.typeEmployer = field == null ? EMPTY : field;
        // 5
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_for"));
        cli.typeSupplier = field == null ? EMPTY : field;
        // 6
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_tra"));
        cli.typeCarrier = field == null ? EMPTY : field;
        // 7
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_func"));
        cli.typeEmployee = field == null ? EMPTY : field;
        // 8
        field = cursor.getString(cursor.getColumnIndex("tipo_emp_vend"));
        cli.typeSeller = field == null ? EMPTY : field;
        // 9
        field = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
        cli.tradeName = field == null ? EMPTY : field;
        // 10
        field = cursor.getString(cursor.getColumnIndex("tipo_doc"));
        cli.docType = field == null ? EMPTY : field;
        // 11
        field = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
        cli.taxId = field == null ? EMPTY : field;
        // 12
        field = cursor.getString(cursor.getColumnIndex("inscricao_est"));
        cli.stateRegistration = field == null ? EMPTY : field;
        // 13
        field = cursor.getString(cursor.getColumnIndex("ddd_fone"));
        cli.street = field == null ? EMPTY : field;
        // 14
        field = cursor.getString(cursor.getColumnIndex("fone"));
        cli.phone = field == null ? EMPTY : field;
        // 15
        field = cursor.getString(cursor.getColumnIndex("ddd_fone2"));
        cli.phoneAlt = field == null ? EMPTY : field;
        // 16
        field = cursor.getString(cursor.getColumnIndex("fone2"));
        cli.phone2 = field == null ? EMPTY : field;
        // 17
        field = cursor.getString(cursor.getColumnIndex("fax"));
        cli.fax = field == null ? EMPTY : field;
        // 18
        cli.addressId = cursor.getInt(cursor.getColumnIndex("idendereco"));
        // 19
        field = cursor.getString(cursor.getColumnIndex("cep"));
        cli.zipCode = field == null ? EMPTY : field;
        // 20
        field = cursor.getString(cursor.getColumnIndex("endereco"));
        cli.address = field == null ? EMPTY : field;
        // 21
        field = cursor.getString(cursor.getColumnIndex("bairro"));
        cli.district = field == null ? EMPTY : field;
        // 22
        field = cursor.getString(cursor.getColumnIndex("nro_endereco"));
        cli.addressNumber = field == null ? EMPTY : field;
        // 23
        field = cursor.getString(cursor.getColumnIndex("complemento"));
        cli.complement = field == null ? EMPTY : field;
        // 24
        cli.cityId = cursor.getInt(cursor.getColumnIndex("idcidade"));
        // 25
        field = cursor.getString(cursor.getColumnIndex("ds_cidade"));
        cli.cityName = field == null ? EMPTY : field;
        // 26
        field = cursor.getString(cursor.getColumnIndex("iduf"));
        cli.stateCode = field == null ? EMPTY : field;
        // 27
        cli.buyerContactId = cursor.getInt(cursor.getColumnIndex("idcontato_comprador"));
        // 28
        field = cursor.getString(cursor.getColumnIndex("email_comprador"));
        cli.buyerEmail = field == null ? EMPTY : field;
        // 29
        field = cursor.getString(cursor.getColumnIndex("fone_comprador"));
        cli.buyerPhone = field == null ? EMPTY : field;
        // 30
        field = cursor.getString(cursor.getColumnIndex("contato_comprador"));
        cli.buyerName = field == null ? EMPTY : field;
        // 31
        field = cursor.getString(cursor.getColumnIndex("obs"));
        cli.notes = field == null ? EMPTY : field;
        // 32
        field = cursor.getString(cursor.getColumnIndex("obs_financeiras"));
        cli.financialNotes = field == null ? EMPTY : field;
        // 33
        cli.updatedAt = AppHelpers.readDoubleColumn(cursor, "dt_atualizacao");
        // 34
        field = cursor.getString(cursor.getColumnIndex("email"));
        cli.email = field == null ? EMPTY : field;
        // 35
        field = cursor.getString(cursor.getColumnIndex("end_web"));
        cli.website = field == null ? EMPTY : field;
        // 36
        field = cursor.getString(cursor.getColumnIndex("skype"));
        cli.skype = field == null ? EMPTY : field;
        // 37
        field = cursor.getString(cursor.getColumnIndex("facebook"));
        cli.facebook = field == null ? EMPTY : field;
        // 38
        field = cursor.getString(cursor.getColumnIndex("whatsappid"));
        cli.whatsappId = field == null ? EMPTY : field;
        // 39
        field = cursor.getString(cursor.getColumnIndex("contact_id"));
        cli.contactId = field == null ? EMPTY : field;
        // 40
        field = cursor.getString(cursor.getColumnIndex("bloqueado"));
        cli.blocked = field == null ? EMPTY : field;
        // 41
        field = cursor.getString(cursor.getColumnIndex("msg_alerta"));
        cli.alertMessage = field == null ? EMPTY : field;
        // 42
        field = cursor.getString(cursor.getColumnIndex("tipo_emp"));
        cli.typeEmployer = field == null ? EMPTY : field;
        // 43
        field = cursor.getString(cursor.getColumnIndex("dt_aniv"));
        cli.observation = field == null ? EMPTY : field;
        // 44
        cli.gpsLat = cursor.getDouble(cursor.getColumnIndex("gps_lat"));
        // 45
        cli.gpsLng = cursor.getDouble(cursor.getColumnIndex("gps_lng"));
        // 46
        field = cursor.getString(cursor.getColumnIndex("ativo"));
        // A NULL ativo defaults to "S" and a NULL arquivado to "N", so older rows count as active
        // and not archived.
        cli.active = field == null ? "S" : field;
        // 47
        field = cursor.getString(cursor.getColumnIndex("arquivado"));
        cli.archived = field == null ? "N" : field;
        // 48
        field = cursor.getString(cursor.getColumnIndex("sidag"));
        cli.legacySid = field == null ? EMPTY : field;
        // 49
        field = cursor.getString(cursor.getColumnIndex("sidempresa"));
        cli.legacySidCompany = field == null ? EMPTY : field;
        // 50
        field = cursor.getString(cursor.getColumnIndex("_rev"));
        cli.legacyRev = field == null ? EMPTY : field;
        // 51
        cli.webCompanyId = cursor.getInt(cursor.getColumnIndex("idempresa_web"));
        // 52
        field = cursor.getString(cursor.getColumnIndex("_rev_web"));
        cli.revisionWeb = field == null ? EMPTY : field;
        // 53
        field = cursor.getString(cursor.getColumnIndex("cod_sinc"));
        cli.syncKey= field == null ? EMPTY : field;
        // 54
        field = cursor.getString(cursor.getColumnIndex("uid_vend"));
        cli.sellerUid = field == null ? EMPTY : field;
        // 55
        cli.priceTableId = cursor.getLong(cursor.getColumnIndex("idtabpreco"));
        // 57
        cli.paymentTermsId  = cursor.getLong(cursor.getColumnIndex("idcondpagto"));
        // 56
        cli.chargeId  = cursor.getLong(cursor.getColumnIndex("idcobranca"));
        // 58
        cli.creditLimit  = cursor.getDouble(cursor.getColumnIndex("limite_cred"));
        // 59
        cli.openCreditWeb   = cursor.getDouble(cursor.getColumnIndex("vlr_aberto_limite_cred_web"));
        // 60
        field = cursor.getString(cursor.getColumnIndex("id_asaas"));
        cli.syncCode = field == null ? EMPTY : field;
        // 61
        cursor.getString(cursor.getColumnIndex("transmitido_web"));
        // 62
        cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));

      }
      cursor.close();
    }
    return cli;

  }

  public Product getProductByReference(final String reference) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    // COLLATE NOCASE folds ASCII letters only. Matching is scoped to userId, and when several
    // products share the reference, only the first row is used.
    Cursor cursor = acesso.query(PRODUTOS, new String[]{"idmaterial"},
      "referencia=?  COLLATE NOCASE and idusuario =? ",
      new String[]{reference, String.valueOf(userId)}, null, null,
      null, null);
    if (cursor != null) {
      Product mat = null;
      if (cursor.moveToFirst()) {
        mat = AppHelpers.readAltRecord(cursor, "idmaterial", this);
      }
      cursor.close();
      return mat;
    }
    return null;
  }

  public ArrayList<BillTitle> getTitulosByDocto(final long idDocto) {
    SQLiteDatabase acesso = this.getReadableDatabase();
    ArrayList<BillTitle> lista = new ArrayList<>();
    // Id 0 returns an empty list. Unlike getTitulosByPedido, there is no user, type, balance or
    // ordering filter here.
    if (idDocto == 0) {
      return lista;
    }
    Cursor cursor = acesso.query(BILLS, new String[]{"idtitulo"},
      "iddocto=?", new String[]{String.valueOf(idDocto)},
      null, null, null,
      null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          lista.add(this.loadTitulo(cursor.getLong(cursor.getColumnIndex("idtitulo"))));
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return lista;
  }

  public void updateTabPreco(final PriceTableItem item) {
    SQLiteDatabase acesso = this.getWritableDatabase();
    ContentValues dados = new ContentValues();
    dados.put("sidtabpreco", item.tableName);
    dados.put("sidtabprecoitem", item.gradeCode);
    dados.put("sidmaterial", item.sizeCode);
    dados.put("sidag", item.description);
    dados.put("sidat", item.category);
    dados.put("_rev", item.colorCode);

    String aAtualizar = String.valueOf(item.id);
    int cor = AppUtils.highlightColor;
    // Only the row whose idtabprecoitem equals item.id changes. No row is inserted when none
    // matches.
    acesso.update(TAB_PRECOS_ITENS, dados, "idtabprecoitem=?", new String[]{aAtualizar});
  }

    // ---- from DatabaseHelper.4.java ----
/**
 * SQLite helper that creates the sales tables and saves and looks up their rows.
 */

    /**
     * 0 means no profile is selected. findEmpresaByReferencia requires a positive value.
     */

    /**
     * itemId 0 marks a new row, and insert stores the new rowid in itemId. SQLiteDatabase.insert
     * returns -1 on failure, and that value is kept in itemId. An update whose id matches no row
     * changes nothing and inserts nothing.
     */
    public void savePedidoItem(OrderItem3 item) {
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
                new StringBuilder(AppHelpers.concatFive("CREATE TABLE ", tableName, " (", "idempresa", " INTEGER PRIMARY KEY,"));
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
    public Company2 findEmpresaByReferencia(String referencia) {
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
        Company2 empresa = null;
        if (cursor.moveToFirst()) {
            empresa = AppHelpers.readRecord(cursor, "idempresa", this);
        }
        cursor.close();
        return empresa;
    }


    /**
     * Scoped by userId, with no profile check, unlike findEmpresaByReferencia.
     */
    public Product findProdutoByReferencia(String referencia, long userId) {
        SQLiteDatabase database = getReadableDatabase();
        String[] projection = new String[]{"idmaterial"};
        String selection = "referencia=?  COLLATE NOCASE and idusuario =? ";
        String[] selectionArgs = new String[]{referencia, String.valueOf(userId)};
        Cursor cursor = database.query("produtos", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Product produto = null;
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
    public ArrayList<BillTitle> listTitulosByPedido(long pedidoId) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<BillTitle> results = new ArrayList<>();
        if (pedidoId == 0) {
            return results;
        }
        String[] projection = new String[1];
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
    public void updateTabelaPreco(PriceTable tabelaPreco) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sidtabpreco", tabelaPreco.legacyRevision);
        values.put("sidag", tabelaPreco.legacyStatus);
        values.put("sidat", tabelaPreco.legacyOwner);
        values.put("_rev", tabelaPreco.legacyVersion);
        String.valueOf(tabelaPreco.tableCode);
        database.update("tabprecos", values, "idtabpreco=?",
                new String[]{String.valueOf(tabelaPreco.id)});
    }

    /**
     * localId 0 marks a new profile. Its id comes from nextSequence and is written to both the
     * object and the row before insert, replacing the idperfil put above.
     */
    public void savePerfil(Profile perfil) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idperfil", perfil.localId);
        values.put("email", perfil.email);
        values.put("id", perfil.remoteId);
        values.put("uid", perfil.uid);
        values.put("token", perfil.token);
        values.put("nome", perfil.name);
        values.put("nome_fantasia", perfil.tradeName);
        values.put("cnpj_cpf", perfil.documentNumber);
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
        values.put("dh_ult_pub", perfil.lastPublication.toIsoDateTime());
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
        StringBuilder sql = new StringBuilder(AppHelpers.concatFive("CREATE TABLE eventos (", "idev", " INTEGER PRIMARY KEY NOT NULL,",
                "idperfil", " INTEGER,"));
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

    public void deleteTabelaPrecoItem(PriceTableItem tabelaPrecoItem) {
        SQLiteDatabase database = getWritableDatabase();
        String[] args = new String[]{String.valueOf(tabelaPrecoItem.id)};
        database.delete("tabprecos_itens", "idtabprecoitem = ?", args);
    }

    /**
     * Compares digits only, e.g. "12.345.678/0001-90" becomes "12345678000190". Only '.', '-' and
     * '/' are stripped from the stored column, so stored spaces or other characters prevent a
     * match. This lookup is not scoped by profile, and a null cnpj throws at replaceAll.
     */
    public Company2 findEmpresaByCnpj(String cnpj) {
        SQLiteDatabase database = getReadableDatabase();
        String strippedCnpj = cnpj.replaceAll("[^0-9]", "");
        // Compares digits only, ignoring the formatting stored in cnpj_cpf
        String where = "replace(replace(replace(cnpj_cpf, '.', ''), '-',''), '/', '') = ?";
        Cursor cursor = database.query("empresas", new String[]{"idempresa"}, where, new String[]{strippedCnpj}, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Company2 result = cursor.moveToFirst() ? AppHelpers.readRecord(cursor, "idempresa", this) : null;
        cursor.close();
        return result;
    }

    /**
     * field is written into the SQL text as is, so it must name a column of produtos. Only value
     * is bound as an argument.
     */
    public Product findProdutoByField(long userId, String field, String value) {
        SQLiteDatabase database = getReadableDatabase();
        String[] projection = new String[]{"idmaterial"};
        String selection = "idusuario =? and " + field + " =?";
        String[] selectionArgs = new String[]{String.valueOf(userId), value};
        Cursor cursor = database.query("produtos", projection, selection, selectionArgs, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        Product produto = null;
        if (cursor.moveToFirst()) {
            produto = AppHelpers.readAltRecord(cursor, "idmaterial", this);
        }
        cursor.close();
        return produto;
    }

    /**
     * Same as listTitulosByPedido, but filtered by idfixo and ordered by idtitulo ascending.
     */
    public ArrayList<BillTitle> listTitulosByFixo(long fixoId) {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<BillTitle> results = new ArrayList<>();
        if (fixoId == 0) {
            return results;
        }
        String[] projection = new String[1];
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
    public void saveProduto(Product produto, Boolean updateStock) {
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
        values.put("ds_mat_busca", app.common.CommonUtils.removeAccents(produto.description, false));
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
        values.put("dh_cadastro", produto.syncDate.toIsoDateTime());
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


    // ---- from DatabaseHelper.5.java ----

	/**
	 * A value of 0 means not set. Methods that need a profile assert profileId > 0 before
	 * querying.
	 */

	public final void createFlexTable(SQLiteDatabase db) {
		// Creation is skipped when the table exists. The indexes below are created only together
		// with a new table, never added to an existing one.
		if (tableExists(db, "flex")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE flex (");
		// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, unlike the plain INTEGER
		// PRIMARY KEY in the other tables.
		ddl.append("idflex").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		ddl.append("idusuario").append(" INTEGER,");
		ddl.append("ds_flex").append(" VARCHAR(100),");
		ddl.append("vlr_credito").append(" REAL,");
		ddl.append("perc_min").append(" REAL,");
		ddl.append("dt_ini").append(" VARCHAR(50),");
		ddl.append("dt_fim").append(" VARCHAR(50),");
		ddl.append("sidflex").append(" VARCHAR(36),");
		ddl.append("_rev").append(" VARCHAR(36))");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX flex_001_ix ON flex (idusuario);");
		db.execSQL("CREATE INDEX flex_002_ix ON flex (sidflex);");
		db.execSQL("CREATE INDEX flex_003_ix ON flex (ds_flex);");
	}

	public final void createGradesTable(SQLiteDatabase db) {
		if (tableExists(db, "grades")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE grades (");
		// idgrade is a rowid alias; the caller supplies the value or SQLite assigns the next one.
		ddl.append("idgrade").append(" INTEGER PRIMARY KEY,");
		ddl.append("idperfil").append(" INTEGER,");
		ddl.append("ds_grade").append(" VARCHAR(100),");
		ddl.append("obs").append(" TEXT,");
		ddl.append("info_itens").append(" VARCHAR(255),");
		ddl.append("ordem").append(" INTEGER)");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX grades_001_ix ON grades (ds_grade);");
		db.execSQL("CREATE INDEX grades_002_ix ON grades (ordem);");
	}

	public final void createGradesItensTable(SQLiteDatabase db) {
		// Same rule as the other create methods: an existing table is left as it is, indexes
		// included.
		if (tableExists(db, "grades_itens")) {
			return;
		}

		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE grades_itens (");
		ddl.append("idgradeitem").append(" INTEGER PRIMARY KEY,");
		ddl.append("idgrade").append(" INTEGER,");
		ddl.append("ds_item").append(" VARCHAR(255))");
		db.execSQL(ddl.toString());

		db.execSQL("CREATE INDEX grades_itens_001_ix ON grades_itens (" + "idgrade" + ");");

		db.execSQL("CREATE INDEX grades_itens_002_ix ON grades_itens (" + "ds_item" + ");");
	}

	/**
	 * Requires profileId > 0. The AssertionError is thrown explicitly, so it does not depend on
	 * JVM assertions being enabled.
	 */
	public List<Company2> listEmpresasByPerfil() {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido para a empresa.");
		}

		Cursor cursor = getReadableDatabase().query("empresas",
				new String[]{"idempresa"}, "idperfil=?", new String[]{String.valueOf(this.profileId)}, null, null, null, null);

		ArrayList<Company2> list = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				// Rows for which readRecord yields null are skipped, so the list can be shorter
				// than the cursor count.
				Company2 item = AppHelpers.readRecord(cursor, "idempresa", this);
				if (item != null) {
					list.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Requires profileId > 0. The SQL must return an idempotent-named column idempresa, because
	 * each row is read through that column.
	 */
	public ArrayList<Company2> queryEmpresas(String sql) {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido.");
		}

		SQLiteDatabase db = getReadableDatabase();

		// A consulta recebida deve ter um único parâmetro: o idperfil
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(this.profileId)});
		ArrayList<Company2> list = new ArrayList<Company2>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				Company2 item = AppHelpers.readRecord(cursor, "idempresa", this);
				if (item != null) {
					list.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	public Company2 getEmpresa2(long id) {
		SQLiteDatabase db = getReadableDatabase();

		String tables = "empresas";
		String[] columns = {"idempresa", "nome"};
		String selection = "idempresa=?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);

		Company2 item = null;
		// Returns null when the id is absent; a NULL name becomes "".
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("nome"));
				item = new Company2(cursor.getInt(cursor.getColumnIndex("idempresa")), name == null ? "" : name);
			}
			cursor.close();
		}

		return item;
	}

	/**
	 * Matches only within the current profileId and returns the first hit, or null.
	 */
	@Deprecated
	public Company2 findEmpresaBySid(String sid) {
		if (this.profileId <= 0L) {
			throw new AssertionError("Nenhum perfil definido.");
		}
		SQLiteDatabase db = getReadableDatabase();
		Company2 item = null;
		String tables = "empresas";
		String[] columns = {"idempresa"};
		String selection = "sidempresa=? and idperfil=?";
		String[] selectionArgs = {sid, String.valueOf(this.profileId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readRecord(cursor, "idempresa", this);
			}
			cursor.close();
		}
		return item;
	}

	public ArrayList<Company2> listEmpresasTransportadoras(boolean includeNone) {
		SQLiteDatabase db = getReadableDatabase();

		ArrayList<Company2> list = new ArrayList<Company2>();

		// includeNone puts a placeholder with id 0 at the head of the list, ahead of the stored
		// companies.
		if (includeNone) {
			list.add(new Company2(0, VMApp.getResString(R.string.nenhuma)));
		}

		String tables = "empresas";
		String[] columns = {"idempresa"};
		// Not filtered by profile; every company flagged 'S' is listed.
		String selection = "tipo_emp_tra= 'S'";
		Cursor cursor = db.query(tables, columns, selection, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Company2 item = getEmpresa(cursor.getInt(cursor.getColumnIndex("idempresa")));
					list.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}

	public void saveRota(Rota rota) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("ds_rota", rota.description);
		cv.put("ativo", rota.active);
		cv.put("solic_ini_fim", rota.requestStartEnd);
		cv.put("geofence_radio", Integer.valueOf(rota.geofenceRadius));
		cv.put("acesso_rapido", rota.quickAccess);
		cv.put("ordem", Integer.valueOf(rota.order));
		AppHelpers.putLongValue(this, rota.userId, cv, "idusuario");
		cv.put("sidrota", rota.sidRota);
		cv.put("sidag", rota.sidAg);
		cv.put("sidat", rota.sidAt);
		cv.put("_rev", rota.rev);

		// An id of 0 marks a new route. The id is taken from nextSequence and written back into
		// the caller's object before the insert.
		if (rota.id == 0L) {
			rota.id = nextSequence("rotas", true);
			cv.put("idrota", Long.valueOf(rota.id));

			db.insert("rotas", null, cv);
		} else {
			db.update("rotas", cv, "idrota=?",
					new String[]{String.valueOf(rota.id)});
		}
	}

	// USUARIOS

	public Customer getUsuario(long id) {
		SQLiteDatabase db = getReadableDatabase();

		String tables = "usuarios";
		// Every column read below through getColumnIndex must be listed here. A name missing from
		// this array gives index -1 and the read fails.
		String[] columns = {"idusuario", "idperfil", "referencia", "email", "nome_usu", "url_android",
				"url_android_interna", "idvendedor", "idempresa", "idlista",
				"idfilial", "caminho_logo", "caminho_logo_mini", "nome", "nome_fantasia", "tipo_doc",
				"cnpj_cpf", "inscricao_est", "fone", "fone2", "fax",
				"cep", "endereco", "bairro", "nro_endereco", "complemento",
				"ds_cidade", "iduf", "obs", "envia_pdf", "envia_xls",
				"envia_csv", "envia_json", "envio_configurado", "envia_empresa", "envia_remetente",
				"email_alternativo", "email_representada", "end_web", "skype", "facebook",
				"cod_usuario", "num_dec_vlr_unit_prod", "num_dec_qtde_prod",
				"sidag", "sidat", "campos_adic_json",
				"titulo", "cargo",
				"idag", "idat", "message_id", "proc_status", "proc_msg",
				"ordem", "cod_sinc"
		};
		String selection = "idusuario=?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);

		Customer item = null;
		// Returns null when no row has this id. Text columns that are NULL become "" so callers
		// get non-null strings.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = new Customer();
				item.customerId = cursor.getLong(cursor.getColumnIndex("idusuario"));
				item.profileRef = cursor.getLong(cursor.getColumnIndex("idperfil"));
				String s = cursor.getString(cursor.getColumnIndex("referencia"));
				item.representedName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email"));
				item.email = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nome_usu"));
				item.userName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("url_android"));
				item.reference = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("url_android_interna"));
				item.secondaryName = s == null ? "" : s;
				item.companyCode = cursor.getInt(cursor.getColumnIndex("idvendedor"));
				item.lastSync = cursor.getLong(cursor.getColumnIndex("idempresa"));
				s = cursor.getString(cursor.getColumnIndex("nome"));
				item.name = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
				item.tradeName = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("tipo_doc"));
				item.docType = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cnpj_cpf"));
				item.docNumber = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("inscricao_est"));
				item.stateRegistration = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fone"));
				item.phone = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fone2"));
				item.phone2 = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("fax"));
				item.fax = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cep"));
				item.zipCode = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("endereco"));
				item.address = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("bairro"));
				item.district = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("nro_endereco"));
				item.addressNumber = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("complemento"));
				item.complement = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("ds_cidade"));
				item.city = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("iduf"));
				item.stateCode = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("obs"));
				item.notes = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("titulo"));
				item.alias = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cargo"));
				item.badge = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_pdf"));
				item.sendPdf = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_xls"));
				item.reserved = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_csv"));
				item.extra = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_json"));
				item.sendJson = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envio_configurado"));
				item.sendConfigured = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_empresa"));
				item.sendCompany = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("envia_remetente"));
				item.sendSender = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email_alternativo"));
				item.alternateEmail = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("email_representada"));
				item.representedEmail = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("end_web"));
				item.webSite = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("skype"));
				item.skype = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("facebook"));
				item.facebook = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cod_usuario"));
				item.userCode = s == null ? "" : s;
				item.decimals = cursor.getInt(cursor.getColumnIndex("num_dec_vlr_unit_prod"));
				item.rank = cursor.getInt(cursor.getColumnIndex("num_dec_qtde_prod"));
				s = cursor.getString(cursor.getColumnIndex("sidag"));
				item.legacyAgentGroupTag = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("sidat"));
				item.legacyAgentTag = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("campos_adic_json"));
				item.customFieldsJson = s == null ? "" : s;
				item.agentGroupId = cursor.getInt(cursor.getColumnIndex("idag"));
				item.agentId = cursor.getInt(cursor.getColumnIndex("idat"));
				item.messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
				item.processStatus = cursor.getInt(cursor.getColumnIndex("proc_status"));
				s = cursor.getString(cursor.getColumnIndex("proc_msg"));
				item.processMessage = s == null ? "" : s;
				item.syncFlag = cursor.getInt(cursor.getColumnIndex("ordem"));
				s = cursor.getString(cursor.getColumnIndex("caminho_logo"));
				item.logoPath = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
				item.logoMiniPath = s == null ? "" : s;
				s = cursor.getString(cursor.getColumnIndex("cod_sinc"));
				item.syncCode = s != null ? s : "";
			}
			cursor.close();
		}

		return item;
	}

	public void updatePerfilAuth(long profileId, String uid, String token, String type) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		// Overwrites all three auth fields for the profile; a null argument is stored as NULL.
		cv.put("uid", uid);
		cv.put("token", token);
		cv.put("tipo", type);

		String whereClause = "idperfil=?";
		String[] whereArgs = {String.valueOf(profileId)};

		db.update("perfis", cv, whereClause, whereArgs);
	}

	public void updateUsuario(Customer customer) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("idag", Integer.valueOf(customer.agentGroupId));
		cv.put("idat", Integer.valueOf(customer.agentId));
		cv.put("cod_sinc", customer.syncCode);
		cv.put("proc_status", Integer.valueOf(customer.processStatus));
		// proc_msg goes through AppUtils.truncate with a limit of 1000.
		cv.put("proc_msg", AppUtils.truncate(customer.processMessage, 1000));

		String whereClause = "idusuario=?";
		String[] whereArgs = {String.valueOf(customer.customerId)};

		db.update("usuarios", cv, whereClause, whereArgs);

		whereClause = "idperfil=?";
		whereArgs = new String[]{String.valueOf(customer.profileRef)};
		cv = new ContentValues();
		cv.put("idag", Integer.valueOf(customer.agentGroupId));
		// The agent-group id is copied to the perfis row of profileRef as well, so both tables
		// carry the same idag.
		db.update("perfis", cv, whereClause, whereArgs);

		// Clears the static Customer.instance after the rows change.
		Customer.instance = null;
	}

	public void saveProdutoGrade(ProductGrade objProdutoGrade) {
		SQLiteDatabase db = null;
		ContentValues cv = null;

		cv = new ContentValues();
		db = getWritableDatabase();

		cv.put("idmaterial", Long.valueOf(objProdutoGrade.materialId));
		cv.put("ds_item", objProdutoGrade.description);
		cv.put("ordem", Integer.valueOf(objProdutoGrade.sortOrder));
		// A localId of 0 marks a new row. The id is allocated and stored in the object before the
		// insert; otherwise the existing row is updated by idmatgrade.
		if (objProdutoGrade.id == 0L) {
			objProdutoGrade.id = nextSequence("produtos_grades", true);
			cv.put("idmatgrade", Long.valueOf(objProdutoGrade.id));
			db.insert("produtos_grades", null, cv);
		} else {
			db.update("produtos_grades", cv, "idmatgrade=?", new String[]{String.valueOf(objProdutoGrade.id)});
		}
	}

	public ProductSnapshot findProdutoByBarcode(String barcode, long userId, long priceTableId) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "cod_barras=? and idusuario =? ";
		String[] selectionArgs = {barcode, String.valueOf(userId)};
		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			// Only the first matching row is used if a barcode repeats for the user.
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		if (item == null) {
			return null;
		}
		ProductSnapshot result = new ProductSnapshot();
		result.copyFrom(item);

		// A priceTableId of 0 skips the price lookup, and the snapshot keeps the price copied from
		// the product.
		if (priceTableId == 0L) {
			return result;
		}

		PriceTableItem tabPrecoItem = findTabPrecoItem(priceTableId, item.id);
		// With a price table given, a product missing from that table is reported as not found,
		// the same as an unknown barcode.
		if (tabPrecoItem == null) {
			return null;
		}
		result.salePrice = tabPrecoItem.unitPrice;

		return result;
	}

	/**
	 * Filters by the userId argument, unlike findProdutoBySid, which uses the userId field.
	 */
	public Product findProdutoByWebId(long userId, int webId) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "idusuario =? and idmaterial_web =?";
		String[] selectionArgs = {String.valueOf(userId), String.valueOf(webId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		return item;
	}

	@Deprecated
	public Product findProdutoBySid(String sid) {
		SQLiteDatabase db = getReadableDatabase();
		Product item = null;
		String tables = "produtos";
		String[] columns = {"idmaterial"};
		String selection = "sidmaterial=? and idusuario =? ";
		// Uses the userId field, so it must be set before calling.
		String[] selectionArgs = {sid, String.valueOf(this.userId)};

		Cursor cursor = db.query(tables, columns, selection, selectionArgs, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = AppHelpers.readAltRecord(cursor, "idmaterial", this);
			}
			cursor.close();
		}

		return item;
	}

	/**
	 * Only the titulos row is removed; its settlements in titulos_baixas are removed by
	 * deleteBaixasByTitulo.
	 */
	public void deleteTitulo(long id) {
		SQLiteDatabase db = getWritableDatabase();

		String whereClause = "idtitulo = ?";
		String[] whereArgs = {String.valueOf(id)};
		db.delete("titulos", whereClause, whereArgs);
	}

	public void deleteBaixasByTitulo(long id) {
		SQLiteDatabase db = getWritableDatabase();

		String whereClause = "idtitulo = ?";
		String[] whereArgs = {String.valueOf(id)};
		db.delete("titulos_baixas", whereClause, whereArgs);
	}

	/**
	 * Deletes one settlement of a title and recomputes balances. baixaRemover.customerId is used
	 * as the idtitulo both to load the settlements and to update the titulos row. A null argument
	 * or a title with no settlements leaves the database untouched.
	 */
	public void removeBaixa(PaymentSettlement baixaRemover) {
		if (baixaRemover == null) {
			return;
		}

		SQLiteDatabase db = getWritableDatabase();
		double novoSaldo = 0;
		int cont = 0;

		ArrayList<PaymentSettlement> baixas = getBaixas(baixaRemover.customerId);
		if (baixas.size() == 0) {
			return;
		}

		// Finds the index of the settlement whose recordId matches. On exit, cont points to that
		// entry, or to 0 when there is no match.
		while (true) {
			if (cont >= baixas.size()) {
				// Não encontrada: remove a primeira
				cont = 0;
				break;
			}
			if (baixas.get(cont).recordId == baixaRemover.recordId) {
				break;
			}
			cont++;
		}
		// After this removal, cont is the index of the settlement that followed the removed one,
		// so only entries from cont onward get new balances.
		baixas.remove(cont);

		if (baixas.size() == 0) {
			// With no settlements left, the title returns to the balance it had before the removed
			// one.
			novoSaldo = baixaRemover.remainingBalance;
		} else {
			// Recalcula o saldo do título nas baixas seguintes à removida
			boolean saldoZerado = true;
			// Each following settlement starts from the balance before the previous one. Example:
			// balances 100/70/50 with amounts paid 30/20/10; removing the middle one gives the
			// last 70, and the title gets 70 - 10 = 60.
			for (; cont < baixas.size(); cont++) {
				if (saldoZerado) {
					novoSaldo = baixaRemover.remainingBalance;
					saldoZerado = false;
				} else {
					novoSaldo = baixas.get(cont - 1).remainingBalance - baixas.get(cont - 1).settledAmount;
				}
				baixas.get(cont).remainingBalance = novoSaldo;
			}

			// The title's balance is what is left after the last remaining settlement. When the
			// removed one was last, the loop above does not run and this uses the new last entry
			// unchanged.
			novoSaldo = baixas.get(baixas.size() - 1).remainingBalance - baixas.get(baixas.size() - 1).settledAmount;
		}

		// The title update, the delete and the per-settlement rewrites commit together. An
		// exception before setTransactionSuccessful makes endTransaction roll all of them back.
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("vlr_saldo", Double.valueOf(novoSaldo));
			// The title is always reopened, whatever its previous status.
			cv.put("status", "AB");
			db.update("titulos", cv, "idtitulo=?", new String[]{String.valueOf(baixaRemover.customerId)});
			db.delete("titulos_baixas", "idbaixa = ?", new String[]{String.valueOf(baixaRemover.recordId)});

			// Rewrites every remaining settlement, including those before the removed one whose
			// values did not change.
			for (PaymentSettlement baixa : baixas) {
				cv.clear();
				cv.put("vlr_saldo_tit", Double.valueOf(baixa.remainingBalance));
				db.update("titulos_baixas", cv, "idbaixa=?", new String[]{String.valueOf(baixa.recordId)});
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateTituloBoleto(BillTitle objTit) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("idcobranca", Long.valueOf(objTit.chargeId));
		cv.put("bol_tipo", objTit.installmentOf);
		cv.put("bol_code", objTit.cancelReason);
		cv.put("bol_link", objTit.extraG);
		cv.put("bol_paynumber", objTit.extraH);
		cv.put("bol_arq", objTit.extraI);
		// paidDate and discountDate must be non-null, since toDbString is called on both.
		cv.put("bol_dh_gerado", objTit.paidDate.toIsoDateTime());
		cv.put("bol_dh_envio", objTit.discountDate.toIsoDateTime());

		String whereClause = "idtitulo=?";
		String[] whereArgs = {String.valueOf(objTit.titleRowId)};
		db.update("titulos", cv, whereClause, whereArgs);
	}

    // ---- from DatabaseHelper.6.java ----
/**
 * SQLiteOpenHelper holding session state. profileId and userId are set by setLoggedUser and are
 * used as query arguments by companyNameExists and queryProducts.
 */




    public void saveRouteItem(Activity2 item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("idrota", item.routeId);
        AppHelpers.putLongValue(this, item.userId, values, "idusuario");
        values.put("tit_item", item.label);
        values.put("ds_item", item.note);
        values.put("gps_lat", item.latitude);
        values.put("gps_lng", item.longitude);
        values.put("origem", item.origin);
        // opening, closing and pending must be non-null, because each is converted with
        // toIsoDateTime().
        values.put("dh_cadastro", item.opening.toIsoDateTime());
        values.put("dh_previsto", item.closing.toIsoDateTime());
        values.put("dh_realizado", item.pending.toIsoDateTime());
        values.put("instrucoes", item.instructions);
        values.put("idpedido", item.orderId);
        values.put("idempresa", item.companyId);
        values.put("ordem", item.position);
        values.put("visitado", item.visitedFlag);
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
        AppConfig config = loadConfig(null);

        if (config == null) return 0;

        // A stored logged user is kept only if it still loads and its id is positive. Otherwise
        // the first user by "ordem" is made the logged user and saved.
        if (getUsuario(config.loggedUserId) != null &&
                config.loggedUserId > 0) {
            return config.loggedUserId;
        }

        // The cast holds because listUsers always builds an ArrayList.
        ArrayList<Customer> users = (ArrayList) listUsers();

        if (users.size() > 0) {
            long id = users.get(0).customerId;
            long profileId = users.get(0).profileRef;
            int agentGroupId = users.get(0).agentGroupId;

            // Updates the session fields and my_config, so later calls return this user directly.
            setLoggedUser(id, profileId);
            return users.get(0).customerId;
        } else return 0;
    }

    public List<Customer> listUsers() {
        String table = "usuarios";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;

        c = db.query(table, new String[]{"idusuario",}, null, null, null,
                null, "ordem", null);

        ArrayList<Customer> users = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Customer u = getUsuario(c.getLong(c.getColumnIndex(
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
        values.put("referencia", priceTable.tableCode);
        values.put("ativo", priceTable.activeFlag);
        AppHelpers.putLongValue(this, priceTable.webId, values, "idusuario");
        values.put("tipo_tab", priceTable.kind);
        values.put("perc_acres_desc_prod", priceTable.discount);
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
            // tableCode must not be null here, or length() throws.
            if (priceTable.tableCode.length() == 0)
                values.put("referencia", priceTable.tableCode =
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

    public final void ensureInstallationId(AppConfig config) {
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

    public ArrayList<Product> listAllProducts() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Product> products = new ArrayList<>();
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

        values.put("idtabpreco", i.webId);
        AppHelpers.putLongValue(this, i.tableId, values, "idusuario");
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
    public PaymentMethod findPaymentForm(Customer u,
                                         String field,
                                         String value) {
        String table = "formas_cobrancas";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;

        // The field name goes into the SQL text as written and only value is bound. The field must
        // therefore be a column of formas_cobrancas. Only the first matching row is loaded.
        cursor = db.query(table, new String[]{"idcobranca",},
                "idusuario=? and " + field + "=?",
                new String[]{String.valueOf(u.customerId), value},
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
    public ArrayList<Product> queryProducts(String query) {
        SQLiteDatabase db = getReadableDatabase();
        // The query must contain exactly one "?" placeholder. It is always bound to the session
        // userId field, not to a caller-supplied id, so it is "0" until setLoggedUser runs.
        Cursor c = db.rawQuery(query, new String[] { String.valueOf(
            userId)});
        ArrayList<Product> products = new ArrayList<>(c.getCount());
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

    /**
     * Saves a currency quote as loadQuotes reads it back: name is the sigla, code the nome, rate
     * the valor, priority the ordem, installments the cripto flag and graceDays the flag resource.
     */
    public void saveQuote(ServiceCharge cot) {
        Quote quote = new Quote();
        quote.id = cot.id;
        quote.symbol = cot.name;
        quote.name = cot.code;
        quote.value = cot.rate;
        quote.sortOrder = cot.priority;
        quote.crypto = String.valueOf(cot.installments);
        quote.residFlag = String.valueOf(cot.graceDays);
        saveQuote(quote);
        cot.id = quote.id;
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

    public List<Product> listProductsByUser(long userId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c;
        c = db.query("produtos", new String[]{"idmaterial"}, "idusuario = ? ",
                new String[]{String.valueOf(userId)}, null, null, null, null);

        ArrayList<Product> products = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Records that come back null are left out of the list.
                    Product p = AppHelpers.readAltRecord(c, "idmaterial", this);
                    if (p != null)
                        products.add(p);
                } while (c.moveToNext());
            }
            c.close();
        }

        return products;
    }

    // ---- from DatabaseHelper.7.java ----
// SQLite helper of the sales database: table creation, saving of records and lookup queries.
    public static final String TABLE_GRADES = "grades";
    public static final String TABLE_MARCAS = "marcas";
    public static final String TABLE_METAS_VENDAS = "metas_vendas";
    public static final String TABLE_MOTIVO_EVENTOS = "motivo_eventos";
    public static final String TABLE_MOVESTOQUE = "movestoque";
    public static final String TABLE_VENCIM_FIXOS = "vencim_fixos";
    /**
     * Defaults to 0 until it is set. Queries scoped by user read this field at call time.
     */

    public void saveTitulo(BillTitle baixa) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A title without a company is rejected before anything is written.
        if (baixa.companyId == 0)
            throw new AssertionError("Empresa deve ser definida no titulo.");
        // A missing account is replaced by the default account and stored back on baixa, so the
        // caller sees the account that was saved.
        if (baixa.accountId == 0)
            baixa.accountId = Conta.getContaPadrao().id;
        ContentValues values = new ContentValues();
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

    public void markAsPending(StockMovement2 item) {
        // The status is set before saving, so the stored row is marked pending.
        item.syncStatus = "P";
        saveStockMovement(item, true);
    }

    // Prefix followed by the next product sequence number
    public String describeProdutos(boolean fromTemp) {
        return tempPrefix(fromTemp) + String.valueOf(nextSequence("produtos", false));
    }

    public void saveUsuario(Customer item) {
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
        values.put("sidag", item.legacyAgentGroupTag);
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
        boolean isNew = item.id == 0;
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
        values.put("id", item.commission);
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
            item.id = vendedorId;
            if (item.title.isEmpty())
                item.title = String.valueOf(vendedorId);
            values.put("idvendedor", item.id);
            values.put("referencia", item.title);
            db.insert("vendedores", null, values);
        } else
            db.update("vendedores", values, "idvendedor" + "=?", new String[]{String.valueOf(item.id)});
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


    // ---- from DatabaseHelper.8.java ----
/**
 * SQLiteOpenHelper holding schema creation and per-table queries for the app database. cdPerfil
 * scopes most reads to one profile.
 */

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
    // Cached id of the logged-in vendor, read lazily from the preferences
    public long loggedVendorId = 0L;

    // Zero means "use the default". With bIdUsuario 7, resolveUserId(0) returns 7 and
    // resolveUserId(3) returns 3. Negative ids pass through unchanged.
    public final long resolveUserId(long idUsuario) {
        long result = idUsuario;
        if (result == 0) {
            result = userId;
        }
        return result;
    }

    // Same rule for profiles, falling back to cdPerfil.
    public final long resolveProfileId(long idPerfil) {
        long result = idPerfil;
        if (result == 0) {
            result = profileId;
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
            RegistryStore.RegistryKey key = RegistryStore.RegistryKey.IDVENDEDOR_LOGADO;
            long parsed;
            try {
                parsed = Long.parseLong(RegistryStore.readString(key, String.valueOf(0)));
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
                " where %s = %d and %s = 'R' and %s = 'N'", "idperfil", this.profileId, "origem", "lido"), null);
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
    public String getRecordValue(String name, String defaultValue) {
        String selectQuery = "SELECT valor FROM registros where nome = ? and idperfil = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { name, String.valueOf(this.profileId) });

        String result = defaultValue;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            if (result == null) result = "";
        }

        cursor.close();

        return result;

    }

    // Per-user variant. It does not fall back to a profile-wide record when the user has none.
    public String getUserRecordValue(String name, String defaultValue, long idusuario) {
        String selectQuery = "SELECT valor FROM registros where nome = ? and idusuario = ? and idperfil = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {
                name, String.valueOf(idusuario), String.valueOf(this.profileId) });

        String result = defaultValue;
        if (cursor.moveToFirst()) {
            result = cursor.getString(0);
            if (result == null) result = "";
        }

        cursor.close();

        return result;

    }

    @SuppressLint("Range")
    public SiteAccessItem findSiteAccessItem(int cdAceSite) {

        String whereClause = "_id=? AND idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =
                db.query("acessos_site_itens",
                        new String[]{ "_id", "_rev_web", "idacesso_web", "ds_acesso_item", "idacessoitem_web",
                                "chave", "valor", "idperfil" },
                        whereClause, new String[]{String.valueOf(cdAceSite),
                                String.valueOf(this.profileId)}, null, null, null, null);

        SiteAccessItem solicRec = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If several rows match, each pass overwrites solicRec, so the last row wins. null
                // comes back when none match. NULL text columns become "".
                do {

                    solicRec = new SiteAccessItem();
                    solicRec.localId = cursor.getInt(cursor.getColumnIndex("_id"));
                    solicRec.revision = cursor.getString(cursor.getColumnIndex("_rev_web"));
                    if (solicRec.revision == null) solicRec.revision = "";
                    solicRec.description = cursor.getString(cursor.getColumnIndex("ds_acesso_item"));
                    if (solicRec.description == null) solicRec.description = "";
                    solicRec.webId = cursor.getInt(cursor.getColumnIndex("idacessoitem_web"));
                    solicRec.accessId = cursor.getInt(cursor.getColumnIndex("idacesso_web"));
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
    public AccessRecord findAccessItem(String sid) {

        String whereClause = "sidacessoitem=? AND idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =
                db.query("acessos_itens",
                        new  String[] { "sidacessoitem", "_rev", "sidacesso", "chave",
                                "valor", "ds_acesso_item", "idperfil" },
                        whereClause, new String[]{sid, String.valueOf(this.profileId)},
                        null, null, null, null);

        AccessRecord solicRec = null;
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

                    solicRec = new AccessRecord(value1, value2, value3, value4, value5, value6,
                            cursor.getLong(cursor.getColumnIndex("idperfil")));

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return solicRec;

    }

    @SuppressLint("Range")
    public AccessRecord findAccessByKey(String key) {

        // AssertionError is an Error, so callers catching Exception do not see it. A profile must
        // be set before any key lookup.
        if (this.profileId <= 0L) {
            throw new AssertionError("Nenhum perfil definido para acesso.");
        }

        AccessRecord result = null;

        String whereClause = "chave=? and idperfil=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("acessos_itens", new String[] { "sidacessoitem" }, whereClause,
                new String[] { key, String.valueOf(this.profileId) }, null, null, null, null);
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

            String title;
            String summary;
            String detail;
            String type;
            String sidAg;
            String sidImg;
            String rev;
            String reference;
            String fileName;
            String sidMaterial;
            String transferred;
            String sidImgCat;
            String revImgCat;
            String syncCode;
            String webRevision;

            title = cursor.getString(cursor.getColumnIndex("titulo"));
            if (title == null) title = "";
            summary = cursor.getString(cursor.getColumnIndex("resumo"));
            if (summary == null) summary = "";
            detail = cursor.getString(cursor.getColumnIndex("detalhe"));
            if (detail == null) detail = "";
            type = cursor.getString(cursor.getColumnIndex("tipo"));
            if (type == null) type = "";
            sidAg = cursor.getString(cursor.getColumnIndex("sidag"));
            if (sidAg == null) sidAg = "";
            sidImg = cursor.getString(cursor.getColumnIndex("sidimg"));
            if (sidImg == null) sidImg = "";
            rev = cursor.getString(cursor.getColumnIndex("_rev"));
            if (rev == null) rev = "";
            reference = cursor.getString(cursor.getColumnIndex("referencia"));
            if (reference == null) reference = "";
            fileName = cursor.getString(cursor.getColumnIndex("nome_arq"));
            if (fileName == null) fileName = "";
            sidMaterial = cursor.getString(cursor.getColumnIndex("sidmaterial"));
            if (sidMaterial == null) sidMaterial = "";
            transferred = cursor.getString(cursor.getColumnIndex("transferido"));
            if (transferred == null) transferred = "";
            sidImgCat = cursor.getString(cursor.getColumnIndex("sidimgcat"));
            if (sidImgCat == null) sidImgCat = "";
            revImgCat = cursor.getString(cursor.getColumnIndex("_revimgcat"));
            if (revImgCat == null) revImgCat = "";
            syncCode = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            if (syncCode == null) syncCode = "";
            webRevision = cursor.getString(cursor.getColumnIndex("_rev_web"));
            if (webRevision == null) webRevision = "";

            // Constructor arguments are positional: the three ids, then title to revImgCat in the
            // order titulo through _revimgcat. Reordering either the column reads or this list
            // shifts text into the wrong fields without any error.
            attachment = new Attachment (
                    cursor.getLong(cursor.getColumnIndex("idimg")),
                    cursor.getLong(cursor.getColumnIndex("idimgmat")),
                    cursor.getLong(cursor.getColumnIndex("idmaterial")),
                    title,
                    summary,
                    detail,
                    type,
                    sidAg,
                    sidImg,
                    rev,
                    reference,
                    fileName,
                    sidMaterial,
                    transferred,
                    sidImgCat,
                    revImgCat
            );

            // Web-side columns land in these fields: idimg_web in webImageId, idmaterial_web in
            // webMaterialId, _rev_web in webRevision, cod_sinc in syncCode and ordem in position. Code that
            // reads the Attachment back must use the same mapping.
            attachment.webImageId = cursor.getInt(cursor.getColumnIndex("idimg_web"));
            attachment.webMaterialId = cursor.getInt(cursor.getColumnIndex("idmaterial_web"));
            attachment.webRevision = webRevision;
            attachment.syncCode = syncCode;
            attachment.position = cursor.getInt(cursor.getColumnIndex("ordem"));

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
        if (this.profileId == 0) {
            ArrayList<Profile> prof = (ArrayList<Profile>) this.getAllProfiles();
            if (prof.size() == 0) return;
            // The first profile stays the current one for this helper afterwards, so later
            // profile-scoped queries also use it. With no profiles at all, nothing is logged.
            this.profileId = prof.get(0).localId;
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



    // ---- from DatabaseHelper.9.java ----
// SQLite data access for cargas, financial categories, grades, routes, sellers, send lists,
// order tables and user records.

    /**
     * 0 means no profile has been chosen. Profile-scoped reads such as loadRegistrosByTag refuse
     * to run until it is positive.
     */

    public void saveCarga(ConfigEntry carga) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ds_carga", carga.code);
        cv.put("ativo", carga.active);
        cv.put("acesso_rapido", carga.visible);
        cv.put("ordem", carga.sequence);
        AppHelpers.putLongValue(this, carga.webId, cv, "idusuario");
        cv.put("sidcarga", carga.description);
        cv.put("_rev", carga.notes);

        // An id of 0 marks a new carga. The id comes from nextSequence rather than the rowid and
        // is written back into the object, so the caller keeps it for later updates.
        if (carga.id == 0) {
            carga.id = nextSequence("cargas", true);
            cv.put("idcarga", carga.id);
            db.insert("cargas", null, cv);
        } else {
            db.update("cargas", cv, "idcarga=?", new String[]{String.valueOf(carga.id)});
        }
    }

    public void setMaterialActive(boolean active, long materialId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Active state is stored as "S" or "N" in produtos.ativo.
        cv.put("ativo", active ? "S" : "N");

        db.update("produtos", cv, "idmaterial=?", new String[]{String.valueOf(materialId)});
    }

    public final void createParTable(SQLiteDatabase db, String tableName) {
        // Creation is skipped when the table already exists, so this can run on every upgrade
        // without failing on CREATE TABLE or on the index names.
        if (tableExists(db, tableName)) return;

        StringBuilder sb = AppHelpers.buildTriple("CREATE TABLE ", tableName, " (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("idpar_web INTEGER NOT NULL,");
        sb.append("_rev_web VARCHAR(100),");
        sb.append("cod_sinc VARCHAR(100),");
        // NOCASE makes comparisons and sorting on nome and valor ignore ASCII letter case, and the
        // nome index is built with that collation.
        sb.append("nome VARCHAR(255) NOT NULL COLLATE NOCASE,");
        sb.append("valor VARCHAR(2000) COLLATE NOCASE,");
        sb.append("idperfil INTEGER,");
        sb.append("flag_nova_estr INTEGER)");

        db.execSQL(sb.toString());

        createIndex(db, tableName, 1, "idpar_web");
        createIndex(db, tableName, 2, "nome");
    }

    public List<BudgetCategory> listFinancialCategories() {
        SQLiteDatabase db = getReadableDatabase();
        // Categories come back in ordem order. Each id is reloaded in full, and ids that
        // getFinancialCategory cannot load are dropped.
        Cursor cursor = db.query("cat_financeiras", new String[]{"idcatfinan"}, null, null,
                null, null, "ordem");
        List<BudgetCategory> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                BudgetCategory catFinanceira;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idcatfinan"));
                    catFinanceira = getFinancialCategory(id);

                    if (catFinanceira != null) {
                        list.add(catFinanceira);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public ArrayList<Attachment> listImagesByMaterial(long materialId) {
        ArrayList<Attachment> list = new ArrayList<>();

        // Images are returned in ordem order, and ids that findImageById does not resolve are
        // skipped.
        Cursor cursor = getReadableDatabase().query("imagens", new String[]{"idimg"},
                "idmaterial=?", new String[]{String.valueOf(materialId)}, null, null, "ordem", null);

        if (cursor.moveToFirst()) {
            long id;
            Attachment image;

            do {
                id = cursor.getLong(cursor.getColumnIndex("idimg"));
                image = findImageById(id);

                if (image != null) {
                    list.add(image);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    public Map<String, String> loadRegistrosByTag(String tag, long user) {
        // A profile must be selected first; with profileId 0 or negative this throws
        // AssertionError before the database is opened.
        if (profileId <= 0) throw new AssertionError("Nenhum perfil definido.");

        SQLiteDatabase db = getWritableDatabase();
        Map<String, String> values = new HashMap<>();

        String sql = "SELECT nome, valor FROM registros where tag = ? and idusuario = ? and idperfil = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{tag, String.valueOf(user),
                String.valueOf(profileId)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String name;
                String value;

                do {
                    name = cursor.getString(0);
                    value = cursor.getString(1);

                    // A NULL valor is returned as an empty string, so callers can tell a
                    // present-but-empty setting from an absent name only by containsKey. If a name
                    // repeats for the same tag, user and profile, the last row read wins.
                    if (value == null) value = "";
                    values.put(name, value);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return values;
    }

    public void setUserSids(long user, String sidag, String sidat) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A null sidag or sidat is stored as SQL NULL.
        cv.put("sidag", sidag);
        cv.put("sidat", sidat);

        db.update("usuarios", cv, "idusuario=?", new String[]{String.valueOf(user)});
    }

    public void saveFinancialCategory(BudgetCategory catFinanceira) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ds_cat", catFinanceira.label);
        values.put("idperfil", resolveProfileId(0L));
        values.put("icone", catFinanceira.iconIndex);
        values.put("tipo", catFinanceira.code);
        values.put("ordem", catFinanceira.groupOrder);
        values.put("nivel", catFinanceira.level);
        values.put("sinal", catFinanceira.group);
        values.put("perc_meta", catFinanceira.limit);
        values.put("vlr_orcamento", catFinanceira.ratio);
        values.put("cor", catFinanceira.rank);

        // A recordId of 0 means insert. The rowid returned becomes the new recordId, and if the
        // insert fails SQLiteDatabase returns -1 and that is stored instead.
        if (catFinanceira.recordId == 0) {
            catFinanceira.recordId = db.insert("cat_financeiras", null, values);
        } else {
            String[] whereArgs = new String[]{String.valueOf(catFinanceira.recordId)};
            db.update("cat_financeiras", values, "idcatfinan=?", whereArgs);
        }
    }

    public void setProdutosActiveByUser(long user, boolean active) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ativo", active ? "S" : "N");

        // This flips every product belonging to the user in a single update.
        db.update("produtos", cv, "idusuario=?", new String[]{String.valueOf(user)});
    }

    public final void createPedidosCamposTable(SQLiteDatabase db) {
        if (tableExists(db, "pedidos_campos")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE pedidos_campos (");
        sb.append("idpedcampo INTEGER PRIMARY KEY,");
        sb.append("idusuario INTEGER,");
        sb.append("idpedido INTEGER,");
        sb.append("nome_campo VARCHAR(100),");
        sb.append("valor VARCHAR(255))");

        db.execSQL(sb.toString());

        createIndex(db, "pedidos_campos", 1, "idpedido");
        createIndex(db, "pedidos_campos", 2, "nome_campo");
        createIndex(db, "pedidos_campos", 3, "idusuario");
    }

    public List<GradeItem> listGradeItens(long grade) {
        String columns[] = {"idgradeitem"};

        Cursor cursor = getReadableDatabase().query("grades_itens", columns,
                "idgrade=?", new String[]{String.valueOf(grade)},
                null, null, null, null);

        // No ORDER BY is given, so the item order is whatever SQLite returns.
        List<GradeItem> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                GradeItem item;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idgradeitem"));

                    // Each id from the first query is read again by primary key. An id that finds
                    // no row on the second read is left out rather than added as null.
                    Cursor itemCursor = getReadableDatabase().query("grades_itens",
                            new String[]{"idgradeitem", "ds_item", "idgrade"},
                            "idgradeitem = ? ", new String[]{String.valueOf(id)}, null, null, null, null);
                    item = null;

                    if (itemCursor != null) {
                        if (itemCursor.moveToFirst()) {
                            item = new GradeItem();
                            item.id = itemCursor.getLong(itemCursor.getColumnIndex("idgradeitem"));
                            item.description = itemCursor.getString(itemCursor.getColumnIndex("ds_item"));
                            item.gradeId = itemCursor.getInt(itemCursor.getColumnIndex("idgrade"));
                        }

                        itemCursor.close();
                    }

                    if (item != null) {
                        list.add(item);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public String getIntegraId(long materialId) {
        // The id is a long, so concatenating it into the SQL text can only produce digits and an
        // optional minus sign.
        String sql = new StringBuilder("SELECT  ").append("integra_id")
                .append(" FROM ").append("produtos").append(" where ")
                .append("idmaterial").append(" = ").append(String.valueOf(materialId)).toString();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        // An empty string is returned only when no product matches. A matching row with NULL
        // integra_id returns whatever getString gives for NULL.
        String value = "";

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }

            cursor.close();
        }

        return value;
    }

    public Rota getRota(long id) {
        String[] columns = {"idrota", "idusuario", "ds_rota", "ordem", "ativo",
                "solic_ini_fim", "geofence_radio", "acesso_rapido", "sidrota", "_rev",
                "sidag", "sidat"};
        Cursor cursor = getReadableDatabase().query("rotas", columns,
                "idrota=?", new String[]{String.valueOf(id)}, null, null, null, null);
        Rota rota = null;
        String value;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // idrota is matched exactly, so at most one row is expected. If several match, the
                // last one read is returned. Text columns that are NULL come back as empty
                // strings.
                do {
                    rota = new Rota();

                    rota.id = cursor.getLong(cursor.getColumnIndex("idrota"));
                    rota.userId = cursor.getLong(cursor.getColumnIndex("idusuario"));

                    value = cursor.getString(cursor.getColumnIndex("ds_rota"));
                    if (value == null) value = "";
                    rota.description = value;

                    rota.order = cursor.getInt(cursor.getColumnIndex("ordem"));

                    value = cursor.getString(cursor.getColumnIndex("ativo"));
                    if (value == null) value = "";
                    rota.active = value;

                    value = cursor.getString(cursor.getColumnIndex("solic_ini_fim"));
                    if (value == null) value = "";
                    rota.requestStartEnd = value;

                    rota.geofenceRadius = cursor.getInt(cursor.getColumnIndex("geofence_radio"));

                    value = cursor.getString(cursor.getColumnIndex("acesso_rapido"));
                    if (value == null) value = "";
                    rota.quickAccess = value;

                    value = cursor.getString(cursor.getColumnIndex("sidrota"));
                    if (value == null) value = "";
                    rota.sidRota = value;

                    value = cursor.getString(cursor.getColumnIndex("sidag"));
                    if (value == null) value = "";
                    rota.sidAg = value;

                    value = cursor.getString(cursor.getColumnIndex("sidat"));
                    if (value == null) value = "";
                    rota.sidAt = value;

                    value = cursor.getString(cursor.getColumnIndex("_rev"));
                    if (value == null) value = "";
                    rota.rev = value;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return rota;
    }

    public void saveVendedor2(Seller seller) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Only the bloqueio column is written. Every other seller column keeps its stored value.
        cv.put("bloqueio", seller.isBlocked() ? "S" : "N");

        db.update("vendedores", cv, "idvendedor=?", new String[]{String.valueOf(seller.id)});
    }

    /**
     * The receipts are fetched before the order is read, but nothing is written unless the order
     * exists. If it is missing, the method returns and leaves every table untouched.
     */
    public void cancelPedido(SQLiteDatabase db, long pedido) {
        List<Transaction> transactions = AppUtils.getReceiptsForAccount(this, pedido);
        Order2 order = readPedido(null, pedido);

        if (order == null) return;

        // Only pending-type orders have their stock and receivables undone. Other orders skip
        // straight to the route and status changes below.
        if (order.isOrderTypePending()) {
            List<OrderItem3> items = loadOrderItems(pedido);

            StockMovement2 stockMovement;

            for (OrderItem3 item : items) {
                stockMovement = new StockMovement2();
                // Each item gets its own reversal movement carrying the item quantity. The balance
                // is the stock read before this movement is queued.
                stockMovement.sign = 1;
                stockMovement.operation = "PVA";
                String msg = "ESTORNO - EXCLUSÃO DE PEDIDO DE VENDA %s.";
                stockMovement.description = String.format(msg, order.orderNumber);
                stockMovement.productId = item.materialId;
                stockMovement.orderId = order.orderId;
                stockMovement.companyId = order.companyId;
                stockMovement.quantity = item.quantity;
                stockMovement.stock = getRealStock(item.materialId);

                markAsPending(stockMovement);
            }

            // Every receipt is reversed before its settlement rows are deleted and the titles are
            // marked CN.
            for (Transaction transaction : transactions) {
                createReversal(transaction);
            }

            db.delete("titulos_baixas", "idpedido = ?", new String[]{String.valueOf(pedido)});
            db.update("titulos", AppHelpers.newValues("status", "CN"),
                    "idpedido= ?", new String[]{String.valueOf(pedido)});
        }

        // For every existing order, route items are removed and the order is marked CA, whether or
        // not it was pending.
        db.delete("rotas_itens", "idpedido = ?", new String[]{String.valueOf(pedido)});

        db.update("pedidos", AppHelpers.newValues("status_ped", "CA"),
                "idpedido= ?", new String[]{String.valueOf(pedido)});
    }

    public final void createPedidosGradesTable(SQLiteDatabase db) {
        if (tableExists(db, "pedidos_grades")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE pedidos_grades (");
        sb.append("idpedgrade INTEGER PRIMARY KEY,");
        sb.append("idmatgrade INTEGER,");
        sb.append("idpeditem INTEGER,");
        sb.append("idpedido INTEGER,");
        sb.append("idmaterial INTEGER,");
        sb.append("ds_item VARCHAR(255),");
        sb.append("qtde REAL,");
        sb.append("obs VARCHAR(255),");
        sb.append("ordem INTEGER,");
        sb.append("sidpedgrade VARCHAR(36),");
        sb.append("_rev VARCHAR(100))");

        db.execSQL(sb.toString());

        // The index names are fixed. They cannot collide on a later run because the tableExists
        // guard returns before reaching them.
        db.execSQL("CREATE INDEX pedidos_grades_001_ix ON pedidos_grades (idpedido);");
        db.execSQL("CREATE INDEX pedidos_grades_002_ix ON pedidos_grades (idpeditem);");
        db.execSQL("CREATE INDEX pedidos_grades_003_ix ON pedidos_grades (idmaterial);");
        db.execSQL("CREATE INDEX pedidos_grades_004_ix ON pedidos_grades (ordem);");
        db.execSQL("CREATE INDEX pedidos_grades_005_ix ON pedidos_grades (idmatgrade);");
    }

    public List<Tag> listTiposDoctos(boolean showOptions) {
        String columns[] = {"idtipodoc"};

        Cursor cursor = getReadableDatabase().query("tipos_doctos_emp", columns,
                null, null, null, null, "ordem");

        List<Tag> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String id;
                Tag tag;

                do {
                    id = cursor.getString(cursor.getColumnIndex("idtipodoc"));

                    Cursor tagCursor = getReadableDatabase().query("tipos_doctos_emp",
                            new String[]{"idtipodoc", "idperfil", "ordem"}, "idtipodoc = ? ",
                            new String[]{id}, null, null, null, null);
                    tag = null;

                    if (tagCursor != null) {
                        if (tagCursor.moveToFirst()) {
                            tag = new Tag();
                            tag.name = tagCursor.getString(tagCursor.getColumnIndex("idtipodoc"));
                            tag.profileId = tagCursor.getLong(tagCursor.getColumnIndex("idperfil"));
                            tag.order = tagCursor.getInt(tagCursor.getColumnIndex("ordem"));
                        }

                        tagCursor.close();
                    }

                    if (tag != null) {
                        list.add(tag);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // The extra entries bracket the stored types: one is inserted at index 0 and the other
        // appended at the end, so stored types keep their ordem order in between.
        if (showOptions) {
            list.add(0, new Tag(VMApp.getResString(R.string.nenhum), 1));
            list.add(new Tag(VMApp.getResString(R.string.incluir2), 2));
        }

        return list;
    }

    public ListaEnvio getListaEnvio(long id) {
        String[] columns = {"idle", "idusuario", "idtabpreco", "ds_le", "ordem", "tipo_lista",
                "tipo_envio", "ordenacao", "assunto", "corpo", "assinatura", "com_preco",
                "com_imagens", "com_estoque", "exibir_estoque", "caminho_anexo"};

        Cursor cursor = getReadableDatabase().query("listas_envio", columns,
                "idle=?", new String[]{String.valueOf(id)}, null, null, null, null);

        ListaEnvio listaEnvio = null;
        String value;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    listaEnvio = new ListaEnvio();

                    listaEnvio.id = cursor.getLong(cursor.getColumnIndex("idle"));
                    listaEnvio.userId = cursor.getLong(cursor.getColumnIndex("idusuario"));
                    listaEnvio.priceTableId = cursor.getLong(cursor.getColumnIndex("idtabpreco"));

                    value = cursor.getString(cursor.getColumnIndex("ds_le"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.description = value;

                    listaEnvio.order = cursor.getInt(cursor.getColumnIndex("ordem"));

                    value = cursor.getString(cursor.getColumnIndex("tipo_lista"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.listType = value;

                    value = cursor.getString(cursor.getColumnIndex("tipo_envio"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.sendType = value;

                    value = cursor.getString(cursor.getColumnIndex("ordenacao"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.sortOrder = value;

                    value = cursor.getString(cursor.getColumnIndex("assunto"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.subject = value;

                    value = cursor.getString(cursor.getColumnIndex("corpo"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.body = value;

                    value = cursor.getString(cursor.getColumnIndex("assinatura"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.signature = value;

                    // The four com_/exibir_ flags default to "S" when NULL, while every text
                    // column defaults to an empty string.
                    value = cursor.getString(cursor.getColumnIndex("com_preco"));
                    if (value == null) {
                        value = "S";
                    }
                    listaEnvio.withPrice = value;

                    value = cursor.getString(cursor.getColumnIndex("com_imagens"));
                    if (value == null) {
                        value = "S";
                    }
                    listaEnvio.withImages = value;

                    value = cursor.getString(cursor.getColumnIndex("com_estoque"));
                    if (value == null) {
                        value = "S";
                    }
                    listaEnvio.withStock = value;

                    value = cursor.getString(cursor.getColumnIndex("exibir_estoque"));
                    if (value == null) {
                        value = "S";
                    }
                    listaEnvio.showStock = value;

                    value = cursor.getString(cursor.getColumnIndex("caminho_anexo"));
                    if (value == null) {
                        value = "";
                    }
                    listaEnvio.attachmentPath = value;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return listaEnvio;
    }

    public List<Rota> listRotasByUsuario(long user) {
        String columns[] = {"idrota"};

        // A user's routes come back in ordem order, each loaded through getRota.
        Cursor cursor = getReadableDatabase().query("rotas", columns, "idusuario=?",
                new String[]{String.valueOf(user)}, null, null, "ordem", null);

        List<Rota> list = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id;
                Rota rota;

                do {
                    id = cursor.getLong(cursor.getColumnIndex("idrota"));
                    rota = getRota(id);

                    if (rota != null) {
                        list.add(rota);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return list;
    }

    public void setLancCatFinanceira(long lanc, long catFinanceira) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("idcatfinan", catFinanceira);

        db.update("contas_lanc", cv, "idlanc=?", new String[]{String.valueOf(lanc)});
    }

    public void copyPerfisToMyConfig(SQLiteDatabase db) {
        // createTables has just made my_config, so the copy is skipped only once it holds rows.
        if (android.database.DatabaseUtils.queryNumEntries(db, "my_config") > 0) return;

        String[] perfisColumns = queryColumnNames(db, "perfis");
        String[] myConfigColumns = queryColumnNames(db, "my_config");

        // copia somente as colunas que existem nas duas tabelas
        List<String> list = Arrays.asList(perfisColumns);
        List<String> valuesToKeep = new ArrayList<>();
        for (String s : myConfigColumns) if (list.contains(s)) valuesToKeep.add(s);

        String colunas = TextUtils.join(",", valuesToKeep.toArray());
        colunas = new StringBuilder("INSERT INTO ").append("my_config").append("(")
                .append(colunas).append(") SELECT ").append(colunas).append(" FROM ")
                .append("perfis").toString();
        db.execSQL(colunas);
    }

    public void createPerfisFinanTable(SQLiteDatabase db) {
        if (tableExists(db, "perfis_finan")) return;

        StringBuilder sb = new StringBuilder("CREATE TABLE perfis_finan (");
        sb.append("idperfinan INTEGER PRIMARY KEY,");
        sb.append("nome VARCHAR(100) NOT NULL,");
        sb.append("fixo VARCHAR(1),");
        sb.append("cor INTEGER,");
        sb.append("ordem INTEGER)");

        db.execSQL(sb.toString());

        createIndex(db, "perfis_finan", 1, "nome");
        createIndex(db, "perfis_finan", 2, "ordem");
    }

    public Customer findUsuarioByAgencia(long agencia, long atendimento) {
        // The ids are longs formatted straight into the WHERE clause. Only the first matching user
        // is used, and null is returned when none match.
        String selection = String.format("%s = %s and %s = %s", "idag", agencia, "idat", atendimento);

        Cursor cursor = getReadableDatabase().query("usuarios", new String[]{"idusuario"},
                selection, null, null, null, null, null);
        Customer user = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = getUsuario(cursor.getInt(cursor.getColumnIndex("idusuario")));
            }

            cursor.close();
        }

        return user;
    }


    // ---- from DatabaseHelper.10.java ----

	/**
	 * 0 means unset. saveConta requires profileId to be above 0.
	 */

	/**
	 * Returns the highest idle first. Ids for which getListaEnvio returns null are skipped.
	 */
	public List<ListaEnvio> getListasEnvio(long idUsuario) {
		SQLiteDatabase db = getReadableDatabase();

		String[] columns = new String[] { "idle" };

		Cursor c = db.query("listas_envio", columns, "idusuario=?", new String[] { String.valueOf(idUsuario) }, null, null, "idle desc", null);

		List<ListaEnvio> result = new ArrayList<>();

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					ListaEnvio item = getListaEnvio(c.getLong(c.getColumnIndex("idle")));

					if (item != null) {
						result.add(item);
					}
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Updates every produtos row with this idmaterial. If no row matches, nothing changes.
	 */
	public void updateProdutoCusto(OrderItem2 evdItem) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues args = new ContentValues();

		args.put("vlr_custo", evdItem.costValue);
		args.put("perc_lucro", evdItem.profitPercent);
		args.put("preco_venda", evdItem.salePrice);
		args.put("tipo_calc", evdItem.calcType);

		String where = "idmaterial=?";

		String[] params = new String[] { String.valueOf(evdItem.materialId) };

		db.update("produtos", args, where, params);
	}

	/**
	 * Throws when no profile is selected. The AssertionError is thrown explicitly, so this check
	 * does not depend on assertions being enabled. An id of 0 means a new row: the id comes from
	 * nextSequence and is written back to conta before the insert. An update rewrites every
	 * column, including the profile id, with the current profileId.
	 */
	public void saveConta(Conta conta) {
		if (profileId <= 0) {
			throw new AssertionError("Nenhum perfil definido.");
		}

		SQLiteDatabase db = getWritableDatabase();
		ContentValues args = new ContentValues();

		args.put(Conta.COL_NOME, conta.nome);
		args.put(Conta.COL_ID_PERFIL, profileId);
		args.put(Conta.COL_MOTIVACAO, conta.motivacao);
		args.put(Conta.COL_AGENCIA_CC, conta.agencia);
		args.put(Conta.COL_BANCO, conta.banco);
		args.put(Conta.COL_CONTA_CC, conta.conta);
		args.put(Conta.COL_USUARIOS, conta.descricao);
		args.put(Conta.COL_OBS, conta.obs);
		args.put(Conta.COL_TIPO_CONTA, conta.tipoConta);
		args.put(Conta.COL_DEMO, conta.demo);
		args.put(Conta.COL_ORDEM, conta.ordem);
		args.put(Conta.COL_COR, conta.idPerfil);
		args.put(Conta.COL_ICONE, conta.ordemExibicao);
		args.put(Conta.COL_INCLUIR_FLUXO_CAIXA, conta.incluirFluxoCaixa);
		args.put(Conta.COL_DT_FECHAMENTO, conta.dtFechamento == null ? null : conta.dtFechamento.toDateString());
		args.put(Conta.COL_DIA_VENCIMENTO, conta.diaVencimento);
		args.put(Conta.COL_DIA_FECHAMENTO, conta.diaFechamento);
		args.put(Conta.COL_VLR_SALDO, conta.vlrSaldo);
		args.put(Conta.COL_VLR_LIMITE_CRED, conta.vlrLimiteCred);
		args.put(Conta.COL_VLR_ORCAMENTO, conta.vlrOrcamento);
		args.put(Conta.COL_ORDENACAO_LANCAM, conta.tipoDebito);
		args.put(Conta.COL_DIAS_LANCAM, conta.diasLancam);
		args.put(Conta.COL_SOMAR, conta.somar);
		args.put(Conta.COL_COR_DESPESAS, conta.corDespesas);
		args.put(Conta.COL_COR_RECEITA, conta.corReceita);

		if (conta.id == 0) {
			conta.id = nextSequence("contas", true);

			args.put(Conta.COL_ID_CONTA, conta.id);

			db.insert("contas", null, args);
		} else {
			db.update("contas", args, Conta.COL_ID_CONTA + "=?", new String[] { String.valueOf(conta.id) });
		}
	}

	/**
	 * Runs only while my_registros is empty, so calling it again once rows exist does nothing.
	 * Copies just the columns both tables share, in my_registros column order. Columns that exist
	 * only in my_registros get their defaults.
	 */
	public void migrateMyRegistros(SQLiteDatabase db) {
		Cursor c = db.query("my_registros", null, null, null, null, null, null);

		boolean hasData = c.moveToFirst();

		c.close();

		if (hasData) {
			return;
		}

		String[] columnMine = queryColumnNames(db, "registros");
		String[] columnNew = queryColumnNames(db, "my_registros");

		List<String> existingList = Arrays.asList(columnMine);

		List<String> newColumnList = new ArrayList<>();

		for (String newColumn : columnNew) {
			if (existingList.contains(newColumn)) {
				newColumnList.add(newColumn);
			}
		}

		String columnNames = TextUtils.join(",", newColumnList.toArray());

		String query = "INSERT INTO my_registros(" + columnNames + ") SELECT " + columnNames + " FROM registros";
		// Only rows of profile 1 that have no user are copied.
		query += " WHERE IDPERFIL = 1 AND IDUSUARIO IS NULL";

		db.execSQL(query);
	}

    /**
     * The flag_nova_estr column marks the rebuilt table. Once it is present the method returns, so
     * the copy runs at most once per database.
     */
    public void migrateEmpresas(SQLiteDatabase db) {
        if (columnExists(db, "empresas", "flag_nova_estr")) {
            return;
        }

        String newTableName = "empresas_NOVO2";

        createEmpresasTable(db, newTableName);

        String[] columnMine = queryColumnNames(db, "empresas");
        String[] columnNew = queryColumnNames(db, newTableName);

        List<String> existingList = Arrays.asList(columnMine);

        List<String> newColumnList = new ArrayList<>();

        for (String newColumn : columnNew) {
            if (existingList.contains(newColumn)) {
                newColumnList.add(newColumn);
            }
        }

        String columnNames = TextUtils.join(",", newColumnList.toArray());

        String query =
            new StringBuilder("INSERT INTO ")
                .append(newTableName)
                .append("(")
                .append(columnNames)
                .append(") SELECT ")
                .append(columnNames)
                .append(" FROM empresas")
                .toString();

        // Order matters here. Rows must be copied before the old table is dropped, and the drop
        // must come before the rename because the name empresas has to be free. Columns that are
        // not in the new layout are lost in the copy.
        db.execSQL(query);

        db.execSQL("DROP TABLE empresas");
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO empresas");
    }

    /**
     * There is no where clause, so every row of my_config is overwritten. Both license dates must
     * be non-null because toText is called on them.
     */
    public void updateMyConfig(AppConfig myConfig) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues args = new ContentValues();

        // The same columns and fields as loadConfig, so a loaded, changed and updated config keeps
        // every value it was not asked to change.
        args.put("id", myConfig.lastBackup);
        args.put("nome", myConfig.plan);
        args.put("email", myConfig.deviceId);
        args.put("nro_licenca", myConfig.email);
        args.put("dt_cadastro_lic", myConfig.firstUse.toDateString());
        args.put("dt_vencim_lic", myConfig.lastUse.toDateString());
        args.put("tipo_lic", myConfig.licenseType);
        args.put("uid", myConfig.phone);
        args.put("token", myConfig.document);
        args.put("bloqueio", myConfig.address);
        args.put("versao_online_ant", myConfig.notifyFlag);
        args.put("versao_online", myConfig.syncFlag);
        args.put("origem_compra", myConfig.trialStart);

        db.update("my_config", args, null, null);
    }

	/**
	 * An id of 0 inserts a row with an id from nextSequence, and that id is written back to the
	 * object. reference must be non-null. An empty reference on insert becomes the new id as text,
	 * so id 42 gives "42".
	 */
	public void saveCondicaoPagto(PaymentTerm condicaoPagto) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("ds_cond", condicaoPagto.description);
		values.put("dias", condicaoPagto.days);
		values.put("referencia", condicaoPagto.reference);
		values.put("ativo", condicaoPagto.active);
		values.put("tipo", condicaoPagto.type);
		values.put("perc_acresc", condicaoPagto.surcharge);
		values.put("perc_desc", condicaoPagto.discount);
		values.put("ordem", condicaoPagto.position);

		AppHelpers.putLongValue(this, condicaoPagto.id, values, "idusuario");

		values.put("sidag", condicaoPagto.sidag);
		values.put("sidat", condicaoPagto.sidat);
		values.put("sidcondpagto", condicaoPagto.sidcondpagto);
		values.put("_rev", condicaoPagto.revision);
		values.put("idag", condicaoPagto.agentGroupId);
		values.put("idat", condicaoPagto.agentId);
		values.put("idcondpagto_web", condicaoPagto.webId);
		values.put("_rev_web", condicaoPagto.webRevision);
		values.put("cod_sinc", condicaoPagto.syncCode);

		if (condicaoPagto.termId == 0) {
			condicaoPagto.termId = this.nextSequence("cond_pagtos", true);

			values.put("idcondpagto", condicaoPagto.termId);

			if (condicaoPagto.reference.isEmpty()) {
				condicaoPagto.reference = String.valueOf(condicaoPagto.termId);
			}

			// Overwrites the referencia put earlier so the defaulted value is the one stored.
			values.put("referencia", condicaoPagto.reference);

			db.insert("cond_pagtos", null, values);
		} else {
			String where = "idcondpagto=?";

			String[] whereArgs = new String[] { String.valueOf(condicaoPagto.termId) };

			db.update("cond_pagtos", values, where, whereArgs);
		}
	}

	/**
	 * Only the sync identifiers and the revision are written. Other columns keep their values.
	 */
	public void updateCondicaoPagto(PaymentTerm condicaoPagto) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("sidcondpagto", condicaoPagto.sidcondpagto);
		values.put("sidag", condicaoPagto.sidag);
		values.put("sidat", condicaoPagto.sidat);
		values.put("_rev", condicaoPagto.revision);


		String where = "idcondpagto=?";

		String[] whereArgs = new String[] { String.valueOf(condicaoPagto.termId) };

		db.update("cond_pagtos", values, where, whereArgs);
	}

	/**
	 * Reads the ids first, then loads each row by its id. If several rows share an id, the last
	 * one read wins. Null text columns come back as "".
	 */
	public List<ListaEnvioDestino> getListaEnvioDestinos(long idle) {
		SQLiteDatabase db1 = this.getReadableDatabase();

		Cursor c1 = db1.query("listas_envio_dest", new String[] { "idledest" }, "idle=?", new String[] { String.valueOf(idle) }, null, null, null, null);

		List<ListaEnvioDestino> result = new ArrayList<>();

		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					long idledest = c1.getLong(0);

					SQLiteDatabase db2 = this.getReadableDatabase();

					String[] columns = new String[] { "idledest", "idle", "idempresa", "status_envio", "msg_envio", "dh_envio" };

					Cursor c2 = db2.query("listas_envio_dest", columns, "idledest=?", new String[] { String.valueOf(idledest) }, null, null, null, null);

					ListaEnvioDestino item = null;

					if (c2 != null) {

						if (c2.moveToFirst()) {
							do {
								item = new ListaEnvioDestino();
								item.id = c2.getLong(c2.getColumnIndex("idledest"));
								item.listId = c2.getLong(c2.getColumnIndex("idle"));
								item.companyId = c2.getLong(c2.getColumnIndex("idempresa"));
								String status_envio = c2.getString(c2.getColumnIndex("status_envio"));
								if (status_envio == null) status_envio = "";
								item.status = status_envio;
								String msg_envio = c2.getString(c2.getColumnIndex("msg_envio"));
								if (msg_envio == null) msg_envio = "";
								item.message = msg_envio;
								String dh_envio = c2.getString(c2.getColumnIndex("dh_envio"));
								if (dh_envio == null) dh_envio = "";
								item.sentAt = dh_envio;
							} while (c2.moveToNext());
						}

						c2.close();

					}

					if (item != null) {
						result.add(item);
					}
				} while (c1.moveToNext());
			}

			c1.close();
		}

		return result;
	}

	/**
	 * Same two-step read as getListaEnvioDestinos, keyed by idleitem.
	 */
	public List<Totals> getListaEnvioItens(long idle) {
		SQLiteDatabase db1 = this.getReadableDatabase();

		Cursor c1 = db1.query("listas_envio_itens", new String[] { "idleitem" }, "idle=?", new String[] { String.valueOf(idle) }, null, null, null, null);

		List<Totals> result = new ArrayList<>();

		if (c1 != null) {
			if (c1.moveToFirst()) {
				do {
					long idleitem = c1.getLong(0);

					SQLiteDatabase db2 = this.getReadableDatabase();

					String[] columns = new String[] { "idleitem", "idle", "idmaterial", "idtabprecoitem" };

					Cursor c2 = db2.query("listas_envio_itens", columns, "idleitem=?", new String[] { String.valueOf(idleitem) }, null, null, null, null);

					Totals item = null;

					if (c2 != null) {

						if (c2.moveToFirst()) {
							do {
								item = new Totals();
								item.id = c2.getLong(c2.getColumnIndex("idleitem"));
								item.listId = c2.getLong(c2.getColumnIndex("idle"));
								item.materialId = c2.getLong(c2.getColumnIndex("idmaterial"));
								item.priceTableItemId = c2.getLong(c2.getColumnIndex("idtabprecoitem"));
							} while (c2.moveToNext());
						}

						c2.close();

					}

					if (item != null) {
						result.add(item);
					}
				} while (c1.moveToNext());
			}

			c1.close();
		}

		return result;
	}

	/**
	 * Returns null when no row matches. Null text columns become "". The three dates are parsed
	 * into the objects result already holds.
	 */
	public Activity2 getRotaItem(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] columns = new String[] { "idrotaitem", "idusuario", "tit_item", "ds_item", "gps_lat", "gps_lng", "dh_cadastro", "dh_previsto", "dh_realizado", "instrucoes", "origem", "idpedido", "idempresa", "ordem", "visitado", "idrota", "sidag", "sidat", "sidrotaitem", "_rev", "sidrota" };

		String where = "idrotaitem=?";

		String[] params = new String[] { String.valueOf(id) };

		Cursor c = db.query("rotas_itens", columns, where, params, null, null, null, null);

		Activity2 result = null;

		if (c.moveToFirst()) {
			do {
				result = new Activity2();
				result.id = c.getLong(c.getColumnIndex("idrotaitem"));
				result.userId = c.getLong(c.getColumnIndex("idusuario"));
				String tit_item = c.getString(c.getColumnIndex("tit_item"));
				if (tit_item == null) tit_item = "";
				result.label = tit_item;
				String ds_item = c.getString(c.getColumnIndex("ds_item"));
				if (ds_item == null) ds_item = "";
				result.note = ds_item;
				result.latitude = c.getDouble(c.getColumnIndex("gps_lat"));
				result.longitude = c.getDouble(c.getColumnIndex("gps_lng"));
				result.opening.setFromAnyFormat(c.getString(c.getColumnIndex("dh_cadastro")));
				result.closing.setFromAnyFormat(c.getString(c.getColumnIndex("dh_previsto")));
				result.pending.setFromAnyFormat(c.getString(c.getColumnIndex("dh_realizado")));
				String instrucoes = c.getString(c.getColumnIndex("instrucoes"));
				if (instrucoes == null) instrucoes = "";
				result.instructions = instrucoes;
				String origem = c.getString(c.getColumnIndex("origem"));
				if (origem == null) origem = "";
				result.origin = origem;
				result.orderId = c.getLong(c.getColumnIndex("idpedido"));
				result.companyId = c.getLong(c.getColumnIndex("idempresa"));
				result.position = c.getInt(c.getColumnIndex("ordem"));
				String visitado = c.getString(c.getColumnIndex("visitado"));
				if (visitado == null) visitado = "";
				result.visitedFlag = visitado;
				result.routeId = c.getLong(c.getColumnIndex("idrota"));
				String sidrotaitem = c.getString(c.getColumnIndex("sidrotaitem"));
				if (sidrotaitem == null) sidrotaitem = "";
				result.routeItemSid = sidrotaitem;
				String _rev = c.getString(c.getColumnIndex("_rev"));
				if (_rev == null) _rev = "";
				result.revision = _rev;
				String sidrota = c.getString(c.getColumnIndex("sidrota"));
				if (sidrota == null) sidrota = "";
				result.routeSid = sidrota;
				String sidag = c.getString(c.getColumnIndex("sidag"));
				if (sidag == null) sidag = "";
				result.agentSid = sidag;
				String sidat = c.getString(c.getColumnIndex("sidat"));
				if (sidat == null) sidat = "";
				result.itemSid = sidat;
			} while (c.moveToNext());
		}

		c.close();

		return result;
	}

	public List<Activity2> getRotaItens(long idrota) {
		SQLiteDatabase db2 = this.getReadableDatabase();

		String[] params2 = new String[] { String.valueOf(idrota) };

		// Items come back ordered by ordem.
		Cursor c2 = db2.query("rotas_itens", new String[] { "idrotaitem" }, "idrota=?", params2, null, null, "ordem", null);

		List<Activity2> rotasItens = new ArrayList<>();

		if (c2 != null) {
			if (c2.moveToFirst()) {
				do {
					Activity2 rotaItem = this.getRotaItem(c2.getLong(0));
					if (rotaItem != null) {
						rotasItens.add(rotaItem);
					}
				} while (c2.moveToNext());
			}
			c2.close();
		}

		return rotasItens;
	}

	/**
	 * Returns null when no cargas row has this id. Null text columns become "".
	 */
	public ConfigEntry getCarga(long id) {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] columns = new String[] { "idcarga", "idusuario", "ds_carga", "ordem", "ativo", "acesso_rapido", "sidcarga", "_rev" };

		Cursor c = db.query("cargas", columns, "idcarga=?", new String[] { String.valueOf(id) }, null, null, null, null);

		ConfigEntry result = null;

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					result = new ConfigEntry();
					result.id = c.getLong(c.getColumnIndex("idcarga"));
					result.webId = c.getLong(c.getColumnIndex("idusuario"));
					String ds_carga = c.getString(c.getColumnIndex("ds_carga"));
					if (ds_carga == null) ds_carga = "";
					result.code = ds_carga;
					result.sequence = c.getInt(c.getColumnIndex("ordem"));
					String ativo = c.getString(c.getColumnIndex("ativo"));
					if (ativo == null) ativo = "";
					result.active = ativo;
					String acesso_rapido = c.getString(c.getColumnIndex("acesso_rapido"));
					if (acesso_rapido == null) acesso_rapido = "";
					result.visible = acesso_rapido;
					String sidcarga = c.getString(c.getColumnIndex("sidcarga"));
					if (sidcarga == null) sidcarga = "";
					result.description = sidcarga;
					String _rev = c.getString(c.getColumnIndex("_rev"));
					if (_rev == null) _rev = "";
					result.notes = _rev;
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Does nothing if the table already exists, so the indexes below are never created twice.
	 * AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
	 */
	public final void createRegistrosTable(SQLiteDatabase db) {
		String table_name = "registros";

		if (tableExists(db, table_name)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(table_name).append(" (");
		sb.append("idregistro INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("idperfil INTEGER,");
		sb.append("idusuario INTEGER,");
		sb.append("nome VARCHAR(100),");
		sb.append("tag TEXT,");
		sb.append("descricao TEXT,");
		sb.append("valor TEXT)");
		db.execSQL(sb.toString());

		createIndex(db, table_name, 1, "nome");
		createIndex(db, table_name, 2, "tag");
		createIndex(db, table_name, 3, "idperfil");
		createIndex(db, table_name, 4, "idusuario");
	}

	public final void createProdutosGradesTable(SQLiteDatabase db) {
		String table_name = "produtos_grades";

		if (tableExists(db, table_name)) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(table_name).append(" (");
		// Without AUTOINCREMENT this column is an alias of the rowid. If no id is supplied, SQLite
		// picks the next one.
		sb.append("idmatgrade INTEGER PRIMARY KEY,");
		sb.append("idmaterial INTEGER,");
		sb.append("ds_item VARCHAR(255),");
		sb.append("ordem INTEGER)");
		db.execSQL(sb.toString());

		// The index names are fixed, such as produtos_grades_001_ix. The tableExists check above
		// keeps them from being created a second time.
		db.execSQL("CREATE INDEX " + table_name + "_001_ix" + " ON " + table_name + " (" + "idmaterial" + ");");
		db.execSQL("CREATE INDEX " + table_name + "_002_ix" + " ON " + table_name + " (" + "ds_item" + ");");
		db.execSQL("CREATE INDEX " + table_name + "_003_ix" + " ON " + table_name + " (" + "ordem" + ");");
	}

	public List<Product> getProdutos(final long usuarioId, final String idsMarcas, final String idsCategorias) {
		final SQLiteDatabase db = this.getReadableDatabase();
		final List<Product> result = new ArrayList<>();

		Customer user = getUsuario(usuarioId);

		String sql = "";
		sql += "select\n";
		// The first placeholder is the rounding precision in the select list, so
		// user.decimalPlaces must be the first entry in args. With 2 places, a stored 10.456 comes
		// back as 10.46.
		sql += "\tp.referencia, p.ds_mat, p.idmaterial, p.sidmaterial, p.idusuario, P.estoque_real, P.idimg_padrao, round(p.preco_venda, ?) as preco_venda \n";
		sql += "from\n";
		sql += "\tprodutos p \n";

		List<String> where = new ArrayList<>();
		where.add("p.idusuario = ?");

		// Arguments are bound by position, so they must be added in the order their placeholders
		// appear: precision, user id, brand ids, then category ids.
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(user.decimals));
		args.add(String.valueOf(usuarioId));

		// An empty list means no brand filter. The string must not be null.
		if (idsMarcas.length() > 0) {
			where.add(String.format("p.idmarca in (%s)", inPlaceholders(idsMarcas, args)));
		}

		if (idsCategorias.length() > 0) {
			where.add(String.format("p.idcategoria in (%s)", inPlaceholders(idsCategorias, args)));
		}

		where.add("ifnull(p.ativo, 'S') <> 'N'");

		// The condition added just above treats a null ativo as 'S', so only products marked 'N'
		// are left out.
		sql += "where\n";
		sql += TextUtils.join(" and ", where);

		sql += "order by p.ds_mat";

		final String[] params = args.toArray(new String[0]);

		Cursor c = db.rawQuery(sql, params);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Product produto = new Product();
					produto.localCode = c.getLong(c.getColumnIndex("idusuario"));
					produto.id = c.getLong(c.getColumnIndex("idmaterial"));
					String ds_mat = c.getString(c.getColumnIndex("ds_mat"));
					if (ds_mat == null) ds_mat = "";
					produto.description = ds_mat;
					String referencia = c.getString(c.getColumnIndex("referencia"));
					if (referencia == null) referencia = "";
					produto.reference = referencia;
					String sidMaterial = c.getString(c.getColumnIndex("sidmaterial"));
					if (sidMaterial == null) sidMaterial = "";
					produto.locationCode = sidMaterial;
					produto.salePrice = c.getDouble(c.getColumnIndex("preco_venda"));
					produto.realStock = c.getDouble(c.getColumnIndex("estoque_real"));
					produto.timestamp = c.getInt(c.getColumnIndex("idimg_padrao"));
					result.add(produto);
				} while (c.moveToNext());
			}

			c.close();
		}

		return result;
	}

	/**
	 * Turns a comma-separated id list into one placeholder per id and appends each trimmed id to
	 * args, so the values are bound and not written into the SQL text. "3, 7" gives "?,?" and adds
	 * "3" and "7". split drops trailing empty entries, but an inner empty entry such as "3,,7"
	 * still adds a blank argument.
	 */
	private static String inPlaceholders(String ids, List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("?");
			args.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Looks for a stored category of this type first. Otherwise it takes a built-in one by code
	 * and saves it, so later calls find it in the database. Returns null when neither exists.
	 */
	public BudgetCategory getByKey(String keyName) {
		SQLiteDatabase db = getReadableDatabase();

		BudgetCategory result = getFinancialCategoryByType(keyName);

		if (result != null) {
			return result;
		}

		result = BudgetCategory.findByCode(keyName);

		if (result == null) {
			return null;
		}

		saveFinancialCategory(result);

		return result;
	}


    // ---- from DatabaseHelper.11.java ----
/**
 * Each create method returns early when its table exists, so all of them can be called on every
 * open. Indexes are named "<table>_<nnn>_ix".
 */

    /**
     * Default scope for the queries that take no user argument, such as getCategories and the
     * price table placeholder. It stays 0 until it is set.
     */
    /**
     * Inlined into the findBrandId SQL as the profile filter.
     */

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
                    PriceTable table = getTabPreco(id);
                    if (table != null) {
                        result.add(table);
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

    // ---- from DatabaseHelper.12.java ----

   /**
    * activeFlag must not be null; an empty flag skips the active filter. The profile filter always
    * applies. A positive userId also admits brands with no user or with user 0.
    */
   public List<Brand> listBrands(long userId, String activeFlag, boolean includeEmpty)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      ArrayList brandList = new ArrayList();
      ArrayList whereParts = new ArrayList();
      ArrayList<String> whereArgs = new ArrayList<>();
      whereParts.add(AppHelpers.buildPair("idperfil", "=").append(this.profileId).toString());
      if(activeFlag.length() > 0)
      {
         whereParts.add("(ifnull(ativo, \'S\') = ?)");
         whereArgs.add(activeFlag);
      }

      if(userId > 0L)
      {
         whereParts.add(String.format("(idusuario = %s or idusuario = 0 or idusuario is null)", new Object[]{Long.valueOf(userId)}));
      }

      String joinedFilters = TextUtils.join(" and ", whereParts);
      Cursor cursor = database.query("marcas", new String[]{"idmarca"}, joinedFilters, whereArgs.toArray(new String[0]), null, null, "ordem", null);
      // The "no brand" entry with id 0 is added before the query results, so it is always first.
      if(includeEmpty)
      {
         brandList.add(new Brand(0L, 0L, "", VMApp.getResourceString(R.string.sem_marca2), "", "", "", "", "", ""));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               int brandId = cursor.getInt(cursor.getColumnIndex("idmarca"));
               // Each id is loaded again through getMarca, which means one extra lookup per row,
               // in "ordem" order.
               brandList.add(this.getMarca(brandId));
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return brandList;
   }

   @Deprecated
   public PriceTableItem findPriceTableItemBySid(String sidtabprecoitem)
   {
      Cursor cursor = this.getReadableDatabase().query("tabprecos_itens", new String[]{"idtabprecoitem"}, "sidtabprecoitem=?", new String[]{String.valueOf(sidtabprecoitem)}, null, null, null, null);
      PriceTableItem priceTableItem = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
         	int idItem = cursor.getInt(cursor.getColumnIndex("idtabprecoitem"));
            priceTableItem = this.loadPriceTableItem(idItem);
         }

         cursor.close();
      }

      return priceTableItem;
   }

	public void setCompanyAsaasId(long empresaId, String idAsaas)
	{
		// If no company has this id, nothing is updated.
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = AppHelpers.newValues("id_asaas", idAsaas);
		database.update("empresas", values, "idempresa=?", new String[]{String.valueOf(empresaId)});
	}

   public void save(Company2 customer)
   {
      SQLiteDatabase database = this.getWritableDatabase();
      database.beginTransaction();
      
      try
      {
         // A company without an id is new: after saving it is queued and announced.
         boolean turnOnTriggerOnInsert = customer.companyId == 0L;
         this.saveCompany(customer);
         if(turnOnTriggerOnInsert)
         {
            JobQueue jobQueue = JobQueue.createInstance();
            // The job is written through the same database inside the open transaction, so it
            // commits or rolls back together with the company row.
            jobQueue.enqueueEmpresa(database, customer.companyId);
            ProviderUris.notifyEmpresaChanged(customer.companyId);
         }

         database.setTransactionSuccessful();
      }
      finally
      {
         database.endTransaction();
      }

   }

   public final void addRealColumn(SQLiteDatabase sdb, String tbl, String col)
   {
      this.addColumnIfNotExists(sdb, tbl, col, "REAL");
   }

   /**
    * Creates the table only when it is absent, so a later change to this definition does not reach
    * databases that already have it.
    */
   public final void createDocTypeTable(SQLiteDatabase sdb)
   {
      if(!this.tableExists(sdb, "tipos_doctos_emp"))
      {
		String[] parts = new String[]{"CREATE TABLE tipos_doctos_emp (", "idtipodoc", " VARCHAR(10) PRIMARY KEY,", "idperfil", " INTEGER,", "ordem", " INTEGER)"};
        StringBuilder builder = AppHelpers.buildFiveStrings(parts[0], parts[1], parts[2], parts[3], parts[4]);
        AppHelpers.execBuilder(builder, parts[5], parts[6], sdb);
      }
   }
   public ArrayList<Classificacao> listClassifications(boolean emptyQuery)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      ArrayList classificacaoList = new ArrayList();
      // Scoped to this.userId rather than an argument. When emptyQuery is set, the "none" entry
      // with id 0 goes first.
      Cursor cursor = database.query("classificacoes", new String[]{"idclassif"}, "idusuario=?", new String[]{String.valueOf(this.userId)}, null, null, null, null);
      if(emptyQuery)
      {
         classificacaoList.add(new Classificacao(0L, "", VMApp.getResourceString(R.string.nenhum), 0L));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               long idclassif = cursor.getInt(cursor.getColumnIndex("idclassif"));
               Classificacao classificacao = null;
               // Each id is re-read by a second query. Null referencia and ds_classif become empty
               // strings.
               Cursor rowCursor = this.getReadableDatabase().query("classificacoes", new String[]{"idclassif", "referencia", "ds_classif", "idusuario"}, "idclassif=?", new String[]{String.valueOf(idclassif)}, null, null, null, null);
               if(rowCursor != null)
               {
                  if(rowCursor.moveToFirst())
                  {
                     do
                     {
                        long cdcateg = rowCursor.getLong(rowCursor.getColumnIndex("idclassif"));
                        String referencia = rowCursor.getString(rowCursor.getColumnIndex("referencia"));
                        String description = rowCursor.getString(rowCursor.getColumnIndex("ds_classif"));
                        long idusuario = rowCursor.getLong(rowCursor.getColumnIndex("idusuario"));
                        if(referencia == null)
                        {
                           referencia = "";
                        }

                        if(description == null)
                        {
                           description = "";
                        }

                        idusuario = this.resolveUserId(idusuario);
                        classificacao = new Classificacao(cdcateg, referencia, description, idusuario);
                     } while(rowCursor.moveToNext());
                  }

                  rowCursor.close();
               }

               classificacaoList.add(classificacao);
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return classificacaoList;
   }

   public final void addTextColumn(SQLiteDatabase sdb, String tbl, String col)
   {
      this.addColumnIfNotExists(sdb, tbl, col, "TEXT");
   }

   /**
    * The table and both indexes are created only when the table is absent. An existing table is
    * left as it is, even if an index is missing.
    */
   public final void createEventTypeTable(SQLiteDatabase db)
   {
      if(!this.tableExists(db, "tipos_eventos"))
      {
         String[] parts = new String[]{"CREATE TABLE tipos_eventos (", "idtipoev", " INTEGER PRIMARY KEY NOT NULL,", "idperfil", " INTEGER,", "ds_tipo", " TEXT,", "icone", " INTEGER,", "tipo", " TEXT)"};
         StringBuilder eventTypeTableBuilder = AppHelpers.buildFiveStrings(parts[0], parts[1], parts[2], parts[3], parts[4]);
         AppHelpers.appendFourStrings(eventTypeTableBuilder, parts[5], parts[6], parts[7], parts[8]);
         // Each step finishes and runs one statement, then starts the next one.
         StringBuilder firstIndexBuilder = AppHelpers.appendExecAndStart(eventTypeTableBuilder, parts[9], parts[10], db, "CREATE INDEX tipos_eventos_001_ix ON tipos_eventos (");
         StringBuilder secondIndexBuilder = AppHelpers.appendExecAndStart(firstIndexBuilder, "ds_tipo", ");", db, "CREATE INDEX tipos_eventos_002_ix ON tipos_eventos (");
         AppHelpers.execBuilder(secondIndexBuilder, "tipo", ");", db);
      }

   }

   /**
    * Returns null when no row has this id. obs, operacao and dt_mov may stay null, while the other
    * text columns are turned into empty strings.
    */
   public StockMovement2 getStockMovement(long idmovest)
   {
      Cursor cursor = this.getReadableDatabase().query("movestoque", new String[]{"idmovest", "sinal", "operacao", "idmaterial", "idusuario", "idpedido", "idempresa", "qtde", "estoque", "dt_mov", "obs", "sidag", "sidat", "sidmaterial", "sdh_cadastro", "uid", "nome_vendedor", "integra_id", "sidmovest", "_rev", "status_sinc"}, "idmovest=?", new String[]{String.valueOf(idmovest)}, null, null, null, null);
      Object object = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            int colobs = cursor.getColumnIndex("obs");
            String colobs1 = cursor.getString(colobs);
            int colsidag = cursor.getColumnIndex("sidag");
            String colsidag1 = cursor.getString(colsidag);
            if(colsidag1 == null)
            {
               colsidag1 = "";
            }

            int colsidat = cursor.getColumnIndex("sidat");
            String colsidat1 = cursor.getString(colsidat);
            if(colsidat1 == null)
            {
               colsidat1 = "";
            }

            int colsidmat = cursor.getColumnIndex("sidmaterial");
            String colsidmat1 = cursor.getString(colsidmat);
            if(colsidmat1 == null)
            {
               colsidmat1 = "";
            }

            colsidmat = cursor.getColumnIndex("uid");
            String uid = cursor.getString(colsidmat);
            if(uid == null)
            {
               uid = "";
            }

            colsidmat = cursor.getColumnIndex("nome_vendedor");
            String nomeVendedor = cursor.getString(colsidmat);
            if(nomeVendedor == null)
            {
               nomeVendedor = "";
            }

            colsidmat = cursor.getColumnIndex("integra_id");
            String colintegra_id = cursor.getString(colsidmat);
            if(colintegra_id == null)
            {
               colintegra_id = "";
            }

            colsidmat = cursor.getColumnIndex("sidmovest");
            String colsidmovest1 = cursor.getString(colsidmat);
            if(colsidmovest1 == null)
            {
               colsidmovest1 = "";
            }

            colsidmat = cursor.getColumnIndex("_rev");
            String _rev = cursor.getString(colsidmat);
            if(_rev == null)
            {
               _rev = "";
            }

            colsidmat = cursor.getColumnIndex("status_sinc");
            String status_sinc = cursor.getString(colsidmat);
            if(status_sinc == null)
            {
               status_sinc = "";
            }

            int colidmovest = cursor.getColumnIndex("idmovest");
            long idmovest1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("operacao");
            String operacao1 = cursor.getString(colidmovest);
            colidmovest = cursor.getColumnIndex("sinal");
            int sinal1 = cursor.getInt(colidmovest);
            colidmovest = cursor.getColumnIndex("idmaterial");
            long idmat = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idusuario");
            long idusuario1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idpedido");
            long idpedido1 = cursor.getLong(colidmovest);
            colidmovest = cursor.getColumnIndex("idempresa");
            long idempresa1 = cursor.getLong(colidmovest);
            // qtde and estoque are read through the helper, not cursor.getDouble directly.
            double qtde = AppHelpers.readDoubleColumn(cursor, "qtde");
            double estoque1 = AppHelpers.readDoubleColumn(cursor, "estoque");
            int coldt_mov = cursor.getColumnIndex("dt_mov");
            String dt_mov1 = cursor.getString(coldt_mov);
            int colsdh_cadastro = cursor.getColumnIndex("sdh_cadastro");
            long sdh_cadastro1 = cursor.getLong(colsdh_cadastro);
            object = new StockMovement2(idmovest1, operacao1, sinal1, idmat, idusuario1, idpedido1, idempresa1, qtde, estoque1, dt_mov1, colobs1, colsidag1, colsidat1, colsidmat1, sdh_cadastro1, uid, nomeVendedor, colintegra_id, colsidmovest1, _rev, status_sinc);
         }

         cursor.close();
      }

      return (StockMovement2)object;
   }

   public List<PriceTable> listPriceTables(long userId, boolean includeEmpty, String activeFlag)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      String activeClause;
      // An empty flag applies no filter. "S" keeps rows whose ativo is null or anything but 'N'.
      // Any other value keeps only rows with ativo = 'N', so null rows are excluded there.
      if(activeFlag.length() == 0)
      {
         activeClause = "";
      }
      else if(activeFlag.equals("S"))
      {
         activeClause = " and ifnull(ativo, 'S') <> 'N'";
      }
      else
      {
         activeClause = " and ativo = 'N'";
      }

      // Rows are filtered by the userId argument, while the placeholder entry carries this.userId.
      // Ids for which getTabPreco returns null are skipped.
      Cursor cursor = database.query("tabprecos", new String[]{"idtabpreco"}, AppHelpers.concatTriple("idusuario", "=?", activeClause), new String[]{String.valueOf(userId)}, null, null, null, null);
      ArrayList pricetableList = new ArrayList();
      if(includeEmpty)
      {
         pricetableList.add(new PriceTable(0L, this.userId, "", "(sem tabela)", "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "A", 0.0D));
      }

      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            do
            {
               long pt_web_id = cursor.getLong(cursor.getColumnIndex("idtabpreco"));
               PriceTable price = this.getTabPreco(pt_web_id);
               if(price != null)
               {
                  pricetableList.add(price);
               }
            } while(cursor.moveToNext());
         }

         cursor.close();
      }

      return pricetableList;
   }

   public Product findProductByBarcode(String barcode, long productId)
   {
      SQLiteDatabase database = this.getReadableDatabase();
      // Empty barcodes never match, and the product with productId is excluded, so only other
      // products of the current user that share the barcode are found. Only the first match is
      // returned.
      Cursor cursor = database.query("produtos", new String[]{"idmaterial"}, "cod_barras<> '' and idmaterial<> ? and cod_barras=? and idusuario =? ", new String[]{String.valueOf(productId), barcode, String.valueOf(this.userId)}, null, null, null, null);
      Product product = null;
      if(cursor != null)
      {
         if(cursor.moveToFirst())
         {
            product = AppHelpers.readAltRecord(cursor, "idmaterial", this);
         }

         cursor.close();
      }

      return product;
   }

	public void setMainImage(List<Attachment> attachments, Attachment mainAttachment)
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues clearValues = AppHelpers.newValues("tipo", "");
		// Every listed image is cleared before the main one is marked. If mainAttachment is also
		// in the list, it ends as "P" only because its own update runs last.
		for (Attachment attachment: attachments)
		{
			attachment.type = "";
			database.update("imagens", clearValues, "idimg=?", new String[]{String.valueOf(attachment.attachmentId)});
		}
		mainAttachment.type = "P";
		database.update("imagens", AppHelpers.newValues("tipo", "P"), "idimg=?", new String[]{String.valueOf(mainAttachment.attachmentId)});
		ContentValues productValues = new ContentValues();
		productValues.put("idimg_padrao", Long.valueOf(mainAttachment.attachmentId));
		database.update("produtos", productValues, "idmaterial=?", new String[]{String.valueOf(mainAttachment.materialId)});
	}
	
	public void setProductImage(Attachment attachment)
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idimg_padrao", Long.valueOf(attachment.attachmentId));
		database.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(attachment.materialId)});
	}
	
	public List<Settings2> listPendingStockMovements(long userId)
	{
		SQLiteDatabase database = getReadableDatabase();
		// Pending means not yet sent (no sidmovest), status 'P', and not tied to an order
		// (idpedido = 0).
		Cursor cursor = database.query("movestoque", new String[]{"idmovest","idmaterial"},
								 "idusuario = ? and ifnull(sidmovest, '') == '' and status_sinc = 'P' and idpedido = 0",
								 new String[]{String.valueOf(userId)}, null, null,null, null);

		ArrayList pendingList = new ArrayList();
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				do {
					Settings2 pending = new Settings2();
					pending.customer = AppHelpers.readAltRecord(cursor, "idmaterial", this);
					pending.company = getStockMovement(cursor.getLong(cursor.getColumnIndex("idmovest")));
					pendingList.add(pending);
				} while (cursor.moveToNext());
			cursor.close();
		}  

		return pendingList;
	}
	
	public List<PriceTableItem> listProducts(long priceTableId, String brandIds, String categoryIds)
	{
		SQLiteDatabase database = getReadableDatabase();
		ArrayList itemList = new ArrayList();
		// priceTableId must name an existing table, because its fields are read without a null
		// check. Products are filtered by the table's webId, not by this.userId.
		PriceTable priceTable = getTabPreco(priceTableId);
		Customer owner = getUsuario(priceTable.webId);
		int decimals = owner.decimals;
		ArrayList filters = AppHelpers.newListWith("p.idusuario = ?");
		ArrayList<String> queryArgs = new ArrayList<>();
		// The order of queryArgs must follow the order of the ? marks in the SQL text. The first
		// two fill the discount and the rounding places in the select list, then comes
		// p.idusuario, then the brand ids, then the category ids.
		queryArgs.add(String.valueOf(priceTable.discount));
		queryArgs.add(String.valueOf(decimals));
		queryArgs.add(String.valueOf(priceTable.webId));
		if (brandIds.length() > 0)
		{
			filters.add(String.format("p.idmarca in (%s)", new Object[]{bindIdList(brandIds, queryArgs)}));
		}
		if (categoryIds.length() > 0)
		{
			filters.add(String.format("p.idcategoria in (%s)", new Object[]{bindIdList(categoryIds, queryArgs)}));
		}
		filters.add("ifnull(p.ativo, 'S') <> 'N'");
		String where = TextUtils.join(" and ", filters);
		// The price is raised by the table's percentage and rounded to the owner's decimals. For
		// example, 10.00 with 5 and 2 decimals gives round(10.00 + 0.50, 2) = 10.50.
		String sql = AppHelpers.concatFour(AppHelpers.concatFive("", "select\n",
				"\tp.referencia, p.ds_mat, p.idmaterial, p.sidmaterial, p.idusuario, P.estoque_real, P.idimg_padrao, round(p.preco_venda + (p.preco_venda * ? / 100), ?) as preco_venda \n",
				"from\n", "\tprodutos p \n"), "where\n", where, "order by p.ds_mat");
		Cursor cursor = database.rawQuery(sql, queryArgs.toArray(new String[0]));
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				do {
					Product product = new Product();
					product.localCode = cursor.getLong(cursor.getColumnIndex("idusuario"));
					product.id = cursor.getLong(cursor.getColumnIndex("idmaterial"));
					String text = cursor.getString(cursor.getColumnIndex("ds_mat"));
					if (text == null)
						text = "";
					product.description = text;
					text = cursor.getString(cursor.getColumnIndex("referencia"));
					if (text == null)
						text = "";
					product.reference = text;
					text = cursor.getString(cursor.getColumnIndex("sidmaterial"));
					if (text == null)
						text = "";
					product.locationCode = text;
					product.salePrice = cursor.getDouble(cursor.getColumnIndex("preco_venda"));
					product.realStock = cursor.getDouble(cursor.getColumnIndex("estoque_real"));
					product.timestamp = cursor.getInt(cursor.getColumnIndex("idimg_padrao"));
					PriceTableItem item = new PriceTableItem();
					item.product = product;
					item.unitPrice = product.salePrice;
					itemList.add(item);
				} while (cursor.moveToNext());
			cursor.close();
		}
		return itemList;
	}

	/**
	 * Adds one ? per comma-separated id and appends each trimmed id to args in the same order. For
	 * example, "3, 7,9" returns "?, ?, ?" and adds "3", "7", "9". Trailing empty segments are
	 * dropped by split.
	 */
	private static String bindIdList(String ids, List<String> args)
	{
		StringBuilder marks = new StringBuilder();
		for (String part : ids.split(","))
		{
			if (marks.length() > 0)
				marks.append(", ");
			marks.append('?');
			args.add(part.trim());
		}
		return marks.toString();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		createTables(database);
	}
	
	@Override
	public void onOpen(SQLiteDatabase database)
	{
		super.onOpen(database);
		// Runs on every open, so the connection always uses rollback journaling instead of
		// write-ahead logging.
		database.disableWriteAheadLogging();
	}
	


    // ---- from DatabaseHelper.13.java ----

    /**
     * A profileId of 0 means not yet chosen. getUnreadNotifs fills it in on first use.
     */

    /**
     * Loads one payment condition by its local id, or returns null when none exists.
     */
    public PaymentTerm loadCondPagto(final long condPagtoId) {
        PaymentTerm condPagto = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("cond_pagtos", new String[]{"idcondpagto", "ds_cond", "dias", "idusuario", "referencia", "ativo", "perc_acresc", "perc_desc", "ordem", "tipo", "sidag", "sidat", "sidcondpagto", "_rev", "idag", "idat", "idcondpagto_web", "_rev_web", "cod_sinc"}, "idcondpagto=?", new String[]{String.valueOf(condPagtoId)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Null text columns are replaced with defaults before reaching the
                    // constructor: "" for most, "0" for dias, "S" for ativo and "V" for tipo. The
                    // result stays null when no row has this id.
                    condPagto = new PaymentTerm(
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
                    condPagto.position = cursor.getInt(cursor.getColumnIndex("ordem"));
                    condPagto.agentGroupId = cursor.getInt(cursor.getColumnIndex("idag"));
                    condPagto.agentId = cursor.getInt(cursor.getColumnIndex("idat"));
                    condPagto.webId = cursor.getInt(cursor.getColumnIndex("idcondpagto_web"));
                    condPagto.webRevision = cursor.getString(cursor.getColumnIndex("_rev_web")) == null ? "" : cursor.getString(cursor.getColumnIndex("_rev_web"));
                    condPagto.syncCode = cursor.getString(cursor.getColumnIndex("cod_sinc")) == null ? "" : cursor.getString(cursor.getColumnIndex("cod_sinc"));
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
    public final SalesFilter loadNotif(String sidNotif) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("notif", new String[]{"sidnotif", "idperfil", "assunto", "msg", "de", "para", "uid_de", "uid_para", "dh_cadastro", "notificado", "dh_notificado", "lido", "dh_lido", "origem", "cod_acao"}, "sidnotif=?", new String[]{sidNotif}, null, null, null, null);
        SalesFilter notif = null;
        if (cursor != null)
            cursor.moveToFirst();

        if (cursor != null && cursor.moveToFirst()) {
            notif = new SalesFilter();
            notif.name = cursor.getString(cursor.getColumnIndex("sidnotif"));
            cursor.getLong(cursor.getColumnIndex("idperfil"));
            notif.code =
                    cursor.getString(cursor.getColumnIndex("assunto")) == null ? "" : cursor.getString(cursor.getColumnIndex("assunto"));
            notif.city =
                    cursor.getString(cursor.getColumnIndex("msg")) == null ? "" : cursor.getString(cursor.getColumnIndex("msg"));
            notif.state =
                    cursor.getString(cursor.getColumnIndex("de")) == null ? "" : cursor.getString(cursor.getColumnIndex("de"));
            notif.zip =
                    cursor.getString(cursor.getColumnIndex("para")) == null ? "" : cursor.getString(cursor.getColumnIndex("para"));
            notif.phone =
                    cursor.getString(cursor.getColumnIndex("uid_de")) == null ? "" : cursor.getString(cursor.getColumnIndex("uid_de"));
            notif.email =
                    cursor.getString(cursor.getColumnIndex("uid_para")) == null ? "" : cursor.getString(cursor.getColumnIndex("uid_para"));
            notif.startDate = new AppDate();
            notif.startDate.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_cadastro")));
            notif.includeClosed =
                    cursor.getString(cursor.getColumnIndex("notificado")) == null ? "" : cursor.getString(cursor.getColumnIndex("notificado"));
            notif.endDate = new AppDate();
            // Null dates are passed on as "" before parsing.
            notif.endDate.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_notificado")) == null ? "" : cursor.getString(cursor.getColumnIndex("dh_notificado")));
            notif.includeCanceled =
                    cursor.getString(cursor.getColumnIndex("lido")) == null ? "" : cursor.getString(cursor.getColumnIndex("lido"));
            notif.referenceDate = new AppDate();
            notif.referenceDate.setFromAnyFormat(cursor.getString(cursor.getColumnIndex("dh_lido")) == null ? "" : cursor.getString(cursor.getColumnIndex("dh_lido")));
            notif.sortOrder =
                    cursor.getString(cursor.getColumnIndex("origem")) == null ? "" : cursor.getString(cursor.getColumnIndex("origem"));
            notif.page =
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
        valuesTmp.put("vlr_credito", flex.creditValue);
        valuesTmp.put("perc_min", flex.minPercent);
        valuesTmp.put("dt_ini", flex.startDate.toDateString());
        valuesTmp.put("dt_fim", flex.endDate.toDateString());
        valuesTmp.put("idusuario", resolveUserId(flex.userId));
        valuesTmp.put("sidflex", flex.sid);
        valuesTmp.put("_rev", flex.revision);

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
        createIndex(db, "vencim_fixos", 1, "ds_fixo");
        createIndex(db, "vencim_fixos", 2, "ano_gerado");
    }

    public PaymentTerm findCondPagtoByUsuario(Customer currentUser, String condPagtoField, String value) {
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
        PaymentTerm condPagto = null;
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

    public List<SalesFilter> getUnreadNotifs() {
        ArrayList<SalesFilter> notifList = new ArrayList<>();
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
    public PaymentTerm findCondPagtoBySid(String sidCondPagto) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("cond_pagtos", new String[]{"idcondpagto"}, "sidcondpagto=?", new String[]{sidCondPagto}, null, null, null, null);
        PaymentTerm condPagto = null;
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
    public OperationType loadOperacao(long idoperacao) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("operacoes", new String[]{"idoperacao", "ds_operacao", "tipo", "finan", "estoque"}, "idoperacao = ? ", new String[]{String.valueOf(idoperacao)}, null, null, null, null);
        OperationType operacao = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                operacao = new OperationType();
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

        // localId holds the owner (idusuario) as loadCharge reads it; id is the row (idcobranca).
        valuesTmp.put("idusuario", resolveUserId(paymentMethod.userId > 0L ? paymentMethod.userId : paymentMethod.localId));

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

        long currentId = paymentMethod.id;
        if (currentId == 0L) {
            long id = nextSequence("formas_cobrancas", true);
            // The new id is written back to paymentMethod.id before the insert, so the caller
            // sees the id the row was stored under.
            valuesTmp.put("idcobranca", paymentMethod.id = id);

            // On insert, a blank reference defaults to the new local id, e.g. id 42 gives
            // reference "42". The reference must not be null here, or isEmpty() throws.
            if (paymentMethod.reference.isEmpty()) {
                paymentMethod.reference = String.valueOf(paymentMethod.id);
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
        createIndex(database, "acessos_site_itens", 1, "_rev_web");
        createIndex(database, "acessos_site_itens", 2, "idacessoitem_web");
        createIndex(database, "acessos_site_itens", 3, "idacesso_web");
        createIndex(database, "acessos_site_itens", 4, "chave");
    }

    // ---- from DatabaseHelper.14.java ----
/**
 * Helper over the app's local SQLite tables. Readers map NULL text columns to "" (tipo_desconto to
 * "P"), so callers get empty strings rather than null from these fields.
 */


	public final void createCategoriesTable(SQLiteDatabase db) {

		// Creation is skipped when the table exists, so the indexes below are only built with a
		// new table. An index added here later will not reach databases that already have it.
		if (tableExists(db, "categorias")) {
			return;
		}

		db.execSQL(AppHelpers.appendFour(AppHelpers.buildFiveStrings("CREATE TABLE categorias (", "idcategoria", " INTEGER PRIMARY KEY,", 
			"referencia", " TEXT,"), 
			"ds_cat", " TEXT,", 
			"idusuario", " INTEGER)"));
		db.execSQL(new StringBuilder().append("CREATE INDEX categorias_001_ix ON categorias (")
                                 .append("referencia").append(");").toString());
		db.execSQL("CREATE INDEX categorias_002_ix ON categorias (ds_cat);");
		db.execSQL(new StringBuilder().append("CREATE INDEX categorias_003_ix ON categorias (")
                                 .append("idusuario").append(");").toString());
  }

	public final void createFinanceCategoryTable(SQLiteDatabase db) {
		// As with categorias, an existing table skips both the CREATE and the index creation.
		if (tableExists(db, "cat_financeiras")) {
			return;
		}

		StringBuilder sql = AppHelpers.newBuilderOf("CREATE TABLE cat_financeiras (");
		sql.append("idcatfinan").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("idperfil").append(" INTEGER,");
		sql.append("ds_cat").append(" TEXT,");
		sql.append("icone").append(" INTEGER,");
		sql.append("tipo").append(" TEXT,");
		sql.append("ordem").append(" INTEGER,");
		sql.append("nivel").append(" INTEGER,");
		sql.append("sinal").append(" VARCHAR(2),");
		sql.append("perc_meta").append(" REAL,");
		sql.append("vlr_orcamento").append(" REAL,");
		AppHelpers.execBuilder(sql, "cor", " INTEGER)", db);

		createIndex(db, "cat_financeiras", 1, "ds_cat");
		createIndex(db, "cat_financeiras", 2, "tipo");
		createIndex(db, "cat_financeiras", 3, "ordem");
		createIndex(db, "cat_financeiras", 4, "nivel");
		createIndex(db, "cat_financeiras", 5, "sinal");
  }

	public void saveBrand(Brand marca) {

		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("referencia", marca.reference);
		values.put("ds_marca", marca.name);
		values.put("idperfil", resolveProfileId(marca.profileId));
		// A userId of 0 or less is stored as NULL instead of 0.
		values.put("idusuario", marca.userId > 0L ? marca.userId : null);
		values.put("ativo", marca.active);
		values.put("ordem", marca.order);
		values.put("sidag", marca.sidAg);
		values.put("sidmarca", marca.sidMarca);
		values.put("_rev", marca.revision);
		values.put("sidmarcacat", marca.sidMarcaCat);
		values.put("_revcat", marca.revCat);
		values.put("idmarca_web", marca.webId);
		values.put("_rev_web", marca.webRevision);
		values.put("cod_sinc", marca.syncCode);

		// id 0 marks a new row. Its id comes from the marcas sequence, and an empty reference
		// defaults to that id as text, e.g. id 42 gives "42". reference must not be null here.
		if (marca.id == 0L) {
			marca.id = nextSequence("marcas", true);
			values.put("idmarca", Long.valueOf(marca.id));
			if (marca.reference.isEmpty()) {
				marca.reference = String.valueOf(marca.id);
			}

			// Re-put so the defaulted reference replaces the value set above. Updates keep
			// whatever reference the caller passed.
			values.put("referencia", marca.reference);
			db.insert("marcas", null, values);
    } else {
        db.update("marcas", values, "idmarca=?", new String[] { String.valueOf(marca.id) });
    }
  }

	public void deleteCompany(Company2 companhia) {
		getWritableDatabase().delete("empresas", "idempresa = ?", 
			new String[] { String.valueOf(companhia.companyId) });
  }

	public List<ServiceCharge> loadQuotes() {
		// The outer query only yields each row's sigla, in ordem order. Each sigla is then looked
		// up again in full.
		Cursor c = getReadableDatabase().query("cotacoes", new String[] { "sigla" }, null, null, null, null, "ordem", null);
		ArrayList<ServiceCharge> cotacoes = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          ServiceCharge cotacao = null;
          String sigla = c.getString(c.getColumnIndex("sigla"));
          // If a sigla occurs in n rows, the outer loop visits it n times. Each visit keeps only
          // the last row the unordered inner query returns, so that quote appears n times in the
          // result.
          Cursor c2 = getReadableDatabase().query("cotacoes", new String[] { "idtaxamoeda", "sigla", "nome", "valor", "ordem", "cripto", "resid_flag" }, "sigla=?", new String[] { String.valueOf(sigla) }, null, null, null, null);

          if (c2 != null) {
            if (c2.moveToFirst()) {
              do {
                cotacao = new ServiceCharge();
                cotacao.id = c2.getLong(c2.getColumnIndex("idtaxamoeda"));
                cotacao.name = c2.getString(c2.getColumnIndex("sigla"));
                if (cotacao.name == null) {
                  cotacao.name = "";
                }
                cotacao.code = c2.getString(c2.getColumnIndex("nome"));
                if (cotacao.code == null) {
                  cotacao.code = "";
                }

                cotacao.rate = c2.getDouble(c2.getColumnIndex("valor"));
                cotacao.priority = c2.getInt(c2.getColumnIndex("ordem"));
                cotacao.installments = c2.getInt(c2.getColumnIndex("cripto"));
                cotacao.graceDays = c2.getInt(c2.getColumnIndex("resid_flag"));
              } while (c2.moveToNext());
            }
            c2.close();
          }

          if (cotacao != null) {
            cotacoes.add(cotacao);
          }
        } while (c.moveToNext());
      }
      c.close();
    }

		return cotacoes;
	}  
    
	public void updateOrderSeller(long orderId, long vendedorId) {
		SQLiteDatabase readableDb = getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("idvendedor", Long.valueOf(vendedorId));
		readableDb.update("pedidos", cv, "idpedido= ?", new String[] { String.valueOf(orderId) });
	}

	public void updateProduct(SQLiteDatabase pDB, Product product) {
		// An empty reference is rejected before any write. Only the reference and web sync columns
		// are updated.
		if (product.reference.length() == 0) {
			throw new AssertionError("referencia no produto nao pode ser vazio");
    }
		
    ContentValues cv = new ContentValues();
		cv.put("referencia", product.reference);
		cv.put("idmaterial_web", Long.valueOf(product.webId));
		cv.put("_rev_web", product.webRevision);
		cv.put("cod_sinc", product.syncCode);
		pDB.update("produtos", cv, "idmaterial=?", new String[] { String.valueOf(product.id) });
	}

	public void deleteFinancialEntry(Transaction conciliacao) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		// Transfers also remove the linked entry: the destination one, or else the origin one
		if (conciliacao.isSnoType() || "TRANSF".equals(conciliacao.codigoTipo)) {
			long vIdLanc = conciliacao.remoteId;
			// When the entry came from findFinancialEntry, remoteId holds idlanc_dest and id holds
			// idlanc_origem. A NULL link reads as 0 and is skipped by the check below.
			if (vIdLanc <= 0L) {
				vIdLanc = conciliacao.id;
			}

			if (vIdLanc > 0L) {
				db.delete("contas_lanc", 
					"idlanc = ?", 
					new String[] { String.valueOf(vIdLanc) });
      }
		}

		// The entry itself is keyed by localId. Both deletes run in one transaction, so the linked
		// entry and this one are committed together.
		db.delete("contas_lanc", "idlanc = ?", 
			new String[] { String.valueOf(conciliacao.localId) });

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public List<Transaction> findEntriesByColumn(String pColunaAVerificar, long pIdLancOrigem) {
		SQLiteDatabase db = getReadableDatabase();
		// pColunaAVerificar is spliced into the SQL as a column name and must name a contas_lanc
		// column. Only the id value is bound.
		Cursor c = db.query("contas_lanc", new String[] { "idlanc" }, 
			AppHelpers.concatPair(pColunaAVerificar, "=?"), 
			new String[] { String.valueOf(pIdLancOrigem) }, 
			null, null, null, null);
    ArrayList<Transaction> lancs = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          // Each id is re-read in full with one query per row. Ids that no longer resolve are left
          // out.
          Transaction lanc = findFinancialEntry(c.getLong(c.getColumnIndex("idlanc")));
          if (lanc != null) {
            lancs.add(lanc);
          }
        } while (c.moveToNext());
      }

			c.close();
    }

		return lancs;
	}

	public List<Transaction> queryFinancialEntries(String pSql) {
    // pSql runs with no bound arguments and must return a column named idlanc.
    Cursor c = getReadableDatabase().rawQuery(pSql, null);
		ArrayList<Transaction> lancs = new ArrayList<>();

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          Transaction lanc = findFinancialEntry(c.getLong(c.getColumnIndex("idlanc")));
          if (lanc != null) {
            lancs.add(lanc);
          }
        } while (c.moveToNext());
      }

			c.close();
    }

		return lancs;
	}

	public Transaction findFinancialEntry(long pIdLanc) {
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = "idlanc=?";
		String[] whereArgs = { String.valueOf(pIdLanc) };
		Cursor c = db.query("contas_lanc", 
			new String[] {

		        "idlanc", "idconta", 
		        "idperfil", "idcatfinan", 
                "idsubcatfinan", "idlanc_origem", 
                "idlanc_dest", "idhist", 
                "idtitulo", "idbaixa", 
                "dh_cadastro", "dt_lanc", 
                "dt_bom_para", "tipo", 
                "origem", "numero_doc", 
                "vlr_lanc", "conciliado",
                "transferido", "obs", 
                "fitid", "ds_lanc" },

			whereClause, whereArgs, null, null, null, null);
		Transaction conciliacao = null;

		if (c != null) {
            if (c.moveToFirst()) {
          
        // Returns null when no row matches. If several rows match, the last one read is returned.
        do {
          conciliacao = new Transaction(
              c.getLong(c.getColumnIndex("idlanc")), 
              c.getLong(c.getColumnIndex("idconta")),
              c.getLong(c.getColumnIndex("idcatfinan")), 
              c.getLong(c.getColumnIndex("idhist")),
              c.getLong(c.getColumnIndex("idtitulo")), 
              c.getLong(c.getColumnIndex("idbaixa")), 
              (c.getString(c.getColumnIndex("dh_cadastro")) == null ? "" : 
                c.getString(c.getColumnIndex("dh_cadastro"))), 
              (c.getString(c.getColumnIndex("dt_lanc")) == null ? "" : 
                c.getString(c.getColumnIndex("dt_lanc"))), 
              (c.getString(c.getColumnIndex("dt_bom_para")) == null ? "" : 
                c.getString(c.getColumnIndex("dt_bom_para"))), 
              (c.getString(c.getColumnIndex("tipo")) == null ? "" : 
                c.getString(c.getColumnIndex("tipo"))), 
              (c.getString(c.getColumnIndex("origem")) == null ? "" : 
                c.getString(c.getColumnIndex("origem"))), 
              (c.getString(c.getColumnIndex("numero_doc")) == null ? "" : 
                c.getString(c.getColumnIndex("numero_doc"))), 
              AppHelpers.readDoubleColumn(c, "vlr_lanc"),
              (c.getString(c.getColumnIndex("conciliado")) == null ? "" : 
                c.getString(c.getColumnIndex("conciliado"))), 
              (c.getString(c.getColumnIndex("transferido")) == null ? "" : 
                c.getString(c.getColumnIndex("transferido"))), 
              (c.getString(c.getColumnIndex("obs")) == null ? "" : 
                c.getString(c.getColumnIndex("obs"))), 
              (c.getString(c.getColumnIndex("ds_lanc")) == null ? "" : 
                c.getString(c.getColumnIndex("ds_lanc"))));

          conciliacao.grupoId = c.getLong(c.getColumnIndex("idperfil"));
          // id and remoteId are overwritten with the origin and destination links, not the row's
          // own key. deleteFinancialEntry relies on this to find the paired transfer entry.
          conciliacao.id = c.getLong(c.getColumnIndex("idlanc_origem"));
          conciliacao.remoteId = c.getLong(c.getColumnIndex("idlanc_dest"));
          // description takes fitid, while ds_lanc goes through the constructor.
          conciliacao.description = (c.getString(c.getColumnIndex("fitid")) == null ? "" 
              : c.getString(c.getColumnIndex("fitid")));
        }
        while (c.moveToNext());
            }
      c.close();
        }
    
		return conciliacao;
	}

	public final OrderItem3 findOrderItem(SQLiteDatabase pDB, long pIdPeditem) {
		// A null pDB falls back to the readable database. Passing one lets loadOrderItems reuse
		// its connection.
		SQLiteDatabase db = pDB == null ? getReadableDatabase() : pDB;
		String tableName = "pedidos_itens";

		String[] columns = { 
			"idpeditem", "idpedido", "idmaterial", 
			"idusuario", "idtabpreco", "qtde", 
			"vlr_unit", "vlr_bruto", "tipo_desconto", 
			"perc_desc", "vlr_desc", "perc_desc_geral", 
			"vlr_desc_geral", "vlr_total", "vlr_final", 
			"obs", "obs_interna", "ordem", 
			"tipo_comissao", "vlr_bc_comissao", "perc_comissao", 
			"vlr_comissao", "tipo_custo", "vlr_custo_unit", 
			"vlr_custo", "perc_lucro", "vlr_lucro", 
			"sidpeditem", "sidag", "sidat", 
			"sidpedido", "sidmaterial", "_rev", 
			"vlr_frete", "vlr_seguro", "vlr_acresc", 
			"vlr_acresc_geral", "preco_venda", "vlr_flex_unit", 
			"vlr_flex" };

		String whereClause = "idpeditem=?";
		String[] whereArgs = { String.valueOf(pIdPeditem) };
		Cursor c = db.query(tableName, columns, whereClause, whereArgs, null, null, null, null);
		OrderItem3 item = null;

		if (c != null) {
      // Only the first matching row is read. Returns null when the id is not found.
      if (c.moveToFirst()) {
        item = new OrderItem3(
            null, 
            c.getLong(c.getColumnIndex("idpeditem")),
            c.getLong(c.getColumnIndex("idpedido")), 
            c.getLong(c.getColumnIndex("idmaterial")), 
            c.getLong(c.getColumnIndex("idusuario")), 
            c.getLong(c.getColumnIndex("idtabpreco")), 
            c.getDouble(c.getColumnIndex("qtde")), 
            c.getDouble(c.getColumnIndex("vlr_unit")),  
          c.getDouble(c.getColumnIndex("vlr_bruto")), 
            (c.getString(c.getColumnIndex("tipo_desconto")) == null ? "P" : 
          c.getString(c.getColumnIndex("tipo_desconto"))),
          c.getDouble(c.getColumnIndex("perc_desc")), 
          c.getDouble(c.getColumnIndex("vlr_desc")), 
          c.getDouble(c.getColumnIndex("perc_desc_geral")), 
          c.getDouble(c.getColumnIndex("vlr_desc_geral")), 
          c.getDouble(c.getColumnIndex("vlr_total")), 
          c.getDouble(c.getColumnIndex("vlr_final")), 
          (c.getString(c.getColumnIndex("obs")) == null ? "" : 
          c.getString(c.getColumnIndex("obs"))), 
          (c.getString(c.getColumnIndex("obs_interna")) == null ? "" :
          c.getString(c.getColumnIndex("obs_interna"))), 
          c.getInt(c.getColumnIndex("ordem")), 
          (c.getString(c.getColumnIndex("tipo_comissao")) == null ? "" : 
          c.getString(c.getColumnIndex("tipo_comissao"))), 
          c.getDouble(c.getColumnIndex("vlr_bc_comissao")),
          c.getDouble(c.getColumnIndex("perc_comissao")), 
          c.getDouble(c.getColumnIndex("vlr_comissao")), 
          (c.getString(c.getColumnIndex("tipo_custo")) == null ? "" : 
          c.getString(c.getColumnIndex("tipo_custo"))), 
          c.getDouble(c.getColumnIndex("vlr_custo_unit")), 
          c.getDouble(c.getColumnIndex("vlr_custo")), 
          c.getDouble(c.getColumnIndex("perc_lucro")), 
          c.getDouble(c.getColumnIndex("vlr_lucro")), 
          (c.getString(c.getColumnIndex("sidpeditem")) == null ? "" : 
          c.getString(c.getColumnIndex("sidpeditem"))),
          (c.getString(c.getColumnIndex("sidag")) == null ? "" : 
          c.getString(c.getColumnIndex("sidag"))),
          (c.getString(c.getColumnIndex("sidat")) == null ? "" : 
          c.getString(c.getColumnIndex("sidat"))),
          (c.getString(c.getColumnIndex("sidpedido")) == null ? "" : 
          c.getString(c.getColumnIndex("sidpedido"))),
          (c.getString(c.getColumnIndex("sidmaterial")) == null ? "" : 
          c.getString(c.getColumnIndex("sidmaterial"))),
          (c.getString(c.getColumnIndex("_rev")) == null ? "" : 
          c.getString(c.getColumnIndex("_rev"))), 
          c.getDouble(c.getColumnIndex("vlr_frete")), 
          c.getDouble(c.getColumnIndex("vlr_seguro")), 
          c.getDouble(c.getColumnIndex("vlr_acresc")), 
          c.getDouble(c.getColumnIndex("vlr_acresc_geral")), 
          c.getDouble(c.getColumnIndex("preco_venda")), 
          c.getDouble(c.getColumnIndex("vlr_flex_unit")), 
          c.getDouble(c.getColumnIndex("vlr_flex")));
      }
      c.close();
    }

		return item;
	}

	public List<OrderItem3> loadOrderItems(long idpedido) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<OrderItem3> itens = new ArrayList<>();
		String tableName = "pedidos_itens";
		String whereClause = "idpedido=?";
		String[] whereArgs = { String.valueOf(idpedido) };
    // Items come back in ordem order.
    Cursor c = db.query(tableName, new String[] { "idpeditem" }, 
			whereClause, 
			whereArgs, null, null, 
			"ordem", null);

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          OrderItem3 item = findOrderItem(db, c.getLong(c.getColumnIndex("idpeditem")));
          itens.add(item);
        } while (c.moveToNext());
      }
      c.close();
    }

		return itens;
	}

	public OrderItem3 findOrderItemByMaterial(long pIdEmpresa, long pIdMat) {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "";
		sql = sql + "select\n";
		sql = sql + "\tite.idpeditem\n";
		sql = sql + "from\n";
		sql = sql + "\tpedidos_itens ite\n";
		sql = sql + "\tjoin pedidos p on ite.idpedido = p.idpedido\n";
		sql = sql + "where\n";
		// Picks the most recent item (highest idpeditem) for this material and company. Only
		// orders with tipo_ped 'P' count, and orders with status_ped 'CA' are excluded.
		sql = sql + " p.idempresa = ?\n";
		sql = sql + " and ite.idmaterial = ?\n";
		sql = sql + " and p.tipo_ped = 'P'\n";
		sql = sql + " and p.status_ped != 'CA'\n";
		sql = sql + " order by ite.idpeditem desc limit 1";

		String[] selectionArgs = { String.valueOf(pIdEmpresa), String.valueOf(pIdMat) };
		OrderItem3 pedi = null;

		// Returns null when no such item exists.
		Cursor c = db.rawQuery(sql, selectionArgs, null);
    if (c != null) {
      if (c.moveToFirst()) {
        pedi = findOrderItem(null, c.getLong(c.getColumnIndex("idpeditem")));
      }
      c.close();
    }

		return pedi;
	}

	public Map loadSyncRecords(Profile perfil, String tableName, String nomeCampo) {
		SQLiteDatabase db = getReadableDatabase();
		HashMap itens = new HashMap<>();
		
    // nomeCampo is spliced into both the projection and the filter. Rows where it is 0, negative
    // or NULL are excluded.
    Cursor c = db.query(tableName, new String[] { "cod_sinc", nomeCampo, "_rev_web" }, 
			"idperfil=? and " + nomeCampo + " > 0", 
			new String[] { String.valueOf(perfil.localId) }, null, null, null, null);

		if (c != null) {
      if (c.moveToFirst()) {
        do {
          // Columns are read by position, so they must stay in the projection's order: cod_sinc,
          // nomeCampo, _rev_web.
          SyncItem si = new SyncItem(
              (c.getString(0) == null ? "" : c.getString(0)),
              c.getInt(1), 
              (c.getString(2) == null ? "" : c.getString(2)));
          // Records sharing a key overwrite each other. The last row read wins.
          itens.put(si.key, si);
        } while (c.moveToNext());
      }
      c.close();
    }

		return itens;
	}

    // ---- from DatabaseHelper.15.java ----
    public long lastId = 0L;

    // ─── Title lookup ─────────────────────────────────────────────────────────

    public BillTitle loadTitulo(long tituloId) {
        // Loads one row of titulos by idtitulo into a BillTitle. Returns null when the query
        // yields no cursor or no row matches.
        SQLiteDatabase db = getReadableDatabase();
        Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;
        String[] projection = new String[]{
                "idtitulo", "idusuario", "idempresa", "idcobranca", "idcondpagto",
                "dt_cadastro", "dt_vencim", "numero", "idpedido", "iddocto",
                "vlr_titulo", "vlr_saldo", "vlr_multa", "perc_juros_mes", "status", "obs",
                "nro_parc", "tot_parc", "tipo", "dt_emissao", "idconta", "cod_barras",
                "sidtitulo", "_rev",
                "sidag", "sidat", "sidpedido", "sidempresa", "sidcobranca", "sidcondpagto",
                "bol_tipo", "bol_code", "bol_link", "bol_paynumber", "bol_arq",
                "bol_dh_gerado", "bol_dh_envio", "sms_dh_envio",
                "idfixo", "idcatfinan", "idsubcatfinan",
                "idtitulo_web", "_rev_web", "cod_sinc"
        };
        // The id is bound as a parameter. Only the first row of the result is read.
        Cursor c = db.query("titulos",
                projection, "idtitulo=?", new String[]{String.valueOf(tituloId)}, null, null, null, null);
        // A null cursor returns before any close is needed. An empty cursor leaves title null and
        // is still closed below.
        if (c == null) return null;
        BillTitle title = null;
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndex("idtitulo"));
            long userId = resolveUserId(c.getLong(c.getColumnIndex("idusuario")));
            long empresaId = c.getLong(c.getColumnIndex("idempresa"));
            long cobrancaId = c.getLong(c.getColumnIndex("idcobranca"));
            long condId = c.getLong(c.getColumnIndex("idcondpagto"));
            String dtCadStr = c.getString(c.getColumnIndex("dt_cadastro"));
            AppDate dtCad = new AppDate();
            // The time of day is zeroed before dt_cadastro is parsed into the date. dt_vencim
            // below is built straight from its string without this step.
            dtCad.setTimeOfDay(0, 0, 0);
            dtCad.setFromAnyFormat(dtCadStr);
            String dtVenc = c.getString(c.getColumnIndex("dt_vencim"));
            AppDate dtVencim = new AppDate(dtVenc);
            String numero = c.getString(c.getColumnIndex("numero"));
            long pedidoId = c.getLong(c.getColumnIndex("idpedido"));
            long doctoId = c.getLong(c.getColumnIndex("iddocto"));
            Double vlrTitle = AppHelpers.readDoubleColumn(c, "vlr_titulo");
            Double vlrSaldo = AppHelpers.readDoubleColumn(c, "vlr_saldo");
            Double vlrMulta = AppHelpers.readDoubleColumn(c, "vlr_multa");
            Double percJuros = AppHelpers.readDoubleColumn(c, "perc_juros_mes");
            Object statusObj = c.getString(c.getColumnIndex("status"));
            // The status column is held as an Object, and String.valueOf on a null Object yields
            // the text "null", so each nullable text column here is swapped for "" first; the same
            // pattern repeats below.
            if (statusObj == null) statusObj = "";
            Object obsObj = c.getString(c.getColumnIndex("obs"));
            if (obsObj == null) obsObj = "";
            int nroParc = c.getInt(c.getColumnIndex("nro_parc"));
            int totParc = c.getInt(c.getColumnIndex("tot_parc"));
            Object tipoObj = c.getString(c.getColumnIndex("tipo"));
            // A missing tipo becomes "R" instead of "".
            if (tipoObj == null) tipoObj = "R";
            String dtEmissaoStr = c.getString(c.getColumnIndex("dt_emissao"));
            // When no emission date is stored, an empty string still goes into AppDate, so
            // dtEmissao is never null.
            if (dtEmissaoStr == null) dtEmissaoStr = "";
            AppDate dtEmissao = new AppDate(String.valueOf(dtEmissaoStr));
            long idConta = c.getLong(c.getColumnIndex("idconta"));
            Object codBarrasObj = c.getString(c.getColumnIndex("cod_barras"));
            if (codBarrasObj == null) codBarrasObj = "";
            Object sidtituloObj = c.getString(c.getColumnIndex("sidtitulo"));
            if (sidtituloObj == null) sidtituloObj = "";
            Object revObj = c.getString(c.getColumnIndex("_rev"));
            if (revObj == null) revObj = "";
            Object sidAgObj = c.getString(c.getColumnIndex("sidag"));
            if (sidAgObj == null) sidAgObj = "";
            Object sidAtObj = c.getString(c.getColumnIndex("sidat"));
            if (sidAtObj == null) sidAtObj = "";
            Object sidPedidoObj = c.getString(c.getColumnIndex("sidpedido"));
            if (sidPedidoObj == null) sidPedidoObj = "";
            Object sidEmpresaObj = c.getString(c.getColumnIndex("sidempresa"));
            if (sidEmpresaObj == null) sidEmpresaObj = "";
            Object sidCobObj = c.getString(c.getColumnIndex("sidcobranca"));
            if (sidCobObj == null) sidCobObj = "";
            Object sidCondObj = c.getString(c.getColumnIndex("sidcondpagto"));
            if (sidCondObj == null) sidCondObj = "";
            c.getString(c.getColumnIndex("bol_tipo"));
            Object bolCodeObj = c.getString(c.getColumnIndex("bol_code"));
            if (bolCodeObj == null) bolCodeObj = "";
            Object bolLinkObj = c.getString(c.getColumnIndex("bol_link"));
            if (bolLinkObj == null) bolLinkObj = "";
            Object bolPayNumObj = c.getString(c.getColumnIndex("bol_paynumber"));
            if (bolPayNumObj == null) bolPayNumObj = "";
            Object bolArqObj = c.getString(c.getColumnIndex("bol_arq"));
            if (bolArqObj == null) bolArqObj = "";
            String dtGeradoStr = c.getString(c.getColumnIndex("bol_dh_gerado"));
            if (dtGeradoStr == null) dtGeradoStr = "";
            AppDate dtGerado = new AppDate(String.valueOf(dtGeradoStr));
            String dtEnvioStr = c.getString(c.getColumnIndex("bol_dh_envio"));
            if (dtEnvioStr == null) dtEnvioStr = "";
            AppDate dtEnvio = new AppDate(String.valueOf(dtEnvioStr));
            // sms_dh_envio is read as a number and passed through as is. The bol_dh_ columns are
            // read as text and parsed into AppDate.
            long smsDhEnvio = c.getLong(c.getColumnIndex("sms_dh_envio"));
            title = new BillTitle(id, userId, empresaId, cobrancaId, condId,
                    dtCad, dtVencim, numero, pedidoId, doctoId,
                    vlrTitle, vlrSaldo, vlrMulta, percJuros,
                    String.valueOf(statusObj), String.valueOf(obsObj),
                    nroParc, totParc, String.valueOf(tipoObj),
                    dtEmissao, idConta, String.valueOf(codBarrasObj),
                    String.valueOf(sidtituloObj), String.valueOf(revObj),
                    String.valueOf(sidAgObj), String.valueOf(sidAtObj),
                    String.valueOf(sidPedidoObj), String.valueOf(sidEmpresaObj),
                    String.valueOf(sidCobObj), String.valueOf(sidCondObj),
                    String.valueOf(bolCodeObj), String.valueOf(bolLinkObj),
                    String.valueOf(bolPayNumObj), String.valueOf(bolArqObj),
                    dtGerado, dtEnvio, smsDhEnvio);
            // These columns fill fields set after construction, and their column names differ from
            // the field names. Keep this mapping in step if either side is renamed.
            title.paymentCount = c.getInt(c.getColumnIndex("idfixo"));
            title.syncOrder = c.getInt(c.getColumnIndex("idcatfinan"));
            title.parentId = c.getInt(c.getColumnIndex("idsubcatfinan"));
            title.titleId = c.getInt(c.getColumnIndex("idtitulo_web"));
            Object _revWeb = c.getString(c.getColumnIndex("_rev_web"));
            if (_revWeb == null) _revWeb = "";
            title.webRevision = String.valueOf(_revWeb);
            Object sincCod = c.getString(c.getColumnIndex("cod_sinc"));
            if (sincCod == null) sincCod = "";
            title.syncCode = String.valueOf(sincCod);
        }
        c.close();
        return title;
    }

    // ─── Material sync ────────────────────────────────────────────────────────

    @Deprecated
    public void updateMaterial(Product m) {
        // Writes only these five columns of the produtos row whose idmaterial matches m.id. Other
        // columns keep their stored values.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("referencia", m.reference);
        values.put("sidmaterial", m.locationCode);
        values.put("sidag", m.agSyncId);
        values.put("sidat", m.atSyncId);
        values.put("_rev", m.revision);
        int highlightColor = AppUtils.highlightColor;
        // The affected-row count is not checked, so an id with no row changes nothing and raises
        // no error.
        db.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(m.id)});
    }

    // ─── Misc helpers ─────────────────────────────────────────────────────────
    public final String tempPrefix(boolean isTemp) {
        // The result can be prepended unconditionally. For example, true with "123" gives
        // "TEMP-123", and false leaves "123" unchanged.
        return isTemp ? "TEMP-" : "";
    }


    // ---- from AppDatabase.java ----
   /**
    * Scopes the duplicate checks in existsProductRef and existsDuplicateTitle to one user. It
    * stays 0 until assigned.
    */

   /**
    * Returns null when no seller has this id. Null text columns become "", except versao_online,
    * which defaults to "N".
    */
   public Seller loadSellerById(long sellerId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("vendedores", new String[]{"idvendedor", "idperfil", "referencia", "nome", "nome_fantasia", "email", "ativo", "email_contato", "fone", "fone2", "bloqueio", "id", "uid", "token", "idacesso", "idcarteira", "idag", "tipo", "tipo_lic", "cod_sinc", "_rev_web", "versao_online", "ordem", "transmitido_web", "msg_transmitido_web", "nro_licenca", "caminho_logo", "caminho_logo_mini", "dh_cadastro", "dt_valido_ate"}, "idvendedor=?", new String[]{String.valueOf(sellerId)}, null, null, "ordem,idvendedor", null);
      Seller seller = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String fallback = "";
            seller = new Seller();
            seller.id = cursor.getInt(cursor.getColumnIndex("idvendedor"));
            seller.profileId = cursor.getLong(cursor.getColumnIndex("idperfil"));
            String value = cursor.getString(cursor.getColumnIndex("referencia"));
            if(value == null) {
               value = "";
            }

            seller.title = value;
            value = cursor.getString(cursor.getColumnIndex("nome"));
            if(value == null) {
               value = "";
            }

            seller.lastName = value;
            value = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
            if(value == null) {
               value = "";
            }

            seller.firstName = value;
            value = cursor.getString(cursor.getColumnIndex("email"));
            if(value == null) {
               value = "";
            }

            seller.code = value;
            value = cursor.getString(cursor.getColumnIndex("ativo"));
            if(value == null) {
               value = "";
            }

            seller.activeFlag = value;
            value = cursor.getString(cursor.getColumnIndex("_rev_web"));
            if(value == null) {
               value = "";
            }

            seller.region = value;
            value = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            String syncCode;
            if(value == null) {
               syncCode = "";
            } else {
               syncCode = value;
            }

            // An empty or null cod_sinc leaves zone at whatever value Seller starts with, instead
            // of overwriting it with "".
            if(!syncCode.equals("")) {
               seller.zone = syncCode;
            }

            value = cursor.getString(cursor.getColumnIndex("email_contato"));
            if(value == null) {
               value = "";
            }

            seller.email = value;
            value = cursor.getString(cursor.getColumnIndex("fone"));
            if(value == null) {
               value = "";
            }

            seller.phone = value;
            value = cursor.getString(cursor.getColumnIndex("fone2"));
            if(value == null) {
               value = "";
            }

            seller.document = value;
            value = cursor.getString(cursor.getColumnIndex("bloqueio"));
            if(value == null) {
               value = "";
            }

            seller.blockedFlag = value;
            seller.commission = cursor.getInt(cursor.getColumnIndex("id"));
            value = cursor.getString(cursor.getColumnIndex("uid"));
            if(value == null) {
               value = "";
            }

            seller.city = value;
            value = cursor.getString(cursor.getColumnIndex("token"));
            if(value == null) {
               value = "";
            }

            seller.stateCode = value;
            seller.maxOrders = cursor.getInt(cursor.getColumnIndex("idacesso"));
            seller.priority = cursor.getInt(cursor.getColumnIndex("idcarteira"));
            seller.goal = cursor.getInt(cursor.getColumnIndex("idag"));
            value = cursor.getString(cursor.getColumnIndex("tipo"));
            if(value == null) {
               value = "";
            }

            seller.role = value;
            value = cursor.getString(cursor.getColumnIndex("tipo_lic"));
            if(value == null) {
               value = "";
            }

            seller.gender = value;
            value = cursor.getString(cursor.getColumnIndex("nro_licenca"));
            if(value == null) {
               value = "";
            }

            seller.note = value;
            value = cursor.getString(cursor.getColumnIndex("versao_online"));
            if(value == null) {
               value = "N";
            }

            seller.deletedFlag = value;
            seller.position = cursor.getInt(cursor.getColumnIndex("ordem"));
            String transmitted = cursor.getString(cursor.getColumnIndex("transmitido_web"));
            if(transmitted != null) {
               fallback = transmitted;
            }

            seller.address = fallback;
            cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));
            cursor.getString(cursor.getColumnIndex("caminho_logo"));
            cursor.getString(cursor.getColumnIndex("caminho_logo_mini"));
         }

         cursor.close();
      }

      return seller;
   }

   /**
    * Does not advance the cond_pagtos sequence, so repeated calls return the same code until a
    * save takes the number.
    */
   public String peekPaymentCondCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("cond_pagtos", false));
   }

   public void insertDocType(Tag docType) {
      SQLiteDatabase db = this.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("idtipodoc", docType.name);
      values.put("idperfil", Long.valueOf(this.resolveProfileId(docType.id)));
      values.put("ordem", Integer.valueOf(docType.flags));
      // A null or empty name skips the insert, so no row is written with an empty idtipodoc.
      if(!TextUtils.isEmpty(docType.name)) {
         db.insert("tipos_doctos_emp", null, values);
      }

   }

   /**
    * Runs only when jobs is missing, so calling it again on an existing database changes nothing.
    * The table allows each sidjob only once.
    */
   public void createJobsTable(SQLiteDatabase database) {
      if(!this.tableExists(database, "jobs")) {
         StringBuilder builder = AppHelpers.buildFiveStrings("CREATE TABLE jobs (", "_id", " INTEGER PRIMARY KEY AUTOINCREMENT,", "idag", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "idusuario", " INTEGER NOT NULL,", "idvendedor", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "sidjob", " VARCHAR(50) NOT NULL,", "typ", " VARCHAR(10) NOT NULL,");
         AppHelpers.appendFourStrings(builder, "l_time", " INTEGER NOT NULL,", "q_time", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "r_time", " INTEGER,", "l_time_done", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "r_time_done", " INTEGER,", "idjobsession", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idsessao", " INTEGER,", "p1", " INTEGER NOT NULL,");
         AppHelpers.appendFourStrings(builder, "p2", " INTEGER NOT NULL,", "idpedido", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idpedido_web", " INTEGER,", "idempresa", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idempresa_web", " INTEGER,", "idvendedor_cad_web", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "idvendedor_cad", " INTEGER,", "action", " VARCHAR(10) NOT NULL,");
         AppHelpers.appendFourStrings(builder, "msg_status", " VARCHAR(255),", "progresso", " INTEGER,");
         AppHelpers.appendFourStrings(builder, "EXTRA", " VARCHAR(255),", "EXTRA_WEB", " VARCHAR(255),");
         database.execSQL(AppHelpers.appendFour(builder, "chequed", " INTEGER,unique (", "sidjob", "))"));
         this.createIndex(database, "jobs", 1, "sidjob");
         this.createIndex(database, "jobs", 2, "l_time");
         this.createIndex(database, "jobs", 3, "r_time");
         this.createIndex(database, "jobs", 4, "l_time_done");
         this.createIndex(database, "jobs", 5, "r_time_done");
         this.createIndex(database, "jobs", 6, "idusuario");
         this.createIndex(database, "jobs", 7, "idjobsession");
         this.createIndex(database, "jobs", 8, "idsessao");
         this.createIndex(database, "jobs", 9, "q_time");
         this.createIndex(database, "jobs", 10, "idpedido");
         this.createIndex(database, "jobs", 11, "idvendedor");
         this.createIndex(database, "jobs", 12, "idvendedor_cad");
      }

   }

   /**
    * Matches the reference without regard to case, among this.userId's products only. The
    * material's own row is left out, so saving an existing product does not count itself as a
    * duplicate.
    */
   public boolean existsProductRef(long materialId, String reference) {
      SQLiteDatabase db = this.getReadableDatabase();
      // quotes are doubled because the reference is placed inside a SQL string literal
      String escapedReference = reference == null ? null : reference.replace("'", "''");
      Cursor cursor = AppHelpers.queryFirst("SELECT count(%s) FROM %s where %s = %s and %s = \'%s\' COLLATE NOCASE and %s <> %s", new Object[]{"referencia", "produtos", "idusuario", this.userId, "referencia", escapedReference, "idmaterial", materialId}, db, (String[])null);
      int count = cursor.getInt(0);
      cursor.close();
      return count > 0;
   }

   /**
    * Returns 0 when no charge matches. When several match without regard to case, only the first
    * row's id is used.
    */
   public long findChargeId(String reference, long ownerId) {
      SQLiteDatabase db = this.getReadableDatabase();
      // quotes are doubled because the reference is placed inside a SQL string literal
      String escapedReference = reference == null ? null : reference.replace("'", "''");
      StringBuilder builder = AppHelpers.buildFiveStrings("SELECT  ", "idcobranca", " FROM ", "formas_cobrancas", " where ");
      AppHelpers.appendFourStrings(builder, "referencia", " = \'", escapedReference, "\' COLLATE NOCASE and ");
      builder.append("idusuario").append(" = ").append(String.valueOf(ownerId));
      Cursor cursor = db.rawQuery(builder.toString(), (String[])null);
      long chargeId = 0L;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            chargeId = cursor.getLong(0);
         }

         cursor.close();
      }

      return chargeId;
   }

   /**
    * The caller's SQL must return every column read below. Zero rows give an empty list, not null.
    */
   public ArrayList<ProductSnapshot> queryMaterials(String sql) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(sql, (String[])null);
      ArrayList<ProductSnapshot> list = new ArrayList<>(cursor.getCount());
      if(cursor.moveToFirst()) {
         do {
            ProductSnapshot product = new ProductSnapshot();
            product.id = cursor.getLong(cursor.getColumnIndex("idmaterial"));
            String value = cursor.getString(cursor.getColumnIndex("referencia"));
            if(value == null) {
               value = "";
            }

            product.reference = value;
            value = cursor.getString(cursor.getColumnIndex("ds_mat"));
            if(value == null) {
               value = "";
            }

            product.description = value;
            product.salePrice = cursor.getDouble(cursor.getColumnIndex("preco_venda"));
            product.stock = cursor.getDouble(cursor.getColumnIndex("estoque_real"));
            product.unitQuantity = cursor.getDouble(cursor.getColumnIndex("qtde_unid"));
            product.unitPrice = cursor.getDouble(cursor.getColumnIndex("preco_unid"));
            // derive the unit price from the sale price when it is not stored
            if(product.unitPrice == 0.0D && product.unitQuantity > 0.0D) {
               // For example, a sale price of 10 over a unit quantity of 4 gives a unit price of
               // 2.5. When the unit quantity is zero or negative, the unit price stays 0.
               product.unitPrice = DecimalMath.divide(product.salePrice, product.unitQuantity, 2);
            }

            value = cursor.getString(cursor.getColumnIndex("referencia_forn"));
            if(value == null) {
               value = "";
            }

            product.supplierReference = value;
            value = cursor.getString(cursor.getColumnIndex("idum"));
            if(value == null) {
               value = "";
            }

            product.unitId = value;
            value = cursor.getString(cursor.getColumnIndex("ds_marca"));
            if(value == null) {
               value = "";
            }

            product.brand = value;
            product.defaultImageId = cursor.getLong(cursor.getColumnIndex("idimg_padrao"));
            value = cursor.getString(cursor.getColumnIndex("com_grade"));
            if(value == null) {
               value = "";
            }

            // Only an exact upper-case "S" counts as having a grid. Null, empty and any other
            // value mean no grid.
            product.hasGrid = value.equals("S");
            product.userId = this.resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario")));
            product.cost = cursor.getDouble(cursor.getColumnIndex("vlr_custo"));
            product.commissionPercent = cursor.getDouble(cursor.getColumnIndex("perc_comissao"));
            list.add(product);
         } while(cursor.moveToNext());
      }

      cursor.close();
      return list;
   }

   /**
    * Finds the seller by the id column rather than idvendedor, then reloads the full record.
    * Returns null when nothing matches.
    */
   public Seller findSellerByRecordId(long recordId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("vendedores", new String[]{"idvendedor"}, "id=?", new String[]{String.valueOf(recordId)}, null, null, null, null);
      Seller seller = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            seller = this.loadSellerById(cursor.getInt(0));
         }

         cursor.close();
      }

      return seller;
   }

   /**
    * Peek only: the empresas sequence is not advanced, so the code can repeat until a save
    * consumes it.
    */
   public String peekCompanyCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("empresas", false));
   }

   /**
    * Peek only: the tabprecos sequence (the one savePriceTable takes its ids from) is not advanced.
    */
   public String peekPriceTableCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("tabprecos", false));
   }

   /**
    * Peek only: the produtos sequence (the one saveProduto takes its ids from) is not advanced.
    */
   public String peekProductCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("produtos", false));
   }

   /**
    * Number of products (produtos.idmarca) that use the brand; 0 when none does.
    */
   public int countProductsByBrand(long brandId) {
      Cursor cursor = this.getReadableDatabase().rawQuery("select count(*) from produtos where idmarca = ?",
            new String[]{String.valueOf(brandId)});
      int count = 0;
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
         }
         cursor.close();
      }
      return count;
   }

   /**
    * Writes through the database passed in rather than opening one, so the baixa row and the title
    * update run on the same connection as the caller. Both customerId and companyId must be
    * non-zero, or AssertionError is thrown and nothing is written.
    */
   public void saveBaixa(BillTitle title, PaymentSettlement settlement, SQLiteDatabase database) {
      if(settlement.customerId != 0L && settlement.companyId != 0L) {
         ContentValues values = new ContentValues();
         values.put("idtitulo", Long.valueOf(settlement.customerId));
         AppHelpers.putLongValue(this, settlement.createdAt, values, "idusuario");
         values.put("idpedido", Long.valueOf(settlement.userId));
         values.put("iddocto", Long.valueOf(settlement.profileId));
         values.put("idempresa", Long.valueOf(settlement.companyId));
         values.put("idconta", Long.valueOf(settlement.accountId));
         values.put("dt_cadastro", settlement.registrationDate.toDateString());
         values.put("dt_baixa", settlement.settlementDate.toDateString());
         values.put("vlr_baixa", Double.valueOf(settlement.settledAmount));
         values.put("perc_multa", Double.valueOf(settlement.finePercent));
         values.put("vlr_multa", Double.valueOf(settlement.fineAmount));
         values.put("perc_juros", Double.valueOf(settlement.interestPercent));
         values.put("vlr_juros", Double.valueOf(settlement.interestAmount));
         values.put("perc_desconto", Double.valueOf(settlement.discountPercent));
         values.put("vlr_desconto", Double.valueOf(settlement.discountAmount));
         values.put("perc_outras_desp", Double.valueOf(settlement.otherChargesPercent));
         values.put("vlr_outras_desp", Double.valueOf(settlement.otherChargesAmount));
         values.put("vlr_saldo_tit", Double.valueOf(settlement.remainingBalance));
         values.put("forma_recebimento", settlement.paymentMethod);
         values.put("idcobranca", Long.valueOf(settlement.chargeId));
         values.put("obs", settlement.notes);
         values.put("obs_recibo", settlement.paymentDescription);
         values.put("assinatura", settlement.comment);
         values.put("nro_recibo", Long.valueOf(settlement.extraId));
         values.put("dt_recibo", settlement.textDocument.toDateString());
         long recordId = settlement.recordId;
         // A recordId of 0 marks a new baixa. The id from the sequence is stored back into the
         // settlement before the insert, so the caller can read it afterwards. Any other value
         // updates that existing row.
         if(recordId == 0L) {
            settlement.recordId = this.nextSequence("titulos_baixas", true);
            values.put("idbaixa", Long.valueOf(settlement.recordId));
            database.insert("titulos_baixas", null, values);
         } else {
            database.update("titulos_baixas", values, "idbaixa=?", new String[]{String.valueOf(recordId)});
         }

         // The title's status and balance are written as the caller set them. Nothing here
         // recomputes them from the baixa amounts.
         values = new ContentValues();
         Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;
         values.put("status", title.status);
         values.put("vlr_saldo", Double.valueOf(title.balance));
         database.update("titulos", values, "idtitulo=?", new String[]{String.valueOf(title.titleRowId)});
      } else {
         throw new AssertionError("Dados incompletos na baixa.");
      }
   }

   /**
    * Runs only when log_backup is missing, so neither the table nor its two indexes are created
    * twice.
    */
   public final void createLogBackupTable(SQLiteDatabase database) {
      if(!this.tableExists(database, "log_backup")) {
         StringBuilder builder = AppHelpers.buildFiveStrings("CREATE TABLE log_backup (", "idlogbk", " INTEGER PRIMARY KEY AUTOINCREMENT,", "dt_log", " TEXT,").append("status").append(" TEXT,");
         builder.append("obs").append(" TEXT").append(")");
         database.execSQL(builder.toString());
         database.execSQL("CREATE INDEX log_backup_001_ix ON log_backup (dt_log);");
         database.execSQL("CREATE INDEX log_backup_002_ix ON log_backup (status);");
      }

   }

   /**
    * Counts only this.userId's titles and leaves out titleId itself, so re-saving a title does not
    * find itself. NUMERO is compared without regard to case, while type and amount must match
    * exactly.
    */
   public boolean existsDuplicateTitle(long titleId, long companyId, String number, String type, double amount) {
      SQLiteDatabase db = this.getReadableDatabase();
      String[] args = new String[6];
      args[0] = String.valueOf(this.userId);
      args[1] = String.valueOf(companyId);
      args[2] = number;
      args[3] = type;
      args[4] = String.valueOf(amount);
      args[5] = String.valueOf(titleId);
      Cursor cursor = db.rawQuery("SELECT count(IDTITULO) FROM TITULOS where IDUSUARIO = ? and IDEMPRESA = ? and NUMERO = ?  COLLATE NOCASE  and TIPO = ? and VLR_TITULO = ? and IDTITULO <> ?", args);
      cursor.moveToFirst();
      int count = cursor.getInt(0);
      cursor.close();
      return count > 0;
   }

   /**
    * Returns null when no row has this id. A null ativo defaults to "S" (active), and other null
    * text columns become "".
    */
   public PaymentMethod loadCharge(long chargeId) {
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.query("formas_cobrancas", new String[]{"idcobranca", "ds_cob", "idusuario", "referencia", "ativo", "sidag", "sidat", "sidcobranca", "_rev", "idcobranca_web", "_rev_web", "tipo", "bol_token", "bol_pagseguro_email", "bol_pagseguro_token", "ordem", "cod_sinc"}, "idcobranca=?", new String[]{String.valueOf(chargeId)}, null, null, null, null);
      if(cursor != null) {
         cursor.moveToFirst();
      }

      PaymentMethod charge = null;
      if(cursor != null) {
         if(cursor.moveToFirst()) {
            String value = cursor.getString(cursor.getColumnIndex("ds_cob"));
            String description = value;
            if(value == null) {
               description = "";
            }

            value = cursor.getString(cursor.getColumnIndex("referencia"));
            String reference = value;
            if(value == null) {
               reference = "";
            }

            value = cursor.getString(cursor.getColumnIndex("ativo"));
            String active = value;
            if(value == null) {
               active = "S";
            }

            value = cursor.getString(cursor.getColumnIndex("sidag"));
            String agSyncId = value;
            if(value == null) {
               agSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("sidat"));
            String atSyncId = value;
            if(value == null) {
               atSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("sidcobranca"));
            String chargeSyncId = value;
            if(value == null) {
               chargeSyncId = "";
            }

            value = cursor.getString(cursor.getColumnIndex("_rev"));
            String revision = value;
            if(value == null) {
               revision = "";
            }

            value = cursor.getString(cursor.getColumnIndex("tipo"));
            String type = value;
            if(value == null) {
               type = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_token"));
            String billetToken = value;
            if(value == null) {
               billetToken = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_pagseguro_email"));
            String pagseguroEmail = value;
            if(value == null) {
               pagseguroEmail = "";
            }

            value = cursor.getString(cursor.getColumnIndex("bol_pagseguro_token"));
            String pagseguroToken = value;
            if(value == null) {
               pagseguroToken = "";
            }

            charge = new PaymentMethod(cursor.getLong(cursor.getColumnIndex("idcobranca")), description, this.resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario"))), reference, active, agSyncId, atSyncId, chargeSyncId, revision, type, billetToken, pagseguroEmail, pagseguroToken);
            charge.installments = cursor.getInt(cursor.getColumnIndex("ordem"));
            charge.dueDays = cursor.getInt(cursor.getColumnIndex("idcobranca_web"));
            value = cursor.getString(cursor.getColumnIndex("_rev_web"));
            String text = value;
            if(value == null) {
               text = "";
            }

            charge.notes = text;
            value = cursor.getString(cursor.getColumnIndex("cod_sinc"));
            text = value;
            if(value == null) {
               text = "";
            }

            charge.extraCode = text;
         }

         cursor.close();
      }

      return charge;
   }

   /**
    * Returns the stored counter plus one, so each sequence numbers from 1. With advance false
    * nothing is written, so the result is only a preview of the number the next advancing call
    * will hand out. For example, a stored 41 gives 42, and advancing writes 42 back.
    */
   public final int nextSequence(String sequenceName, boolean advance) {
      SQLiteDatabase db = this.getWritableDatabase();
      Cursor cursor = db.rawQuery("SELECT count(nome_seq) FROM sequencias where nome_seq = ?", new String[]{sequenceName});
      cursor.moveToFirst();
      SQLiteDatabase writableDb = db;
      // A sequence seen for the first time gets a row with counter 0 before it is read, so the
      // SELECT below always finds a row and the first number returned is 1.
      if(cursor.getInt(0) == 0) {
         writableDb = this.getWritableDatabase();
         ContentValues values = AppHelpers.newValues("nome_seq", sequenceName);
         values.put("prox_num", Integer.valueOf(0));
         writableDb.insert("sequencias", null, values);
      }

      cursor.close();
      cursor = writableDb.rawQuery("SELECT prox_num FROM sequencias where nome_seq = ?", new String[]{sequenceName});
      cursor.moveToFirst();
      int next = cursor.getInt(0) + 1;
      // The counter moves only here. Peek calls must pass false, or they would use up numbers that
      // are never saved.
      if(advance) {
         ContentValues values = new ContentValues();
         values.put("prox_num", Integer.valueOf(next));
         writableDb.update("sequencias", values, "nome_seq=?", new String[]{sequenceName});
      }

      cursor.close();
      return next;
   }

   /**
    * Writes one row to movestoque and, when updateProduct is true, also the new stock to
    * produtos.estoque_real. Throws AssertionError when the sign is not exactly 1 or -1, the
    * operation or note is empty, the quantity is negative, or the product id is not positive. A
    * quantity of zero is accepted. A null operation or note throws NullPointerException instead.
    */
   public final void saveStockMovement(StockMovement2 movement, boolean updateProduct) {
      if(movement.sign != 1 && movement.sign != -1) {
         throw new AssertionError("Movimento de estoque com sinal incorreto.");
      } else if(movement.operation.equals("")) {
         throw new AssertionError("Movimento de estoque sem operacao.");
      } else if(movement.description.isEmpty()) {
         throw new AssertionError("Obs do movimento nao pode ser vazia.");
      } else if(movement.quantity < 0.0D) {
         throw new AssertionError("Qtde nao pode ser negativo.");
      } else if(movement.productId <= 0L) {
         throw new AssertionError("O material deve ser informado.");
      } else {
         SQLiteDatabase db = this.getWritableDatabase();
         // The id is taken with advance set to true before the stock check, so a movement rejected
         // below still uses up one number.
         movement.id = this.nextSequence("movestoque", true);
         double newStock = DecimalMath.multiplyAdd(movement.stock, movement.quantity, movement.sign);
         // The stock the caller passed must match what getStockQuantity returns for the product
         // now. If another movement changed it in between, both results differ and nothing is
         // written.
         if(newStock != DecimalMath.multiplyAdd(this.getRealStock(movement.productId), movement.quantity, movement.sign)) {
            throw new AssertionError("Controle de movimento de estoque. Entre em contato com o suporte");
         } else {
            ContentValues values = new ContentValues();
            values.put("idmovest", Long.valueOf(movement.id));
            values.put("sinal", Integer.valueOf(movement.sign));
            values.put("operacao", movement.operation);
            values.put("idmaterial", Long.valueOf(movement.productId));
            AppHelpers.putLongValue(this, movement.userId, values, "idusuario");
            values.put("idpedido", Long.valueOf(movement.orderId));
            values.put("idempresa", Long.valueOf(movement.companyId));
            values.put("qtde", Double.valueOf(movement.quantity));
            values.put("estoque", Double.valueOf(newStock));
            values.put("dt_mov", movement.movementDate.toIsoDateTime());
            values.put("obs", movement.description);
            values.put("sidag", movement.agSyncId);
            values.put("sidat", movement.atSyncId);
            values.put("uid", movement.uid);
            values.put("sidmaterial", movement.sidMaterial);
            values.put("nome_vendedor", movement.sellerName);
            values.put("sdh_cadastro", Long.valueOf(movement.registeredAt));
            values.put("status_sinc", movement.syncStatus);
            db.insert("movestoque", null, values);
            // Without updateProduct only the movement row records the new stock.
            // produtos.estoque_real keeps its old value, and the next movement must then start
            // from that old value to pass the check above.
            if(updateProduct) {
               values = new ContentValues();
               values.put("estoque_real", Double.valueOf(newStock));
               db.update("produtos", values, "idmaterial=?", new String[]{String.valueOf(movement.productId)});
            }

         }
      }
   }

   /**
    * Peek only: the formas_cobrancas sequence is not advanced by this call.
    */
   public String peekChargeCode(boolean temporary) {
      return this.tempPrefix(temporary) + String.valueOf(this.nextSequence("formas_cobrancas", false));
   }

    // ---- from AppDatabase.2.java ----

	/**
	 * Inserts or updates one contas_lanc row. An AssertionError is thrown before any write when
	 * the account is not positive, the category is 0, the value is negative, or tipo, origem or
	 * the description is empty. A value of 0.0 is accepted.
	 */
	public void saveLancamento(Transaction lancamento) {
		if (lancamento.contaId <= 0L) throw new AssertionError("Conta invalida.");
		if (lancamento.sequence == 0L) throw new AssertionError("Sem categoria financeira.");
		if (lancamento.valor < 0.0) throw new AssertionError("Valor lancamento negativo.");
		if (lancamento.tipo.equals("")) throw new AssertionError("Lancamento deve possuir o tipo.");
		if (lancamento.codigoTipo.equals("")) throw new AssertionError("Lancamento deve possuir origem.");
		if (lancamento.documento.equals("")) throw new AssertionError("Lancamento sem descricao.");
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		Map<Long, BudgetCategory> velhoRegistroB = Transaction.categoriesById;
		memberValues.put("idconta", Long.valueOf(lancamento.contaId));
		memberValues.put("idperfil", Long.valueOf(resolveProfileId(lancamento.grupoId)));
		memberValues.put("idcatfinan", Long.valueOf(lancamento.sequence));
		memberValues.put("idbaixa", Long.valueOf(lancamento.updatedTime));
		memberValues.put("idtitulo", Long.valueOf(lancamento.paidAmountCents));
		memberValues.put("ds_lanc", lancamento.documento);
		memberValues.put("dh_cadastro", lancamento.dataEmissao.toIsoDateTime());
		memberValues.put("dt_lanc", lancamento.dataVencimento.toDateString());
		memberValues.put("tipo", lancamento.tipo);
		memberValues.put("origem", lancamento.codigoTipo);
		memberValues.put("numero_doc", lancamento.observacao);
		memberValues.put("vlr_lanc", Double.valueOf(lancamento.valor));
		memberValues.put("conciliado", lancamento.confirmado);
		memberValues.put("transferido", lancamento.indicador);
		memberValues.put("obs", lancamento.referencia);
		memberValues.put("fitid", lancamento.description);
		// A localId of 0 means a new entry. Its id comes from nextSequence, not from SQLite's
		// rowid, and it is stored on the object before the insert, so the caller can read it after
		// the call.
		if (lancamento.localId == 0L) {
			lancamento.localId = nextSequence("contas_lanc", true);
			memberValues.put("idlanc", Long.valueOf(lancamento.localId));
			db.insert("contas_lanc", null, memberValues);
			return;
		} else {
			db.update("contas_lanc", memberValues, "idlanc=?", new String[]{String.valueOf(lancamento.localId)});
			return;
		}
	}

	public void migrateParamsSite(SQLiteDatabase db) {
		Map<String, SyncSetting> sqlParamsVelho = SyncSetting.registry;
		// The flag_nova_estr column marks a table already in the new structure, so a second run
		// returns at once and copies nothing.
		if (columnExists(db, "params_site", "flag_nova_estr")) return;
		else {
			// Rebuild the table with the new structure, keeping the columns present in both
			createParTable(db, "params_site_NOVO");
			String[] columnVelhas = queryColumnNames(db, "params_site");
			String[] columnNovas = queryColumnNames(db, "params_site_NOVO");
			List<String> columnArrayVelhaList = Arrays.asList(columnVelhas);
			ArrayList columnPreservar = new ArrayList();
			String[] arr$ = columnNovas;
			int len$ = columnNovas.length;

			// Only columns found in both tables are copied, in the new table's order. For example,
			// old (a, b, c) and new (a, c, d, flag_nova_estr) copy a and c; b is dropped, and d
			// and the flag take their defaults.
			for (int i$ = 0; i$ < len$; ++i$) {
				String s = arr$[i$];
				if (columnArrayVelhaList.contains(s)) columnPreservar.add(s);
			}

			String colunasNovaBase = TextUtils.join(",", columnPreservar.toArray());
			StringBuilder insertBaseSql = new StringBuilder();
			insertBaseSql.append("INSERT INTO ").append("params_site_NOVO").append("(").append(colunasNovaBase).append(") SELECT ");
			insertBaseSql.append(colunasNovaBase).append(" FROM ").append("params_site");
			db.execSQL(insertBaseSql.toString());
			// The old table must be dropped before the rename, because the name params_site is
			// still taken until then.
			db.execSQL("DROP TABLE params_site");
			db.execSQL("ALTER TABLE params_site_NOVO RENAME TO params_site");
			return;
		}
	}

	/**
	 * Does nothing if rotas already exists. The table is created before its five indexes, because
	 * each index refers to it.
	 */
	public final void createRotasTable(SQLiteDatabase db) {
		if (tableExists(db, "rotas")) return;
		StringBuilder tableRotas = new StringBuilder();
		tableRotas.append("CREATE TABLE rotas (");
		tableRotas.append("idrota" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ",");
		tableRotas.append("idusuario" + " INTEGER" + ",");
		tableRotas.append("ds_rota" + " VARCHAR(255)" + ",");
		tableRotas.append("ordem" + " INTEGER" + ",");
		tableRotas.append("ativo" + " VARCHAR(1)" + ",");
		tableRotas.append("solic_ini_fim" + " VARCHAR(1)" + ",");
		tableRotas.append("geofence_radio" + " INTEGER" + ",");
		tableRotas.append("acesso_rapido" + " VARCHAR(1)" + ",");
		tableRotas.append("sidrota" + " VARCHAR(36)" + ",");
		tableRotas.append("sidag" + " VARCHAR(36)" + ",");
		tableRotas.append("sidat" + " VARCHAR(36)" + ",");
		tableRotas.append("_rev" + " VARCHAR(36)" + ")");
		StringBuilder[] arr$ = new StringBuilder[]{tableRotas, new StringBuilder("CREATE INDEX rotas_001_ix ON rotas (").append("idusuario").append(");"), new StringBuilder("CREATE INDEX rotas_002_ix ON rotas (").append("sidrota").append(");"), new StringBuilder("CREATE INDEX rotas_003_ix ON rotas (").append("ds_rota").append(");"), new StringBuilder("CREATE INDEX rotas_004_ix ON rotas (").append("ativo").append(");"), new StringBuilder("CREATE INDEX rotas_005_ix ON rotas (").append("ordem").append(");")};
		int len$ = arr$.length;

		for (int i$ = 0; i$ < len$; ++i$) {
			StringBuilder sc = arr$[i$];
			db.execSQL(sc.toString());
		}
	}

	/**
	 * Returns null when no row has this id. Null text columns become "" so callers do not need
	 * null checks.
	 */
	public CargaItem getCargaItem(long cargaItemId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("cargas_itens", new String[]{"idcargaitem", "instrucoes", "idpedido", "ordem", "idcarga", "sidcargaitem", "_rev", "sidcarga"}, "idcargaitem=?", new String[]{String.valueOf(cargaItemId)}, null, null, null, null);
		CargaItem ci = null;
		// If several rows matched, the last one read is the one returned.
		if (c.moveToFirst()) {
			do {
				ci = new CargaItem();
				ci.id = c.getLong(c.getColumnIndex("idcargaitem"));
				String instructions = c.getString(c.getColumnIndex("instrucoes"));
				if (instructions == null) instructions = "";
				ci.instructions = instructions;
				ci.pedidoId = c.getLong(c.getColumnIndex("idpedido"));
				ci.sequence = c.getInt(c.getColumnIndex("ordem"));
				ci.cargaId = c.getLong(c.getColumnIndex("idcarga"));
				String sid = c.getString(c.getColumnIndex("sidcargaitem"));
				if (sid == null) sid = "";
				ci.sid = sid;
				String rev = c.getString(c.getColumnIndex("_rev"));
				if (rev == null) rev = "";
				ci.revision = rev;
				String sidCarga = c.getString(c.getColumnIndex("sidcarga"));
				if (sidCarga == null) sidCarga = "";
				ci.sidCarga = sidCarga;
			} while (c.moveToNext());
		}

		c.close();
		return ci;
	}

	/**
	 * Returns at most 50 entries, newest idlogbk first. Each id is read again in a second query;
	 * if that query finds no row, null is added for that id.
	 */
	public ArrayList<Observation> getLogBackups() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList alBk = new ArrayList();
		Cursor c = db.query("log_backup", new String[]{"idlogbk"}, null, null, null, null, "idlogbk desc", "50");
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int idLogbk = c.getInt(c.getColumnIndex("idlogbk"));
					Cursor c2 = getReadableDatabase().query("log_backup", new String[]{"idlogbk", "dt_log", "status", "obs"}, "idlogbk=?", new String[]{String.valueOf(idLogbk)}, null, null, null, null);
					Observation logbk = null;
					if (c2 != null) {
						if (c2.moveToFirst()) {
							do {
								String dtLog = c2.getString(c2.getColumnIndex("dt_log"));
								if (dtLog == null) dtLog = "";

								String status = c2.getString(c2.getColumnIndex("status"));
								if (status == null) status = "";

								String obs = c2.getString(c2.getColumnIndex("obs"));
								if (obs == null) obs = "";

								logbk = new Observation(c2.getInt(c2.getColumnIndex("idlogbk")), dtLog, status, obs);
							} while (c2.moveToNext());
						}

						c2.close();
					}

					alBk.add(logbk);
				} while (c.moveToNext());
			}

			c.close();
		}

		return alBk;
	}

	/**
	 * Returns null when the id is not found. Null text columns become "", except tipo_tab, which
	 * becomes "P". referencia and ds_tab are passed on as read, null included.
	 */
	public PriceTable getTabPreco(long tabPrecoId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("tabprecos", new String[]{"idtabpreco", "idusuario", "referencia", "ds_tab", "dt_val_desde", "dt_val_ate", "ativo", "tipo_tab", "perc_acres_desc_prod", "sidcatalogo", "_revcat", "pais", "regiao", "dh_cad", "agrupamento", "uid_catalogo", "ordem", "dh_modif", "status_cat", "sidmarcacat", "sidag", "sidat", "sidtabpreco", "_rev", "idtabpreco_web", "_rev_web", "cod_sinc"}, "idtabpreco=?", new String[]{String.valueOf(tabPrecoId)}, null, null, null, null);
		PriceTable t = null;
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String dtValIni2 = c.getString(c.getColumnIndex("dt_val_desde"));
					if (dtValIni2 == null) dtValIni2 = "";

					String dtValFim2 = c.getString(c.getColumnIndex("dt_val_ate"));
					if (dtValFim2 == null) dtValFim2 = "";

					String ativo = c.getString(c.getColumnIndex("ativo"));
					if (ativo == null) ativo = "";

					String sidCatalogo = c.getString(c.getColumnIndex("sidcatalogo"));
					if (sidCatalogo == null) sidCatalogo = "";

					String sidRevCat = c.getString(c.getColumnIndex("_revcat"));
					if (sidRevCat == null) sidRevCat = "";

					String pais = c.getString(c.getColumnIndex("pais"));
					if (pais == null) pais = "";

					String regiao = c.getString(c.getColumnIndex("regiao"));
					if (regiao == null) regiao = "";

					String dhCadastro = c.getString(c.getColumnIndex("dh_cad"));
					if (dhCadastro == null) dhCadastro = "";

					String agrupadrPor = c.getString(c.getColumnIndex("agrupamento"));
					if (agrupadrPor == null) agrupadrPor = "";

					String uidCatalogo = c.getString(c.getColumnIndex("uid_catalogo"));
					if (uidCatalogo == null) uidCatalogo = "";

					int ordem = c.getInt(c.getColumnIndex("ordem"));
					String dhModificacao = c.getString(c.getColumnIndex("dh_modif"));
					if (dhModificacao == null) dhModificacao = "";

					String statusCatalogo = c.getString(c.getColumnIndex("status_cat"));
					if (statusCatalogo == null) statusCatalogo = "";

					String relacionamentoCatalogos = c.getString(c.getColumnIndex("sidmarcacat"));
					if (relacionamentoCatalogos == null) relacionamentoCatalogos = "";

					String sidAg = c.getString(c.getColumnIndex("sidag"));
					if (sidAg == null) sidAg = "";

					String sidAt = c.getString(c.getColumnIndex("sidat"));
					if (sidAt == null) sidAt = "";

					String sidTabPreco = c.getString(c.getColumnIndex("sidtabpreco"));
					if (sidTabPreco == null) sidTabPreco = "";

					String rev = c.getString(c.getColumnIndex("_rev"));
					if (rev == null) rev = "";

					String tipoTab = c.getString(c.getColumnIndex("tipo_tab"));
					if (tipoTab == null) tipoTab = "P";

					t = new PriceTable(c.getLong(c.getColumnIndex("idtabpreco")), c.getLong(c.getColumnIndex("idusuario")), c.getString(c.getColumnIndex("referencia")), c.getString(c.getColumnIndex("ds_tab")), dtValIni2, dtValFim2, ativo, sidCatalogo, sidRevCat, pais, regiao, dhCadastro, agrupadrPor, uidCatalogo, ordem, dhModificacao, statusCatalogo, relacionamentoCatalogos, sidAg, sidAt, sidTabPreco, rev, tipoTab, c.getDouble(c.getColumnIndex("perc_acres_desc_prod")));
					t.webPriceTableId = c.getInt(c.getColumnIndex("idtabpreco_web"));
					String webRevision = c.getString(c.getColumnIndex("_rev_web"));
					if (webRevision == null) webRevision = "";

					t.webRevision = webRevision;
					String syncCode = c.getString(c.getColumnIndex("cod_sinc"));
					if (syncCode == null) syncCode = "";

					t.syncCode = syncCode;
				} while (c.moveToNext());
			}

			c.close();
		}

		return t;
	}

	/**
	 * If no company has this id, the update changes no row and nothing reports it.
	 */
	public void updateEmpresaGps(long companyId, double latitude, double longitude) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		memberValues.put("gps_lat", Double.valueOf(latitude));
		memberValues.put("gps_lng", Double.valueOf(longitude));
		db.update("empresas", memberValues, "idempresa=?", new String[]{String.valueOf(companyId)});
	}

	/**
	 * Both entries are saved first so that a new entry receives its idlanc; the checks below then
	 * hold. Afterwards a points to b through idlanc_dest, b points back to a through
	 * idlanc_origem, and the opposite link on each row is cleared.
	 */
	public void swapLancamentos(Transaction a, Transaction b) {
		SQLiteDatabase db = getWritableDatabase();
		saveLancamento(a);
		saveLancamento(b);
		if (a.localId <= 0L) throw new AssertionError("idlanc origem invalido.");
		if (b.localId <= 0L) throw new AssertionError("idlanc destino invalido.");
		ContentValues memberValues = new ContentValues();
		Map<Long, BudgetCategory> origem = Transaction.categoriesById;
		memberValues.putNull("idlanc_origem");
		memberValues.put("idlanc_dest", Long.valueOf(b.localId));
		db.update("contas_lanc", memberValues, "idlanc=?", new String[]{String.valueOf(a.localId)});
		ContentValues memberValues2 = new ContentValues();
		memberValues2.putNull("idlanc_dest");
		memberValues2.put("idlanc_origem", Long.valueOf(a.localId));
		db.update("contas_lanc", memberValues2, "idlanc=?", new String[]{String.valueOf(b.localId)});
		// Only the in-memory objects are updated here, with the ids just written to the two rows.
		a.remoteId = b.localId;
		b.id = a.localId;
		ContentValues memberValues3 = new ContentValues();
		memberValues3.put("idlanc_origem", Long.valueOf(a.localId));
	}

	public void migrateVendedores(SQLiteDatabase db) {
		if (columnExists(db, "vendedores", "flag_nova_estr")) return;
		else {
			// Rebuild the table with the new structure, keeping the columns present in both
			createVendedorTable(db, "vendedores_NOVO2");
			String[] columnVelhas = queryColumnNames(db, "vendedores");
			String[] columnNovas = queryColumnNames(db, "vendedores_NOVO2");
			List<String> columnArrayVelhaList = Arrays.asList(columnVelhas);
			ArrayList columnPreservar = new ArrayList();
			String[] arr$ = columnNovas;
			int len$ = columnNovas.length;

			// Same rule as params_site: only the shared columns are copied, and the flag column
			// prevents a second rebuild.
			for (int i$ = 0; i$ < len$; ++i$) {
				String s = arr$[i$];
				if (columnArrayVelhaList.contains(s)) columnPreservar.add(s);
			}

			String colunasNovaBase = TextUtils.join(",", columnPreservar.toArray());
			StringBuilder insertBaseSql = new StringBuilder();
			insertBaseSql.append("INSERT INTO ").append("vendedores_NOVO2").append("(").append(colunasNovaBase).append(") SELECT ");
			insertBaseSql.append(colunasNovaBase).append(" FROM ").append("vendedores");
			db.execSQL(insertBaseSql.toString());
			// Drop before rename, since the name vendedores is still taken until then.
			db.execSQL("DROP TABLE vendedores");
			db.execSQL("ALTER TABLE vendedores_NOVO2 RENAME TO vendedores");
			return;
		}
	}

	/**
	 * Does nothing if rotas_itens already exists. idrota is NOT NULL, so every item must belong to
	 * a route; the indexes follow the table for the same reason as in rotas.
	 */
	public final void createRotasItensTable(SQLiteDatabase db) {
		if (tableExists(db, "rotas_itens")) return;
		StringBuilder tableRotasItems = new StringBuilder();
		tableRotasItems.append("CREATE TABLE rotas_itens (");
		tableRotasItems.append("idrotaitem" + " INTEGER PRIMARY KEY AUTOINCREMENT" + ",");
		tableRotasItems.append("idrota" + " INTEGER NOT NULL" + ",");
		tableRotasItems.append("idusuario" + " INTEGER" + ",");
		tableRotasItems.append("tit_item" + " VARCHAR(255)" + ",");
		tableRotasItems.append("ds_item" + " VARCHAR(255)" + ",");
		tableRotasItems.append("gps_lat" + " REAL" + ",");
		tableRotasItems.append("gps_lng" + " REAL" + ",");
		tableRotasItems.append("dh_cadastro" + " VARCHAR(50)" + ",");
		tableRotasItems.append("dh_previsto" + " VARCHAR(50)" + ",");
		tableRotasItems.append("dh_realizado" + " VARCHAR(50)" + ",");
		tableRotasItems.append("instrucoes" + " VARCHAR(1000)" + ",");
		tableRotasItems.append("origem" + " VARCHAR(1)" + ",");
		tableRotasItems.append("idpedido" + " INTEGER" + ",");
		tableRotasItems.append("idempresa" + " INTEGER" + ",");
		tableRotasItems.append("ordem" + " INTEGER" + ",");
		tableRotasItems.append("visitado" + " VARCHAR(1)" + ",");
		tableRotasItems.append("sidrotaitem" + " VARCHAR(36)" + ",");
		tableRotasItems.append("_rev" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidrota" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidag" + " VARCHAR(36)" + ",");
		tableRotasItems.append("sidat" + " VARCHAR(36)" + ")");
		StringBuilder[] arr$ = new StringBuilder[]{tableRotasItems, new StringBuilder("CREATE INDEX rotas_itens_001_ix ON rotas_itens (").append("idusuario").append(");"), new StringBuilder("CREATE INDEX rotas_itens_002_ix ON rotas_itens (").append("sidrota").append(");"), new StringBuilder("CREATE INDEX rotas_itens_003_ix ON rotas_itens (").append("idpedido").append(");"), new StringBuilder("CREATE INDEX rotas_itens_004_ix ON rotas_itens (").append("idempresa").append(");"), new StringBuilder("CREATE INDEX rotas_itens_005_ix ON rotas_itens (").append("ordem").append(");")};
		int len$ = arr$.length;

		for (int i$ = 0; i$ < len$; ++i$) {
			StringBuilder sc = arr$[i$];
			db.execSQL(sc.toString());
		}
	}

	/**
	 * Items come in ordem order. Each id is loaded again through getCargaItem, and an id that no
	 * longer returns a row is skipped.
	 */
	public List<CargaItem> getCargaItens(long cargaId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("cargas_itens", new String[]{"idcargaitem"}, "idcarga=?", new String[]{String.valueOf(cargaId)}, null, null, "ordem", null);
		ArrayList cargaItens = new ArrayList();
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CargaItem ci = getCargaItem(c.getLong(0));
					if (ci != null) cargaItens.add(ci);
				} while (c.moveToNext());
			}

			c.close();
		}

		return cargaItens;
	}

	/**
	 * Only the first matching row is read. Null ativo defaults to "S" (active) and other null
	 * texts to ""; null is returned when no row matches.
	 */
	public Brand getMarca(long brandId) {
		Brand m = null;
		SQLiteDatabase db = getReadableDatabase();
		String table = "marcas";
		Cursor c = db.query(table, new String[]{"idmarca", "idperfil", "idusuario", "referencia", "ds_marca", "ativo", "ordem", "sidmarca", "_rev", "sidag", "sidmarcacat", "_revcat", "idmarca_web", "_rev_web", "cod_sinc"}, "idmarca=?", new String[]{String.valueOf(brandId)}, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				String referencia = c.getString(c.getColumnIndex("referencia"));
				if (referencia == null) referencia = "";

				String dsMarca = c.getString(c.getColumnIndex("ds_marca"));
				if (dsMarca == null) dsMarca = "";

				String ativo = c.getString(c.getColumnIndex("ativo"));
				if (ativo == null) ativo = "S";

				String sidMarca = c.getString(c.getColumnIndex("sidmarca"));
				if (sidMarca == null) sidMarca = "";

				String sidRev = c.getString(c.getColumnIndex("_rev"));
				if (sidRev == null) sidRev = "";

				String sidAg = c.getString(c.getColumnIndex("sidag"));
				if (sidAg == null) sidAg = "";

				String sidMarcaCat = c.getString(c.getColumnIndex("sidmarcacat"));
				if (sidMarcaCat == null) sidMarcaCat = "";

				String revCat = c.getString(c.getColumnIndex("_revcat"));
				if (revCat == null) revCat = "";

				m = new Brand(c.getLong(c.getColumnIndex("idmarca")), c.getLong(c.getColumnIndex("idperfil")), referencia, dsMarca, ativo, sidMarca, sidRev, sidAg, sidMarcaCat, revCat);
				m.order = c.getInt(c.getColumnIndex("ordem"));
				m.userId = c.getLong(c.getColumnIndex("idusuario"));
				m.webId = c.getInt(c.getColumnIndex("idmarca_web"));
				String strWeRev = c.getString(c.getColumnIndex("_rev_web"));
				if ((strWeRev == null)) strWeRev = "";

				m.webRevision = strWeRev;
				String strSincCod = c.getString(c.getColumnIndex("cod_sinc"));
				if ((strSincCod == null)) strSincCod = "";

				m.syncCode = strSincCod;
			}

			c.close();
		}

		return m;
	}

	public List<PriceTable> getTabPrecos(long employeeId, boolean froCadproducts) {
		SQLiteDatabase db = getReadableDatabase();
		// ativo is read as 'S' when null, so only rows explicitly marked 'N' are left out.
		Cursor c = db.query("tabprecos", new String[]{"idtabpreco"}, "idusuario=? and ifnull(ativo, 'S') <> 'N'", new String[]{String.valueOf(employeeId)}, null, null, null, null);
		ArrayList lst = new ArrayList();
		// The cadastro entry comes first, with id 0, this helper's userId and type "A", so it
		// cannot collide with a stored table id.
		if (froCadproducts)
			lst.add(new PriceTable(0L, userId, "", VMApp.getResourceString(R.string.cadastro_de_produtos), "", "", "", "", "", "", "", "", "", "", 0, "", "", "", "", "", "", "", "A", 0.0));
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					PriceTable t = getTabPreco(c.getLong(c.getColumnIndex("idtabpreco")));
					if (t != null) lst.add(t);
				} while (c.moveToNext());
			}

			c.close();
		}

		return lst;
	}

	public void updateUltimaAtividade(long idEmpresa) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues val = new ContentValues();
		// Stored as epoch milliseconds in a numeric value, not as a formatted date string like the
		// other date columns.
		val.put("dh_ativ_recente", Long.valueOf((new Date()).getTime()));
		db.update("empresas", val, "idempresa=?", new String[]{String.valueOf(idEmpresa)});
	}

	/**
	 * Inserts when pedido.id is 0, using an id from nextSequence that is also written back to
	 * pedido.id; otherwise updates the row with that iddocto.
	 */
	public void saveDocto(SalesOrder pedido) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues memberValues = new ContentValues();
		memberValues.put("idoperacao", Long.valueOf(pedido.serverId));
		AppHelpers.putLongValue(this, pedido.customerId, memberValues, "idusuario");
		memberValues.put("idcondpagto", Long.valueOf(pedido.salesmanId));
		memberValues.put("idcobranca", Long.valueOf(pedido.priceTableId));
		memberValues.put("status", pedido.status);
		memberValues.put("serie", pedido.number);
		memberValues.put("numero", pedido.paymentTerm);
		memberValues.put("chave_nfe", pedido.note);
		memberValues.put("tipo", pedido.documentType);
		memberValues.put("dt_emissao", pedido.remarks.toDateString());
		memberValues.put("idempresa", Long.valueOf(pedido.deliveryTime));
		memberValues.put("vlr_bruto", Double.valueOf(pedido.totalValue));
		memberValues.put("vlr_total", Double.valueOf(pedido.netValue));
		memberValues.put("dt_cadastro", pedido.observation.toIsoDateTime());
		memberValues.put("obs", pedido.uid);
		if (pedido.id == 0L) {
			pedido.id = nextSequence("doctos", true);
			memberValues.put("iddocto", Long.valueOf(pedido.id));
			db.insert("doctos", null, memberValues);
			return;
		} else {
			db.update("doctos", memberValues, "iddocto=?", new String[]{String.valueOf(pedido.id)});
			return;
		}
	}

    // ---- from AppDatabase.3.java ----
/**
 * SQLiteOpenHelper subclass whose createTables builds the local schema. Every CREATE TABLE written
 * out in this method runs only when tableExists reports the table missing, so calling createTables
 * again on the same database adds only tables that are missing.
 */

    /**
     * Creates the local tables and their indexes, in order, skipping the tables that already exist.
     */
    public final void createTables(SQLiteDatabase db) {
        // Tables that already exist are left untouched. A column added to one of these CREATE
        // statements reaches only databases where that table is created afresh; older databases
        // keep their old column list. Statements run one by one with no undo here: if one throws,
        // the tables and indexes already made stay. Unless the caller wraps the call in a
        // transaction, a later run then sees the table and skips the index statements that never
        // ran.
        boolean existe = tableExists(db, "my_config");
        if (!existe) {
            // Columns are joined by plain appends. Each fragment must end in a comma, except the
            // last, which closes the parenthesis. A missing or doubled comma only shows up as an
            // SQLException when execSQL runs. AUTOINCREMENT makes SQLite record the highest id in
            // sqlite_sequence, so ids of deleted rows are never handed out again.
            StringBuilder sql = new StringBuilder().append("CREATE TABLE my_config (").append("idmyconfig").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("id").append(" INTEGER,");
            sql.append("nome").append(" TEXT,").append("email").append(" TEXT,nome_fantasia TEXT,cnpj_cpf TEXT,inscricao_est TEXT,fone TEXT,fone2 TEXT,fax TEXT,cep TEXT,endereco TEXT,bairro TEXT,nro_endereco TEXT,complemento TEXT,ds_cidade TEXT,iduf TEXT,obs TEXT,");
            sql.append("caminho_logo").append(" TEXT,").append("caminho_logo_mini").append(" TEXT,");
            sql.append("dt_cadastro_lic").append(" TEXT,").append("dt_vencim_lic").append(" TEXT,");
            sql.append("tipo_lic").append(" TEXT,ja_avaliou TEXT,").append("nro_licenca").append(" TEXT,");
            sql.append("uid").append(" TEXT,").append("token").append(" TEXT,canal VARCHAR(100),sidacesso VARCHAR(100),cod_vend VARCHAR(20),sidcarteira VARCHAR(36),idsessao INTEGER,");
            // SQLite does not enforce VARCHAR(n) lengths. The declared type only gives TEXT
            // affinity, so a VARCHAR(1) column such as bloqueio will store "abc" unchanged.
            sql.append("senha_bloqueio").append(" VARCHAR(100),").append("bloqueio").append(" VARCHAR(1),");
            sql.append("logado").append(" VARCHAR(1),").append("dh_ult_backup_remoto").append(" VARCHAR(50),");
            sql.append("instaid").append(" VARCHAR(100),").append("origem_compra").append(" INTEGER, ");
            sql.append("idusuario_logado").append(" INTEGER,").append("versao_online_ant").append(" VARCHAR(1),");
            // This last fragment carries the closing parenthesis of the column list.
            db.execSQL(sql.append("versao_online").append(" VARCHAR(1))").toString());
        }
        existe = tableExists(db, "my_registros");
        if (!existe) {
            StringBuilder sql = new StringBuilder().append("CREATE TABLE my_registros (").append("idmyregistro").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("nome").append(" VARCHAR(100),");
            db.execSQL(sql.append("valor").append(" TEXT)").toString());
            // The index is made only in the same run that creates the table. A database that
            // already has my_registros but lacks the index does not get it from this method. The
            // same holds for every index block below.
            createIndex(db, "my_registros", 1, "nome");
        }
        existe = tableExists(db, "perfis");
        if (!existe) {
            // INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid. When no id is supplied,
            // SQLite uses the current maximum plus one, so deleting the row with the highest id
            // lets that id be reused.
            StringBuilder sql = new StringBuilder().append("CREATE TABLE perfis (").append("idperfil").append(" INTEGER PRIMARY KEY,").append("id").append(" INTEGER,");
            sql.append("nome").append(" TEXT,").append("email").append(" TEXT,");
            sql.append("nome_fantasia").append(" TEXT,").append("cnpj_cpf").append(" TEXT,");
            sql.append("inscricao_est").append(" TEXT,").append("fone").append(" TEXT,");
            sql.append("fone2").append(" TEXT,").append("fax").append(" TEXT,");
            sql.append("cep").append(" TEXT,").append("endereco").append(" TEXT,");
            sql.append("bairro").append(" TEXT,").append("nro_endereco").append(" TEXT,");
            sql.append("complemento").append(" TEXT,").append("ds_cidade").append(" TEXT,");
            sql.append("iduf").append(" TEXT,").append("obs").append(" TEXT,");
            sql.append("caminho_logo").append(" TEXT,").append("caminho_logo_mini").append(" TEXT,dt_cadastro_lic TEXT,dt_vencim_lic TEXT,tipo_lic TEXT,");
            sql.append("uid").append(" TEXT,").append("token").append(" TEXT,");
            sql.append("canal").append(" VARCHAR(100),").append("sidacesso").append(" VARCHAR(100),");
            sql.append("tipo").append(" VARCHAR(1),").append("cod_vend").append(" VARCHAR(20),");
            sql.append("funcao").append(" VARCHAR(1),senha_bloqueio VARCHAR(100),").append("sidcarteira").append(" VARCHAR(36),");
            sql.append("idsessao").append(" INTEGER,").append("idag").append(" INTEGER,");
            sql.append("_rev_web").append(" VARCHAR(100),").append("cod_sinc").append(" VARCHAR(100),");
            sql.append("status_sinc").append(" VARCHAR(2),").append("dh_ult_pub").append(" VARCHAR(100),idusuario_logado INTEGER)");
            db.execSQL(sql.toString());
        }
        existe = tableExists(db, "usuarios");
        if (!existe) {
            StringBuilder sql = new StringBuilder().append("CREATE TABLE usuarios (").append("idusuario").append(" INTEGER PRIMARY KEY,").append("idperfil").append(" INTEGER, ");
            sql.append("referencia").append(" VARCHAR(10), ").append("email").append(" TEXT,");
            sql.append("nome_usu").append(" TEXT,").append("idvendedor").append(" INTEGER, ");
            sql.append("idempresa").append(" INTEGER, ").append("idlista").append(" INTEGER, ");
            sql.append("idfilial").append(" INTEGER, ").append("caminho_logo").append(" TEXT, ");
            sql.append("caminho_logo_mini").append(" TEXT, ").append("url_android").append(" TEXT,");
            sql.append("url_android_interna").append(" TEXT,").append("nome").append(" TEXT,");
            sql.append("nome_fantasia").append(" TEXT,").append("tipo_doc").append(" VARCHAR(100),");
            sql.append("cnpj_cpf").append(" TEXT,").append("inscricao_est").append(" TEXT,");
            sql.append("fone").append(" TEXT,").append("fone2").append(" TEXT,");
            sql.append("fax").append(" TEXT,").append("cep").append(" TEXT,");
            sql.append("endereco").append(" TEXT,").append("bairro").append(" TEXT,");
            sql.append("nro_endereco").append(" TEXT,").append("complemento").append(" TEXT,");
            sql.append("ds_cidade").append(" TEXT,").append("iduf").append(" TEXT,");
            sql.append("obs").append(" TEXT,").append("titulo").append(" VARCHAR(255),");
            sql.append("cargo").append(" VARCHAR(255),").append("envia_pdf").append(" VARCHAR(1),");
            sql.append("envia_xls").append(" VARCHAR(1),").append("envia_csv").append(" VARCHAR(1),");
            sql.append("envia_json").append(" VARCHAR(1),").append("envio_configurado").append(" VARCHAR(1),");
            sql.append("envia_empresa").append(" VARCHAR(1),").append("envia_remetente").append(" VARCHAR(1),");
            sql.append("email_alternativo").append(" VARCHAR(255),").append("email_representada").append(" VARCHAR(255),");
            sql.append("campos_adic_json").append(" TEXT,").append("end_web").append(" TEXT,");
            sql.append("skype").append(" TEXT,").append("facebook").append(" TEXT,pais TEXT,hse TEXT,reg TEXT,versao TEXT,url_marca TEXT,");
            // Rows inserted without these two columns get 2. For example, an insert into usuarios
            // that names only idusuario and email stores 2 in num_dec_vlr_unit_prod and in
            // num_dec_qtde_prod.
            sql.append("cod_usuario").append(" TEXT,").append("num_dec_vlr_unit_prod").append(" INTEGER DEFAULT 2,");
            sql.append("num_dec_qtde_prod").append(" INTEGER DEFAULT 2,").append("assinatura").append("  TEXT,");
            sql.append("sidag").append(" VARCHAR(36),").append("sidat").append(" VARCHAR(36),");
            sql.append("_rev").append(" VARCHAR(100),").append("idag").append(" INTEGER, ");
            sql.append("idat").append(" INTEGER, ").append("_rev_web").append(" VARCHAR(100),");
            sql.append("cod_sinc").append(" VARCHAR(100),").append("message_id").append(" INTEGER,");
            sql.append("proc_status").append(" INTEGER,").append("ordem").append(" INTEGER,");
            db.execSQL(sql.append("proc_msg").append(" VARCHAR(1000))").toString());
        }
        existe = tableExists(db, "produtos");
        if (!existe) {
            StringBuilder sql = new StringBuilder().append("CREATE TABLE produtos (").append("idmaterial").append(" INTEGER PRIMARY KEY,").append("idmaterialfilial").append(" INTEGER,");
            sql.append("idusuario").append(" INTEGER,").append("ds_mat").append(" TEXT,");
            sql.append("ds_mat_busca").append(" TEXT,").append("referencia").append(" TEXT,");
            sql.append("referencia_forn").append(" TEXT,").append("codigo").append(" INTEGER,");
            // SQLite maps the declared type DOUBLE to REAL affinity. Values are stored as 8-byte
            // binary floats, so a price such as 0.1 is held approximately, not exactly.
            sql.append("preco_venda").append(" DOUBLE,").append("ds_marca").append(" TEXT,");
            sql.append("dados_tec").append(" TEXT,").append("idum").append(" TEXT,");
            sql.append("estoque_real").append(" DOUBLE,").append("estoque_real_rev").append(" DOUBLE,");
            sql.append("vlr_custo").append(" DOUBLE,").append("perc_lucro").append(" DOUBLE,");
            sql.append("tipo_calc").append(" VARCHAR(1),").append("idimg_padrao").append(" INTEGER,");
            sql.append("dt_atualizacao").append(" TEXT,").append("cod_barras").append(" TEXT,");
            sql.append("cod_sim1").append(" TEXT,").append("cod_sim2").append(" TEXT,");
            sql.append("cod_sim3").append(" TEXT,").append("cod_sim4").append(" TEXT,");
            sql.append("cod_sim5").append(" TEXT,").append("perc_comissao").append(" DOUBLE,");
            sql.append("ativo").append(" TEXT,").append("idclassif").append(" INTEGER,");
            sql.append("idcategoria").append(" INTEGER,").append("tipo").append(" TEXT,");
            sql.append("grade").append(" TEXT,").append("tamanho").append(" TEXT,");
            sql.append("cor").append(" TEXT,").append("calc_estoque").append(" TEXT,");
            sql.append("pid").append(" TEXT,").append("vid").append(" TEXT,");
            sql.append("sidag").append(" VARCHAR(36),").append("sidat").append(" VARCHAR(36),");
            sql.append("sidmaterial").append(" VARCHAR(36),").append("_rev").append(" VARCHAR(100),");
            sql.append("_revest").append(" VARCHAR(100),").append("integra_estoque").append(" VARCHAR(1),");
            sql.append("integra_id").append(" VARCHAR(36),").append("_revprod").append(" VARCHAR(100),");
            sql.append("sidcatalogo").append(" VARCHAR(36),").append("dh_cadastro").append(" VARCHAR(100),");
            sql.append("idmarca").append(" INTEGER,").append("estoque_min").append(" DOUBLE,");
            sql.append("estoque_max").append(" DOUBLE,").append("grade_config").append(" TEXT,");
            sql.append("com_grade").append(" VARCHAR(1),").append("qtde_unid").append(" DOUBLE,");
            sql.append("preco_unid").append(" DOUBLE,").append("peso_bruto").append(" REAL,");
            sql.append("peso_liq").append(" REAL,").append("promo_preco_venda").append(" DOUBLE,");
            sql.append("promo_qtde").append(" DOUBLE,").append("idmaterial_web").append(" INTEGER,");
            sql.append("_rev_web").append(" VARCHAR(100),").append("cod_sinc").append(" VARCHAR(100),");
            sql.append("transmitido_web").append(" VARCHAR(3),").append("msg_transmitido_web").append(" VARCHAR(255),");
            // The table-level unique on (idusuario, referencia) makes a second row with the same
            // pair fail with a constraint error under the default conflict handling. SQLite treats
            // NULLs as distinct here, so several rows of one user with a null referencia are all
            // accepted. SQLite also builds an automatic index for this constraint.
            sql.append("chequed").append(" INTEGER,").append("progresso").append(" INTEGER,unique (");
            sql.append("idusuario").append(",").append("referencia").append("))");
            db.execSQL(sql.toString());

            // Create indexes
            db.execSQL("CREATE INDEX produtos_001_ix ON produtos (referencia);");
            // Index names share one namespace with the tables of the database and are compared
            // without regard to case. These statements have no IF NOT EXISTS, so a name already in
            // use makes execSQL throw.
            db.execSQL("CREATE INDEX produtos_002_ix ON produtos (ds_mat);");
            // Each index statement gets a new builder. Appending to the previous one would put the
            // CREATE TABLE text in front of the index statement.
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_003_ix ON produtos (").append("preco_venda").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_004_ix ON produtos (").append("referencia_forn").append(");");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX produtos_005_ix ON produtos (codigo);");
            db.execSQL("CREATE INDEX produtos_006_ix ON produtos (cod_barras);");
            db.execSQL("CREATE INDEX produtos_007_ix ON produtos (ativo);");
            db.execSQL("CREATE INDEX produtos_008_ix ON produtos (idclassif);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_009_ix ON produtos (").append("idcategoria").append(");");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX produtos_010_ix ON produtos (tipo);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_011_ix ON produtos (").append("calc_estoque").append(");");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX produtos_012_ix ON produtos (pid);");
            db.execSQL("CREATE INDEX produtos_013_ix ON produtos (sidag);");
            db.execSQL("CREATE INDEX produtos_014_ix ON produtos (sidat);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_015_ix ON produtos (").append("sidmaterial").append(");");
            db.execSQL(sql.toString());
            // A composite index on (sidmaterial, idusuario) can serve filters on sidmaterial alone
            // or on both columns. It cannot serve a filter on idusuario alone, because the leading
            // column must be constrained.
            db.execSQL("CREATE INDEX produtos_016_ix ON produtos (sidmaterial,idusuario);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_018_ix ON produtos (").append("sidcatalogo").append(");");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX produtos_019_ix ON produtos (idmarca);");
            db.execSQL("CREATE INDEX produtos_020_ix ON produtos (com_grade);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX produtos_021_ix ON produtos (").append("ds_mat_busca").append(");");
            db.execSQL(sql.toString());
        }
        existe = tableExists(db, "imagens");
        if (!existe) {
            StringBuilder sql = new StringBuilder().append("CREATE TABLE imagens (").append("idimg").append(" INTEGER PRIMARY KEY,").append("idimgmat").append(" INTEGER,");
            sql.append("idmaterial").append(" INTEGER,").append("titulo").append(" TEXT,");
            sql.append("resumo").append(" TEXT,").append("detalhe").append(" TEXT,");
            sql.append("tipo").append(" TEXT,").append("dt_atualizacao").append(" TEXT,");
            sql.append("sidag").append(" VARCHAR(36),").append("sidimg").append(" VARCHAR(36),");
            sql.append("_rev").append(" VARCHAR(100),").append("referencia").append(" VARCHAR(100),");
            sql.append("nome_arq").append(" VARCHAR(255),").append("sidmaterial").append(" VARCHAR(36),");
            sql.append("transferido").append(" VARCHAR(1),").append("sidimgcat").append(" VARCHAR(36),");
            sql.append("_revimgcat").append(" VARCHAR(100),").append("idperfil").append(" INTEGER,");
            sql.append("idusuario").append(" INTEGER,").append("idimg_web").append(" INTEGER,");
            sql.append("idmaterial_web").append(" INTEGER,").append("ordem").append(" INTEGER,");
            sql.append("_rev_web").append(" VARCHAR(100),").append("cod_sinc").append(" VARCHAR(100))");
            db.execSQL(sql.toString());
            // SQLite identifiers are case-insensitive. The upper-case suffix therefore does not
            // separate these names from a lower-case "imagens_001_ix".
            db.execSQL("CREATE INDEX imagens_001_IX ON imagens (idmaterial);");
            db.execSQL("CREATE INDEX imagens_002_IX ON imagens (idimgmat);");
            db.execSQL("CREATE INDEX imagens_003_IX ON imagens (sidimg);");
        }
        // Unlike the blocks above, no existence check is made here before the call. The helper
        // runs every time createTables runs, with the table name passed in.
        createEmpresasTable(db, "empresas");
        existe = tableExists(db, "pedidos");
        if (!existe) {
            // AUTOINCREMENT here has the same effect as on my_config: order ids are never reused
            // after deletes.
            StringBuilder sql = new StringBuilder().append("CREATE TABLE pedidos (").append("idpedido").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("idusuario").append(" INTEGER,");
            sql.append("nro_pedido").append(" VARCHAR(20),").append("dt_pedido").append(" TEXT,");
            sql.append("idempresa").append(" INTEGER,").append("idtabpreco").append(" INTEGER,idlista INTEGER,");
            sql.append("idfilial").append(" INTEGER,").append("idvendedor").append(" INTEGER,");
            sql.append("idcondpagto").append(" INTEGER,").append("idcobranca").append(" INTEGER,");
            sql.append("vlr_bruto").append(" REAL,").append("perc_desc").append(" REAL,");
            sql.append("vlr_desc").append(" REAL,").append("vlr_desc_unit").append(" REAL,");
            sql.append("vlr_acresc").append(" REAL,").append("vlr_total").append(" REAL,");
            sql.append("dt_cadastro").append(" TEXT,").append("obs_pedido").append(" TEXT,");
            sql.append("rascunho").append(" VARCHAR(1),").append("tipo_desconto").append(" VARCHAR(1),");
            sql.append("transmitido").append(" VARCHAR(1),").append("msg_transmitido").append(" VARCHAR(1000),");
            sql.append("tipo_ped").append(" TEXT,").append("arquivado").append(" TEXT,");
            sql.append("status_ped").append(" TEXT,").append("status_frete").append(" TEXT,");
            sql.append("tipo_frete").append(" TEXT,").append("status_email_env").append(" TEXT,");
            sql.append("status_email_lido").append(" TEXT,").append("dh_email_env").append(" TEXT,");
            sql.append("status_email_env_rep").append(" VARCHAR(1),").append("dh_email_env_rep").append(" VARCHAR(50),");
            sql.append("id_email").append(" TEXT,").append("assinatura").append(" TEXT,");
            sql.append("idempresa_trans").append(" INTEGER,").append("vlr_frete").append(" REAL,");
            sql.append("nro_ordem_compra").append(" TEXT,").append("dt_entrega").append(" TEXT,");
            sql.append("peso_bruto").append(" REAL,").append("peso_liq").append(" REAL,");
            sql.append("volumes").append(" REAL,").append("qtde_unid").append(" REAL,");
            sql.append("vlr_custo").append(" REAL,").append("vlr_lucro").append(" REAL,");
            sql.append("vlr_comissao").append(" REAL,").append("sidag").append(" VARCHAR(36),");
            sql.append("sidat").append(" VARCHAR(36),").append("sidgt").append(" VARCHAR(36),");
            sql.append("sidpedido").append(" VARCHAR(36),").append("_rev").append(" VARCHAR(100),");
            sql.append("sidempresa").append(" VARCHAR(36),").append("version_code").append(" INTEGER,");
            sql.append("tipo_ui").append(" INTEGER,").append("idrotaitem").append(" INTEGER,");
            sql.append("idcargaitem").append(" INTEGER,").append("idcarga").append(" INTEGER,");
            sql.append("vlr_acresc_unit").append(" REAL,").append("vlr_seguro").append(" REAL,");
            sql.append("vlr_flex").append(" REAL,").append("tipo_acresc").append(" VARCHAR(1),");
            sql.append("perc_acresc").append(" REAL,").append("idag").append(" INTEGER,");
            sql.append("idat").append(" INTEGER,").append("idpedido_web").append(" INTEGER,");
            sql.append("nro_pedido_web").append(" VARCHAR(20),").append("_rev_web").append(" VARCHAR(100),");
            sql.append("cod_sinc").append(" VARCHAR(100),").append("transmitido_web").append(" VARCHAR(3),");
            // The unique on (idusuario, nro_pedido) makes order numbers unique per user, not
            // across users. The same nro_pedido may appear under two different idusuario values.
            // It may also appear more than once when idusuario is null, since NULLs are distinct.
            sql.append("msg_transmitido_web").append(" VARCHAR(255),").append("progresso").append(" INTEGER,unique (");
            sql.append("idusuario").append(",").append("nro_pedido").append("))");
            // None of these tables declares a FOREIGN KEY. Columns such as idempresa, idcondpagto
            // or idpedido are plain integers that SQLite never checks against other tables. For
            // that reason the creation order in this method is not needed to satisfy any
            // constraint.
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX pedidos_001_ix ON pedidos (nro_pedido);");
            db.execSQL("CREATE INDEX pedidos_002_ix ON pedidos (dt_pedido);");
            db.execSQL("CREATE INDEX pedidos_003_ix ON pedidos (idempresa);");
            db.execSQL("CREATE INDEX pedidos_004_ix ON pedidos (idvendedor);");
            db.execSQL("CREATE INDEX pedidos_005_ix ON pedidos (vlr_total);");
            db.execSQL("CREATE INDEX pedidos_006_ix ON pedidos (rascunho);");
            db.execSQL("CREATE INDEX pedidos_007_ix ON pedidos (transmitido);");
            db.execSQL("CREATE INDEX pedidos_008_ix ON pedidos (idusuario);");
            db.execSQL("CREATE INDEX pedidos_009_ix ON pedidos (idtabpreco);");
            db.execSQL("CREATE INDEX pedidos_010_ix ON pedidos (tipo_ped);");
            db.execSQL("CREATE INDEX pedidos_011_ix ON pedidos (status_ped);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_012_ix ON pedidos (").append("status_email_env").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_013_ix ON pedidos (").append("idempresa_trans").append(");");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX pedidos_014_ix ON pedidos (dt_entrega);");
            db.execSQL("CREATE INDEX pedidos_015_ix ON pedidos (sidag);");
            db.execSQL("CREATE INDEX pedidos_016_ix ON pedidos (sidat);");
            db.execSQL("CREATE INDEX pedidos_017_ix ON pedidos (sidgt);");
            db.execSQL("CREATE INDEX pedidos_018_ix ON pedidos (sidpedido);");
            db.execSQL("CREATE INDEX pedidos_019_ix ON pedidos (sidempresa);");
        }
        existe = tableExists(db, "pedidos_itens");
        if (!existe) {
            // pedidos_itens has no unique constraint and no foreign key to pedidos. Deleting an
            // order row leaves its item rows in place, and the database accepts two identical
            // items in one order.
            StringBuilder sql = new StringBuilder().append("CREATE TABLE pedidos_itens (").append("idpeditem").append(" INTEGER PRIMARY KEY,").append("idpedido").append(" INTEGER,");
            sql.append("idmaterial").append(" INTEGER,").append("idusuario").append(" INTEGER,");
            sql.append("idtabpreco").append(" INTEGER,").append("qtde").append(" REAL,");
            sql.append("vlr_unit").append(" REAL,").append("vlr_bruto").append(" REAL,");
            sql.append("tipo_desconto").append(" VARCHAR(1),").append("perc_desc").append(" REAL,");
            sql.append("perc_desc_geral").append(" REAL,").append("vlr_desc_geral").append(" REAL,");
            sql.append("vlr_desc").append(" REAL,").append("vlr_total").append(" REAL,");
            sql.append("vlr_final").append(" REAL,").append("obs").append(" VARCHAR(1000),");
            sql.append("obs_interna").append(" VARCHAR(1000),").append("ordem").append(" INTEGER,");
            sql.append("tipo_comissao").append(" VARCHAR(1),").append("vlr_bc_comissao").append(" REAL,");
            sql.append("perc_comissao").append(" REAL,").append("vlr_comissao").append(" REAL,");
            sql.append("tipo_custo").append(" VARCHAR(1),").append("vlr_custo_unit").append(" REAL,");
            sql.append("vlr_custo").append(" REAL,").append("perc_lucro").append(" REAL,");
            sql.append("vlr_lucro").append(" REAL,").append("sidpeditem").append(" VARCHAR(36),");
            sql.append("sidag").append(" VARCHAR(36),").append("sidat").append(" VARCHAR(36),");
            sql.append("sidpedido").append(" VARCHAR(36),").append("sidmaterial").append(" VARCHAR(36),");
            sql.append("_rev").append(" VARCHAR(100),").append("vlr_frete").append(" REAL,");
            sql.append("vlr_seguro").append(" REAL,").append("vlr_acresc").append(" REAL,");
            sql.append("vlr_acresc_geral").append(" REAL,").append("preco_venda").append(" REAL,");
            sql.append("vlr_flex_unit").append(" REAL,").append("vlr_flex").append(" REAL,");
            sql.append("idpeditem_web").append(" INTEGER,").append("_rev_web").append(" VARCHAR(100),");
            sql.append("cod_sinc").append(" VARCHAR(100))");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_001_ix ON pedidos_itens (").append("idpedido").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_002_ix ON pedidos_itens (").append("idmaterial").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_003_ix ON pedidos_itens (").append("vlr_total").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_004_ix ON pedidos_itens (").append("idtabpreco").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_005_ix ON pedidos_itens (").append("idusuario").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_006_ix ON pedidos_itens (").append("sidpeditem").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_007_ix ON pedidos_itens (").append("sidag").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_008_ix ON pedidos_itens (").append("sidat").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_009_ix ON pedidos_itens (").append("sidpedido").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX pedidos_itens_010_ix ON pedidos_itens (").append("sidmaterial").append(");");
            db.execSQL(sql.toString());
        }
        existe = tableExists(db, "formas_cobrancas");
        if (!existe) {
            // The unique on (idusuario, referencia) applies to payment methods too: one user
            // cannot have two rows with the same referencia, while null referencia values do not
            // collide.
            StringBuilder sql = new StringBuilder().append("CREATE TABLE formas_cobrancas (").append("idcobranca").append(" INTEGER PRIMARY KEY,").append("ds_cob").append(" TEXT,");
            sql.append("referencia").append(" TEXT,").append("ativo").append(" VARCHAR(1),");
            sql.append("idusuario").append(" INTEGER,").append("ordem").append(" INTEGER,");
            sql.append("sidag").append(" VARCHAR(36),").append("sidat").append(" VARCHAR(36),");
            sql.append("sidcobranca").append(" VARCHAR(36),").append("_rev").append(" VARCHAR(100),");
            sql.append("tipo").append(" VARCHAR(1),").append("bol_token").append(" VARCHAR(255),");
            sql.append("bol_pagseguro_email").append(" VARCHAR(255),").append("bol_pagseguro_token").append(" VARCHAR(255),");
            sql.append("idcobranca_web").append(" INTEGER,").append("_rev_web").append(" VARCHAR(100),");
            sql.append("cod_sinc").append(" VARCHAR(100),unique (").append("idusuario").append(",");
            // append returns the same builder, so assigning the result back to sql leaves it
            // unchanged.
            sql = sql.append("referencia").append("))");
            db.execSQL(sql.toString());
            db.execSQL("CREATE INDEX formas_cobrancas_001_ix ON formas_cobrancas (ds_cob);");
            sql = new StringBuilder();
            sql.append("CREATE INDEX formas_cobrancas_002_ix ON formas_cobrancas (").append("idusuario").append(");");
            db.execSQL(sql.toString());
            sql = new StringBuilder();
            sql.append("CREATE INDEX formas_cobrancas_003_ix ON formas_cobrancas (").append("referencia").append(");");
            db.execSQL(sql.toString());
        }
        // From here on each helper is called with no existence check in this method, so all of
        // them run in this fixed order on every call. An exception in one stops the rest, and the
        // tables created before it remain.
        createCondPagtosTable(db);
        createSequencesTable(db);
        createRegistrosTable(db);
        createHistTable(db);
        createTitulosTable(db);
        createBaixasTable(db);
        createPriceTablesTable(db);
        createPriceTableItemsTable(db);
        createMovEstoqueTable(db);
        createLogBackupTable(db);
        createCategoriesTable(db);
        createClassificacoesTable(db);
        createEventosTable(db);
        createEventTypeTable(db);
        createMotivoEventosTable(db);
        createStatusEventosTable(db);
        createAssocProdNfeTable(db);
        createDoctosTable(db);
        createDoctosItensTable(db);
        createContasTable(db);
        createAccountEntryTable(db);
        createAcessosItensTable(db);
        createNotifTable(db);
        createMarcasTable(db);
        createRotasTable(db);
        createRotasItensTable(db);
        createCargasTable(db);
        createCargasItensTable(db);
        createFinanceCategoryTable(db);
        createGradesTable(db);
        createGradesItensTable(db);
        createProdutosGradesTable(db);
        createPedidosGradesTable(db);
        createListasEnvioTable(db);
        createListasEnvioItensTable(db);
        createListasEnvioDestTable(db);
        createOperationsTable(db);
        createSmsTable(db);
        createPedidosCamposTable(db);
        createFlexTable(db);
        createDocTypeTable(db);
        // Reads the shared static value; the result is not used here
        int highlightColor = AppUtils.highlightColor;
        // The vendedores table name is passed in, as with empresas, instead of being written
        // inside the helper call.
        createVendedorTable(db, "vendedores");
        createJobsTable(db);
        createQuotationTable(db);
        createVencimFixosTable(db);
        createPerfisFinanTable(db);
        createSiteParams(db);
        create_table_areasgerais(db);
        createMetasVendasTable(db);
        createAcessosSiteItensTable(db);
    }

    // ---- from AppDatabase.4.java ----
/**
 * Schema upgrade helper for the sales database. onUpgrade has two tiers: a one-time catch-up for
 * databases older than version 1714, then a short list of additions that runs on every version
 * increase.
 */
    /**
     * Public and mutable, so any class can replace or clear the shared helper. It starts null, so
     * a read before assignment gets null.
     */

    /**
     * SQLiteOpenHelper runs onUpgrade inside a transaction and records newVersion only if this
     * method returns normally. If any step below throws, every change made in this call is rolled
     * back. The whole upgrade then runs again from the same oldVersion on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
        // requested one, so this test is always true when the framework is the caller.
        if (newVersion > oldVersion) {

            // Runs for any database whose stored version is below 1714. Once an upgrade stores
            // 1714 or higher, later upgrades skip this whole block. The repeated newVersion test
            // is already guaranteed by the enclosing if.
            if (newVersion > oldVersion && oldVersion < 1714) {
                // Called before any column is added, so every table it creates exists before the
                // add calls below reach it.
                createTables(db);

                // Runs before the perfis and my_config column additions further down, so columns
                // added by those calls are not yet present when it runs. Moving it below them
                // changes what it sees.
                copyPerfisToMyConfig(db);

                // Likewise runs before registros gains tag, descricao and idperfil below.
                migrateMyRegistros(db);

                addIntegerColumn(db, "produtos", "idmaterialfilial");

                addDoubleColumn(db, "produtos", "estoque_real");
                addDoubleColumn(db, "produtos", "estoque_real_rev");
                // SQLite does not enforce a declared VARCHAR length. The sizes passed in these
                // calls do not by themselves truncate or reject longer values.
                addVarcharColumn(db, "produtos", "_revest", 100);
                addTextColumn(db, "produtos", "dt_atualizacao");

                addIntegerColumn(db, "imagens", "dt_atualizacao");
                addVarcharColumn(db, "imagens", "sidag", 36);
                addVarcharColumn(db, "imagens", "sidimg", 36);
                addVarcharColumn(db, "imagens", "_rev", 100);
                addVarcharColumn(db, "imagens", "referencia", 100);
                addVarcharColumn(db, "imagens", "nome_arq", 255);
                addVarcharColumn(db, "imagens", "sidmaterial", 36);

                addVarcharColumn(db, "imagens", "transferido", 1);

                addVarcharColumn(db, "imagens", "sidimgcat", 36);
                addVarcharColumn(db, "imagens", "_revimgcat", 100);

                addIntegerColumn(db, "imagens", "idperfil");
                addIntegerColumn(db, "imagens", "idimg_web");
                addIntegerColumn(db, "imagens", "idmaterial_web");
                addIntegerColumn(db, "imagens", "ordem");
                addVarcharColumn(db, "imagens", "_rev_web", 100);
                addVarcharColumn(db, "imagens", "cod_sinc", 100);

                addTextColumn(db, "empresas", "obs");
                addTextColumn(db, "empresas", "obs_financeiras");
                addTextColumn(db, "empresas", "dt_atualizacao");

                addTextColumn(db, "empresas", "email");
                addTextColumn(db, "empresas", "end_web");
                addTextColumn(db, "empresas", "skype");
                addTextColumn(db, "empresas", "facebook");
                addVarcharColumn(db, "empresas", "ddd_fone", 10);
                addVarcharColumn(db, "empresas", "ddd_fone2", 10);

                addIntegerColumn(db, "pedidos", "idtabpreco");
                addIntegerColumn(db, "pedidos", "idlista");
                addIntegerColumn(db, "pedidos", "idfilial");
                addVarcharColumn(db, "pedidos", "tipo_desconto", 1);
                addRealColumn(db, "pedidos", "vlr_desc_unit");
                addRealColumn(db, "pedidos", "vlr_acresc");
                addIntegerColumn(db, "pedidos", "idusuario");

                addVarcharColumn(db, "pedidos_itens", "tipo_desconto", 1);
                addRealColumn(db, "pedidos_itens", "vlr_desc_geral");
                addRealColumn(db, "pedidos_itens", "perc_desc_geral");
                addRealColumn(db, "pedidos_itens", "vlr_final");
                addVarcharColumn(db, "pedidos_itens", "obs", 1000);
                addVarcharColumn(db, "pedidos_itens", "obs_interna", 1000);
                addIntegerColumn(db, "pedidos_itens", "ordem");
                addRealColumn(db, "pedidos_itens", "vlr_frete");
                addRealColumn(db, "pedidos_itens", "vlr_seguro");
                addRealColumn(db, "pedidos_itens", "vlr_acresc");
                addRealColumn(db, "pedidos_itens", "vlr_acresc_geral");
                addRealColumn(db, "pedidos_itens", "preco_venda");
                addRealColumn(db, "pedidos_itens", "vlr_flex_unit");
                addRealColumn(db, "pedidos_itens", "vlr_flex");
                addIntegerColumn(db, "pedidos_itens", "idpeditem_web");
                addVarcharColumn(db, "pedidos_itens", "_rev_web", 100);
                addVarcharColumn(db, "pedidos_itens", "cod_sinc", 100);

                addIntegerColumn(db, "usuarios", "idlista");
                addIntegerColumn(db, "usuarios", "idfilial");
                addTextColumn(db, "usuarios", "caminho_logo_mini");
                addTextColumn(db, "usuarios", "cod_usuario");
                addTextColumn(db, "usuarios", "url_marca");
                // In SQLite, a column added with a DEFAULT reads as that value in rows that
                // already exist, so existing usuarios rows read 2 here instead of NULL. A column
                // added without a default reads NULL in those rows.
                addIntegerDefaultColumn(db, "usuarios", "num_dec_vlr_unit_prod", 2);
                addIntegerDefaultColumn(db, "usuarios", "num_dec_qtde_prod", 2);
                addTextColumn(db, "usuarios", "assinatura");
                addIntegerColumn(db, "usuarios", "idperfil");
                addVarcharColumn(db, "usuarios", "sidag", 36);
                addVarcharColumn(db, "usuarios", "sidat", 36);
                addVarcharColumn(db, "usuarios", "_rev", 100);
                addVarcharColumn(db, "usuarios", "tipo_doc", 100);
                addVarcharColumn(db, "usuarios", "envia_pdf", 1); //envia_pdf
                addVarcharColumn(db, "usuarios", "envia_xls", 1); //envia_xls
                addVarcharColumn(db, "usuarios", "envia_csv", 1); //envia_csv
                addVarcharColumn(db, "usuarios", "envia_json", 1); //envia_json
                addVarcharColumn(db, "usuarios", "envio_configurado", 1); //envio_configurado
                addVarcharColumn(db, "usuarios", "envia_empresa", 1); //envia_empresa
                addVarcharColumn(db, "usuarios", "envia_remetente", 1); //envia_remetente
                addVarcharColumn(db, "usuarios", "email_representada", 255); //email_representada
                addVarcharColumn(db, "usuarios", "email_alternativo", 255); //email_alternativo
                addTextColumn(db, "usuarios", "campos_adic_json"); //campos_adic_json
                addVarcharColumn(db, "usuarios", "titulo", 255); //titulo
                addVarcharColumn(db, "usuarios", "cargo", 255); //cargo
                addVarcharColumn(db, "usuarios", "referencia", 10); //referencia
                // Same rule: rows already in usuarios read 0 for idag, idat, message_id and
                // proc_status after this block.
                addIntegerDefaultColumn(db, "usuarios", "idag", 0); //idag
                addIntegerDefaultColumn(db, "usuarios", "idat", 0); //idat
                addVarcharColumn(db, "usuarios", "_rev_web", 100);
                addVarcharColumn(db, "usuarios", "cod_sinc", 100);
                addIntegerDefaultColumn(db, "usuarios", "message_id", 0); //message_id
                addIntegerDefaultColumn(db, "usuarios", "proc_status", 0); //proc_status
                addVarcharColumn(db, "usuarios", "proc_msg", 1000); //proc_msg
                addIntegerColumn(db, "usuarios", "ordem");

                addTextColumn(db, "cond_pagtos", "dias");
                addVarcharColumn(db, "cond_pagtos", "sidag", 36);
                addVarcharColumn(db, "cond_pagtos", "sidat", 36);
                addVarcharColumn(db, "cond_pagtos", "sidcondpagto", 36);
                addVarcharColumn(db, "cond_pagtos", "_rev", 100);
                addIntegerColumn(db, "cond_pagtos", "idusuario");

                addTextColumn(db, "cond_pagtos", "referencia");
                addVarcharColumn(db, "cond_pagtos", "ativo", 1);
                addVarcharColumn(db, "cond_pagtos", "tipo", 1);
                addRealColumn(db, "cond_pagtos", "perc_acresc");
                addRealColumn(db, "cond_pagtos", "perc_desc");
                addIntegerColumn(db, "cond_pagtos", "ordem");
                addIntegerColumn(db, "cond_pagtos", "idag");
                addIntegerColumn(db, "cond_pagtos", "idat");
                addIntegerColumn(db, "cond_pagtos", "idcondpagto_web");
                addVarcharColumn(db, "cond_pagtos", "_rev_web", 100);
                addVarcharColumn(db, "cond_pagtos", "cod_sinc", 100);

                addVarcharColumn(db, "formas_cobrancas", "sidag", 36);
                addVarcharColumn(db, "formas_cobrancas", "sidat", 36);
                addVarcharColumn(db, "formas_cobrancas", "sidcobranca", 36);
                addVarcharColumn(db, "formas_cobrancas", "_rev", 100);
                addIntegerColumn(db, "formas_cobrancas", "idusuario");
                addIntegerColumn(db, "formas_cobrancas", "ordem");

                addTextColumn(db, "formas_cobrancas", "referencia");
                addVarcharColumn(db, "formas_cobrancas", "ativo", 1);
                addVarcharColumn(db, "formas_cobrancas", "tipo", 1);
                addVarcharColumn(db, "formas_cobrancas", "bol_token", 255);
                addVarcharColumn(db, "formas_cobrancas", "bol_pagseguro_email", 255);
                addVarcharColumn(db, "formas_cobrancas", "bol_pagseguro_token", 255);
                addIntegerColumn(db, "formas_cobrancas", "idcobranca_web");
                addVarcharColumn(db, "formas_cobrancas", "_rev_web", 100);
                addVarcharColumn(db, "formas_cobrancas", "cod_sinc", 100);

                addTextColumn(db, "imagens", "tipo");

                addDoubleColumn(db, "produtos", "vlr_custo");
                addVarcharColumn(db, "produtos", "tipo_calc", 1);
                addDoubleColumn(db, "produtos", "perc_lucro");
                addIntegerColumn(db, "produtos", "idimg_padrao");

                addIntegerColumn(db, "titulos", "nro_parc");
                addIntegerColumn(db, "titulos", "tot_parc");
                addIntegerColumn(db, "titulos", "idusuario");
                addVarcharColumn(db, "titulos", "sidtitulo", 36);
                addVarcharColumn(db, "titulos", "_rev", 100);
                addVarcharColumn(db, "titulos", "sidag", 36);
                addVarcharColumn(db, "titulos", "sidat", 36);
                addVarcharColumn(db, "titulos", "sidpedido", 36);
                addVarcharColumn(db, "titulos", "sidempresa", 36);
                addVarcharColumn(db, "titulos", "sidcobranca", 36);
                addVarcharColumn(db, "titulos", "sidcondpagto", 36);
                addVarcharColumn(db, "titulos", "bol_tipo", 1);
                addVarcharColumn(db, "titulos", "bol_code", 100);
                addVarcharColumn(db, "titulos", "bol_link", 1000);
                addVarcharColumn(db, "titulos", "bol_paynumber", 255);
                addVarcharColumn(db, "titulos", "bol_arq", 255);
                addVarcharColumn(db, "titulos", "bol_dh_gerado", 50);
                addVarcharColumn(db, "titulos", "bol_dh_envio", 50);
                addIntegerColumn(db, "titulos", "sms_dh_envio");
                addIntegerColumn(db, "titulos", "iddocto");

                addTextColumn(db, "titulos_baixas", "assinatura");
                addRealColumn(db, "titulos_baixas", "vlr_saldo_tit");
                addRealColumn(db, "titulos_baixas", "vlr_desconto");
                addTextColumn(db, "titulos_baixas", "forma_recebimento");
                addIntegerColumn(db, "titulos_baixas", "idpedido");
                addIntegerColumn(db, "titulos_baixas", "idempresa");
                addIntegerColumn(db, "titulos_baixas", "idconta");
                addIntegerColumn(db, "titulos_baixas", "nro_recibo");
                addIntegerColumn(db, "titulos_baixas", "dt_recibo");
                addVarcharColumn(db, "titulos_baixas", "obs_recibo", 250);
                addIntegerColumn(db, "titulos_baixas", "iddocto");
                addRealColumn(db, "titulos_baixas", "perc_multa");
                addRealColumn(db, "titulos_baixas", "perc_juros");
                addRealColumn(db, "titulos_baixas", "perc_desconto");
                addRealColumn(db, "titulos_baixas", "perc_outras_desp");
                addRealColumn(db, "titulos_baixas", "vlr_outras_desp");
                addIntegerColumn(db, "titulos_baixas", "idcobranca");
                addVarcharColumn(db, "titulos_baixas", "sidbaixa", 36);
                addVarcharColumn(db, "titulos_baixas", "_rev", 100);
                addVarcharColumn(db, "titulos_baixas", "sidag", 36);
                addVarcharColumn(db, "titulos_baixas", "sidat", 36);
                addVarcharColumn(db, "titulos_baixas", "sidtitulo", 36);
                addVarcharColumn(db, "titulos_baixas", "sidpedido", 36);
                addVarcharColumn(db, "titulos_baixas", "sidempresa", 36);
                addIntegerColumn(db, "titulos_baixas", "idbaixa_web");
                addIntegerColumn(db, "titulos_baixas", "idtitulo_web");
                addVarcharColumn(db, "titulos_baixas", "_rev_web", 100);
                addVarcharColumn(db, "titulos_baixas", "cod_sinc", 100);

                addIntegerColumn(db, "movestoque", "idempresa");
                addTextColumn(db, "movestoque", "operacao");

                addIntegerColumn(db, "produtos", "idusuario");
                addTextColumn(db, "produtos", "cod_barras");
                addTextColumn(db, "produtos", "cod_sim1");
                addTextColumn(db, "produtos", "cod_sim2");
                addTextColumn(db, "produtos", "cod_sim3");
                addTextColumn(db, "produtos", "cod_sim4");
                addTextColumn(db, "produtos", "cod_sim5");
                addDoubleColumn(db, "produtos", "perc_comissao");
                addTextColumn(db, "produtos", "ativo");
                addIntegerColumn(db, "produtos", "idclassif");
                addIntegerColumn(db, "produtos", "idcategoria");

                addTextColumn(db, "produtos", "tipo");
                addTextColumn(db, "produtos", "grade");
                addTextColumn(db, "produtos", "tamanho");
                addTextColumn(db, "produtos", "cor");
                addTextColumn(db, "produtos", "calc_estoque");
                addTextColumn(db, "produtos", "pid");
                addTextColumn(db, "produtos", "vid");

                addVarcharColumn(db, "produtos", "sidag", 36);
                addVarcharColumn(db, "produtos", "sidat", 36);
                addVarcharColumn(db, "produtos", "sidmaterial", 36);
                addVarcharColumn(db, "produtos", "_rev", 100);
                addVarcharColumn(db, "produtos", "integra_estoque", 1);
                addVarcharColumn(db, "produtos", "integra_id", 36);
                addVarcharColumn(db, "produtos", "_revprod", 100);
                addVarcharColumn(db, "produtos", "sidcatalogo", 36);
                addVarcharColumn(db, "produtos", "dh_cadastro", 100);

                addIntegerColumn(db, "produtos", "idmarca");
                addRealColumn(db, "produtos", "estoque_min");
                addRealColumn(db, "produtos", "estoque_max");

                addTextColumn(db, "produtos", "grade_config");
                addVarcharColumn(db, "produtos", "com_grade", 1);
                addTextColumn(db, "produtos", "ds_mat_busca");
                addRealColumn(db, "produtos", "qtde_unid");
                addRealColumn(db, "produtos", "preco_unid");

                addRealColumn(db, "produtos", "peso_bruto");
                addRealColumn(db, "produtos", "peso_liq");
                addRealColumn(db, "produtos", "promo_preco_venda");
                addRealColumn(db, "produtos", "promo_qtde");
                addIntegerColumn(db, "produtos", "idmaterial_web");
                addVarcharColumn(db, "produtos", "_rev_web", 100);
                addVarcharColumn(db, "produtos", "cod_sinc", 100);

                addTextColumn(db, "empresas", "whatsappid");
                addTextColumn(db, "empresas", "contact_id");
                addTextColumn(db, "empresas", "bloqueado");
                addTextColumn(db, "empresas", "msg_alerta");
                addTextColumn(db, "empresas", "tipo_emp");
                addTextColumn(db, "empresas", "tipo_emp_for");
                addTextColumn(db, "empresas", "tipo_emp_func");
                addTextColumn(db, "empresas", "tipo_emp_tra");
                addTextColumn(db, "empresas", "tipo_emp_vend");

                addTextColumn(db, "empresas", "dt_aniv");
                addRealColumn(db, "empresas", "gps_lat");
                addRealColumn(db, "empresas", "gps_lng");

                addVarcharColumn(db, "empresas", "ativo", 1);
                addVarcharColumn(db, "empresas", "arquivado", 1);
                addVarcharColumn(db, "empresas", "uid_vend", 36);
                addIntegerColumn(db, "empresas", "idtabpreco");
                addVarcharColumn(db, "empresas", "tipo_doc", 100);
                addIntegerColumn(db, "empresas", "idcobranca");
                addIntegerColumn(db, "empresas", "idcondpagto");
                addVarcharColumn(db, "empresas", "id_asaas", 50);

                addVarcharColumn(db, "empresas", "sidag", 36);
                addVarcharColumn(db, "empresas", "sidempresa", 36);
                addVarcharColumn(db, "empresas", "_rev", 100);
                addIntegerColumn(db, "empresas", "dh_ativ_recente");

                addRealColumn(db, "empresas", "limite_cred");
                addRealColumn(db, "empresas", "vlr_aberto_limite_cred_web");

                addRealColumn(db, "empresas", "nome_busca");

                addIntegerColumn(db, "empresas", "idempresa_web");
                addVarcharColumn(db, "empresas", "_rev_web", 100);
                addVarcharColumn(db, "empresas", "cod_sinc", 100);

                addTextColumn(db, "pedidos", "status_ped");
                addTextColumn(db, "pedidos", "status_email_env");
                addTextColumn(db, "pedidos", "status_email_lido");
                addTextColumn(db, "pedidos", "dh_email_env");
                addTextColumn(db, "pedidos", "id_email");
                addIntegerColumn(db, "pedidos", "idempresa_trans");
                addRealColumn(db, "pedidos", "vlr_frete");

                addTextColumn(db, "pedidos", "nro_ordem_compra");
                addTextColumn(db, "pedidos", "dt_entrega");
                addTextColumn(db, "pedidos", "status_frete");
                addTextColumn(db, "pedidos", "tipo_frete");
                addTextColumn(db, "pedidos", "assinatura");

                addRealColumn(db, "pedidos", "peso_bruto");
                addRealColumn(db, "pedidos", "peso_liq");
                addRealColumn(db, "pedidos", "volumes");
                addRealColumn(db, "pedidos", "qtde_unid");

                addTextColumn(db, "pedidos", "tipo_ped");
                addTextColumn(db, "pedidos", "arquivado");
                addIntegerColumn(db, "pedidos", "tipo_ui");
                addIntegerColumn(db, "pedidos", "idrotaitem");
                addIntegerColumn(db, "pedidos", "idcargaitem");
                addIntegerColumn(db, "pedidos", "idcarga");

                addRealColumn(db, "pedidos", "vlr_acresc_unit");
                addRealColumn(db, "pedidos", "vlr_seguro");
                addRealColumn(db, "pedidos", "vlr_flex");
                addRealColumn(db, "pedidos", "tipo_acresc");
                addRealColumn(db, "pedidos", "perc_acresc");
                addRealColumn(db, "pedidos", "vlr_custo");
                addRealColumn(db, "pedidos", "vlr_lucro");
                addRealColumn(db, "pedidos", "vlr_comissao");

                addVarcharColumn(db, "pedidos", "sidpedido", 36);
                addVarcharColumn(db, "pedidos", "sidag", 36);
                addVarcharColumn(db, "pedidos", "sidat", 36);
                addVarcharColumn(db, "pedidos", "sidgt", 36);
                addVarcharColumn(db, "pedidos", "_rev", 100);
                addVarcharColumn(db, "pedidos", "sidempresa", 36);
                addVarcharColumn(db, "pedidos", "msg_transmitido", 1000);
                addIntegerColumn(db, "pedidos", "version_code");
                addVarcharColumn(db, "pedidos", "status_email_env_rep", 1);
                addVarcharColumn(db, "pedidos", "dh_email_env_rep", 50);
                addIntegerColumn(db, "pedidos", "idag");
                addIntegerColumn(db, "pedidos", "idat");
                addIntegerColumn(db, "pedidos", "idpedido_web");

                addVarcharColumn(db, "pedidos", "nro_pedido_web", 100);

                addVarcharColumn(db, "pedidos", "_rev_web", 100);
                addVarcharColumn(db, "pedidos", "cod_sinc", 100);
                addVarcharColumn(db, "pedidos", "transmitido_web", 3);
                addVarcharColumn(db, "pedidos", "msg_transmitido_web", 255);
                addIntegerColumn(db, "pedidos", "progresso");

                addIntegerColumn(db, "pedidos_itens", "idusuario");
                addIntegerColumn(db, "pedidos_itens", "idtabpreco");
                addTextColumn(db, "pedidos_itens", "tipo_comissao");
                addRealColumn(db, "pedidos_itens", "vlr_bc_comissao");
                addRealColumn(db, "pedidos_itens", "perc_comissao");
                addRealColumn(db, "pedidos_itens", "vlr_comissao");
                addTextColumn(db, "pedidos_itens", "tipo_custo");
                addRealColumn(db, "pedidos_itens", "vlr_custo_unit");
                addRealColumn(db, "pedidos_itens", "vlr_custo");
                addRealColumn(db, "pedidos_itens", "perc_lucro");
                addRealColumn(db, "pedidos_itens", "vlr_lucro");
                addVarcharColumn(db, "pedidos_itens", "sidpeditem", 36);
                addVarcharColumn(db, "pedidos_itens", "sidag", 36);
                addVarcharColumn(db, "pedidos_itens", "sidat", 36);
                addVarcharColumn(db, "pedidos_itens", "sidpedido", 36);
                addVarcharColumn(db, "pedidos_itens", "sidmaterial", 36);
                addVarcharColumn(db, "pedidos_itens", "_rev", 100);

                addTextColumn(db, "tabprecos", "ativo");
                addTextColumn(db, "tabprecos", "dt_val_desde");
                addTextColumn(db, "tabprecos", "dt_val_ate");
                addVarcharColumn(db, "tabprecos", "tipo_tab", 1);
                addRealColumn(db, "tabprecos", "perc_acres_desc_prod");
                addVarcharColumn(db, "tabprecos", "sidcatalogo", 36);
                addVarcharColumn(db, "tabprecos", "_revcat", 100);

                addTextColumn(db, "tabprecos", "pais");
                addVarcharColumn(db, "tabprecos", "regiao", 100);

                addTextColumn(db, "tabprecos", "dh_cad");
                addVarcharColumn(db, "tabprecos", "agrupamento", 100);
                addVarcharColumn(db, "tabprecos", "uid_catalogo", 36);
                addIntegerColumn(db, "tabprecos", "ordem");
                addVarcharColumn(db, "tabprecos", "dh_modif", 100);
                addVarcharColumn(db, "tabprecos", "status_cat", 1);
                addVarcharColumn(db, "tabprecos", "sidmarcacat", 36);

                addVarcharColumn(db, "tabprecos", "sidtabpreco", 36);
                addVarcharColumn(db, "tabprecos", "sidag", 36);
                addVarcharColumn(db, "tabprecos", "sidat", 36);
                addVarcharColumn(db, "tabprecos", "_rev", 100);
                addIntegerColumn(db, "tabprecos", "idtabpreco_web");
                addVarcharColumn(db, "tabprecos", "_rev_web", 100);
                addVarcharColumn(db, "tabprecos", "cod_sinc", 100);

                addVarcharColumn(db, "tabprecos_itens", "sidtabprecoitem", 36);
                addVarcharColumn(db, "tabprecos_itens", "_rev", 100);
                addVarcharColumn(db, "tabprecos_itens", "sidag", 36);
                addVarcharColumn(db, "tabprecos_itens", "sidat", 36);
                addVarcharColumn(db, "tabprecos_itens", "sidmaterial", 36);
                addVarcharColumn(db, "tabprecos_itens", "sidtabpreco", 36);

                addVarcharColumn(db, "tabprecos_itens", "sidcatalogo", 36);
                addVarcharColumn(db, "tabprecos_itens", "sidproduto", 36);
                addVarcharColumn(db, "tabprecos_itens", "sidcatprod", 36);
                addVarcharColumn(db, "tabprecos_itens", "_revcatprod", 100);

                addIntegerColumn(db, "tabprecos_itens", "idtabprecoitem_web");
                addIntegerColumn(db, "tabprecos_itens", "idtabpreco_web");
                addIntegerColumn(db, "tabprecos_itens", "idmaterial_web");
                addVarcharColumn(db, "tabprecos_itens", "_rev_web", 100);
                addVarcharColumn(db, "tabprecos_itens", "cod_sinc", 100);


                addTextColumn(db, "my_config", "tipo_lic");

                addTextColumn(db, "perfis", "email");
                addTextColumn(db, "perfis", "uid");
                addTextColumn(db, "perfis", "token");
                addVarcharColumn(db, "perfis", "canal", 100);
                addVarcharColumn(db, "perfis", "sidacesso", 36);
                addVarcharColumn(db, "perfis", "tipo", 1);
                addVarcharColumn(db, "perfis", "cod_vend", 20);
                addVarcharColumn(db, "perfis", "funcao", 1);
                addVarcharColumn(db, "perfis", "sidcarteira", 36);
                addIntegerColumn(db, "perfis", "idsessao");
                addIntegerColumn(db, "perfis", "id");
                addIntegerColumn(db, "perfis", "idag");
                addVarcharColumn(db, "perfis", "_rev_web", 100);
                addVarcharColumn(db, "perfis", "cod_sinc", 100);
                addVarcharColumn(db, "perfis", "status_sinc", 2);
                addVarcharColumn(db, "perfis", "dh_ult_pub", 100);

                addTextColumn(db, "registros", "tag");
                addTextColumn(db, "registros", "descricao");

                addRealColumn(db, "doctos_itens", "vlr_total");

                addTextColumn(db, "titulos", "tipo");
                addTextColumn(db, "titulos", "dt_emissao");
                addIntegerColumn(db, "titulos", "idconta");
                addTextColumn(db, "titulos", "cod_barras");

                addVarcharColumn(db, "movestoque", "sidag", 36);
                addVarcharColumn(db, "movestoque", "sidat", 36);
                addVarcharColumn(db, "movestoque", "sidmaterial", 36);
                addIntegerColumn(db, "movestoque", "sdh_cadastro");
                addVarcharColumn(db, "movestoque", "uid", 36);
                addVarcharColumn(db, "movestoque", "nome_vendedor", 100);
                addVarcharColumn(db, "movestoque", "integra_id", 36);
                addVarcharColumn(db, "movestoque", "sidmovest", 36);
                addVarcharColumn(db, "movestoque", "_rev", 100);
                addVarcharColumn(db, "movestoque", "status_sinc", 1);

                addIntegerColumn(db, "registros", "idperfil");
                // Column names for contas come from Conta constants, not literals. Renaming a
                // constant changes the column added on devices that upgrade afterwards, while
                // databases already past 1714 keep the old name.
                addIntegerColumn(db, "contas", Conta.IDUSUARIO);
                addIntegerColumn(db, "empresas", "idperfil");
                addIntegerColumn(db, "eventos", "idperfil");
                addIntegerColumn(db, "tipos_eventos", "idperfil");
                addIntegerColumn(db, "motivo_eventos", "idperfil");
                addIntegerColumn(db, "status_eventos", "idperfil");

                addVarcharColumn(db, "hist", "oper", 1);
                addVarcharColumn(db, "hist", "status", 1); // Status
                addVarcharColumn(db, "hist", "id", 100);
                addVarcharColumn(db, "hist", "rev", 100);
                addVarcharColumn(db, "hist", "versionado", 1);
                addVarcharColumn(db, "hist", "msg_envio", 1000);
                addIntegerColumn(db, "hist", "nro_tentativa");
                addVarcharColumn(db, "hist", "desc", 100);

                addVarcharColumn(db, "notif", "notificado", 1);
                addVarcharColumn(db, "notif", "dh_notificado", 100);

                addIntegerColumn(db, "marcas", "idperfil");


                addVarcharColumn(db, "rotas", "solic_ini_fim", 1);
                addIntegerColumn(db, "rotas", "geofence_radio");
                addVarcharColumn(db, "rotas", "acesso_rapido", 1);

                addVarcharColumn(db, "rotas_itens", "dh_cadastro", 50);
                addVarcharColumn(db, "rotas_itens", "dh_previsto", 50);
                addVarcharColumn(db, "rotas_itens", "dh_realizado", 50);
                addVarcharColumn(db, "rotas_itens", "instrucoes", 1000);


                // The note above on Conta constants applies to every contas column in this group.
                addVarcharColumn(db, "contas", Conta.ATIVO, 1);
                addIntegerColumn(db, "contas", Conta.PADRAO);
                addIntegerColumn(db, "contas", Conta.SDID);
                addIntegerColumn(db, "contas", Conta.COL_ID_CONTA);
                addVarcharColumn(db, "contas", Conta.PERMISSOES, 1);
                addVarcharColumn(db, "contas", Conta.PERMITE_DOADOR, 1);
                addIntegerColumn(db, "contas", Conta.IDBANCO);
                addIntegerColumn(db, "contas", Conta.IDTIPO);

                addVarcharColumn(db, "contas", Conta.SIDAG, 50);
                addIntegerColumn(db, "contas", Conta.COL_ORDEM);
                addIntegerColumn(db, "contas", Conta.IDCOBRANCA);

                addRealColumn(db, "contas", Conta.SALDO);
                addRealColumn(db, "contas", Conta.SALDO_LIMITE);

                addRealColumn(db, "contas", Conta.NOME_BUSCA);
                addVarcharColumn(db, "contas_lanc", "ds_lanc", 255);
                addIntegerColumn(db, "contas_lanc", "idcatfinan");
                addIntegerColumn(db, "contas_lanc", "idbaixa");
                addVarcharColumn(db, "contas_lanc", "origem", 10);

                addIntegerColumn(db, "cat_financeiras", "ordem");
                addIntegerColumn(db, "cat_financeiras", "nivel");
                addVarcharColumn(db, "cat_financeiras", "sinal", 2);

                addIntegerColumn(db, "doctos", "idoperacao");
                addIntegerColumn(db, "doctos", "vlr_bruto");
                addIntegerColumn(db, "doctos", "idcondpagto");
                addIntegerColumn(db, "doctos", "idcobranca");

                addVarcharColumn(db, "doctos_itens", "tipo_desconto", 1);
                addRealColumn(db, "doctos_itens", "perc_desc");
                addRealColumn(db, "doctos_itens", "vlr_desc");
                addVarcharColumn(db, "doctos_itens", "tipo_calc", 1);
                addRealColumn(db, "doctos_itens", "vlr_custo_unit");
                addRealColumn(db, "doctos_itens", "perc_lucro");
                addRealColumn(db, "doctos_itens", "vlr_unit_venda");

                addIntegerColumn(db, "listas_envio", "idtabpreco");
                addVarcharColumn(db, "listas_envio", "com_estoque", 1);
                addVarcharColumn(db, "listas_envio", "exibir_estoque", 1);

                addIntegerColumn(db, "notif", "cod_acao");

                addIntegerColumn(db, "marcas", "idusuario");

                addVarcharColumn(db, "listas_envio", "ordenacao", 1);

                addIntegerColumn(db, "marcas", "idmarca_web");
                addVarcharColumn(db, "marcas", "_rev_web", 100);
                addVarcharColumn(db, "marcas", "cod_sinc", 100);
                addIntegerColumn(db, "marcas", "ordem");

                addIntegerColumn(db, "titulos", "idfixo");
                addIntegerColumn(db, "titulos", "idcatfinan");
                addIntegerColumn(db, "titulos", "idsubcatfinan");

                addIntegerColumn(db, "titulos", "idag");
                addIntegerColumn(db, "titulos", "idat");

                addIntegerColumn(db, "titulos", "idtitulo_web");

                addVarcharColumn(db, "titulos", "_rev_web", 100);
                addVarcharColumn(db, "titulos", "cod_sinc", 100);

                addIntegerColumn(db, "contas_lanc", "idperfil");

                addIntegerColumn(db, "contas_lanc", "idsubcatfinan");
                addIntegerColumn(db, "contas_lanc", "idlanc_origem");
                addIntegerColumn(db, "contas_lanc", "idlanc_dest");
                addVarcharColumn(db, "contas_lanc", "fitid", 100);

                addIntegerColumn(db, "contas", Conta.DHCAD);
                addIntegerColumn(db, "contas", Conta.DHREV);
                addIntegerColumn(db, "contas", Conta.DHMOV);
                addVarcharColumn(db, "contas", Conta._REV, 100);
                addVarcharColumn(db, "contas", Conta.TRANSMITIDO, 1);

                addRealColumn(db, "cat_financeiras", "perc_meta");
                addRealColumn(db, "cat_financeiras", "vlr_orcamento");
                addIntegerColumn(db, "cat_financeiras", "cor");

                addIntegerColumn(db, "vendedores", "idperfil");
                addIntegerColumn(db, "vendedores", "id");
                addIntegerColumn(db, "vendedores", "uid");
                addIntegerColumn(db, "vendedores", "token");
                addIntegerColumn(db, "vendedores", "idacesso");
                addIntegerColumn(db, "vendedores", "idcarteira");
                addIntegerColumn(db, "vendedores", "idag");

                addVarcharColumn(db, "vendedores", "_rev_web", 100);
                addVarcharColumn(db, "vendedores", "cod_sinc", 100);

                addVarcharColumn(db, "vendedores", "bloqueio", 1);
                addVarcharColumn(db, "vendedores", "email_contato", 255);
                addVarcharColumn(db, "vendedores", "fone", 100);
                addVarcharColumn(db, "vendedores", "fone2", 100);
                addVarcharColumn(db, "vendedores", "tipo", 1);
                addVarcharColumn(db, "vendedores", "tipo_lic", 1);
                addVarcharColumn(db, "vendedores", "versao_online", 1);
                addIntegerColumn(db, "vendedores", "ordem");

                addIntegerColumn(db, "jobs", "idvendedor");
                addIntegerColumn(db, "jobs", "idvendedor_cad");
                addIntegerColumn(db, "jobs", "idvendedor_cad_web");
                addVarcharColumn(db, "jobs", "action", 10);
                addVarcharColumn(db, "jobs", "msg_status", 255);
                addIntegerColumn(db, "jobs", "progresso");


                addIntegerColumn(db, "metas_vendas", "tipo");
                addVarcharColumn(db, "metas_vendas", "commaText", 255);
                addVarcharColumn(db, "metas_vendas", "commaTextIDs", 255);


                // tableName is reassigned between groups, and each createIndex call uses the table
                // set most recently above it.
                String tableName = "empresas";
                // Index column order decides use. SQLite can use the two-column index below for
                // filters on sidempresa alone or on sidempresa with idperfil, but not for filters
                // on idperfil alone.
                createIndex(db, tableName, "_018_ix", new String[]{"sidempresa"});
                createIndex(db, tableName, "_020_ix", new String[]{"sidempresa", "idperfil"});
                tableName = "produtos";
                createIndex(db, tableName, "_015_ix", new String[]{"sidmaterial"});
                // Same leftmost-column rule: usable for sidmaterial alone or sidmaterial with
                // idusuario, not for idusuario alone.
                createIndex(db, tableName, "_016_ix", new String[]{"sidmaterial", "idusuario"});
                tableName = "titulos";
                createIndex(db, tableName, "_018_ix", new String[]{"idusuario", "idpedido"});
                // The leading columns match _018_ix. The extra vlr_saldo lets a query that filters
                // on idusuario and idpedido read vlr_saldo from the index without visiting the
                // table rows.
                createIndex(db, tableName, "_019_ix", new String[]{"idusuario", "idpedido", "vlr_saldo"});


                addIntegerColumn(db, "params_site", "idperfil");
                addVarcharColumn(db, "params_site", "cod_sinc", 100);

                addIntegerColumn(db, "areas_gerais", "idperfil");

                addIntegerColumn(db, "sms", "idusuario");
                addIntegerColumn(db, "pedidos_campos", "idusuario");
                addIntegerColumn(db, "titulos_baixas", "idusuario");
                addIntegerColumn(db, "imagens", "idusuario");

                addVarcharColumn(db, "acessos_site_itens", "cod_sinc", 100);

                addVarcharColumn(db, "my_config", "versao_online_ant", 1);
                addVarcharColumn(db, "my_config", "versao_online", 1);

                addVarcharColumn(db, "empresas", "transmitido_web", 3);
                addVarcharColumn(db, "empresas", "msg_transmitido_web", 255);

                addVarcharColumn(db, "vendedores", "transmitido_web", 3);
                addVarcharColumn(db, "vendedores", "msg_transmitido_web", 255);

                addVarcharColumn(db, "vendedores", "nro_licenca", 255);
                addVarcharColumn(db, "vendedores", "caminho_logo", 1000);
                addVarcharColumn(db, "vendedores", "caminho_logo_mini", 1000);
                addVarcharColumn(db, "vendedores", "dh_cadastro", 100);
                addVarcharColumn(db, "vendedores", "dt_valido_ate", 100);


                // These run after every column addition in this block, including the empresas,
                // vendedores and params_site columns, so those columns have already been added
                // when they run. Moving them above the add calls would change which columns exist
                // at that point.
                migrateEmpresas(db);
                migrateVendedores(db);
                migrateParamsSite(db);
            }

            // Not tied to 1714: this runs on every version increase, including right after the
            // block above. Each call here is reached again on every later upgrade, when the column
            // already exists from the previous run. Any call placed here has to succeed in that
            // case, because a throw rolls back the whole upgrade as noted on onUpgrade.
            if (newVersion > oldVersion) {
                addVarcharColumn(db, "jobs", "EXTRA", 255);
                addVarcharColumn(db, "jobs", "EXTRA_WEB", 255);
                addColumnIfNotExists(db, "vencim_fixos", "intervalo_dias", "INTEGER");

                addVarcharColumn(db, "produtos", "transmitido_web", 3);
                addVarcharColumn(db, "produtos", "msg_transmitido_web", 255);

                addColumnIfNotExists(db, "produtos", "chequed", "INTEGER");
                addColumnIfNotExists(db, "produtos", "progresso", "INTEGER");
            }
        }
    }


    // ---- from AppDatabase.5.java ----
    /**
     * The current profile id. Values of 0 or less make save_grade throw, and ensureDefaultPerfil
     * sets it only when it creates the first profile.
     */


    /**
     * The cursor must already sit on a row and expose every column named here. A missing column
     * gives index -1, and the read then fails. NULL numeric columns read as 0 through the SQLite
     * cursor getters.
     */
    public final Product readMaterial(Cursor cursor) {
        AppDate dateRegistered = new AppDate();
        String dhCadastro = cursor.getString(cursor.getColumnIndex("dh_cadastro"));
        // A NULL dh_cadastro is turned into "" so setFromAnyFormat never receives null.
        dateRegistered.setFromAnyFormat(dhCadastro == null ? "" : dhCadastro);
        String dsMat;
        String referencia;
        String referenciaForn;
        String dsMarca;
        String dadosTec;
        String idum;
        String tipoCalc;
        String codBarras;
        String codSim1;
        String codSim2;
        String codSim3;
        String codSim4;
        String codSim5;
        String ativo;
        String tipo;
        String grade;
        String tamanho;
        String cor;
        String calcEstoque;
        String pid;
        String vid;
        String sidag;
        String sidat;
        String sidmaterial;
        String rev;
        String revEst;
        String integraEstoque;
        String integraId;
        String revProd;
        String sidCatalogo;
        String gradeConfig;
        String comGrade;
        // Argument order is positional and must match the Material constructor. NULL text becomes
        // "", except tipo_calc, which defaults to "P", and ativo and calc_estoque, which default
        // to "S".
        Product material = new Product(
                    cursor.getLong(cursor.getColumnIndex("idmaterial")),
                    cursor.getInt(cursor.getColumnIndex("idmaterialfilial")),
                    (dsMat = cursor.getString(cursor.getColumnIndex("ds_mat"))) == null ? "" : dsMat,
                    (referencia = cursor.getString(cursor.getColumnIndex("referencia"))) == null ? "" : referencia,
                    (referenciaForn = cursor.getString(cursor.getColumnIndex("referencia_forn"))) == null ? "" : referenciaForn,
                cursor.getInt(cursor.getColumnIndex("codigo")),
                cursor.getDouble(cursor.getColumnIndex("preco_venda")),
                (dsMarca = cursor.getString(cursor.getColumnIndex("ds_marca"))) == null ? "" : dsMarca,
                (dadosTec = cursor.getString(cursor.getColumnIndex("dados_tec"))) == null ? "" : dadosTec,
                (idum = cursor.getString(cursor.getColumnIndex("idum"))) == null ? "" : idum,
                cursor.getDouble(cursor.getColumnIndex("estoque_real")),
                cursor.getDouble(cursor.getColumnIndex("vlr_custo")),
                cursor.getDouble(cursor.getColumnIndex("perc_lucro")),
                (tipoCalc = cursor.getString(cursor.getColumnIndex("tipo_calc"))) == null ? "P" : tipoCalc,
                cursor.getDouble(cursor.getColumnIndex("dt_atualizacao")),
                cursor.getLong(cursor.getColumnIndex("idimg_padrao")),
                resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario"))),
                (codBarras = cursor.getString(cursor.getColumnIndex("cod_barras"))) == null ? "" : codBarras,
                (codSim1 = cursor.getString(cursor.getColumnIndex("cod_sim1"))) == null ? "" : codSim1,
                (codSim2 = cursor.getString(cursor.getColumnIndex("cod_sim2"))) == null ? "" : codSim2,
                (codSim3 = cursor.getString(cursor.getColumnIndex("cod_sim3"))) == null ? "" : codSim3,
                (codSim4 = cursor.getString(cursor.getColumnIndex("cod_sim4"))) == null ? "" : codSim4,
                (codSim5 = cursor.getString(cursor.getColumnIndex("cod_sim5"))) == null ? "" : codSim5,
                cursor.getDouble(cursor.getColumnIndex("perc_comissao")),
                (ativo = cursor.getString(cursor.getColumnIndex("ativo"))) == null ? "S" : ativo,
                cursor.getLong(cursor.getColumnIndex("idclassif")),
                cursor.getLong(cursor.getColumnIndex("idcategoria")),
                (tipo = cursor.getString(cursor.getColumnIndex("tipo"))) == null ? "" : tipo,
                (grade = cursor.getString(cursor.getColumnIndex("grade"))) == null ? "" : grade,
                (tamanho = cursor.getString(cursor.getColumnIndex("tamanho"))) == null ? "" : tamanho,
                (cor = cursor.getString(cursor.getColumnIndex("cor"))) == null ? "" : cor,
                (calcEstoque = cursor.getString(cursor.getColumnIndex("calc_estoque"))) == null ? "S" : calcEstoque,
                (pid = cursor.getString(cursor.getColumnIndex("pid"))) == null ? "" : pid,
                (vid = cursor.getString(cursor.getColumnIndex("vid"))) == null ? "" : vid,
                (sidag = cursor.getString(cursor.getColumnIndex("sidag"))) == null ? "" : sidag,
                (sidat = cursor.getString(cursor.getColumnIndex("sidat"))) == null ? "" : sidat,
                (sidmaterial = cursor.getString(cursor.getColumnIndex("sidmaterial"))) == null ? "" : sidmaterial,
                (rev = cursor.getString(cursor.getColumnIndex("_rev"))) == null ? "" : rev,
                (revEst = cursor.getString(cursor.getColumnIndex("_revest"))) == null ? "" : revEst,
                (integraEstoque = cursor.getString(cursor.getColumnIndex("integra_estoque"))) == null ? "" : integraEstoque,
                (integraId = cursor.getString(cursor.getColumnIndex("integra_id"))) == null ? "" : integraId,
                (revProd = cursor.getString(cursor.getColumnIndex("_revprod"))) == null ? "" : revProd,
                (sidCatalogo = cursor.getString(cursor.getColumnIndex("sidcatalogo"))) == null ? "" : sidCatalogo,
                dateRegistered,
                cursor.getLong(cursor.getColumnIndex("idmarca")),
                cursor.getDouble(cursor.getColumnIndex("estoque_min")),
                cursor.getDouble(cursor.getColumnIndex("estoque_max")),
                (gradeConfig = cursor.getString(cursor.getColumnIndex("grade_config"))) == null ? "" : gradeConfig,
                (comGrade = cursor.getString(cursor.getColumnIndex("com_grade"))) == null ? "" : comGrade,
                cursor.getDouble(cursor.getColumnIndex("qtde_unid")),
                cursor.getDouble(cursor.getColumnIndex("preco_unid")),
                cursor.getDouble(cursor.getColumnIndex("peso_bruto")),
                cursor.getDouble(cursor.getColumnIndex("peso_liq")),
                cursor.getDouble(cursor.getColumnIndex("promo_preco_venda")),
                cursor.getDouble(cursor.getColumnIndex("promo_qtde"))
        );
        // These values sit outside the constructor and are set afterwards. The query feeding this
        // cursor must therefore also select idmaterial_web, _rev_web, cod_sinc, transmitido_web,
        // msg_transmitido_web, chequed and progresso.
        material.webId = cursor.getInt(cursor.getColumnIndex("idmaterial_web"));
        String revWeb = cursor.getString(cursor.getColumnIndex("_rev_web"));
        material.webRevision = revWeb == null ? "" : revWeb;
        String syncCode = cursor.getString(cursor.getColumnIndex("cod_sinc"));
        material.syncCode = syncCode == null ? "" : syncCode;
        String webTransmitStatus = cursor.getString(cursor.getColumnIndex("transmitido_web"));
        material.webTransmitStatus = webTransmitStatus == null ? "" : webTransmitStatus;
        String webTransmitMessage = cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));
        material.webTransmitMessage = webTransmitMessage == null ? "" : webTransmitMessage;
        material.checked = cursor.getInt(cursor.getColumnIndex("chequed"));
        material.stageId = cursor.getInt(cursor.getColumnIndex("progresso"));
        return material;
    }



    /**
     * The reference is matched case-insensitively within one user's payment terms. Returns 0 when
     * nothing matches. With several matches the first row returned wins, and since there is no
     * ORDER BY, which row that is is not fixed.
     */
    public long get_IDCondPagtoByReferencia(String v, long userId){
        SQLiteDatabase db=this.getReadableDatabase();
        long resultado;
        String sql;
        Cursor cursor;
        sql = "SELECT  " +"idcondpagto"+
                " FROM " + "cond_pagtos" + " where " ;
        sql += "referencia" + " = ? COLLATE NOCASE and " ;
        // The user id is a long, so it renders as plain digits and is inlined. The reference
        // string goes through the ? binding.
        sql += "idusuario" + " = " + String.valueOf(userId);
        cursor=db.rawQuery(sql,new String[]{String.valueOf(v)});
        resultado=0;

        if (cursor!=null)
        {
            // moveToFirst returns false on an empty result, which leaves resultado at 0.
            if (cursor.moveToFirst())
            {
                resultado=cursor.getLong(0);
            }
            cursor.close();
        }
        return resultado;
    }


    /**
     * Returns null when the order does not exist, as readPedido does.
     */
    public Order2 get_Pedido(long id_pedido){
        Order2 pedido;
        pedido = readPedido(null, id_pedido);
        return pedido;
    } // get_Pedido


    /**
     * Issues one get_TabPrecoItem lookup per matching row. Items for which that lookup returns
     * null are dropped, and no match yields an empty list, never null.
     */
    public List<PriceTableItem> get_TabPrecoItens(long id_tabpreco){
        String stringQuery;
        Cursor cursor;
        List<PriceTableItem> list_tabpreco_item;
        PriceTableItem tabpreco_item;
        SQLiteDatabase db;

        db = this.getReadableDatabase();
        stringQuery = "SELECT " + "idtabprecoitem" +
                " FROM " + "tabprecos_itens" +
                " where " + "idtabpreco" + " = " + id_tabpreco;
        cursor = db.rawQuery(stringQuery, null);
        list_tabpreco_item = new ArrayList<PriceTableItem>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    tabpreco_item = loadPriceTableItem(cursor.getLong(0));
                    if (tabpreco_item != null)
                        list_tabpreco_item.add(tabpreco_item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list_tabpreco_item;
    } // get_TabPrecoItens



    /**
     * Updates only the load columns of one order. An unknown id_pedido matches no row and changes
     * nothing, with no error raised.
     */
    public void set_update_IDS_Pedido_Carga(long id_pedido, long id_carga, long id_carga_item){
        SQLiteDatabase db;
        ContentValues contentValues;

        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        contentValues.put("idcarga", id_carga);
        contentValues.put("idcargaitem", id_carga_item);
        db.update("pedidos", contentValues, "idpedido=?", new String[]{String.valueOf(id_pedido)});
    } // set_update_IDS_Pedido_Carga



    /**
     * Requires a current profile (idperfil > 0), otherwise throws AssertionError. An idgrade of 0
     * means a new row: a fresh id is drawn from newSequence("grades", true) and inserted. Any
     * other value updates that row in place.
     */
    public void save_grade(Grade grade)
    {
        if (this.profileId > 0) {
            SQLiteDatabase conn;
            ContentValues values;

            conn = this.getWritableDatabase();
            values = new ContentValues();
            values.put("ds_grade", grade.gradeName);
            // A grade with profileId 0 is filed under the session's current profile instead.
            values.put("idperfil", grade.profileId == 0 ? this.profileId : grade.profileId);
            values.put("obs", grade.note);
            values.put("info_itens", grade.itemsInfo);
            values.put("ordem", grade.order);
            if (grade.gradeId == 0) {
                // The new id is written onto the grade before the insert, so the caller's object
                // carries the id that the row is stored under.
                grade.gradeId = this.nextSequence("grades", true);
                values.put("idgrade", grade.gradeId);
                conn.insert("grades", null, values);
            } else
                conn.update("grades", values, "idgrade=?", new String[]{String.valueOf(grade.gradeId)});
        } else
            throw new AssertionError("Nenhum perfil definido.");
    } // save_grade


    /**
     * Idempotent: returns at once if areas_gerais already exists. It works on the connection it is
     * handed rather than opening one through the helper.
     */
    public final void create_table_areasgerais(SQLiteDatabase dbConn) {
        if (this.tableExists(dbConn, "areas_gerais"))
            return;
        String sql;
        sql = "CREATE TABLE areas_gerais (" ;
        sql += "idag" + " INTEGER PRIMARY KEY," ;
        sql += "idperfil" + " INTEGER NOT NULL," ;
        sql += "_rev_web" + " VARCHAR(100)," ;
        sql += "unique (" + "idag" + "))" ;
        dbConn.execSQL(sql);
    }





    /**
     * Guarantees at least one profile exists, then gives every user whose profileId is 0 the first
     * profile in the list. The change is made both on the in-memory User and in the usuarios
     * table. idperfil is set here only when a profile had to be created.
     */
    public void ensureDefaultPerfil() {
        List<Profile> perfis = this.getAllProfiles();
        if (perfis.size() == 0) {
            Profile perfil;
            perfil = new Profile();
            // The id read from perfil.idperfil right after this call comes from savePerfil filling
            // it in on the object.
            this.savePerfil(perfil);
            // Adding the new profile to the local list lets perfis.get(0) below find it. Without
            // this, get(0) on the empty list would throw.
            perfis.add(perfil);
            this.profileId = perfil.localId;
        }
        List<Customer> users = this.listUsers();
        long profile_id;
        for (Customer user : users) {
            if (user.profileRef == 0) {
                // The profile chosen is always the first in getAllProfiles order, the same one for
                // every unassigned user.
                profile_id = perfis.get(0).localId;
                user.profileRef = profile_id;
                SQLiteDatabase db;
                ContentValues contentValues;

                db = this.getWritableDatabase();
                contentValues = new ContentValues();
                contentValues.put("idperfil", profile_id);
                db.update("usuarios", contentValues, "idusuario=?", new String[]{String.valueOf(user.customerId)});
            }
        }
    }





    /**
     * status must not be null, since length() is called on it. An empty status disables the ativo
     * filter. Rows come back in "ordem" order, and each one costs a further get_CondPagto lookup.
     */
    public List<PaymentTerm> get_CondPagtos(long userId, String status) {
        Cursor cursor;
        List<PaymentTerm> condlist;
        String where;
        String suphere;

        SQLiteDatabase db = this.getReadableDatabase();
        condlist = new ArrayList<PaymentTerm>();
        // A NULL ativo counts as 'S'. For example, status "S" matches rows with ativo 'S' or NULL,
        // while status "N" matches only rows stored as 'N'.
        suphere = (status.length() == 0 ? "" : String.format(" and (ifnull(ativo, 'S') = '%s')", status));
        where = "idusuario" + "=? " + suphere;
        cursor = db.query(
                "cond_pagtos",
                new String[]{"idcondpagto"},
                where,
                new String[]{String.valueOf(userId)},
                null,
                null,
                "ordem",
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    condlist.add(loadCondPagto(cursor.getInt(cursor.getColumnIndex("idcondpagto"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return condlist;
    }



    /**
     * db1 may be null, in which case the helper's readable database is used. Returns null when no
     * order has this id. Every column read below must appear in the projection, or getColumnIndex
     * returns -1 and the read fails.
     */
    public Order2 readPedido(SQLiteDatabase db1, long id) {
        SQLiteDatabase db;
        if (db1 == null)
            db = this.getReadableDatabase();
        else
            db = db1;

        Order2 pedidos;
        Cursor cursor;
        pedidos = null;
        cursor = db.query("pedidos",
                new String[]{"idpedido", "idusuario", "nro_pedido", "dt_pedido",
                        "idempresa", "idtabpreco", "idfilial", "idvendedor",
                        "idcondpagto", "idcobranca", "vlr_bruto", "perc_desc",
                        "vlr_desc", "vlr_desc_unit", "vlr_acresc", "vlr_total",
                        "dt_cadastro", "obs_pedido", "rascunho", "tipo_desconto",
                        "transmitido", "msg_transmitido", "tipo_ped", "status_ped",
                        "status_frete", "tipo_frete", "assinatura", "arquivado",
                        "status_email_env", "status_email_lido", "dh_email_env",
                        "status_email_env_rep", "dh_email_env_rep",
                        "id_email", "idempresa_trans", "vlr_frete", "nro_ordem_compra",
                        "dt_entrega", "peso_bruto", "peso_liq", "volumes", "qtde_unid",
                        "vlr_custo", "vlr_lucro", "vlr_comissao", "sidag", "sidat", "sidgt",
                        "sidpedido", "_rev", "sidempresa", "version_code",
                        "tipo_ui", "idrotaitem", "idcargaitem", "idcarga",
                        "vlr_acresc_unit", "vlr_seguro", "vlr_flex",
                        "tipo_acresc", "perc_acresc", "idpedido_web", "_rev_web", "transmitido_web",
                        "msg_transmitido_web",
                        "progresso",
                        "cod_sinc", "nro_pedido_web" },
                "idpedido=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String obsPedido;
                String rascunho;
                String tipoDesconto;
                String transmitido;
                String msgTransmitido;
                String tipoPed;
                String statusPed;
                String statusFrete;
                String tipoFrete;
                String assinatura;
                String statusEmailEnv;
                String statusEmailLido;
                String dhEmailEnv;
                String idEmail;
                String nroOrdemCompra;
                String dtEntrega;
                String arquivado;
                String sidag;
                String sidat;
                String sidgt;
                String sidpedido;
                String rev;
                String sidempresa;
                String tipoAcresc;
                // Argument order is positional and must match the BaseRecord constructor. NULL
                // text falls back to these defaults: rascunho, transmitido and arquivado to "N";
                // tipo_desconto, tipo_ped and tipo_acresc to "P"; status_frete to "SF"; tipo_frete
                // to "C". nro_pedido, dt_pedido and dt_cadastro are passed through without a null
                // check.
                pedidos = new Order2(
                            cursor.getLong(cursor.getColumnIndex("idpedido")),
                        resolveUserId(cursor.getLong(cursor.getColumnIndex("idusuario"))),
                        cursor.getString(cursor.getColumnIndex("nro_pedido")),
                        cursor.getString(cursor.getColumnIndex("dt_pedido")),
                        cursor.getInt(cursor.getColumnIndex("idempresa")),
                        cursor.getLong(cursor.getColumnIndex("idtabpreco")),
                        cursor.getInt(cursor.getColumnIndex("idfilial")),
                        cursor.getInt(cursor.getColumnIndex("idvendedor")),
                        cursor.getInt(cursor.getColumnIndex("idcondpagto")),
                        cursor.getInt(cursor.getColumnIndex("idcobranca")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_bruto")),
                        cursor.getDouble(cursor.getColumnIndex("perc_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_desc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_desc_unit")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_acresc")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_total")),
                        cursor.getString(cursor.getColumnIndex("dt_cadastro")),
                        (obsPedido = cursor.getString(cursor.getColumnIndex("obs_pedido"))) == null ? "" : obsPedido,
                        (rascunho = cursor.getString(cursor.getColumnIndex("rascunho"))) == null ? "N" : rascunho,
                        (tipoDesconto = cursor.getString(cursor.getColumnIndex("tipo_desconto"))) == null ? "P" : tipoDesconto,
                        (transmitido = cursor.getString(cursor.getColumnIndex("transmitido"))) == null ? "N" : transmitido,
                        (msgTransmitido = cursor.getString(cursor.getColumnIndex("msg_transmitido"))) == null ? "" : msgTransmitido,
                        (tipoPed = cursor.getString(cursor.getColumnIndex("tipo_ped"))) == null ? "P" : tipoPed,
                        (statusPed = cursor.getString(cursor.getColumnIndex("status_ped"))) == null ? "" : statusPed,
                        (statusFrete = cursor.getString(cursor.getColumnIndex("status_frete"))) == null ? "SF" : statusFrete,
                        (tipoFrete = cursor.getString(cursor.getColumnIndex("tipo_frete"))) == null ? "C" : tipoFrete,
                        (assinatura = cursor.getString(cursor.getColumnIndex("assinatura"))) == null ? "" : assinatura,
                        (statusEmailEnv = cursor.getString(cursor.getColumnIndex("status_email_env"))) == null ? "" : statusEmailEnv,
                        (statusEmailLido = cursor.getString(cursor.getColumnIndex("status_email_lido"))) == null ? "" : statusEmailLido,
                        (dhEmailEnv = cursor.getString(cursor.getColumnIndex("dh_email_env"))) == null ? "" : dhEmailEnv,
                        (idEmail = cursor.getString(cursor.getColumnIndex("id_email"))) == null ? "" : idEmail,
                        cursor.getLong(cursor.getColumnIndex("idempresa_trans")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_frete")),
                        (nroOrdemCompra = cursor.getString(cursor.getColumnIndex("nro_ordem_compra"))) == null ? "" : nroOrdemCompra,
                        (dtEntrega = cursor.getString(cursor.getColumnIndex("dt_entrega"))) == null ? "" : dtEntrega,
                        cursor.getDouble(cursor.getColumnIndex("peso_bruto")),
                        cursor.getDouble(cursor.getColumnIndex("peso_liq")),
                        cursor.getDouble(cursor.getColumnIndex("volumes")),
                        cursor.getDouble(cursor.getColumnIndex("qtde_unid")),
                        (arquivado = cursor.getString(cursor.getColumnIndex("arquivado"))) == null ? "N" : arquivado,
                        cursor.getDouble(cursor.getColumnIndex("vlr_custo")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_lucro")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_comissao")),
                        (sidag = cursor.getString(cursor.getColumnIndex("sidag"))) == null ? "" : sidag,
                        (sidat = cursor.getString(cursor.getColumnIndex("sidat"))) == null ? "" : sidat,
                        (sidgt = cursor.getString(cursor.getColumnIndex("sidgt"))) == null ? "" : sidgt,
                        (sidpedido = cursor.getString(cursor.getColumnIndex("sidpedido"))) == null ? "" : sidpedido,
                        (rev = cursor.getString(cursor.getColumnIndex("_rev"))) == null ? "" : rev,
                        (sidempresa = cursor.getString(cursor.getColumnIndex("sidempresa"))) == null ? "" : sidempresa,
                        cursor.getInt(cursor.getColumnIndex("version_code")),
                        cursor.getInt(cursor.getColumnIndex("tipo_ui")),
                        cursor.getInt(cursor.getColumnIndex("idrotaitem")),
                        cursor.getInt(cursor.getColumnIndex("idcargaitem")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_acresc_unit")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_seguro")),
                        cursor.getDouble(cursor.getColumnIndex("vlr_flex")),
                        (tipoAcresc = cursor.getString(cursor.getColumnIndex("tipo_acresc"))) == null ? "P" : tipoAcresc,
                        cursor.getDouble(cursor.getColumnIndex("perc_acresc"))
                );
                // These fields are not constructor parameters, so they are assigned after the
                // record is built.
                pedidos.loadId = cursor.getInt(cursor.getColumnIndex("idcarga"));
                String emailRepStatus = cursor.getString(cursor.getColumnIndex("status_email_env_rep"));
                pedidos.emailRepStatus = emailRepStatus == null ? "" : emailRepStatus;
                // This fills the date object already held by the order rather than assigning a new
                // one, so emailRepDate must be non-null after construction.
                AppDate emailRepDate = pedidos.emailRepDate;
                String dhEmailEnvRep = cursor.getString(cursor.getColumnIndex("dh_email_env_rep"));
                emailRepDate.setFromAnyFormat(dhEmailEnvRep == null ? "" : dhEmailEnvRep);
                pedidos.webOrderId = cursor.getInt(cursor.getColumnIndex("idpedido_web"));
                String revWeb = cursor.getString(cursor.getColumnIndex("_rev_web"));
                pedidos.revWeb = revWeb == null ? "" : revWeb;
                // cod_sinc is read but not kept on the order
                cursor.getString(cursor.getColumnIndex("cod_sinc"));
                String webOrderNumber = cursor.getString(cursor.getColumnIndex("nro_pedido_web"));
                pedidos.webOrderNumber = webOrderNumber == null ? "" : webOrderNumber;
                String webTransmitStatus = cursor.getString(cursor.getColumnIndex("transmitido_web"));
                pedidos.webTransmitStatus = webTransmitStatus == null ? "" : webTransmitStatus;
                String webTransmitMessage = cursor.getString(cursor.getColumnIndex("msg_transmitido_web"));
                pedidos.webTransmitMessage = webTransmitMessage == null ? "" : webTransmitMessage;
                pedidos.stageId = cursor.getInt(cursor.getColumnIndex("progresso"));
            }
            cursor.close();
        }

        return pedidos;
    } // readPedido


    /**
     * Only identifiers are formatted into the SQL, with Locale.US; the material id is bound
     * through ?. Each hit is resolved by a separate get_TabPrecoItem call, null results are
     * skipped, and no match gives an empty list.
     */
    public List<PriceTableItem> get_ItensByMaterial(long idmaterial) {
        String sql;
        List<PriceTableItem> list;
        SQLiteDatabase db;
        Cursor cursor;

        sql = String.format(Locale.US,
                "SELECT %s from %s where %s = ?", "idtabprecoitem",
                "tabprecos_itens", "idmaterial");
        db = this.getReadableDatabase();
        cursor = db.rawQuery(sql, new String[]{String.valueOf(idmaterial)});
        list = new ArrayList<PriceTableItem>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PriceTableItem cond;
                    cond = loadPriceTableItem(cursor.getLong(0));
                    if (cond != null)
                        list.add(cond);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    } // get_ItensByMaterial



    /**
     * Marks the order as transmitted ("S") and clears its transmit message. Note that the order's
     * sidAlt value is stored in the _rev column.
     */
    @Deprecated
    public void updatePedidoSync(Order2 pedido) {
        SQLiteDatabase db;
        ContentValues contentValues;

        db = this.getWritableDatabase();
        contentValues = new ContentValues();
        contentValues.put("sidpedido", pedido.sidOrder);
        contentValues.put("sidag", pedido.sidAG);
        contentValues.put("sidat", pedido.sidAT);
        contentValues.put("_rev", pedido.sidAlt);
        contentValues.put("transmitido", "S");
        contentValues.put("msg_transmitido", "");
        db.update("pedidos", contentValues, "idpedido=?", new String[]{String.valueOf(pedido.orderId)});
    } // updatePedidoSync

    // ---- from AppDatabase.6.java ----
// Saves and reads sales records and creates and indexes the tables.
	/**
	 * clearTable reads these ids, so they must be set before it is called.
	 */

	
	public void saveImagem(Attachment item) {
		SQLiteDatabase bd=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idmaterial", Long.valueOf(item.materialId));
		values.put("idimgmat", Long.valueOf(item.imageMaterialId));
		values.put("titulo", item.title);
		values.put("resumo", item.summary);
		values.put("detalhe", item.detail);
		values.put("tipo", item.type);
		values.put("ordem", Integer.valueOf(item.position));
		values.put("sidmaterial", item.sidMaterial);
		values.put("sidag", item.sidAg);
		values.put("sidimg", item.sidImg);
		values.put("_rev", item.rev);
		values.put("referencia", item.reference);
		values.put("nome_arq", item.fileName);
		values.put("transferido", item.transferred);
		values.put("sidimgcat", item.sidImgCat);
		values.put("_revimgcat", item.revImgCat);
		values.put("idperfil", Long.valueOf(resolveProfileId(item.profileId)));
		values.put("idusuario", Long.valueOf(resolveUserId(item.userId)));
		values.put("cod_sinc", item.syncCode);
		values.put("idimg_web", Integer.valueOf(item.webImageId));
		values.put("_rev_web", item.webRevision);
		// An attachmentId of 0 means a new row. The id comes from nextSequence and is written back
		// into item before the insert, so the caller sees it. Otherwise every column of the
		// existing row is overwritten.
		if(item.attachmentId==0) {
			item.attachmentId=nextSequence("imagens",true);
			values.put("idimg", Long.valueOf(item.attachmentId));
			bd.insert("imagens", null, values);
		} else {
			bd.update("imagens", values, "idimg=?",new String[]{String.valueOf(item.attachmentId)});
		}
	}
	
	public final void createAssocProdNfeTable(SQLiteDatabase bd) {
		// The existence check makes this safe to call on every create or upgrade. The indexes are
		// created only together with the table, so an index added here later will not reach an
		// existing table.
		if(tableExists(bd,"assoc_prod_nfe"))
			return;
		String sql; 
		sql="CREATE TABLE assoc_prod_nfe ("+"idassoc"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idusuario"+" INTEGER,"+"idempresa"+" INTEGER,"+"codigo_prod"+" VARCHAR(100),"+"idmaterial"+" INTEGER)";
		bd.execSQL(sql);
		bd.execSQL("CREATE INDEX assoc_prod_nfe_001_ix ON assoc_prod_nfe ("+"idusuario"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_002_ix ON assoc_prod_nfe ("+"idempresa"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_003_ix ON assoc_prod_nfe ("+"codigo_prod"+");");
		bd.execSQL("CREATE INDEX assoc_prod_nfe_004_ix ON assoc_prod_nfe ("+"idmaterial"+");");
	}
	
	
	public void clearTable(String nomeTabela) {
		SQLiteDatabase bd=getWritableDatabase();
		// tables whose rows belong to a profile rather than to a user
		List<String> list=new ArrayList<String>(Arrays.asList( "empresas", "vendedores", "params_site", "metas_vendas", "contas", "contas_lanc","marcas","notif","cat_financeiras","registros","areas_gerais","eventos","tipos_eventos","tipos_doctos_emp","motivo_eventos","status_eventos","grades","acessos_itens"));
		try {
			// These item tables are passed to deleteByUser or deleteRowsByProfile with their
			// parent table and join column. They do not fall through to the generic idusuario or
			// idperfil delete below.
			if(nomeTabela.equals("cargas_itens")) {
				deleteByUser(bd,userId,"cargas","idcarga",new String[] { "cargas_itens"});
			} else if(nomeTabela.equals("listas_envio_itens")) {
				deleteByUser(bd,userId,"listas_envio","idle", new String[] { "listas_envio_itens"});
			} else if(nomeTabela.equals("listas_envio_dest")) {
				deleteByUser(bd,userId,"listas_envio","idle", new String[] { "listas_envio_dest"});
			} else if(nomeTabela.equals("doctos_itens")) {
				deleteByUser(bd,userId,"doctos","iddocto", new String[] { "doctos_itens"});
			} else if(nomeTabela.equals("produtos_grades")) {
				deleteByUser(bd,userId,"produtos","idmaterial", new String[] { "produtos_grades"});
			} else if(nomeTabela.equals("pedidos_grades")) {
				deleteByUser(bd,userId,"pedidos","idpedido", new String[] { "pedidos_grades"});
			} else if(nomeTabela.equals("pedidos_itens")) {
				deleteByUser(bd,userId,"pedidos","idpedido", new String[] { "pedidos_itens"});
			} else if(nomeTabela.equals("grades_itens")) {
				deleteRowsByProfile(profileId,bd,"grades","idgrade", new String[] { "grades_itens"});
			} else if(nomeTabela.equals("contas_lanc")) {
				deleteRowsByProfile(profileId,bd,"contas",Conta.COL_ID_CONTA, new String[] { "contas_lanc"});
			} else {
				// Any table not named above is cleared by idperfil if it is in the list, otherwise
				// by idusuario. With userId or profileId still 0, only rows stored with 0 are
				// removed.
				if(list.contains(nomeTabela))
					bd.delete(nomeTabela,"idperfil=?", new String[] {String.valueOf(profileId)});
				else
					bd.delete(nomeTabela,"idusuario=?", new String[] {String.valueOf(userId)});
			}
		} catch(Exception e){int highlightColor=AppUtils.highlightColor;}
	}

	public List<PaymentTerm> listPedidos() {
		return get_CondPagtos(userId,"S");
	}

	public List<OrderFieldValue> getPedidoCampos(long idpedido) {
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={"idpedcampo"};
		List<OrderFieldValue> result=new ArrayList<OrderFieldValue>();
		// The first query only collects ids in idpedcampo order. Each full row is then read by id,
		// so the result keeps that order.
		Cursor c=bd.query("pedidos_campos",vcampos,"idpedido=?",new String[]{String.valueOf(idpedido)},null,null,"idpedcampo",null);
		if(c!=null) {
			if(c.moveToFirst()) {
				OrderFieldValue foc;
				do {
					long idpedcampo=c.getLong(c.getColumnIndex("idpedcampo"));
					foc=null;
					Cursor c2=bd.query("pedidos_campos",new String[]{"idpedcampo","idusuario","idpedido","nome_campo","valor"},"idpedcampo=?",new String[]{String.valueOf(idpedcampo)},null,null,null,null);
					if(c2!=null) {
						if(c2.moveToFirst()) {
							foc=new OrderFieldValue(c2.getLong(c2.getColumnIndex("idpedcampo")),c2.getLong(c2.getColumnIndex("idusuario")),c2.getLong(c2.getColumnIndex("idpedido")),c2.getString(c2.getColumnIndex("nome_campo"))==null?"":c2.getString(c2.getColumnIndex("nome_campo")),c2.getString(c2.getColumnIndex("valor"))==null?"":c2.getString(c2.getColumnIndex("valor")));
						}
						c2.close();
					}
					// foc stays null when the second lookup finds no row, and it is still added.
					// Callers must expect null entries in the result.
					result.add(foc);
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}

	public List<PriceTable> getTabelasPreco() {
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={"idtabpreco"};
		// No ordering is given, so the list follows whatever order SQLite returns. Ids for which
		// getTabPreco returns null are dropped.
		Cursor c=bd.query("tabprecos",vcampos,null,null,null,null,null,null);
		List<PriceTable> result=new ArrayList<>();
		PriceTable tab;
		if(c!=null) {
			if(c.moveToFirst()) {
				do {
					tab=getTabPreco(c.getLong(c.getColumnIndex("idtabpreco")));
					if(tab!=null)
						result.add(tab);
					
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}

	/**
	 * Marks the order as transmitted and its job as done in one transaction. If either update or a
	 * notification throws, setTransactionSuccessful is skipped and both updates are rolled back.
	 * The order row is matched on job.tries and the job row on job.jobId.
	 */
	public void markPedidoTransmitted(SyncJob job,JSONObject response) {
		SQLiteDatabase bd=getWritableDatabase();
		bd.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("idpedido_web", Integer.valueOf(AppUtils2.optInt(response,"idpedido")));
			values.put("_rev_web", Integer.valueOf(AppUtils2.optInt(response,"_rev")));
			values.put("nro_pedido_web", Integer.valueOf(AppUtils2.optInt(response,"nro_pedido")));
			// "TC" replaces the status, and any earlier message is cleared.
			values.put("transmitido_web", "TC");
			values.put("msg_transmitido_web",FileConstants.EMPTY);
			bd.update("pedidos", values, "idpedido= ?",new String[]{String.valueOf(job.tries)});
			ContentValues values2 = new ContentValues();
			values2.put("idpedido_web", Integer.valueOf(AppUtils2.optInt(response,"idpedido")));
			values2.put("r_time", System.currentTimeMillis());
			// chequed goes back to 0 and r_time gets the current time in milliseconds.
			values2.put("chequed", Integer.valueOf(0));
			values2.put("msg_status",FileConstants.EMPTY);
			bd.update("jobs", values2, "_id= ?",new String[]{String.valueOf(job.jobId)});
			ProviderUris.notifyJobChanged(job.jobId);
			ProviderUris.notifyPedidoChanged(job.tries);
			ProviderUris.notifyPedidoEmpresaChanged(job.tries);
			bd.setTransactionSuccessful();
		} finally{
			bd.endTransaction();
		}
	}
	
	public final void createCargasTable(SQLiteDatabase bd) {
		// If the table already exists, nothing is created, indexes included.
		if(tableExists(bd,"cargas"))
			return;
		String sql; 
		sql="CREATE TABLE cargas ("+"idcarga"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idusuario"+" INTEGER,"+"ds_carga"+" VARCHAR(255),"+"ordem"+" INTEGER,"+"ativo"+" VARCHAR(1),"+"acesso_rapido"+" VARCHAR(1),"+"sidcarga"+" VARCHAR(36),"+"_rev"+" VARCHAR(36))";
		bd.execSQL(sql);
		bd.execSQL("CREATE INDEX cargas_001_ix ON cargas (idusuario);");
		bd.execSQL("CREATE INDEX cargas_002_ix ON cargas (sidcarga);");
		bd.execSQL("CREATE INDEX cargas_003_ix ON cargas (ds_carga);");
		bd.execSQL("CREATE INDEX cargas_004_ix ON cargas (ativo);");
		bd.execSQL("CREATE INDEX cargas_005_ix ON cargas (ordem);");
	}
	
	public void deleteCatFinanceira(BudgetCategory cf) {
		SQLiteDatabase db=getWritableDatabase();
		String tableName=BudgetCategory.tableName;
		db.delete("cat_financeiras","idcatfinan = ?",new String[]{String.valueOf(cf.recordId)});
	}
	
	public Conta getConta(long idconta) {
		Conta result=null;
		SQLiteDatabase bd=getReadableDatabase();
		String vcampos[]={Conta.COL_ID_CONTA,Conta.COL_USUARIOS,Conta.COL_NOME,Conta.COL_BANCO,Conta.COL_AGENCIA_CC,Conta.COL_CONTA_CC,Conta.COL_OBS,Conta.COL_DEMO,Conta.COL_ORDENACAO_LANCAM,Conta.COL_DIAS_LANCAM,Conta.COL_COR_DESPESAS,Conta.COL_COR_RECEITA,Conta.COL_TIPO_CONTA,Conta.COL_SOMAR,Conta.COL_ORDEM,Conta.COL_DT_FECHAMENTO,Conta.COL_DIA_VENCIMENTO,Conta.COL_DIA_FECHAMENTO,Conta.COL_VLR_LIMITE_CRED,Conta.COL_VLR_ORCAMENTO,Conta.COL_VLR_SALDO,Conta.COL_ID_PERFIL,Conta.COL_ICONE,Conta.COL_MOTIVACAO,Conta.COL_PERFIL,Conta.COL_INCLUIR_FLUXO_CAIXA};
		// The query is by key, but the loop keeps only the last row read. Returns null when no row
		// matches.
		Cursor c=bd.query("contas",vcampos,Conta.COL_ID_CONTA+"=?",new String[]{String.valueOf(idconta)},null,null,null,null);
		if(c!=null) {
			if(c.moveToFirst()) {
				do{
					result=new Conta(c.getInt(c.getColumnIndex(Conta.COL_ID_CONTA)),c.getString(c.getColumnIndex(Conta.COL_USUARIOS))==null?"":c.getString(c.getColumnIndex(Conta.COL_USUARIOS)),c.getString(c.getColumnIndex(Conta.COL_NOME))==null?"":c.getString(c.getColumnIndex(Conta.COL_NOME)),c.getString(c.getColumnIndex(Conta.COL_BANCO))==null?"":c.getString(c.getColumnIndex(Conta.COL_BANCO)),c.getString(c.getColumnIndex(Conta.COL_AGENCIA_CC))==null?"":c.getString(c.getColumnIndex(Conta.COL_AGENCIA_CC)),c.getString(c.getColumnIndex(Conta.COL_CONTA_CC))==null?"":c.getString(c.getColumnIndex(Conta.COL_CONTA_CC)),c.getString(c.getColumnIndex(Conta.COL_OBS))==null?"":c.getString(c.getColumnIndex(Conta.COL_OBS)),c.getString(c.getColumnIndex(Conta.COL_DEMO))==null?"":c.getString(c.getColumnIndex(Conta.COL_DEMO)),c.getString(c.getColumnIndex(Conta.COL_ORDENACAO_LANCAM))==null?"":c.getString(c.getColumnIndex(Conta.COL_ORDENACAO_LANCAM)),c.getInt(c.getColumnIndex(Conta.COL_DIAS_LANCAM)),c.getInt(c.getColumnIndex(Conta.COL_COR_DESPESAS)),c.getInt(c.getColumnIndex(Conta.COL_COR_RECEITA)),c.getString(c.getColumnIndex(Conta.COL_TIPO_CONTA))==null?"":c.getString(c.getColumnIndex(Conta.COL_TIPO_CONTA)),c.getString(c.getColumnIndex(Conta.COL_SOMAR))==null?"":c.getString(c.getColumnIndex(Conta.COL_SOMAR)),c.getInt(c.getColumnIndex(Conta.COL_ORDEM)),c.getString(c.getColumnIndex(Conta.COL_DT_FECHAMENTO)),c.getInt(c.getColumnIndex(Conta.COL_DIA_VENCIMENTO)),c.getDouble(c.getColumnIndex(Conta.COL_VLR_LIMITE_CRED)),c.getDouble(c.getColumnIndex(Conta.COL_VLR_ORCAMENTO)),c.getDouble(c.getColumnIndex(Conta.COL_VLR_SALDO)));
					result.idPerfil=c.getInt(c.getColumnIndex(Conta.COL_ID_PERFIL));
					result.ordemExibicao=c.getInt(c.getColumnIndex(Conta.COL_ICONE));
					result.motivacao=c.getString(c.getColumnIndex(Conta.COL_MOTIVACAO))==null?"":c.getString(c.getColumnIndex(Conta.COL_MOTIVACAO));
					result.cor=c.getString(c.getColumnIndex(Conta.COL_PERFIL))==null?"":c.getString(c.getColumnIndex(Conta.COL_PERFIL));
					// A null in this column defaults to "S", not to the empty string used for the
					// other text columns.
					result.incluirFluxoCaixa=c.getString(c.getColumnIndex(Conta.COL_INCLUIR_FLUXO_CAIXA))==null?"S":c.getString(c.getColumnIndex(Conta.COL_INCLUIR_FLUXO_CAIXA));
					result.diaFechamento=c.getInt(c.getColumnIndex(Conta.COL_DIA_FECHAMENTO));
				}while(c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	public List<OrderGrade> getPedidoGrades(long idpeditem) {
		List<OrderGrade> result=new ArrayList<OrderGrade>();
		// Rows come back in ordem order. Unlike getPedidoCampos, an id whose full row can't be
		// read again is skipped rather than added as null.
		Cursor c=getReadableDatabase().query("pedidos_grades",new String[]{"idpedgrade"},"idpeditem=?",new String[]{String.valueOf(idpeditem)},null,null,"ordem",null);
		if(c!=null) {
			if(c.moveToFirst()) {
				OrderGrade grade;
				do {	
					long idpedgrade=c.getLong(c.getColumnIndex("idpedgrade"));
					Cursor c2=getReadableDatabase().query("pedidos_grades",new String[]{"idpedgrade","idpeditem","idmatgrade","idpedido","idmaterial","ds_item","qtde","obs","ordem"},"idpedgrade=?",new String[]{String.valueOf(idpedgrade)},null,null,null,null);
					grade=null;
					if(c2!=null) {
						if(c2.moveToFirst()) {
							grade=new OrderGrade();
							grade.gradeId=c2.getLong(c2.getColumnIndex("idpedgrade"));
							grade.itemId=c2.getLong(c2.getColumnIndex("idpeditem"));
							grade.matGradeId=c2.getLong(c2.getColumnIndex("idmatgrade"));
							grade.orderId=c2.getLong(c2.getColumnIndex("idpedido"));
							grade.materialId=c2.getLong(c2.getColumnIndex("idmaterial"));
							grade.itemName=c2.getString(c2.getColumnIndex("ds_item"))==null?"":c2.getString(c2.getColumnIndex("ds_item"));
							grade.quantity=c2.getDouble(c2.getColumnIndex("qtde"));
							grade.note=c2.getString(c2.getColumnIndex("obs"))==null?"":c2.getString(c2.getColumnIndex("obs"));
							grade.order=c2.getInt(c2.getColumnIndex("ordem"));
						}
						c2.close();
					}
					if(grade!=null)
						result.add(grade);
				} while (c.moveToNext());
			}
			c.close();
		}		
		return result;
	}

	public Map<String,SyncItem> getCodSincMap(Customer customer,String tabela,String campo) {
		SQLiteDatabase bd=getReadableDatabase();
		Map<String, SyncItem> result=new HashMap<String, SyncItem>();
		// Rows with a null or empty cod_sinc are left out. Columns are read by position 0, 1, 2,
		// so the projection order must not change.
		Cursor c=bd.query(tabela, new String[] {"cod_sinc",campo,"_rev_web"},"idusuario=? and ifnull(cod_sinc, '') <> ''",new String[] { String.valueOf(customer.customerId)},null,null,null,null);
		if(c!=null) {
			SyncItem km;
			if(c.moveToFirst()) {
				do {
					km=new SyncItem(c.getString(0)==null?"":c.getString(0),c.getInt(1),c.getString(2)==null?"":c.getString(2));
					// If two rows give the same key, the row read later replaces the earlier one.
					result.put(km.key, km);
				} while(c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	
	public void setPedidoRotaItem(long idpedido,long idrotaitem) {
		SQLiteDatabase bd=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idrotaitem", Long.valueOf(idrotaitem));		
		// If no order has this idpedido, no row changes and nothing reports it.
		bd.update("pedidos", values, "idpedido=?",new String[]{String.valueOf(idpedido)});
	}	
	
	public void saveListaEnvio(ListaEnvio l) {
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("idusuario", Long.valueOf(resolveUserId(l.userId)));
		values.put("idtabpreco", Long.valueOf(l.priceTableId));		
		values.put("ds_le", l.description);
		values.put("ordem", Integer.valueOf(l.order));		
		values.put("tipo_lista", l.listType);
		values.put("tipo_envio", l.sendType);
		values.put("ordenacao", l.sortOrder);
		values.put("assunto", l.subject);
		values.put("corpo", l.body);
		values.put("assinatura", l.signature);
		values.put("com_preco", l.withPrice);
		values.put("com_imagens", l.withImages);
		values.put("com_estoque", l.withStock);
		values.put("exibir_estoque", l.showStock);
		values.put("caminho_anexo", l.attachmentPath);
		// The same rule applies: an id of 0 inserts and stores the new id in l, and any other id
		// overwrites that row.
		if(l.id==0) {		
			l.id=nextSequence("listas_envio",true);
			values.put("idle", Long.valueOf(l.id));
			db.insert("listas_envio", null, values);
		} else {
			db.update("listas_envio", values, "idle=?",new String[]{String.valueOf(l.id)});
		}
	}
	
	public final void createCargasItensTable(SQLiteDatabase bd) {
		if(tableExists(bd,"cargas_itens"))
			return;
		String sql; 
		// The column list is split over two strings. This part ends with a comma, and the execSQL
		// below closes the parenthesis, so the two must stay joined.
		sql="CREATE TABLE cargas_itens ("+"idcargaitem"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+"idcarga"+" INTEGER NOT NULL,"+"instrucoes"+" VARCHAR(1000),"+"idpedido"+" INTEGER,"+"ordem"+" INTEGER,"+"sidcargaitem"+" VARCHAR(36),";
		bd.execSQL(sql+"_rev"+" VARCHAR(36),"+"sidcarga"+" VARCHAR(36))");
		bd.execSQL("CREATE INDEX cargas_itens_001_ix ON cargas_itens ("+"idcarga"+");");
		bd.execSQL("CREATE INDEX cargas_itens_002_ix ON cargas_itens ("+"sidcarga"+");");
		bd.execSQL("CREATE INDEX cargas_itens_003_ix ON cargas_itens ("+"idpedido"+");");
		bd.execSQL("CREATE INDEX cargas_itens_004_ix ON cargas_itens ("+"ordem"+");");
	}
	
	public void deleteConta(long idconta) {
		SQLiteDatabase db=getWritableDatabase();
		// The ledger rows in contas_lanc go first and the account second, inside one transaction.
		// Either both deletes are kept or neither is.
		db.beginTransaction();
		try{
			db.delete("contas_lanc",Conta.COL_ID_CONTA + " = ?",new String[]{String.valueOf(idconta)});
			db.delete("contas",Conta.COL_ID_CONTA + " = ?",new String[]{String.valueOf(idconta)});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}

    // ---- from AppDatabase.java ----
/**
 * SQLiteOpenHelper subclass that creates and extends tables and maps rows for companies,
 * configuration, price table items and images.
 */

    /**
     * Zero means no profile is set. saveCompany refuses to run until this is positive.
     */
    /**
     * Keys are the table name followed by the column name, for columns already handled by
     * addColumnIfNotExists.
     */
    public ArrayList<String> checkedColumns = new ArrayList<>();

    public void saveCompany(Company2 entity) {
        SQLiteDatabase db = getWritableDatabase();

        // The profile check runs after the writable database is opened, so a missing profile still
        // opens the database before throwing. Any dbProfileId of zero or below is rejected, so a
        // save is only possible once a positive profile has been set.
        if (profileId <= 0)
            throw new AssertionError("Nenhum perfil definido para a empresa.");

        ContentValues values = new ContentValues();
        // A profileId of 0 on the entity means "use the helper's current profile". Any other
        // value, including a negative one, is stored as given.
        values.put("idperfil", entity.profileId == 0 ? profileId : entity.profileId);
        values.put("referencia", entity.reference);
        values.put("nome", entity.name);
        // Rewritten on every save together with nome, so the search column follows the current
        // name.
        values.put("nome_busca", app.common.CommonUtils.removeAccents(entity.name, false));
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
        values.put("dt_atualizacao", entity.updatedAt);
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

        values.put("idcobranca", entity.chargeId);
        values.put("idcondpagto", entity.paymentTermsId);

        values.put("limite_cred", entity.creditLimit);
        values.put("vlr_aberto_limite_cred_web", entity.openCreditWeb);

        // Sem idempresa: insere como novo registro com o próximo id
        if (entity.companyId == 0) {
            long id = nextSequence("empresas", true);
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
                config.loggedUserId = cursor.getInt(cursor.getColumnIndex("idusuario_logado"));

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
        createIndex(db, "titulos_baixas", 1, "idtitulo");
        createIndex(db, "titulos_baixas", 2, "dt_baixa");
        createIndex(db, "titulos_baixas", 3, "dt_cadastro");
        createIndex(db, "titulos_baixas", 4, "vlr_baixa");
        createIndex(db, "titulos_baixas", 5, "idpedido");
        createIndex(db, "titulos_baixas", 6, "idempresa");
        createIndex(db, "titulos_baixas", 7, "sidbaixa");
        createIndex(db, "titulos_baixas", 8, "sidtitulo");
        createIndex(db, "titulos_baixas", 9, "sidpedido");
        createIndex(db, "titulos_baixas", 10, "nro_recibo");
        createIndex(db, "titulos_baixas", 11, "idconta");
        createIndex(db, "titulos_baixas", 12, "iddocto");
        createIndex(db, "titulos_baixas", 13, "idvendedor");
        createIndex(db, "titulos_baixas", 14, "idusuario");
    }

}
