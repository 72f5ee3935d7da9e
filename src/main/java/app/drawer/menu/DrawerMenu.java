/*
 * Builds and holds the navigation drawer's menu model: an ordered list of titled groups, each
 * holding shortcut items made from a label, an icon, two boolean arguments, a string key and a
 * click listener. buildSections rebuilds every group from scratch. It then asks the
 * ShortcutManager2 adapter to restore saved shortcuts, and if the adapter comes back empty it
 * seeds, persists and reloads a default set. The constructor publishes the newest menu through a
 * static field and casts its context to an Activity, which later dialogs, intents and the download
 * receiver depend on. getHighlightedItems and findItem only read the groups that buildSections has
 * filled, so they see no menu items until it has run.
 */
package app.drawer.menu;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.period.AccountLoader;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.EventDialogs;
import app.dialogs.InterestCalcDialog;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.ui2.DefaultValues;
import app.util.AppUtils;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.backup.google.GDriveRestoreActivity;
import com.lannotro.graph2.ListViewMultiChartActivity;
import com.lannotro.vendas.ConfigActivity;
import com.lannotro.vendas.ExportarExcelActivity;
import com.lannotro.vendas.SuporteActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.ZerarDadosActivity;
import com.lannotro.helpcenter.Helpdesk;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.download.AtualizacaoWSActivity;
import com.lannotro.vendas.download.OverlayCalcService;
import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;
import com.lannotro.vendas.drawer.HomeCaixaDiarioActivity;
import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.HomeCurbaABCActivity;
import com.lannotro.vendas.drawer.HomeESEstoqueFragment;
import com.lannotro.vendas.drawer.HomeListasEnvioActivity;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.drawer.HomeLstBaixasFragment;
import com.lannotro.vendas.drawer.HomeLstCargasActivity;
import com.lannotro.vendas.drawer.HomeLstCategoriasActivity;
import com.lannotro.vendas.drawer.HomeLstClassificacoesActivity;
import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;
import com.lannotro.vendas.drawer.HomeLstCobrancaFragment;
import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;
import com.lannotro.vendas.drawer.HomeLstComissaoPorProduto;
import com.lannotro.vendas.drawer.HomeLstCondPagtoActivity;
import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.drawer.HomeLstEnvioSMSActivity;
import com.lannotro.vendas.drawer.HomeLstFlexActivity;
import com.lannotro.vendas.drawer.HomeLstFormaCobActivity;
import com.lannotro.vendas.drawer.HomeLstInventarioFragment;
import com.lannotro.vendas.drawer.HomeLstLancSintetico;
import com.lannotro.vendas.drawer.HomeLstMarcasActivity;
import com.lannotro.vendas.drawer.HomeLstMovEstoqueFragment;
import com.lannotro.vendas.drawer.HomeLstMovimClientesActivity;
import com.lannotro.vendas.drawer.HomeLstNecessCompraFragment;
import com.lannotro.vendas.drawer.HomeLstProdutosActivity;
import com.lannotro.vendas.drawer.HomeLstProdutosVendidosFragment;
import com.lannotro.vendas.drawer.HomeLstRelEmpresasFragment;
import com.lannotro.vendas.drawer.HomeLstRotasActivity;
import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;
import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.drawer.HomeLstTransmitirOnlineV2;
import com.lannotro.vendas.drawer.HomeLstUsuariosActivity;
import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.drawer.HomeLstVendedoresActivity;
import com.lannotro.vendas.drawer.HomeVendasPorVendedorActivity;
import com.lannotro.vendas.drawer.OpcoesOnline2Activity;
import com.lannotro.vendas.drawer.PainelFinanActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.importar.ImportarCadastrosActivity;
import com.lannotro.vendas.pedido.ListaPrecoActivity;
import com.lannotro.vendas.tutorial.YouTubeTutorial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerMenu {

    /**
     * Overwritten by every constructor call, so it always points at the most recently constructed
     * menu, not necessarily the one currently on screen.
     */
    public static DrawerMenu instance;
    /**
     * Filled only by buildSections, in display order. Each group's index is set to the list size
     * right after the group is added, so indices start at 1. Across the seven groups built here
     * they run from 1 for the start group to 7 for the online group.
     */
    public List<MenuGroup> sections = new ArrayList<>();
    /**
     * Created once per menu in the constructor. buildSections uses it after the groups exist: it
     * calls restore, checks sortedItems, and when seeding defaults calls add, persist and restore
     * again.
     */
    public ShortcutManager2 adapter;

    /**
     * The context must really be an Activity: the cast throws ClassCastException otherwise. The
     * adapter is created last, after activity and callbacks are assigned, so the menu handed to
     * ShortcutManager2 already has both final fields set. The static instance is replaced before
     * any of that.
     */
    public DrawerMenu(Context context, MenuAction callbacks) {
        instance = this;
        activity = (Activity) context;
        this.callbacks = callbacks;
        adapter = new ShortcutManager2(this);
    }

    /**
     * The Activity passed to the constructor. It parents the screen-lock dialog and the account
     * picker, supplies some item labels, and is the context downloadReceiver uses to start the PDF
     * viewer.
     */
    public final Activity activity;
    public final MenuAction callbacks;

    /**
     * Shows a single-choice list with three options read from string resources, parented on the
     * menu's Activity. A tap on any option is handled by an AuthChoiceListener built around the
     * same menu. The cancel button has a null listener, so it only dismisses the dialog.
     */
    public static void showScreenLockOptions(DrawerMenu menu) {
        String[] options = new String[] {
                VMApp.getResString(R.string.desenho),
                VMApp.getResString(R.string.impressao_digital),
                VMApp.getResString(R.string.desativar)
        };
        AlertDialog.Builder b = new AlertDialog.Builder(menu.activity);
        b.setTitle(VMApp.getResString(R.string.definir_bloqueio_de_tela));
        // A checked index of -1 means no option starts selected, so the listener fires only on an
        // explicit tap.
        b.setSingleChoiceItems(options, -1, new AuthChoiceListener(menu));
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }

    // unificado para receita/despesa
    public static void showContaPicker(DrawerMenu menu, boolean isReceita) {
        // Starts from a fresh Transaction with codigoTipo set to "AV" and hands it to the dialog,
        // with null as the third argument. The same method serves both entry kinds; only the type
        // passed to selectTipo differs.
        Transaction transaction = new Transaction();
        transaction.codigoTipo = "AV";
        ContaLancamentoDialog dialog = new ContaLancamentoDialog(menu.activity, transaction, null);

        // Reads every account through the DatabaseHelper singleton with the application context,
        // so the query does not depend on the menu's Activity.
        List<Conta> contas = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getContas();
        ArrayList<Conta> contasDisponiveis = new ArrayList<>();
        // Drops any account whose motivacao equals the default account key, and any that is a
        // card, inactive or an objective. The survivors keep their database order. Example:
        // [default account, card, active checking] leaves only the checking account. If everything
        // is filtered out, the dialog still opens with an empty list. Because equals is called on
        // motivacao, every account's motivacao must be non-null.
        for (Conta conta : contas) {
            if (
                    conta.motivacao.equals(AccountLoader.defaultAccountKey())
                 || conta.isCartao()
                 || conta.isInativa()
                 || conta.isObjetivo()
            ) {
                continue;
            }
            contasDisponiveis.add(conta);
        }

        // These fields are set after construction but before show, so the dialog opens with the
        // account selector visible and limited to the filtered list. The type is set last, from
        // isReceita: true gives "R", false gives "D".
        dialog.usingContaList = true;
        dialog.contaSelectView.setVisibility(View.VISIBLE);
        dialog.contas = contasDisponiveis;
        dialog.selectTipo(isReceita ? "R" : "D");
        dialog.show();
    }

    /**
     * Sends a plain-text ACTION_SEND whose body is a resource template with the Play Store URL
     * formatted into it. Wrapping the intent in createChooser makes the user pick a target app on
     * every share. The chooser title is read through the application context, while the chooser
     * itself starts from the given Activity.
     */
    public static void shareApp(Activity context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, VMApp.getResString(R.string.app_vendas_mobile_para_vendedores));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(VMApp.getResString(R.string.ola_n_neu_baixei_o_app_vendas_mobile_no_meu_android), VMApp.getPlayStoreUrl()));
        context.startActivity(Intent.createChooser(intent, VMApp.instance.getApplicationContext().getString(R.string.compartilhar)));
    }

    // abre o PDF baixado assim que o download termina
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Must be registered by the caller to receive download-complete broadcasts. It looks up
        // the finished download by id and opens it as a PDF.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1. The query is then filtered by an id no
            // download has, moveToFirst returns false, and the receiver only closes the cursor.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor c = dm.query(query);
            // The status column index is resolved before moving the cursor; it depends only on the
            // query's columns, not on which row is current.
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (c.moveToFirst()) {
                int status = c.getInt(columnIndex);
                // Only a successful download is opened. Failed, paused, pending and running states
                // fall through silently.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Starts the viewer from the menu's Activity captured by this inner class, not
                    // from the broadcast's context. The receiver therefore depends on the menu
                    // that created it.
                    Context target = activity;
                    // The local URI column holds the file's location on the device as a string. It
                    // is parsed and sent with an explicit "application/pdf" type, so only apps
                    // that declare PDF support are offered.
                    Uri uri = Uri.parse(uriString);
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(uri, "application/pdf");
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        target.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(target.getApplicationContext(),
                                target.getString(R.string.nenhum_leitor_de_pdf_instalado_procure_e_instale_um_leitor_pelo_google_playstore),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Placed after the row check so the cursor is closed both when the id matched a row
            // and when the query found nothing.
            c.close();
        }
    };

    /**
     * Collects every child whose pinned flag is set, in group order and then child order. It then
     * always appends two new items for the two entry types, with keys "TransactionR" and
     * "TransactionD" built from Transaction's simple name. Example: two pinned children give a
     * list of four. Before buildSections runs, the result holds only the two appended items.
     */
    public List<ShortcutItem> getHighlightedItems() {
        List<ShortcutItem> shortcuts = new ArrayList<>();

        for (MenuGroup section : sections) {
            for (ShortcutItem child : section.children) {
                if (child.pinned) {
                    shortcuts.add(child);
                }
            }
        }

        // These two items are created on every call and never added to any group, so findItem
        // cannot return them and each call returns fresh objects.
        shortcuts.add(new ShortcutItem(
                this,
                VMApp.getResString(R.string.lancar_receita_text),
                R.drawable.img_lanc_receber,
                false,
                true,
                Transaction.class.getSimpleName() + "R", // key
                new SetFlagTrueListener(this)
        ));

        shortcuts.add(new ShortcutItem(
                this,
                VMApp.getResString(R.string.lancar_despesa_text),
                R.drawable.img_lanc_pagar,
                false,
                true,
                Transaction.class.getSimpleName() + "D", // key
                new SetFlagFalseListener(this)
        ));

        return shortcuts;
    }

    /**
     * Reads the application context from the VMApp singleton rather than from the menu's Activity.
     * Most item labels in buildSections are resolved through it.
     */
    public final Context getAppContext() {
        return VMApp.instance.getApplicationContext();
    }

    /**
     * Linear scan over all groups and children that returns the first child whose key equals the
     * argument, or null when none does. Keys are not unique: six items in the other-options group
     * use "", so findItem("") returns the first of them, the share item. Each child's key must be
     * non-null because equals is called on it.
     */
    public ShortcutItem findItem(String key) {
        for (MenuGroup section : sections) {
            for (ShortcutItem child : section.children) {
                if (child.key.equals(key)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Clears the groups first, so calling this again replaces the menu instead of appending
     * duplicates. Every item is a newly created object on each run. Adapter state is restored only
     * after the last group is filled.
     */
    public void buildSections() {
        sections.clear();

        // Each group is added to the list before its index is set, so index equals its 1-based
        // position. This start group gets 1.
        MenuGroup menuInicio = new MenuGroup(this, VMApp.getResString(R.string.inicio));
        sections.add(menuInicio);
        menuInicio.index = sections.size();
        // This item's label comes from the Activity, while its siblings are read through the
        // application context. Its key is also one of the default shortcut keys seeded at the end.
        menuInicio.addChild(new ShortcutItem(
                this,
                activity.getString(R.string.videos_tutoriais),
                R.drawable.img_tutorial_youtube,
                true,
                true,
                YouTubeTutorial.class.getSimpleName(), // key
                new TutorialListener(this)
        ));

        int all = DefaultValues.NONE;

        menuInicio.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.clientes),
                R.drawable.img_acompanhamento_clientes,
                true,
                true,
                HomeLstMovimClientesActivity.class.getSimpleName(), // key
                new MovimClientesListener(this)
        ));
        menuInicio.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.vendas_diarias),
                R.drawable.img_acompanhamento_diario,
                true,
                true,
                HomeVendasPorVendedorActivity.class.getSimpleName(), // key
                new SalesBySellerClickListener(this)
        ));
        menuInicio.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.grafico_diario),
                R.drawable.img_grafico_diario,
                true,
                true,
                ListViewMultiChartActivity.class.getSimpleName(), // key
                new ChartClickListener(this)
        ));

        // Second group, index 2. It holds the commercial screens and tools.
        MenuGroup menuVendas = new MenuGroup(this, VMApp.getResString(R.string.comercial));
        sections.add(menuVendas);
        menuVendas.index = sections.size();
        menuVendas.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_painel_final),
                R.drawable.dashboard,
                true,
                true,
                PainelFinanActivity.class.getSimpleName(), // key
                new PainelFinanceiroListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                activity.getString(R.string.contas),
                R.drawable.img_contas,
                true,
                true,
                HomeContasActivity.class.getSimpleName(), // key
                new ContasListener(this)
        ));
        // The key is the runtime simple class name of whatever object createOrderIntent returns
        // for the Activity, not a fixed class literal. The budget item below appends "O" to the
        // same name so the two keys stay distinct.
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.venda),
                R.drawable.img_venda,
                true,
                true,
                AppUtils.createOrderIntent(activity).getClass().getSimpleName(), // key
                new VendaListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.caixa_diario),
                R.drawable.img_menu_caixa_diario,
                true,
                true,
                HomeCaixaDiarioActivity.class.getSimpleName(), // key
                new CaixaDiarioListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                activity.getString(R.string.catalogos),
                R.drawable.img_listas_envio,
                true,
                true,
                HomeListasEnvioActivity.class.getSimpleName(), // key
                new SendListsClickListener(this)
        ));
        // OpenScreenListener receives the target class directly, and the key is that same class's
        // simple name.
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.envio_de_sms),
                R.drawable.img_menu_sms,
                true,
                true,
                HomeLstEnvioSMSActivity.class.getSimpleName(),
                new OpenScreenListener(this, HomeLstEnvioSMSActivity.class)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.cargas),
                R.drawable.img_menu_cargas,
                true,
                true,
                HomeLstCargasActivity.class.getSimpleName(), // key
                new CargasListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.rotas),
                R.drawable.menu_rotas,
                true,
                true,
                HomeLstRotasActivity.class.getSimpleName(), // key
                new RotasListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.calculadora_flutuante),
                R.drawable.img_calc_circle,
                true,
                true,
                OverlayCalcService.class.getSimpleName(), // key
                new OverlayCalcListener(this)
        ));
        // Same base name as the sale item plus "O". Without the suffix, findItem would return the
        // sale item for both keys, because it stops at the first match.
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.orcamento),
                R.drawable.img_orcamento,
                true,
                true,
                AppUtils.createOrderIntent(activity).getClass().getSimpleName() + "O", // key
                new OrcamentoListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.consulta_de_precos),
                R.drawable.img_lista_preco_info,
                true,
                true,
                ListaPrecoActivity.class.getSimpleName(), // key
                new ListaPrecoListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.agendamento),
                R.drawable.img_evento,
                true,
                true,
                EventDialogs.class.getSimpleName(), // key
                new AgendamentoListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.entrada_saida_manual_de_estoque),
                R.drawable.menu_entrada_saida_manual,
                true,
                true,
                HomeESEstoqueFragment.class.getSimpleName(), // key
                new EstoqueManualListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.documentos_de_entrada_saida),
                R.drawable.menu_doctos,
                true,
                true,
                HomeLstDoctosFragment.class.getSimpleName(),
                new DoctosListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.flex),
                R.drawable.img_menu_flex,
                true,
                true,
                HomeLstFlexActivity.class.getSimpleName(), // key
                new FlexListener(this)
        ));
        menuVendas.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.calculadora_de_juros),
                R.drawable.img_calc_juros,
                true,
                true,
                InterestCalcDialog.class.getSimpleName(), // key
                new InfoPanelListener(this)
        ));

        // Third group, index 3. It holds the report screens.
        MenuGroup menuRelatorios = new MenuGroup(this, VMApp.getResString(R.string.relatorios));
        sections.add(menuRelatorios);
        menuRelatorios.index = sections.size();
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.relatorio_de_vendas),
                R.drawable.menu_vendas,
                true,
                true,
                HomeLstVendasSinteticoFragment.class.getSimpleName(),
                new SalesReportClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.rel_produtos_vendidos_analitico),
                R.drawable.menu_produtos_vendidos_analitico,
                true,
                true,
                HomeLstProdutosVendidosFragment.class.getSimpleName(),
                new ProductsSoldClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.vendas_margem_rel_produtos_vendidos_sintetico),
                R.drawable.menu_produtos_vendidos,
                true,
                true,
                HomeLstVendasPorProdutoFragment.class.getSimpleName(),
                new SyntheticProductSalesClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.rel_necessidade_compra),
                R.drawable.menu_necess_compra,
                true,
                true,
                HomeLstNecessCompraFragment.class.getSimpleName(),
                new PurchaseNeedClickListener(this)
        ));
        // The receivable and payable titles items share one fragment class, so the suffixes "R"
        // and "P" keep their keys apart. The payments-received and payments-made items below use
        // the same scheme.
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_lst_titulos_receber),
                R.drawable.menu_titulos_receber,
                true,
                true,
                HomeLstTitulosFragment.class.getSimpleName() + "R",
                new ReceivableTitlesClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_lst_titulos_pagar),
                R.drawable.menu_titulos_receber,
                true,
                true,
                HomeLstTitulosFragment.class.getSimpleName() + "P",
                new PayableTitlesClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_lst_titulos_pagtos_recebidos),
                R.drawable.menu_pagamentos,
                true,
                true,
                HomeLstBaixasFragment.class.getSimpleName() + "R",
                new PaymentsReceivedClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_lst_titulos_pagtos_efetuados),
                R.drawable.menu_pagamentos,
                true,
                true,
                HomeLstBaixasFragment.class.getSimpleName() + "P",
                new PaymentsReportClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.comisscoes_por_produtos),
                R.drawable.menu_comissoes,
                true,
                true,
                HomeLstComissaoPorProduto.class.getSimpleName(),
                new CommissionProductClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.comisscoes_por_pagamento),
                R.drawable.menu_comissoes,
                true,
                true,
                HomeLstComisaoPorPagamentos.class.getSimpleName(),
                new CommissionPaymentClickListener(this)
        ));
        // Only the "R" variant is built here, so a lookup of this class name with "P" finds
        // nothing.
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.title_activity_lst_lanc_sintetico),
                R.drawable.menu_titulos_receber,
                true,
                true,
                HomeLstLancSintetico.class.getSimpleName() + "R",
                new SyntheticEntriesClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_movestoque),
                R.drawable.menu_mov_estoque,
                true,
                true,
                HomeLstMovEstoqueFragment.class.getSimpleName(),
                new StockMovementClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_inventario),
                R.drawable.menu_inventario,
                true,
                true,
                HomeLstInventarioFragment.class.getSimpleName(),
                new InventoryClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_relat_empresas),
                R.drawable.menu_rel_clientes,
                true,
                true,
                HomeLstRelEmpresasFragment.class.getSimpleName(),
                new CompaniesClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.cobranca),
                R.drawable.menu_rel_clientes,
                true,
                true,
                HomeLstCobrancaFragment.class.getSimpleName(),
                new CollectionClickListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.clientes_sem_vendas),
                R.drawable.menu_rel_clientes,
                true,
                true,
                HomeLstClientesSemVendas.class.getSimpleName(),
                new ClientesSemVendasListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.curva_abc),
                R.drawable.menu_rel_curva_abc,
                true,
                true,
                HomeCurbaABCActivity.class.getSimpleName(),
                new CurvaAbcListener(this)
        ));
        menuRelatorios.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.aniversarios),
                R.drawable.menu_rel_aniversarios,
                true,
                true,
                HomeLstAniversariosActivity.class.getSimpleName(),
                new AniversariosListener(this)
        ));

        // Fourth group, index 4. It holds the registration screens.
        MenuGroup menuCadastros = new MenuGroup(this, VMApp.getResString(R.string.cadastros));
        sections.add(menuCadastros);
        menuCadastros.index = sections.size();
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_empresas),
                R.drawable.menu_clientes,
                true,
                true,
                HomeLstEmpresasActivity.class.getSimpleName(),
                new EmpresasListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_produtos),
                R.drawable.menu_produtos,
                true,
                true,
                HomeLstProdutosActivity.class.getSimpleName(),
                new ProdutosListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.tabelas_de_precos),
                R.drawable.menu_tabpreco,
                true,
                true,
                HomeLstTabPrecosActivity.class.getSimpleName(),
                new TabPrecosListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_categorias),
                R.drawable.menu_categoria,
                true,
                true,
                HomeLstCategoriasActivity.class.getSimpleName(),
                new CategoriasListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_classificacoes),
                R.drawable.menu_classif,
                true,
                true,
                HomeLstClassificacoesActivity.class.getSimpleName(),
                new ClassificacoesListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_cond_pagtos),
                R.drawable.img_cond_pagtos,
                true,
                true,
                HomeLstCondPagtoActivity.class.getSimpleName(),
                new CondPagtoListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.formas_de_cobranca),
                R.drawable.img_forma_cobranca,
                true,
                true,
                HomeLstFormaCobActivity.class.getSimpleName(), // key
                new FormaCobrancaListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.marcas),
                R.drawable.menu_marca,
                true,
                true,
                HomeLstMarcasActivity.class.getSimpleName(),
                new BrandListClickListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.vendedores),
                R.drawable.img_menu_vendedores,
                true,
                true,
                HomeLstVendedoresActivity.class.getSimpleName(),
                new SellersListClickListener(this)
        ));
        menuCadastros.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.representadas),
                R.drawable.representadas,
                true,
                true,
                HomeLstUsuariosActivity.class.getSimpleName(),
                new UsersListClickListener(this)
        ));

        // Fifth group, index 5. Both of its items pass false as the fifth constructor argument,
        // unlike every item in the earlier groups.
        MenuGroup menuSuporte = new MenuGroup(this, VMApp.getResString(R.string.suporte));
        sections.add(menuSuporte);
        menuSuporte.index = sections.size();
        menuSuporte.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_chat_online),
                R.drawable.contato_chat,
                true,
                false,
                SuporteActivity.class.getSimpleName(),
                new OnlineChatClickListener(this)
        ));
        // Opens the target class through the generic OpenScreenListener instead of a dedicated
        // listener, like the SMS item and the online items.
        menuSuporte.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.contato_de_suporte),
                R.drawable.contato_chat,
                true,
                false,
                Helpdesk.class.getSimpleName(),
                new OpenScreenListener(this, Helpdesk.class)
        ));

        // Sixth group, index 6. Several of its items use an empty key, so findItem cannot tell
        // them apart.
        MenuGroup menuOutrasOpcoes = new MenuGroup(this, VMApp.getResString(R.string.outras_opcoes));
        sections.add(menuOutrasOpcoes);
        menuOutrasOpcoes.index = sections.size();
        // First child in the whole menu with an empty key, so it is what findItem("") returns.
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_indicar_amigo),
                R.drawable.menu_share,
                true,
                false,
                "",
                new HomeActionClickListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_backup),
                R.drawable.cloud_backup,
                true,
                true,
                GDriveConfigurarActivity.class.getSimpleName(),
                new DriveBackupClickListener(this)
        ));

        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_restore),
                R.drawable.cloud_restore,
                true,
                true,
                GDriveRestoreActivity.class.getSimpleName(),
                new DriveRestoreClickListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_importar_planilhas_modelos),
                R.drawable.importar,
                true,
                true,
                ImportarCadastrosActivity.class.getSimpleName(),
                new ImportExcelClickListener(this)
        ));

        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.exportar_para_excel),
                R.drawable.exportar_excel,
                true,
                true,
                ExportarExcelActivity.class.getSimpleName(),
                new ExportExcelClickListener(this)
        ));
        // Added only while extra options are enabled. When the flag is off, this key is absent and
        // every later item in this group moves up one position.
        if (AppUtils.isExtraOptionsEnabled()) {
            menuOutrasOpcoes.addChild(new ShortcutItem(
                    this,
                    getAppContext().getString(R.string.menu_drawer_importar_web_service),
                    R.drawable.integracao_web_service,
                    true,
                    true,
                    AtualizacaoWSActivity.class.getSimpleName(),
                    new WsUpdateClickListener(this)
            ));
        }

        // Uses the fully qualified class name, unlike the simple names used everywhere else. A
        // lookup for this item must therefore pass ConfigActivity's full name.
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.res_configuracoes),
                R.drawable.settings,
                true,
                true,
                ConfigActivity.class.getName(),
                new ConfigClickListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.excluir_dados),
                R.drawable.zerar_dados,
                true,
                false,
                ZerarDadosActivity.class.getSimpleName(),
                new WipeDataClickListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.bloqueio_de_tela),
                R.drawable.img_lock_close,
                true,
                false,
                "",
                new SecurityClickListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_avaliar),
                R.drawable.avaliar,
                true,
                false,
                "",
                new SiteOpenListener(this)
        ));
        // Another empty key, but unlike its neighbours it passes true as the fifth argument.
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                activity.getString(R.string.codigo_digital),
                R.drawable.img_digital_code,
                true,
                true,
                "",
                new InfoDialogListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_versao),
                R.drawable.info,
                true,
                false,
                "",
                new InstructionsDialogListener(this)
        ));
        menuOutrasOpcoes.addChild(new ShortcutItem(
                this,
                getAppContext().getString(R.string.menu_drawer_verificar_nova_versao),
                R.drawable.new_version,
                true,
                false,
                "",
                new UpdateCheckListener(this)
        ));

        // Seventh and last group, index 7. All three of its items open their screens through
        // OpenScreenListener.
        MenuGroup menuOnline = new MenuGroup(this, VMApp.getResString(R.string.versao_online));
        sections.add(menuOnline);
        menuOnline.index = sections.size();
        menuOnline.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.ativar_vendedor),
                R.drawable.img_menu_vendedores,
                true,
                true,
                AtivarCodVendedorOnlineActivity.class.getSimpleName(),
                new OpenScreenListener(this, AtivarCodVendedorOnlineActivity.class)
        ));
        menuOnline.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.opcoes_online),
                R.drawable.settings,
                true,
                true,
                OpcoesOnline2Activity.class.getSimpleName(),
                new OpenScreenListener(this, OpcoesOnline2Activity.class)
        ));
        menuOnline.addChild(new ShortcutItem(
                this,
                VMApp.getResString(R.string.transmitir),
                R.drawable.img_transmitir_vendas_cheio,
                true,
                true,
                HomeLstTransmitirOnlineV2.class.getSimpleName(),
                new OpenScreenListener(this, HomeLstTransmitirOnlineV2.class)
        ));

        // Runs only after every group is filled, so restore works against the complete set of
        // items built above.
        adapter.restore();

        // sem atalhos salvos: usa a seleção padrão
        if (adapter.sortedItems().size() == 0) {
            // Nine default keys, tried in this order. Each one matches an item that buildSections
            // always builds above, so none depends on the extra-options flag. A key with no
            // matching item would simply be skipped.
            List<String> selected = new ArrayList<>();
            selected.addAll(Arrays.asList(
                    YouTubeTutorial.class.getSimpleName(),
                    HomeLstEmpresasActivity.class.getSimpleName(),
                    HomeLstProdutosActivity.class.getSimpleName(),
                    HomeLstMovimClientesActivity.class.getSimpleName(),
                    HomeVendasPorVendedorActivity.class.getSimpleName(),
                    ListViewMultiChartActivity.class.getSimpleName(),
                    HomeLstVendasSinteticoFragment.class.getSimpleName(),
                    HomeLstComissaoPorProduto.class.getSimpleName(),
                    PainelFinanActivity.class.getSimpleName()
            ));

            for (String key : selected) {
                // The second findItem call repeats the scan and returns the same first match, so
                // the null check also protects the add below.
                if (findItem(key) == null) {
                    continue;
                }
                adapter.add(findItem(key));
            }

            // Persist writes the seeded selection, and restore reloads it. The adapter therefore
            // ends in the state that restoring saved data produces, the same path taken when
            // shortcuts were already saved.
            adapter.persist();
            adapter.restore();
        }

    } // buildSections
}
