package app.sales.db;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.lannotro.vendas.dao.Conta;
import java.util.Map;

/**
 * Schema upgrade helper for the sales database. onUpgrade has two tiers: a one-time catch-up for
 * databases older than version 1714, then a short list of additions that runs on every version
 * increase.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Public and mutable, so any class can replace or clear the shared helper. It starts null, so
     * a read before assignment gets null.
     */
    public static AppDatabase instance = null;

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

                Map<Long, PaymentMethod> paymentMethodCache = PaymentMethods.paymentMethodCache;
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
                addIntegerColumn(db, "contas", Conta.IDCONTA);
                addVarcharColumn(db, "contas", Conta.PERMISSOES, 1);
                addVarcharColumn(db, "contas", Conta.PERMITE_DOADOR, 1);
                addIntegerColumn(db, "contas", Conta.IDBANCO);
                addIntegerColumn(db, "contas", Conta.IDTIPO);

                addVarcharColumn(db, "contas", Conta.SIDAG, 50);
                addIntegerColumn(db, "contas", Conta.ORDEM);
                addIntegerColumn(db, "contas", Conta.IDCOBRANCA);

                addRealColumn(db, "contas", Conta.SALDO);
                addRealColumn(db, "contas", Conta.SALDO_LIMITE);

                addRealColumn(db, "contas", Conta.NOME_BUSCA);
                Map<Long, FinancialCategory> categoriesById = CatFinanceira.categoriesById;
                addVarcharColumn(db, "contas_lanc", "ds_lanc", 255);
                addIntegerColumn(db, "contas_lanc", "idcatfinan");
                addIntegerColumn(db, "contas_lanc", "idbaixa");
                addVarcharColumn(db, "contas_lanc", "origem", 10);

                String incomeCode = FinancialCategory.incomeCode;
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

                Map<String, Registro> registry = Registro.registry;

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

}
