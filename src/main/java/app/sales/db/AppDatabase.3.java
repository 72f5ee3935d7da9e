package app.sales.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.util.AppUtils;

/**
 * SQLiteOpenHelper subclass whose createTables builds the local schema. Every CREATE TABLE written
 * out in this method runs only when tableExists reports the table missing, so calling createTables
 * again on the same database adds only tables that are missing.
 */
public class AppDatabase extends SQLiteOpenHelper {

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
        createTitulosBaixasTable(db);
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
        createAreasGeraisTable(db);
        createMetasVendasTable(db);
        createAcessosSiteItensTable(db);
    }
}
