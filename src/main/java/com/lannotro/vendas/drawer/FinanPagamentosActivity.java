/*
 * Shows the payment settlements (baixas) for a chosen period, with totals for money received,
 * money paid and the balance, and opens related reports from a bottom sheet. reloadData is the
 * single refresh point. It turns the radio buttons, the month navigator and the search text into
 * the shared fields tipoFiltro, dtInicio, dtFim and queryText. It then starts LoadPaymentsTask,
 * which queries in the background and fills the adapter and summary views. ExportExcelTask builds
 * a cash-flow PDF separately from opening balances, open titles and account transactions.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;

import app.core.period.AccountLoader;
import app.core.period.BaixaActions;
import app.core.period.MonthPeriod;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ShareOptionsDialog;
import app.listener.ErrorListener;
import app.listener.OrderClickListener;
import app.report.CashFlowReport;
import app.report.PaymentClickListener;
import app.report.PeriodoSelectedListener;
import app.sales.db.Adjustment;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Permissions;
import app.sales.db.Transaction;
import app.sales.ui.FlexHelper;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.PaymentAdapter;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;
import app.util.FinanceQueries;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the search listener, as the click listener for the bottom sheet buttons, and as the
 * order-click callback that opens a company's history.
 */
public class FinanPagamentosActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, app.listener.OrderClickListener {
    /**
     * Current range read by LoadPaymentsTask and passed to the title reports. reloadData reassigns
     * both dates unless the custom-range radio is checked, in which case the dialog's values are
     * kept.
     */
    public AppDate dtInicio = new AppDate();
    public AppDate dtFim = new AppDate();
    public ListView listView;
    public android.view.View llVazio;
    public android.view.View llGrade;
    public TextView txtNroItens;
    public TextView txtValorReceber;
    public TextView txtValorPagar;
    public TextView txtSaldo;
    public RadioButton rbPerHoje;
    public RadioButton rbPerSemana;
    public RadioButton rbPerMes;
    public RadioButton rbTodos;
    public RadioButton rbReceita;
    public RadioButton rbDespesa;
    /**
     * Shared by all six filter radio buttons. Only the custom-range button waits for a dialog;
     * every other button reloads at once.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == rbPerMes.getId()) {
                // Seeds the dialog with the navigator's month. Picking a range writes it into
                // dtInicio/dtFim before reloading. Because rbPerMes stays checked, reloadData
                // leaves that range in place.
                DateFilterDialog dlg = new DateFilterDialog((Activity) v.getContext());
                String title = v.getContext().getString(com.lannotro.vendas.global.R.string.filtro);
                dlg.dialog.setTitle(title);
                dlg.setDateRange(periodoManager.getStartDate().date, periodoManager.getEndDate().date);
                dlg.dateRangeListener = new app.ui2.DateRangeListener() {
                    @Override
                    public void onDateRangeChanged(View view, Date inicio, Date fim) {
                        dtInicio.setMillis(inicio.getTime());
                        dtFim.setMillis(fim.getTime());
                        reloadData();
                    }
                };
                dlg.dialog.show();
            } else {
                reloadData();
            }
        }
    };
    public android.view.View btnMesLeft;
    public TextView txtMes;
    public android.view.View btnMesRight;
    public PaymentAdapter listAdapter;
    public AccountLoader contaFilter;
    public MonthPeriod periodoManager;
    public MonthNavigationListener monthNavigator = new MonthNavigationListener();
    /**
     * Text last submitted in the search view, passed to the query. It is empty when no search is
     * active.
     */
    public String queryText = "";
    /**
     * Created fresh by onOptionsItemSelected and dismissed first thing in onClick, so onClick
     * expects it to be set.
     */
    public BottomSheetDialogFragment paymentSheet;

    /**
     * Moves the month period back or forward. It clears the period radios so that reloadData falls
     * back to the navigator's month.
     */
    public class MonthNavigationListener implements View.OnClickListener {
        public final FinanPagamentosActivity activity = FinanPagamentosActivity.this;

        /**
         * With all three period radios unchecked, the following reloadData takes its dates from
         * periodoManager.
         */
        public void resetFilters() {
            txtMes.setText(periodoManager.formatLabel());
            rbPerHoje.setChecked(false);
            rbPerSemana.setChecked(false);
            rbPerMes.setChecked(false);
            reloadData();
        }

