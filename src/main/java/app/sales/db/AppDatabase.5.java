package app.sales.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppDatabase extends SQLiteOpenHelper {
    public long idusuario = 0;
    /**
     * The current profile id. Values of 0 or less make save_grade throw, and ensureDefaultPerfil
     * sets it only when it creates the first profile.
     */
    public long idperfil = 0;


    /**
     * The cursor must already sit on a row and expose every column named here. A missing column
     * gives index -1, and the read then fails. NULL numeric columns read as 0 through the SQLite
     * cursor getters.
     */
    public final Material readMaterial(Cursor cursor) {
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
        Material material = new Material(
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
                (double) cursor.getDouble(cursor.getColumnIndex("estoque_real")),
                (double) cursor.getDouble(cursor.getColumnIndex("vlr_custo")),
                (double) cursor.getDouble(cursor.getColumnIndex("perc_lucro")),
                (tipoCalc = cursor.getString(cursor.getColumnIndex("tipo_calc"))) == null ? "P" : tipoCalc,
                (double) cursor.getDouble(cursor.getColumnIndex("dt_atualizacao")),
                cursor.getLong(cursor.getColumnIndex("idimg_padrao")),
                get_onlyUsuarioID(cursor.getLong(cursor.getColumnIndex("idusuario"))),
                (codBarras = cursor.getString(cursor.getColumnIndex("cod_barras"))) == null ? "" : codBarras,
                (codSim1 = cursor.getString(cursor.getColumnIndex("cod_sim1"))) == null ? "" : codSim1,
                (codSim2 = cursor.getString(cursor.getColumnIndex("cod_sim2"))) == null ? "" : codSim2,
                (codSim3 = cursor.getString(cursor.getColumnIndex("cod_sim3"))) == null ? "" : codSim3,
                (codSim4 = cursor.getString(cursor.getColumnIndex("cod_sim4"))) == null ? "" : codSim4,
                (codSim5 = cursor.getString(cursor.getColumnIndex("cod_sim5"))) == null ? "" : codSim5,
                (double) cursor.getDouble(cursor.getColumnIndex("perc_comissao")),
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
                (double) cursor.getDouble(cursor.getColumnIndex("estoque_min")),
                (double) cursor.getDouble(cursor.getColumnIndex("estoque_max")),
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
        material.webMaterialId = cursor.getInt(cursor.getColumnIndex("idmaterial_web"));
        String revWeb = cursor.getString(cursor.getColumnIndex("_rev_web"));
        material.revWeb = revWeb == null ? "" : revWeb;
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
    public BaseRecord get_Pedido(long id_pedido){
        BaseRecord pedido;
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
                    tabpreco_item = get_TabPrecoItem(cursor.getLong(0));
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
        if (this.idperfil > 0) {
            SQLiteDatabase conn;
            ContentValues values;

            conn = this.getWritableDatabase();
            values = new ContentValues();
            values.put("ds_grade", grade.gradeName);
            // A grade with profileId 0 is filed under the session's current profile instead.
            values.put("idperfil", grade.profileId == 0 ? this.idperfil : grade.profileId);
            values.put("obs", grade.note);
            values.put("info_itens", grade.itemsInfo);
            values.put("ordem", grade.order);
            if (grade.idgrade == 0) {
                // The new id is written onto the grade before the insert, so the caller's object
                // carries the id that the row is stored under.
                grade.idgrade = this.newSequence("grades", true);
                values.put("idgrade", grade.idgrade);
                conn.insert("grades", null, values);
            } else
                conn.update("grades", values, "idgrade=?", new String[]{String.valueOf(grade.idgrade)});
        } else
            throw new AssertionError("Nenhum perfil definido.");
    } // save_grade


    /**
     * Idempotent: returns at once if areas_gerais already exists. It works on the connection it is
     * handed rather than opening one through the helper.
     */
    public final void create_table_areasgerais(SQLiteDatabase dbConn) {
        if (this.exists_table(dbConn, "areas_gerais"))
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
            this.idperfil = perfil.idperfil;
        }
        List<User> users = this.listUsers();
        long profile_id;
        for (User user : users) {
            if (user.profileId == 0) {
                // The profile chosen is always the first in getAllProfiles order, the same one for
                // every unassigned user.
                profile_id = perfis.get(0).idperfil;
                user.profileId = profile_id;
                SQLiteDatabase db;
                ContentValues contentValues;

                db = this.getWritableDatabase();
                contentValues = new ContentValues();
                contentValues.put("idperfil", profile_id);
                db.update("usuarios", contentValues, "idusuario=?", new String[]{String.valueOf(user.idusuario)});
            }
        }
    }





    /**
     * status must not be null, since length() is called on it. An empty status disables the ativo
     * filter. Rows come back in "ordem" order, and each one costs a further get_CondPagto lookup.
     */
    public List<CondPagto> get_CondPagtos(long userId, String status) {
        Cursor cursor;
        List<CondPagto> condlist;
        String where;
        String suphere;

        SQLiteDatabase db = this.getReadableDatabase();
        condlist = new ArrayList<CondPagto>();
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
                    condlist.add(get_CondPagto(cursor.getInt(cursor.getColumnIndex("idcondpagto"))));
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
    public BaseRecord readPedido(SQLiteDatabase db1, long id) {
        SQLiteDatabase db;
        if (db1 == null)
            db = this.getReadableDatabase();
        else
            db = db1;

        BaseRecord pedidos;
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
                pedidos = new BaseRecord(
                            cursor.getLong(cursor.getColumnIndex("idpedido")),
                        get_onlyUsuarioID(cursor.getLong(cursor.getColumnIndex("idusuario"))),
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
                    cond = get_TabPrecoItem(cursor.getLong(0));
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
    public void updatePedidoSync(BaseRecord pedido) {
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
        db.update("pedidos", contentValues, "idpedido=?", new String[]{String.valueOf(pedido.idpedido)});
    } // updatePedidoSync
}
