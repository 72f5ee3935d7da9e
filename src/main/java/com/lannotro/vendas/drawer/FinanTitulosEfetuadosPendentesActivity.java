/*
 * Lists one month of either open bill titles or settled payments for receivables or payables,
 * chosen by the "tipo" and "status" intent extras. recarregarLista queries on a worker thread
 * using the account group and the period, then on the UI thread fills one of two adapters, puts it
 * on the list, and shows the row count and total. Tapping a row opens a bottom sheet, and each
 * sheet has a click listener that runs the action; most actions end by calling recarregarLista.
 * The title adapter reports selection changes through the shared Observable, and update then
 * refreshes the menu and the title bar.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.ContaTituloAdapter;
import app.ui2.DefaultValues;
import app.ui2.PaymentAdapter;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Permissions;
import app.listener.AdjustmentCallback;
import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.OrderClickListener;
import app.report.BoletoDialogListener;
import app.report.BoletoDownloadTask;
import app.report.CreditRepository;
import app.report.MarkPaidListener;
import app.report.OrderPrintExporter;
import app.report.PendingTitlesCallback;
import app.report.PendingTitlesRefreshListener;
import app.report.ReportFileExporter;
import app.core.period.AccountLoader;
import app.core.period.BaixaActions;
import app.core.period.MonthPeriod;
import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FinanceQueries;
import app.dialogs.AlertBuilder;
import app.dialogs.BaixaTituloDialog;
import app.dialogs.BoletoPrintDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.InstallmentsDialog;
import app.dialogs.PaymentBatchDialog;
import app.dialogs.PaymentsDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.ShareOptionsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FinanTitulosEfetuadosPendentesActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        OrderClickListener,
        Observer {

    /**
     * "R" or "P"; it defaults to "R" from the extras. "P" flips the sign of the shown total, and
     * the value picks which report buttons the navigation sheet shows. It stays "" when the
     * activity starts without extras.
     */
    public String tipo = "";
    /**
     * "QT" lists settled payments through receitasAdapter. Any other value lists open titles
     * through selectionAdapter. The extras default is "AB", and several sheet buttons appear only
     * for "AB".
     */
    public String status = "";
    /**
     * Supplies the account ids and user ids that bound every query, and is passed on to the report
     * screens and to most dialogs.
     */
    public AccountLoader contasGrupo;
    /**
     * Holds open titles and their selection state; selection changes reach this activity through
     * observavel.
     */
    public ContaTituloAdapter selectionAdapter;
    /**
     * Holds settled payments; it is used only when status is "QT".
     */
    public PaymentAdapter receitasAdapter;

    public ListView listView;
    public TextView countText;
    public TextView balanceText;
    public View emptyView;
    public View gradeView;
    public TextView mesLabel;
    public View mesLeftView;
    public View mesRightView;

    /**
     * Month window: its start and end dates bound each query, and the arrows and label move it.
     */
    public MonthPeriod periodo;
    /**
     * Text from the last submitted search; onClose resets it to "" so the next reload is
     * unfiltered.
     */
    public String filtroBusca = "";
    public MesNavClickListener mesNavListener = new MesNavClickListener();
    /**
     * Raised on each reload; a result whose captured value no longer matches is dropped before it
     * touches the views.
     */
    private int reloadGeneration = 0;

    /**
     * Given to selectionAdapter in onCreate, so its notifications reach update.
     */
    public ObservableChangeNotifier observavel = new ObservableChangeNotifier();
    /**
     * Title built in onCreate; update restores it when selection mode ends.
     */
    public String tituloBase;

    /**
     * Set in onOptionsItemSelected before the sheet is shown, because onClick dismisses it first.
     */
    public BottomSheetDialogFragment navSheet;
    /**
     * Kept so TituloAbertoClickListener can dismiss the sheet before it runs an action.
     */
    public TituloAbertoSheet tituloSheet;
    /**
     * Kept so BaixaEfetuadaClickListener can dismiss the sheet before it runs an action.
     */
    public BaixaEfetuadaSheet baixaSheet;

    /**
     * Stays null until onCreateOptionsMenu runs; until then update passes null and
     * onPrepareOptionsMenu returns early.
     */
    public Menu optionsMenu;

    // Reloads the list when the work area changes
    public BroadcastReceiver areaTrabReceiver = new BroadcastReceiver() {
        // Registered only between onStart and onStop, so the broadcast reloads the list only while
        // the activity is started.
        @Override
        public void onReceive(Context context, Intent intent) {
            recarregarLista();
        }
    };

    /**
     * Builds the views and period from the intent extras, then runs the first load. The load comes
     * last because its UI callback uses every view found here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finan_titulos_efetuados_previstos_activity);

        // Registered before the adapter receives observavel, so no selection change can be missed.
        observavel.addObserver(this);

        Bundle extras = getIntent().getExtras();
        // Defaults used when no extras arrive: time 0, nav mode 0 and an empty group.
        long timeMillis = 0;
        int navMode = 0;
        String cmb_grupo = "";

        if (extras != null) {
            cmb_grupo = extras.getString("grupo", "");
            timeMillis = extras.getLong("timeinmillis", 0);
            navMode = extras.getInt("navmode", 0);
            tipo = extras.getString("tipo", "R");
            status = extras.getString("status", "AB");
            // Joins three pieces with spaces: the installments label, "efetuadas" for "QT" or
            // "pendentes" for anything else, and the group name.
            tituloBase = String.format("%s %s %s",
                    getString(R.string.parcelas),
                    getString(status.equals("QT") ? R.string.efetuadas : R.string.pendentes),
                    cmb_grupo);
            setTitle(tituloBase);
        }

        mesLeftView = findViewById(R.id.img_mes_left);
        mesLabel = (TextView) findViewById(R.id.txt_mes);
        mesRightView = findViewById(R.id.img_mes_right);

        // Passes this activity as the adapter's OrderClickListener, which makes onOrderClicked the
        // target of row-level clicks.
        selectionAdapter = new ContaTituloAdapter(this, this);
        selectionAdapter.observable = observavel;

        receitasAdapter = new PaymentAdapter(this, this);

        listView = (ListView) findViewById(R.id.lvTitulos);

        emptyView = (View) findViewById(R.id.llfinan_vazio);
        gradeView = (View) findViewById(R.id.llgrade_finan);

        countText = (TextView) findViewById(R.id.txt_nro_itens);
        balanceText = (TextView) findViewById(R.id.txt_vlr_saldo);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        // Loads the accounts for the group named in the extras; "" when there were no extras.
        contasGrupo = new AccountLoader(cmb_grupo);

        periodo = new MonthPeriod(timeMillis, navMode);

        mesLeftView.setOnClickListener(mesNavListener);
        mesRightView.setOnClickListener(mesNavListener);
        mesLabel.setText(periodo.formatLabel());
        // The label click goes through PendingTitlesRefreshListener, which wraps the same nav
        // listener that the arrows use.
        mesLabel.setOnClickListener(new PendingTitlesRefreshListener(mesNavListener));

        recarregarLista();

    }

    /**
     * Opens the titles report after two gates on the same permission key, one per type: first
     * CommonUtils.isNotRecognized, then Permissions.isNotAllowed. Either gate shows the blocked
     * alert and stops. The report receives the type, the group, the comma-joined account ids and
     * the period's time.
     */
    public void abrirRelatorioTitulos(String tipo) {
        if (CommonUtils.isNotRecognized("R".equals(tipo) ? "PERM_RELAT_TITULOS_RECEBER" : "PERM_RELAT_TITULOS_PAGAR")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            return;
        }
        if (Permissions.isNotAllowed("R".equals(tipo) ? "PERM_RELAT_TITULOS_RECEBER" : "PERM_RELAT_TITULOS_PAGAR")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            return;
        }
        Intent intent = new Intent(this, HomeLstTitulosFragment.class);
        intent.putExtra("tipo", tipo);
        intent.putExtra("grupo", contasGrupo.grupo);
        intent.putExtra("commatext_contas", AppUtils.joinIds(contasGrupo.getAccountIds()));
        intent.putExtra("timeinmillis", periodo.getTimeMillis());
        startActivity(intent);
    }

    /**
     * Same two-gate check as abrirRelatorioTitulos, using the paid or received payments keys, then
     * opens the settlements report with the same extras.
     */
    public void abrirRelatorioPagamentos(String tipo) {
        if (CommonUtils.isNotRecognized("R".equals(tipo) ? "PERM_RELAT_PAGTOS_RECEBIDOS" : "PERM_RELAT_PAGTOS_EFETUADOS")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            return;
        }
        if (Permissions.isNotAllowed("R".equals(tipo) ? "PERM_RELAT_PAGTOS_RECEBIDOS" : "PERM_RELAT_PAGTOS_EFETUADOS")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            return;
        }
        Intent intent = new Intent(this, HomeLstBaixasFragment.class);
        intent.putExtra("tipo", tipo);
        intent.putExtra("grupo", contasGrupo.grupo);
        intent.putExtra("commatext_contas", AppUtils.joinIds(contasGrupo.getAccountIds()));
        intent.putExtra("timeinmillis", periodo.getTimeMillis());
        startActivity(intent);
    }

    /**
     * requestCode is not checked, so any OK result that carries an "idbaixa" above 0 shows that
     * settlement's receipt and reloads. getLong returns 0 when the key is absent, so such results
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {

            long rId = data.getExtras().getLong("idbaixa");

            if (rId > 0) {
                ArrayList<Long> baixaIds = new ArrayList<>();
                baixaIds.add(rId);
                new ReceiptDialog(this, baixaIds)
                        .showDialog();

                recarregarLista();
            }
        }
    }

    /**
     * Reached only from NavegacaoSheet buttons, which are wired to this activity; navSheet is
     * closed before each action.
     */
    @Override
    public void onClick(View v) {
        navSheet.dismiss();
        switch (v.getId()) {
            case R.id.btn_pagamentos_recebidos:
                abrirRelatorioPagamentos("R");
                break;
            case R.id.btn_pagamentos_efetuados:
                abrirRelatorioPagamentos("P");
                break;

            case R.id.btn_rel_receitas:
                abrirRelatorioTitulos("R");
                break;
            case R.id.btn_rel_despesas:
                abrirRelatorioTitulos("P");
                break;


            case R.id.btn_enviar_sms:
                sendSMS();
                break;

            case R.id.btn_exportar_excel:

                // "AB" exports the titles now in selectionAdapter; any other status exports the
                // settlements in receitasAdapter. Each export uses its own exporter class and its
                // own options value.
                if (status.equals("AB")) {
                    ArrayList<BillTitle> avulsos = new ArrayList<>();
                    for (int i = 0; i < selectionAdapter.getCount(); i++) {
                        BillTitle t = selectionAdapter.getItem(i);
                        // Null rows are skipped, so the export holds only real items.
                        if (t == null) continue;
                        avulsos.add(t);
                    }
                    OrderPrintExporter ap = new OrderPrintExporter(this, periodo, contasGrupo, avulsos, tipo);
                    ShareOptionsDialog fd = new ShareOptionsDialog(this, ap);
                    fd.options = 127;
                    fd.showOptions();
                } else {
                    var baixas = new ArrayList<PaymentSettlement>();
                    for (int i = 0; i < receitasAdapter.getCount(); i++) {
                        var pp = (PaymentSettlement) receitasAdapter.getPayment(i);
                        if (pp == null) continue;
                        baixas.add(pp);
                    }
                    ReportFileExporter ap = new ReportFileExporter(this, periodo, contasGrupo, baixas, tipo);
                    ShareOptionsDialog fd = new ShareOptionsDialog(this, ap);
                    fd.options = 121;
                    fd.showOptions();
                }
                break;


            // New receivable; its save callback reloads the list so the new title shows at once.
            case R.id.btn_add_receita:
                BillTitle title = new BillTitle();
                title.type = "R";
                ReceivableDialog cls = new ReceivableDialog(this, contasGrupo, title, false,
                        new ItemSaveCallback() {
                            @Override
                            public void onSaved(BillTitle item) {
                                recarregarLista();
                            }
                        });
                cls.dialog.show();
                break;
            case R.id.btn_add_despesa:

                // Only payable creation is blocked on a free license; receivables go through
                // without this check.
                if (AppConfig.isFreeLicense()) {
                    new AlertBuilder(this).dialog.show();
                } else {
                    BillTitle title1 = new BillTitle();
                    title1.type = "P";
                    ReceivableDialog cls1 = new ReceivableDialog(this, contasGrupo, title1, false,
                            new ItemSaveCallback() {
                                @Override
                                public void onSaved(BillTitle item) {
                                    recarregarLista();
                                }
                            });
                    cls1.dialog.show();

                }
                break;

            case R.id.btn_enviar_cobranca:
                Intent intent = new Intent(this, HomeLstCobrancaEmailFragment.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Only a submitted search filters the list. Returning false leaves the SearchView to its
     * default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filtroBusca = query;
        recarregarLista();
        return false;
    }

    /**
     * Typing alone does not filter, because only submit changes filtroBusca.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Needs a ready SIM. Collects the receivable titles now in selectionAdapter, rebuilds SMS
     * group 2 from them, and opens the SMS screen on that same group id.
     */
    void sendSMS() {


        if (!ServiceSMS.isSimReady()) {
            AppUtils.showMessage(this, VMApp.getResourceString(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));

            return;
        }


        ArrayList<BillTitle> passados = new ArrayList<BillTitle>();

        for (int i = 0; i < selectionAdapter.getCount(); i++) {

            BillTitle item = selectionAdapter.getItem(i);

            if (item != null && item.isReceivable()) {

                passados.add(item);
            }
        }

        HomeLstCobrancaSMSActivity.regenerateGroupSms(passados, 2L);

        Intent intent = new Intent(this, HomeLstCobrancaSMSActivity.class);
        intent.putExtra("_idgruposms", 2L);
        startActivity(intent);

    }

    /**
     * Queries on a new worker thread and applies the results on the UI thread. Each call starts
     * its own thread, so overlapping calls can finish in any order, but only the latest call
     * fills the list.
     */
    public void recarregarLista() {

        final FinanTitulosEfetuadosPendentesActivity that = this;
        // Takes the generation, filter and period dates here, so later changes made while the
        // thread runs do not mix into this result.
        final int geracao = ++reloadGeneration;
        final String fFiltro = filtroBusca;
        final AppDate inicio = periodo.getStartDate();
        final AppDate fim = periodo.getEndDate();

        Thread t = new Thread(new Runnable() {
            public void run() {
                final DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                // The period dates and filtroBusca are taken when the call is made, not when the
                // worker thread runs.
                List<Long> contas = contasGrupo.getAccountIds();
                ArrayList<PaymentSettlement> baixas = new ArrayList<>();
                ArrayList<BillTitle> titulos = new ArrayList<BillTitle>();
                double totaldt = 0;

                // Settled mode sums settledAmount over the payments; for example 80 and 20 give
                // 100.
                if (status.equals("QT")) {
                    List<Long> clienti = contasGrupo.getUserIds();


                    baixas.addAll(FinanceQueries.listBaixas(db, clienti, contas, tipo, inicio, fim, fFiltro));

                    for (PaymentSettlement bb : baixas) {

                        totaldt += bb.settledAmount;
                    }
                } else {
                    List<Long> clienti = contasGrupo.getUserIds();

                    // Open mode sums each title's balance; for example balances 100 and 50 give
                    // 150.
                    titulos.addAll(FinanceQueries.listTitulosByConta(db, clienti, contas, tipo, fFiltro, inicio, fim));

                    for (BillTitle t : titulos) {

                        totaldt += t.balance;
                    }

                }
                final double fTotaldt = totaldt;


                ((Activity) (that)).runOnUiThread(new Runnable() {
                    public void run() {

                        // Stale result check: if call A got 1 and call B got 2, A's result is
                        // dropped when it arrives after B.
                        if (geracao != reloadGeneration) return;
                        try {
                            // Both adapters and both views are reset first, so rows from the other
                            // mode never linger.
                            receitasAdapter.clear();
                            selectionAdapter.clear();

                            emptyView.setVisibility(View.GONE);
                            gradeView.setVisibility(View.GONE);

                            // With no rows only the empty view stays visible; the count and total
                            // keep their old text.
                            if (titulos.size() + baixas.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                return;
                            }

                            if (status.equals("QT")) {
                                receitasAdapter.addAll(baixas);
                                // The list's adapter is swapped on each load; the long click
                                // listener compares against it to tell which mode is active.
                                listView.setAdapter(receitasAdapter);
                                receitasAdapter.notifyDataSetInvalidated();
                            } else {
                                selectionAdapter.addAll(titulos);
                                listView.setAdapter(selectionAdapter);
                                selectionAdapter.notifyDataSetInvalidated();

                            }
                            countText.setText(String.valueOf(titulos.size() + baixas.size()));
                            // Payables show the sum negated: the 150 total above appears as -150
                            // when tipo is "P".
                            balanceText.setText(AppUtils.formatCurrency(fTotaldt * (tipo.equals("P") ? -1 : 1)));

                            FlexHelper.setFlagStyle(balanceText, tipo.equals("P"));
                            gradeView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            String error = e.toString();
                        }
                    }
                });
            }
        });

        t.start();

    }

    /**
     * In settled mode a tap opens the settlement sheet. Otherwise a tap opens the title sheet, or,
     * in selection mode, toggles that title using its balance.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

            if (status.equals("QT")) {

                PaymentSettlement item = (PaymentSettlement) adapterView.getItemAtPosition(i);
                if (item == null) return;

                BaixaEfetuadaClickListener baixaEfetuada = new BaixaEfetuadaClickListener(item);
                baixaSheet = new BaixaEfetuadaSheet();
                baixaSheet._baixaEfetuada = baixaEfetuada;
                baixaSheet.show(getSupportFragmentManager(), baixaSheet.getTag());

            } else {
                BillTitle item = (BillTitle) adapterView.getItemAtPosition(i);
                if (item == null) return;

                if (selectionAdapter.selectionMode == false) {

                    TituloAbertoClickListener tituloAberto = new TituloAbertoClickListener(item);
                    tituloSheet = new TituloAbertoSheet();
                    tituloSheet._tituloAberto = tituloAberto;
                    tituloSheet.status = status;
                    tituloSheet.show(getSupportFragmentManager(), tituloSheet.getTag());

                } else {
                    selectionAdapter.toggleSelection(item.titleRowId, item.balance);
                }
            }

        }

    };

    /**
     * Acts only while selectionAdapter is on the list. Each long press clears the selection and
     * flips selection mode. On entering the mode, the pressed title becomes the first one
     * selected. Returning true consumes the press, so no tap also fires.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (selectionAdapter == adapterView.getAdapter()) {

                selectionAdapter.clearSelection();
                selectionAdapter.setSelectionMode(!selectionAdapter.selectionMode);

                if (selectionAdapter.selectionMode) {
                    BillTitle item = selectionAdapter.getItem(position);
                    if (item == null) {
                        return true;
                    }

                    selectionAdapter.toggleSelection(item.titleRowId, item.balance);
                }
            }

            return true;
        }
    };

    /**
     * Keeps the menu for update and wires the search box. Closing the search clears the filter and
     * reloads the full list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_finan_titulos_previsto, menu);

        optionsMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint(VMApp.getResourceString(R.string.nome_ou_parcela));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filtroBusca = "";
                recarregarLista();
                return false;
            }

        });

        return true;
    }

    /**
     * Visibility follows the selected total: at 0, search and the finance menu show and execute
     * hides; any positive total reverses all three.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) return false;

        MenuItem searchIitem = menu.findItem(R.id.search);
        if (searchIitem != null) {
            searchIitem.setVisible(selectionAdapter.getSelectedTotal() == 0);
        }

        MenuItem itemFinan = menu.findItem(R.id.action_menu_finan);
        if (itemFinan != null) {
            itemFinan.setVisible(selectionAdapter.getSelectedTotal() == 0);
        }

        MenuItem itemPagar = menu.findItem(R.id.action_executar);
        if (itemPagar != null) {
            itemPagar.setVisible(selectionAdapter.getSelectedTotal() > 0);
        }

        return true;
    }

    /**
     * Always returns true, so every menu item counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_menu_finan:
                // Fields are set directly on the sheet before show, and it is kept in navSheet so
                // onClick can dismiss it.
                NavegacaoSheet sheet = new NavegacaoSheet();
                sheet.setArguments(new Bundle());
                sheet.clickListener = this;
                sheet.tipo = tipo;
                sheet.status = status;
                navSheet = sheet;
                sheet.show(getSupportFragmentManager(), navSheet.getTag());
                break;

            case R.id.action_selecionar_todos:
                // Leaving selection mode clears the selection first; entering it starts with
                // whatever selection the adapter holds.
                if (selectionAdapter.selectionMode) {
                    selectionAdapter.clearSelection();
                }

                selectionAdapter.setSelectionMode(!selectionAdapter.selectionMode);
                break;


            case R.id.action_executar:

                if (selectionAdapter != null) {

                    ArrayList modifiedTitles = new ArrayList<>();

                    // Keeps only ids whose selected amount is above 0; for example {5: 120.0, 8:
                    // 0.0} yields [5].
                    for (Map.Entry en : selectionAdapter.selectedAmounts.entrySet()) {
                        if ((Double) en.getValue() > 0.0) {
                            modifiedTitles.add(en.getKey());
                        }
                    }

                    if (modifiedTitles.size() == 0) {
                        AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhum_lancamento_selecionado));
                        return true;
                    }

                    // The dialog receives how many titles were chosen, and PendingTitlesCallback
                    // receives the chosen ids.
                    PaymentBatchDialog pbD = new PaymentBatchDialog(this, modifiedTitles.size(), new PendingTitlesCallback(this, modifiedTitles));
                    pbD.dialog.setTitle(VMApp.getResourceString(R.string.pagamento));
                    pbD.dialog.show();


                }
                break;

        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for the work-area change action only while the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(areaTrabReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(areaTrabReceiver);
        super.onStop();
    }

    /**
     * Called by the title adapter with a BillTitle. Opens the company history for that title's
     * company, in receivable or payable mode, filtered by the current group.
     */
    @Override
    public void onOrderClicked(Object _o) {

        BillTitle t = (BillTitle) _o;

        CompanyHistDialog c = new CompanyHistDialog(this, t.companyId, null);
        c.withMode(t.isReceivable());
        c.filter = contasGrupo.grupo;
        c.dialog.show();
    }

    /**
     * The left arrow moves the period back and any other clicked view moves it forward; then the
     * label is refreshed and the list reloaded.
     */
    public class MesNavClickListener implements View.OnClickListener {
        public final FinanTitulosEfetuadosPendentesActivity activity = FinanTitulosEfetuadosPendentesActivity.this;
        @Override
        public void onClick(View v) {
            if (v == mesLeftView) periodo.previous();
            else periodo.next();
            mesLabel.setText(periodo.formatLabel());
            recarregarLista();
        }
    }

    /**
     * Runs on each selection notification. It reapplies menu visibility and redraws the rows. In
     * selection mode the title shows the selected count and the formatted total, separated by
     * three spaces.
     */
    @Override
    public void update(Observable obs, Object arg) {
        onPrepareOptionsMenu(optionsMenu);
        selectionAdapter.notifyDataSetChanged();

        if (selectionAdapter.selectionMode) {
            setTitle(VMApp.getQuantityString(R.plurals.qtde_itens, selectionAdapter.selectedAmounts.size(),
                    selectionAdapter.selectedAmounts.size())
                    + "   " + AppUtils.formatCurrency(selectionAdapter.getSelectedTotal()));
        } else {
            setTitle(tituloBase);
        }
    }

    /**
     * java.util.Observable ignores notifyObservers unless its changed flag is set, so this
     * override sets the flag on every call.
     */
    public static class ObservableChangeNotifier extends Observable {

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

    }

    /**
     * Navigation sheet whose buttons all call back into the activity's onClick. Its fields are not
     * kept in the arguments Bundle, so an instance without clickListener dismisses itself. The SMS
     * and cash-flow buttons are always hidden. Each report button shows for one combination: R+AB
     * receitas, R+QT received payments, P+AB despesas, P+QT paid payments.
     */
    public static class NavegacaoSheet extends BottomSheetDialogFragment {
        public String tipo;
        public String status;
        public View.OnClickListener clickListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.activity_titulos_efetuados_pendentes_navegacao_sheet, container, false);
            if (clickListener == null) {
                dismiss();
                return v;
            }


            int[] ids = {
                    R.id.btn_relatorio_fluxo_caixa,
                    R.id.btn_enviar_cobranca,
                    R.id.btn_rel_receitas,
                    R.id.btn_pagamentos_recebidos,
                    R.id.btn_rel_despesas,
                    R.id.btn_pagamentos_efetuados,
                    R.id.btn_exportar_excel,
                    R.id.btn_enviar_sms,
            };

            for (int id : ids) {
                v.findViewById(id).setOnClickListener(clickListener);

                if (id == R.id.btn_enviar_sms) {
                    View smsView = v.findViewById(id);
                    smsView.setVisibility(View.GONE);
                }

                if (id == R.id.btn_relatorio_fluxo_caixa) {
                    v.findViewById(id).setVisibility(View.GONE);
                }

                if (id == R.id.btn_rel_receitas) {
                    v.findViewById(id).setVisibility(tipo.equals("R") && status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_pagamentos_recebidos) {
                    v.findViewById(id).setVisibility(tipo.equals("R") && status.equals("QT") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_rel_despesas) {
                    v.findViewById(id).setVisibility(tipo.equals("P") && status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_pagamentos_efetuados) {
                    v.findViewById(id).setVisibility(tipo.equals("P") && status.equals("QT") ? View.VISIBLE : View.GONE);
                }

            }

            return v;
        }
    }

    /**
     * Action sheet for one open title. Buttons missing from the layout are skipped. The SMS and
     * boleto buttons are always hidden, and the boleto label changes when the title has a cancel
     * reason. Edit, pay, move, duplicate, delete and the three share buttons show only for "AB".
     * The installments button also needs payments on the title.
     */
    public static class TituloAbertoSheet extends BottomSheetDialogFragment {
        public TituloAbertoClickListener _tituloAberto;
        public String status = "";


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.activity_titulos_efetuados_pendentes_sheet, container, false);


            if (_tituloAberto == null) return v;

            int[] ids = {
                    R.id.btn_sheet_titulo_alterar,
                    R.id.btn_sheet_mover_conta,
                    R.id.btn_sheet_titulo_pagar,
                    R.id.btn_sheet_pagamentos,
                    R.id.btn_sheet_titulo_duplicar,
                    R.id.btn_sheet_titulo_gerar_boleto,
                    R.id.btn_sheet_titulo_enviar_sms,
                    R.id.btn_sheet_titulo_excluir,
                    R.id.btn_sheet_titulo_imprimir_vale,
                    R.id.btn_share_cobranca,
                    R.id.btn_share_sms,
                    R.id.btn_share_cobranca_whatsapp,
                    R.id.btn_parcelas
            };

            for (int id : ids) {
                View cb = v.findViewById(id);
                if (cb == null) continue;

                cb.setOnClickListener(_tituloAberto);

                if (id == R.id.btn_sheet_titulo_enviar_sms) {
                    cb.setVisibility(View.GONE);
                }

                if (id == R.id.btn_sheet_titulo_gerar_boleto) {
                    VMApp app = VMApp.instance;
                    int api = DefaultValues.NONE;
                    cb.setVisibility(View.GONE);
                    if (_tituloAberto.item.hasCancelReason()) {
                        ((TextView) cb).setText(R.string.visualizar_boleto);
                    }
                }

                if (id == R.id.btn_sheet_mover_conta) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_sheet_titulo_pagar) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_sheet_titulo_alterar) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_sheet_titulo_duplicar) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_sheet_titulo_excluir) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_sheet_mover_conta) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_share_cobranca) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_share_sms) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_share_cobranca_whatsapp) {
                    cb.setVisibility(status.equals("AB") ? View.VISIBLE : View.GONE);
                }

                if (id == R.id.btn_parcelas) {
                    cb.setVisibility(status.equals("AB")
                            && _tituloAberto.item.hasPayments() ? View.VISIBLE : View.GONE);
                }
            }

            return v;
        }
    }

    /**
     * Action sheet for one settled payment; all four buttons go to _baixaEfetuada.
     */
    public static class BaixaEfetuadaSheet extends BottomSheetDialogFragment {
        public BaixaEfetuadaClickListener _baixaEfetuada;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.activity_pagamentos_efetuados_sheet, container, false);


            int[] ids = {
                    R.id.btn_sheet_alterar_baixa,
                    R.id.btn_sheet_imprimir_recibo,
                    R.id.btn_sheet_ver_parcela,
                    R.id.btn_sheet_baixa_excluir
            };

            for (int id : ids) {
                v.findViewById(id).setOnClickListener(_baixaEfetuada);
            }
            return v;
        }
    }

    /**
     * Runs the settlement sheet's actions for the settlement it was built with, after closing the
     * sheet.
     */
    public class BaixaEfetuadaClickListener implements View.OnClickListener {

        public PaymentSettlement item;

        public BaixaEfetuadaClickListener(PaymentSettlement item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            baixaSheet.dismiss();

            if (item == null) return;

            final Activity that = FinanTitulosEfetuadosPendentesActivity.this;

            switch (v.getId()) {

                case R.id.btn_sheet_imprimir_recibo:

                    ArrayList<Long> b = new ArrayList<>();
                    b.add(item.recordId);
                    new ReceiptDialog(that, b)
                            .showDialog();
                    break;

                case R.id.btn_sheet_alterar_baixa:


                    // A new date is written to both titulos_baixas.dt_baixa and
                    // contas_lanc.dt_lanc for the same idbaixa, so the two tables keep matching
                    // dates; then the list reloads.
                    AlterarBaixaDialog abdd = new AlterarBaixaDialog(that, item.settlementDate, new AdjustmentCallback() {
                        @Override
                        public void onAdjusted(AppDate dt, double val) {

                            var dbF = DatabaseHelper.getInstance(that);
                            long idBaixa = item.recordId;
                            SQLiteDatabase db = dbF.getWritableDatabase();

                            ContentValues values = new ContentValues();

                            values.put("dt_baixa", dt.toDateString());
                            db.update("titulos_baixas", values, "idbaixa=?", new String[]{String.valueOf(idBaixa)});


                            values = new ContentValues();
                            values.put("dt_lanc", dt.toDateString());
                            db.update("contas_lanc", values, "idbaixa=?", new String[]{String.valueOf(idBaixa)});

                            recarregarLista();

                        }
                    });
                    abdd.dialog.setTitle(that.getString(R.string.alterar));
                    abdd.dialog.show();
                    // getButton returns a button only after show, so the positive button's
                    // listener is replaced here, after show. That hands the button to saveListener
                    // instead of the default handler, which closes the dialog.
                    abdd.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(abdd.saveListener);
                    break;

                case R.id.btn_sheet_ver_parcela:


                    var dbf = DatabaseHelper.getInstance(that);
                    // Loads the title whose id is the settlement's customerId value, then opens it
                    // through BaixaActions.
                    var titulo = dbf.loadTitulo(item.customerId);
                    BaixaActions.abrirTitulo(that, contasGrupo, titulo, true, null);

                    break;

                case R.id.btn_sheet_baixa_excluir:

                    // BaixaActions reports through this ErrorListener; the callback refreshes
                    // accounts and reloads the list.
                    BaixaActions.excluir(that, item, new ErrorListener() {
                        @Override
                        public void onError(Object _boolean) {
                            AccountLoader.refresh();
                            recarregarLista();
                        }
                    });


                    break;
            }

        }

    }

    /**
     * Runs the open-title sheet's actions for the title it was built with, after closing the
     * sheet. Edit, pay and delete reload the list when they finish.
     */
    public class TituloAbertoClickListener implements View.OnClickListener {

        public BillTitle item;
        public final FinanTitulosEfetuadosPendentesActivity parentActivity = FinanTitulosEfetuadosPendentesActivity.this;

        public TituloAbertoClickListener(BillTitle item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            tituloSheet.dismiss();

            if (item == null) return;

            final Activity that = FinanTitulosEfetuadosPendentesActivity.this;

            switch (v.getId()) {

                // Shares the collection message as plain text with the customer's email, limited
                // to the first of two app packages that CommonUtils finds installed. If neither is
                // installed it shows a toast instead.
                case R.id.btn_share_cobranca_whatsapp: {
                    Context context = v.getContext();
                    String email = item.companyOrNew().email;
                    String texto = CreditRepository.buildCollectionSms(item);
                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, texto);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    if (CommonUtils.isWhatsAppInstalled()) {
                        intent.setPackage("com.whatsapp");
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.compartilhar)));
                        break;
                    }
                    if (CommonUtils.isWhatsAppBusinessInstalled()) {
                        intent.setPackage("com.whatsapp.w4b");
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.compartilhar)));
                        break;
                    }
                    Toast.makeText(context,
                            context.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG).show();
                    break;
                }

                case R.id.btn_share_sms: {
                    String telefone = item.companyOrNew().phone;
                    if (telefone.isEmpty()) {
                        Toast.makeText(v.getContext(),
                                v.getContext().getString(R.string.telefone_do_cliente_invalido), Toast.LENGTH_LONG).show();
                    }
                    Context context = v.getContext();
                    String texto = CreditRepository.buildCollectionSms(item);
                    // The smsto: URI carries the phone number and sms_body carries the text.
                    // resolveActivity makes sure some app can take it before launch.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + telefone));
                    intent.putExtra("sms_body", texto);
                    if (intent.resolveActivity(VMApp.instance.getPackageManager()) != null) {
                        context.startActivity(intent);
                        break;
                    }
                    Toast.makeText(context,
                            context.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG).show();
                    break;
                }

                // Same plain-text share as above, but through the system chooser with no package
                // restriction.
                case R.id.btn_share_cobranca: {
                    Context context = v.getContext();
                    String email = item.companyOrNew().email;
                    String texto = CreditRepository.buildCollectionSms(item);
                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, texto);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.compartilhar)));
                    break;
                }

                case R.id.btn_parcelas:
                    InstallmentsDialog c = new InstallmentsDialog(that, item);
                    c.dialog.show();
                    break;

                case R.id.btn_sheet_titulo_alterar:

                    DatabaseHelper db = DatabaseHelper.getInstance(v.getContext());
                    // Reloads the title from the database by titleRowId, so the dialog edits the
                    // stored record instead of the list's copy.
                    var storedTitle = db.loadTitulo(item.titleRowId);
                    ReceivableDialog cls = new ReceivableDialog(that, contasGrupo, storedTitle, false, new ItemSaveCallback() {
                        @Override
                        public void onSaved(BillTitle item) {
                            recarregarLista();
                            AccountLoader.refresh();
                        }
                    });
                    cls.dialog.show();
                    break;

                case R.id.btn_sheet_titulo_gerar_boleto:

                    // Payables cannot get a boleto. The return leaves onClick, which has the same
                    // effect as break because nothing follows the switch.
                    if (item.isExpense()) {
                        Toast.makeText(v.getContext(), VMApp.getResourceString(R.string.titulos_a_pagar_nao_podem_gear_boletos), Toast.LENGTH_LONG).show();
                        return;
                    }


                    // With a cancel reason, extraI is used as a file path: a missing file is
                    // downloaded, and an existing one opens the print dialog.
                    if (item.hasCancelReason()) {

                        File file = new File(item.extraI);
                        if (!file.exists()) {
                            new BoletoDownloadTask(that, item, that, item).execute();
                        } else {
                            BoletoPrintDialog b = new BoletoPrintDialog(that, Arrays.asList(item));
                            b.builder.setTitle(that.getString(R.string.boletos));
                            b.builder.show();
                        }
                    } else {
                        // Without one, free licenses get the license alert; otherwise generation
                        // waits for an OK in the confirmation dialog.
                        if (AppConfig.isFreeLicense()) {
                            new AlertBuilder(that).dialog.show();
                        } else {
                            new AlertDialog.Builder(that)
                                    .setMessage(VMApp.getResourceString(R.string.confirma_a_geracao_do_boleto))
                                    .setPositiveButton(that.getString(android.R.string.ok),
                                            new BoletoDialogListener(that, item))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                        }
                    }

                    break;

                case R.id.btn_sheet_titulo_enviar_sms:

                    // Single-title version of sendSMS: it needs a SIM and a receivable title, then
                    // rebuilds SMS group 2 from that one title.
                    if (!ServiceSMS.isSimReady()) {
                        AppUtils.showMessage(that, VMApp.getResourceString(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                        return;
                    }


                    if (item.isExpense()) {
                        Toast.makeText(v.getContext(), VMApp.getResourceString(R.string.titulos_a_pagar_nao_podem_enviar_sms), Toast.LENGTH_LONG).show();
                        return;
                    }

                    ArrayList<BillTitle> passados = new ArrayList<BillTitle>();
                    passados.add(item);

                    HomeLstCobrancaSMSActivity.regenerateGroupSms(passados, 2L);

                    Intent intent = new Intent(v.getContext(), HomeLstCobrancaSMSActivity.class);
                    intent.putExtra("_idgruposms", 2L);
                    startActivity(intent);
                    break;

                case R.id.btn_sheet_titulo_pagar:

                    // The dialog passes the new settlement id to onError as a Long. The callback
                    // shows that settlement's receipt, refreshes accounts and reloads the list.
                    new BaixaTituloDialog(that, item.titleRowId, contasGrupo, periodo, new ErrorListener() {
                        @Override
                        public void onError(Object value) {
                            ArrayList<Long> baixaIds = new ArrayList<>();
                            long baixaId = (Long) value;
                            baixaIds.add(baixaId);
                            new ReceiptDialog(that, baixaIds)
                                    .showDialog();

                            AccountLoader.refresh();
                            recarregarLista();
                        }
                    }).dialog.show();
                    break;

                case R.id.btn_sheet_mover_conta:
                    // The choice callback is the package-level PendingMoveOptionCallback; it
                    // receives this listener, the activity and the title.
                    HomeReceitasDespesasActivity.showContaChoiceWithOthers(that, contasGrupo, item.account,
                            new com.lannotro.vendas.drawer.PendingMoveOptionCallback(this, that, item));
                    break;

                case R.id.btn_sheet_pagamentos:
                    PaymentsDialog p = new PaymentsDialog(that, item);
                    p.dialog.show();
                    break;

                case R.id.btn_sheet_titulo_excluir:

                    // The confirmation's first flag goes on to removeTitulo; when removal reports
                    // back, accounts are refreshed and the list reloaded.
                    HomeReceitasDespesasActivity.excluirTitulo(that, item, new ConfirmCallback() {
                        @Override
                        public void onConfirm(Boolean bb, Boolean _b) {
                            HomeReceitasDespesasActivity.removeTitulo(item, bb, new ErrorListener() {
                                @Override
                                public void onError(Object _value) {
                                    AccountLoader.refresh();
                                    recarregarLista();
                                }
                            });

                        }
                    });

                    break;

                case R.id.btn_sheet_titulo_duplicar:
                    // The confirmation hides its checkbox and relabels submit as duplicate;
                    // MarkPaidListener receives the activity and the title.
                    ConfirmCheckDialog diRD = new ConfirmCheckDialog(FinanTitulosEfetuadosPendentesActivity.this);
                    diRD.messageView.setText(VMApp.getResourceString(R.string.duplicar_o_titulo));
                    diRD.setSubmitEnabled(true);
                    diRD.submitButton.setText(VMApp.getResourceString(R.string.duplicar));
                    diRD.setCheckVisible(false);
                    diRD.submitCallback = new MarkPaidListener(FinanTitulosEfetuadosPendentesActivity.this,
                            FinanTitulosEfetuadosPendentesActivity.this, item);
                    diRD.dialog.show();
                    break;



            }

        }

        /**
         * Confirm callback that moves the title to its current account, passing the typed flag,
         * then refreshes accounts. It does not reload the list.
         */
        public class PendingMoveOptionCallback implements ConfirmCallback {
            private Activity activity;
            private BillTitle title;

            public PendingMoveOptionCallback(Activity activity, BillTitle title) {
                this.activity = activity;
                this.title = title;

            }

            @Override
            public void onConfirm(Boolean _prisaved, Boolean typed) {

                HomeReceitasDespesasActivity.moveTitulo(title.account, title, typed, new ErrorListener() {
                    @Override
                    public void onError(Object value) {
                        AccountLoader.refresh();
                    }
                });
            }
        }

    }


}