        @Override
        public void onClick(View v) {
            // Only btnMesLeft steps back. Any other view routed here, including the right arrow,
            // steps forward.
            if (v == btnMesLeft) {
                periodoManager.previous();
            } else {
                periodoManager.next();
            }
            resetFilters();
        }
    }

    /**
     * Type filter for the query: empty for all, "R" for receipts, "P" for payments. It is set by
     * reloadData.
     */
    public String tipoFiltro = "";

    @Override
    public void onOrderClicked(Object parameter) {
        // The parameter is expected to be a BillTitle. The dialog's mode follows whether the title
        // is receivable.
        BillTitle titulo = (BillTitle) parameter;
        CompanyHistDialog dlg = new CompanyHistDialog(this, titulo.companyId, null);
        dlg.withMode(titulo.isReceivable());
        dlg.dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed before any action runs, so each button acts once and leaves the
        // sheet.
        paymentSheet.dismiss();
        switch (v.getId()) {
            case com.lannotro.vendas.global.R.id.btn_relatorio_fluxo_caixa:

                // Default cash-flow range runs from today to 30 days ahead. For example, picking
                // on the 1st proposes the 1st through the 31st. The chosen range is handed to
                // PeriodoSelectedListener.
                Date inicio = new Date();
                Date fim = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(fim);
                cal.add(Calendar.DAY_OF_MONTH, 30);
                fim = cal.getTime();

                DateFilterDialog dlg = new DateFilterDialog(this);
                String title = this.getString(com.lannotro.vendas.global.R.string.filtro);
                dlg.dialog.setTitle(title);
                dlg.setDateRange(inicio, fim);
                dlg.dateRangeListener = new PeriodoSelectedListener(this, this);
                dlg.dialog.show();
                break;

            case com.lannotro.vendas.global.R.id.btn_exportar_excel:
                // Copies the rows now shown in the adapter, skipping null entries, so the export
                // matches the filtered list on screen.
                ArrayList<PaymentSettlement> dataList = new ArrayList<>();
                for (int pos = 0; pos < listAdapter.getCount(); pos++) {
                    PaymentSettlement item = listAdapter.getPayment(pos);
                    if (item != null) {
                        dataList.add(item);
                    }
                }
                PagamentosExport exp = new PagamentosExport(this, periodoManager, contaFilter, dataList);
                ShareOptionsDialog dlgExport = new ShareOptionsDialog(this, exp);
                // ShareOptionsDialog receives this options value before showOptions runs.
                dlgExport.options = 96;
                dlgExport.showOptions();
                break;

            case com.lannotro.vendas.global.R.id.btn_rel_receitas:
                // Two gates apply in order. The first shows the generic blocked message, the
                // second the variant that points to the site; only if both pass is the report
                // opened.
                if (CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_site));
                } else {
                    Intent it = new Intent(this, HomeLstTitulosFragment.class);
                    it.putExtra("tipo", "R");
                    // Title reports receive the current range as date strings, so they open on the
                    // same period as this screen.
                    it.putExtra("DT_VENCIM_INI", dtInicio.toDateString());
                    it.putExtra("DT_VENCIM_FIM", dtFim.toDateString());
                    startActivity(it);
                }
                break;

            case com.lannotro.vendas.global.R.id.btn_rel_despesas:
                if (CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_site));
                } else {
                    Intent it = new Intent(this, HomeLstTitulosFragment.class);
                    it.putExtra("tipo", "P");
                    it.putExtra("DT_VENCIM_INI", dtInicio.toDateString());
                    it.putExtra("DT_VENCIM_FIM", dtFim.toDateString());
                    this.startActivity(it);
                }
                break;

            case com.lannotro.vendas.global.R.id.btn_pagamentos_recebidos:
                if (CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_site));
                } else {
                    // Settlement reports receive only the type ("R" here, "P" below) and no date
                    // range.
                    Intent it = new Intent(this, HomeLstBaixasFragment.class);
                    it.putExtra("tipo", "R");
                    this.startActivity(it);
                }
                break;

            case com.lannotro.vendas.global.R.id.btn_pagamentos_efetuados:
                if (CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(this, this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_titulo),
                            this.getString(com.lannotro.vendas.global.R.string.acesso_bloqueado_site));
                } else {
                    Intent it = new Intent(this, HomeLstBaixasFragment.class);
                    it.putExtra("tipo", "P");
                    this.startActivity(it);
                }
                break;
        }
    }

    /**
     * Runs the query off the UI thread and accumulates the totals there. onPostExecute then
     * applies the list and totals to the views on the UI thread.
     */
    public class LoadPaymentsTask extends AsyncTask<Void, Void, Void> {
        public final ArrayList<PaymentSettlement> pagamentos = new ArrayList<>();
        public BigDecimal totalRecebido = BigDecimal.ZERO;
        public BigDecimal totalPagar = BigDecimal.ZERO;
        public BigDecimal saldo = BigDecimal.ZERO;

        @Override
        public Void doInBackground(Void... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(FinanPagamentosActivity.this.getApplicationContext());
            List<Long> contaIds = contaFilter.getAccountIds();
            List<Long> perfilIds = contaFilter.getUserIds();
            // Reads the activity's shared filter fields as they stand when the background work
            // starts.
            List<PaymentSettlement> baixas = FinanceQueries.listBaixas(db, perfilIds, contaIds, tipoFiltro, dtInicio, dtFim, queryText);
            for (PaymentSettlement baixa : baixas) {
                pagamentos.add(baixa);
                // Each settlement adds its amount to either the received or the paid total,
                // depending on whether its title is receivable.
                if (baixa.titleRecord.isReceivable()) {
                    totalRecebido = totalRecebido.add(BigDecimal.valueOf(baixa.settledAmount));
                } else {
                    totalPagar = totalPagar.add(BigDecimal.valueOf(baixa.settledAmount));
                }
            }
            // Paid total is negated so the balance is a plain sum. For example, 150 received and
            // 40 paid gives totalPagar -40 and saldo 110.
            totalPagar = totalPagar.multiply(BigDecimal.valueOf(-1));
            saldo = totalRecebido.add(totalPagar);
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            try {
                listAdapter.clear();
                // Both panels are hidden first so that exactly one is shown afterward: the empty
                // panel when there are no rows, otherwise the grid with totals.
                llVazio.setVisibility(android.view.View.GONE);
                llGrade.setVisibility(android.view.View.GONE);
                if (pagamentos.size() == 0) {
                    llVazio.setVisibility(android.view.View.VISIBLE);
                } else {
                    listAdapter.addAll(pagamentos);
                    // Summary views are updated only when there are rows. With an empty result
                    // they keep their previous text behind the hidden grid.
                    txtNroItens.setText(String.valueOf(pagamentos.size()));
                    txtValorReceber.setText(AppUtils.formatCurrency(totalRecebido.doubleValue()));
                    txtValorPagar.setText(AppUtils.formatCurrency(totalPagar.doubleValue()));
                    // The paid value is always zero or negative, so its style is computed from the
                    // negated amount.
                    FlexHelper.setValueStyle(txtValorPagar, totalPagar.doubleValue());

                    txtSaldo.setText(AppUtils.formatCurrency(saldo.doubleValue()));
                    FlexHelper.setValueStyle(txtSaldo, saldo.doubleValue());

                    llGrade.setVisibility(android.view.View.VISIBLE);
                }
                listAdapter.notifyDataSetInvalidated();
            } catch (Exception ex) {
                ex.toString();
                //Do nothing
            }
            // Runs after the try block, so the list is invalidated even when filling the views
            // throws.
            listAdapter.notifyDataSetInvalidated();
            super.onPostExecute(param);
        }
    }

    public void reloadData() {
        // If neither "all" nor "receipts" is checked, the filter becomes "P".
        tipoFiltro = rbTodos.isChecked() ? "" : rbReceita.isChecked() ? "R" : "P";
        // Today and this week replace the dates. A checked custom range keeps the dates the dialog
        // wrote. With no period radio checked, the navigator's month is used.
        if (rbPerHoje.isChecked() || rbPerSemana.isChecked() || rbPerMes.isChecked()) {
            if (rbPerHoje.isChecked()) {
                dtInicio = new AppDate();
                dtFim = new AppDate();
            }
            if (rbPerSemana.isChecked()) {
                dtInicio = AppUtils2.startOfWeek();
                dtFim = AppUtils2.endOfWeek();
            }
        } else {
            dtInicio = periodoManager.getStartDate();
            dtFim = periodoManager.getEndDate();
        }
        (new LoadPaymentsTask()).execute();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (data != null) {
                Bundle bd = data.getExtras();
                long idbaixa = bd.getLong("idbaixa");
                if (idbaixa > 0) {
                    ArrayList<Long> baixaIds = new ArrayList<>();
                    baixaIds.add(idbaixa);
                    ReceiptDialog dialog = new ReceiptDialog(this, baixaIds);
                    dialog.showDialog();
                    reloadData();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lannotro.vendas.global.R.layout.finan_pagamentos_activity);
        Bundle bd = getIntent().getExtras();
        // Extras are optional; missing values default to an empty group, view mode 0 and time 0.
        // The title is only set when extras exist.
        String grupo = "";
        int viewMode = 0;
        long timeInMillis = 0;
        if (bd != null) {
            grupo = bd.getString("grupo", "");
            viewMode = bd.getInt("navmode", 0);
            timeInMillis = bd.getLong("timeinmillis", 0);
            this.setTitle(String.format("%s %s", this.getString(com.lannotro.vendas.global.R.string.pagamentos), grupo));
        }

        btnMesLeft = findViewById(com.lannotro.vendas.global.R.id.img_mes_left);
        txtMes = (TextView) findViewById(com.lannotro.vendas.global.R.id.txt_mes);
        btnMesRight = findViewById(com.lannotro.vendas.global.R.id.img_mes_right);

        listAdapter = new PaymentAdapter(this, this);
        listView = (ListView) findViewById(com.lannotro.vendas.global.R.id.lv);
        llVazio = findViewById(com.lannotro.vendas.global.R.id.llfinan_vazio);
        llGrade = findViewById(com.lannotro.vendas.global.R.id.llgrade_finan);

        txtNroItens = (TextView) findViewById(com.lannotro.vendas.global.R.id.txt_nro_itens);
        txtValorReceber = (TextView) findViewById(com.lannotro.vendas.global.R.id.txt_vlr_receber);
        txtValorPagar = (TextView) findViewById(com.lannotro.vendas.global.R.id.txt_vlr_pagar);
        txtSaldo = (TextView) findViewById(com.lannotro.vendas.global.R.id.txt_vlr_saldo);
        listView.setAdapter(listAdapter);

        // Tapping a row opens the actions for that settlement. Its callback refreshes the account
        // loader and reloads, so changes made there appear in the list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final android.view.View view, int posicao, long rowid) {
                PaymentSettlement baixa = (PaymentSettlement) adapterView.getItemAtPosition(posicao);
                if (baixa == null) return;

                BaixaActions baixaActions = new BaixaActions(adapterView.getContext(), contaFilter, baixa, new app.listener.ErrorListener() {
                    @Override
                    public void onError(Object param) {
                        AccountLoader.refresh();
                        reloadData();
                    }
                });
                baixaActions.show();
            }
        });

        rbPerHoje = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_per_hoje);
        rbPerSemana = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_per_semana);
        rbPerMes = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_per_mes);
        rbTodos = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_todos);
        rbReceita = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_receita);
        rbDespesa = (RadioButton) findViewById(com.lannotro.vendas.global.R.id.rb_despesa);

        rbPerHoje.setOnClickListener(filterClickListener);
        rbPerSemana.setOnClickListener(filterClickListener);
        rbPerMes.setOnClickListener(filterClickListener);
        rbTodos.setOnClickListener(filterClickListener);
        rbReceita.setOnClickListener(filterClickListener);
        rbDespesa.setOnClickListener(filterClickListener);

        // Both helpers must exist before the reloadData call at the end of onCreate, because
        // reloadData and LoadPaymentsTask read them.
        contaFilter = new AccountLoader(grupo);
        periodoManager = new MonthPeriod(timeInMillis, viewMode);

        // Resets the finance badge counter to "0" and broadcasts locally so listeners can update
        // their unread display.
        AppUtils.putStringPref("TMP_BADGE_NOTIF_FINAN", String.valueOf(0));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));

        btnMesLeft.setOnClickListener(monthNavigator);
        btnMesRight.setOnClickListener(monthNavigator);
        txtMes.setText(periodoManager.formatLabel());
        // The month label click goes through PaymentClickListener, which is handed the same
        // navigator used by the arrows.
        txtMes.setOnClickListener(new app.report.PaymentClickListener(monthNavigator));
        // First load happens only after every view and helper above is set up.
        reloadData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.lannotro.vendas.global.R.menu.menu_finan_titulos_previsto, menu);
        final SearchView searchView =
                (SearchView) menu.findItem(com.lannotro.vendas.global.R.id.search).getActionView();
        searchView.setQueryHint(VMApp.getResString(com.lannotro.vendas.global.R.string.nome_ou_parcela));
        searchView.setOnQueryTextListener(this);
        // Closing the search clears the query and reloads the list without a text filter.
        // Returning false lets the search view run its default close behavior.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                queryText = "";
                reloadData();
                return false;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.lannotro.vendas.global.R.id.action_menu_finan) {
            // A new sheet is built on each menu tap. Its click listener is set before show(),
            // because the buttons are bound in onCreateView.
            paymentSheet = new PaymentSheetFragment();
            Bundle bd = new Bundle();
            bd.putString("string", "");
            paymentSheet.setArguments(bd);

            ((PaymentSheetFragment) paymentSheet).clickListener = this;
            paymentSheet.show(getSupportFragmentManager(), paymentSheet.getTag());
        }
        // Returns true for every item, so all menu selections are treated as handled here.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        queryText = query;
        reloadData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not filter; the list only changes when a query is submitted.
        return false;
    }

    /**
     * Bottom sheet with the report and export buttons. Each button forwards to clickListener,
     * which the activity sets to itself.
     */
    public static class PaymentSheetFragment extends BottomSheetDialogFragment {
        public View.OnClickListener clickListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment

            android.view.View mView = inflater.inflate(com.lannotro.vendas.global.R.layout.activity_pagamento_sheet, container, false);
            int[] viewIds = new int[]{
                    com.lannotro.vendas.global.R.id.btn_relatorio_fluxo_caixa,
                    com.lannotro.vendas.global.R.id.btn_pagamentos_recebidos,
                    com.lannotro.vendas.global.R.id.btn_pagamentos_efetuados,
                    com.lannotro.vendas.global.R.id.btn_rel_despesas,
                    com.lannotro.vendas.global.R.id.btn_rel_receitas,
                    com.lannotro.vendas.global.R.id.btn_exportar_excel
            };
            // Ids missing from the layout are skipped. Buttons that are found all share the one
            // listener, which tells them apart by id.
            for (int id : viewIds) {
                android.view.View view = mView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
            return mView;
        }
    }

    /**
     * Builds a cash-flow PDF for a date range and opens it. Its own dtInicio/dtFim fields hide the
     * activity's fields of the same name inside this class.
     */
    public class ExportExcelTask extends AsyncTask<Void, Void, File> {
        public ProgressDialog progressDialog;
        public List<Conta> contas;
        public Map<Long, Conta> contasById = new HashMap<>();
        public Context context;
        public AppDate dtInicio;
        public AppDate dtFim;

        public ExportExcelTask(Context context, Date dtInicio, Date dtFim) {
            this.context = context;
            this.dtInicio = new AppDate(dtInicio);
            this.dtFim = new AppDate(dtFim);
        }

        /**
         * Depends on contas, which doInBackground loads before any call that needs the ids.
         */
        public List<Long> getContaIds() {
            List<Long> ids = new ArrayList<>();
            for (Conta conta : contas) {
                ids.add(conta.id);
            }
            return ids;
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "", FinanPagamentosActivity.this.getString(com.lannotro.vendas.global.R.string.favor_aguarde));
        }

        @Override
        public void onPostExecute(File file) {
            // The progress dialog is dismissed only when a context is present. A null file, from
            // any failure, opens nothing.
            if (context != null) {
                progressDialog.dismiss();
                if (file != null) {
                    AppUtils.openPdfFile(context, file);
                }
            }
        }

        /**
         * Converts account transactions in the range into report rows. Rows are flagged by credit
         * and labeled with their account name cut to 10 characters.
         */
        public void collectBaixas(DatabaseHelper db, AppDate dtInicio, AppDate dtFim,
                                  List<Adjustment> itens) {
            List<Transaction> baixas = CommonUtils.getLancamentosBetween(db, getContaIds(), dtInicio, dtFim);
            Conta conta;
            for (Transaction baixa : baixas) {
                Adjustment item = new Adjustment();
                item.amount = baixa.dataVencimento;
                item.note = baixa.observacao;
                item.ratio = baixa.valor;
                long contaId = baixa.contaId;
                // Account lookups are cached per id in contasById, so each id is fetched at most
                // once. A zero id, or an id the database does not return, gets an empty Conta
                // instead.
                if (contaId > 0) {
                    if (contasById.containsKey(contaId)) {
                        conta = contasById.get(contaId);
                    } else {
                        conta = db.getConta(contaId);
                        if (conta == null) {
                            conta = new Conta();
                        }
                        contasById.put(contaId, conta);
                    }
                } else {
                    conta = new Conta();
                }
                item.code = AppUtils.truncate(conta.nome, 10);
                item.description = baixa.documento;
                item.enabled = baixa.isCredit();
                itens.add(item);
            }
        }


        /**
         * Adds open titles in the range as report rows. The balance is the row value, and the flag
         * is whether the title is receivable.
         */
        public void collectTitulos(DatabaseHelper db, AppDate dtInicio, AppDate dtFim,
                                   List<Adjustment> itens) {
            List<Long> contaIds = contaFilter.getUserIds();
            List<Long> empresaIds = contaFilter.getAccountIds();
            List<BillTitle> titulos = CommonUtils.getOpenTitles(db, contaIds, empresaIds, dtInicio, dtFim);

            Company2 empresa;
            for (BillTitle titulo : titulos) {
                empresa = titulo.company;
                // The company attached to the title is used when present; otherwise it is looked
                // up by companyId.
                if (empresa == null) {
                    empresa = db.getEmpresa(titulo.companyId);
                }

                Adjustment item = new Adjustment();
                item.amount = titulo.dueDate;
                item.note = titulo.number;
                item.ratio = titulo.balance;
                item.code = VMApp.getResString(com.lannotro.vendas.global.R.string.tit);
                // Description is "reference-name". When no company is found, both parts are empty
                // and the text is just "-".
                Object[] params = new Object[]{
                        empresa == null ? "" : empresa.shortReference(),
                        empresa == null ? "" : empresa.displayNameSimple()};
                item.description = String.format("%s-%s", params);
                item.enabled = titulo.isReceivable();
                itens.add(item);
            }
        }

        @Override
        public File doInBackground(Void... params) {
            File file = null;
            try {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                List<Adjustment> itens = new ArrayList<>();
                AppDate data = new AppDate();
                // Starts one day before the range so the opening balance is as of the previous
                // day. For example, a range from the 10th uses the 9th. The collectors also query
                // from that same day.
                data.setMillis(dtInicio.date.getTime());
                data.addDays(-1);

                // Active accounts must be loaded before getContaIds is used for the balance and
                // the transactions.
                contas = CommonUtils.getActiveAccounts(db);
                BigDecimal saldo = BigDecimal.valueOf(CommonUtils.getBalanceForAccounts(db.getReadableDatabase(), getContaIds(), false, data));
                double saldoTitulos = CommonUtils.getOpenTitlesTotal(db, AppUtils.getCurrentConfig().customerId, data);
                // Opening balance is the accounts' balance plus the open titles total for the
                // configured customer, both taken as of the day before the range.
                saldo = saldo.add(BigDecimal.valueOf(saldoTitulos));
                collectTitulos(db, data, dtFim, itens);
                collectBaixas(db, data, dtFim, itens);
                // Writes into a temp PDF in the shared directory. Any exception in the build is
                // printed and turns the result into null.
                file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                new CashFlowReport().writePdf(context, file, itens, db, saldo.doubleValue(), contas);
            } catch (Exception ex) {
                ex.printStackTrace();
                file = null;
            }
            return file;
        }
    }

    /**
     * Started by app.report.PeriodoSelectedListener with the range picked in the date filter: the
     * range becomes dtInicio/dtFim and the payments are loaded for it (LoadPaymentsTask).
     */
    public class PagamentosLoader extends LoadPaymentsTask {
        /**
         * The constructor writes the picked range into the activity's dtInicio/dtFim by setMillis,
         * updating those date objects in place.
         */
        public final Activity owner;

        public PagamentosLoader(Activity owner, Date begin, Date end) {
            this.owner = owner;
            dtInicio.setMillis(begin.getTime());
            dtFim.setMillis(end.getTime());
        }
    }
}
