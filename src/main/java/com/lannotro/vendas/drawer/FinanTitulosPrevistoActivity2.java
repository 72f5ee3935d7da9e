/*
 * Shows the bill titles due in a chosen period, lets the user filter, search and act on them, and
 * opens finance reports. The radio buttons, month arrows and search box each build a JSON filter
 * string in filtroJson. recarregar then restarts the loader, and onCreateLoader passes that string
 * to a TitulosLoader. The resulting TotalsHolder fills the list and the totals panel in
 * preencherLista. Tapping a row opens a bottom sheet whose buttons go to TituloClickListener for
 * per-title actions, and the menu sheet's buttons go to the activity's own onClick.
 * GerarRelatorioTask builds the cash-flow PDF off the main thread.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.ui2.ContaTituloAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.ui2.DefaultValues;

import app.sales.db.Adjustment;
import app.sales.db.BillTitle;
import app.sales.db.Charge;
import app.sales.db.Company2;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Transaction;

import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.OrderClickListener;

import app.report.CashFlowReport;
import app.report.CreditRepository;
import app.report.FinanTitulosPrevistoListener;
import app.report.ForecastTitlesClickListener;
import app.report.ParcelasFileExport;
import app.report.SettingsSaveAction;
import app.report.TitulosLoader;
import app.report.TotalsHolder;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;

import app.sales.ui.FlexHelper;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

import app.dialogs.AlertBuilder;
import app.dialogs.BaixaTituloDialog;
import app.dialogs.PdfDownloadTask;
import app.dialogs.BoletoPrintDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.PaymentsDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.ShareOptionsDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own loader callback, search listener, click listener for the finance sheet,
 * and order listener for the adapter's rows.
 */
public class FinanTitulosPrevistoActivity2 extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, LoaderManager.LoaderCallbacks<TotalsHolder>, OrderClickListener {

    /**
     * Used both as the empty-list size test in preencherLista and as the badge value written in
     * onCreate.
     */
    public static final int ZERO = 0;
    public TextView txtVlrReceber;
    public TextView txtVlrPagar;
    public TextView txtVlrSaldo;
    public RadioButton rbTodos;
    public RadioButton rbReceita;
    public RadioButton rbDespesa;
    public RadioButton rbPerHoje;
    public RadioButton rbPerSemana;
    public RadioButton rbPerMes;
    public RadioButton rbSituacaoTodos;
    public RadioButton rbSituacaoVencidos;
    public RadioButton rbSituacaoAVencer;
    public RadioButton rbSituacaoPagos;
    /**
     * Created in onCreate from the "grupo" extra; it supplies the user and account id lists to
     * every filter, and is passed into the edit, payment, move and export dialogs.
     */
    public AccountLoader selecaoFiltro;
    /**
     * Month navigator; its start and end dates become the due-date range whenever no period radio
     * is checked, and in the default filter built by onCreateLoader.
     */
    public MonthPeriod periodo;
    /**
     * Kept so the click handlers can dismiss the sheet that raised the click before acting on it.
     */
    public TituloNavegacaoSheet tituloSheet;
    public BottomSheetDialogFragment sheetFinanceiro;
    public ContaTituloAdapter adapter;
    public ListView lvTitulos;
    public View imgMesLeft;
    public TextView txtMes;
    public View imgMesRight;
    /**
     * The due-date range shared by atualizarFiltro, the custom-range dialog and the
     * receivable/payable report intents in onClick, so those reports use whatever range was
     * applied last.
     */
    public AppDate dataInicio = new AppDate();
    public AppDate dataFim = new AppDate();
    public View llVazio;
    public View llGrade;
    public TextView txtNroItens;
    public String tipo = "";
    /**
     * One instance serves both month arrows and, wrapped in ForecastTitlesClickListener, the month
     * label.
     */
    public PeriodoClickListener periodoListener = new PeriodoClickListener();

    public FinanTitulosPrevistoActivity2() {
    }

    /**
     * Called by ContaTituloAdapter, which receives this activity as its listener; opens the
     * company history for the row's company, in receivable mode when the title is a receivable.
     */
    @Override
    public void onOrderClicked(Object item) {
        BillTitle titulo = (BillTitle) item;

        CompanyHistDialog dialog = new CompanyHistDialog(this, titulo.companyId, null);
        dialog.withMode(titulo.isReceivable());
        dialog.dialog.show();
    }

    /**
     * Inner listener for the month arrows; it moves periodo and then rebuilds the filter from the
     * month.
     */
    public class PeriodoClickListener implements View.OnClickListener {
        public final FinanTitulosPrevistoActivity2 activity = FinanTitulosPrevistoActivity2.this;

        private PeriodoClickListener() {
        }

        public void resetarPeriodo() {
            txtMes.setText(periodo.formatLabel());
            rbPerHoje.setChecked(false);
            rbPerSemana.setChecked(false);
            rbPerMes.setChecked(false);
            rbSituacaoTodos.setChecked(true);
            atualizarFiltro();
        }

        @Override
        public void onClick(View view) {
            // Only the left arrow is tested; any other view this listener is attached to advances
            // the month.
            if (view == imgMesLeft) periodo.previous();
            else periodo.next();

            resetarPeriodo();
        }
    }

    /**
     * Shared by all ten filter radios; every click except Mes rebuilds the filter at once.
     */
    public View.OnClickListener radioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Mes opens a range dialog seeded with the current month. The filter is rebuilt only
            // if the user picks a range, so cancelling leaves the previous list in place.
            if (view.getId() == rbPerMes.getId()) {
                DateFilterDialog dialog = new DateFilterDialog((Activity)view.getContext());
                dialog.dialog.setTitle(view.getContext().getString(R.string.filtro));
                dialog.setDateRange(periodo.getStartDate().date, periodo.getEndDate().date);
                dialog.dateRangeListener = new DateRangeListener() {
                    @Override
                    public void onDateRangeChanged(View view, Date startDate, Date endDate) {
                        // These values survive atualizarFiltro because, with Mes checked, neither
                        // date branch there reassigns them.
                        dataInicio.setMillis(startDate.getTime());
                        dataFim.setMillis(endDate.getTime());
                        atualizarFiltro();
                    }
                };
                dialog.dialog.show();
            } else {
                atualizarFiltro();
            }
        }
    };

    /**
     * True after a search was submitted; closing the search view then restores the radio filter
     * only in that case.
     */
    public boolean buscaAtiva = false;
    /**
     * The current loader filter. It is empty until the first atualizarFiltro or search, and
     * onCreateLoader builds a default filter when it is empty.
     */
    public String filtroJson = "";

    /**
     * Rebuilds filtroJson from the radios and reloads the list. Any title type, status and account
     * selection can be combined with one of four date sources: today, this week, a custom range or
     * the month in periodo.
     */
    public void atualizarFiltro() {

        // For example, with Despesa checked and Receita not, tipo becomes "P"; with neither
        // checked it is "".
        tipo = rbReceita.isChecked() ? "R" : rbDespesa.isChecked() ? "P" : "";

        try {
            JSONObject json = new JSONObject();

            // por periodo
            json.put("TAG_FILTRO", "FILTRO_ULTIMOS_MOVIMENTOS");
            // Hoje and Semana replace both dates. Mes leaves them as set by the range dialog's
            // callback.
            if (rbPerHoje.isChecked() || rbPerSemana.isChecked() || rbPerMes.isChecked()) {

                if (rbPerHoje.isChecked()) {
                    dataInicio = new AppDate();
                    dataFim = new AppDate();
                }

                if (rbPerSemana.isChecked()) {
                    dataInicio = AppUtils2.startOfWeek();
                    dataFim = AppUtils2.endOfWeek();
                }

            } else {
                // With no period radio checked, for example after a month arrow, the range is the
                // full month held by periodo.
                dataInicio = periodo.getStartDate();
                dataFim = periodo.getEndDate();
            }

            // por status
            if (rbSituacaoVencidos.isChecked())
                json.put("SITUACAO", "S");
            // SITUACAO is "S" with Vencidos and "N" with A vencer; with any other status choice
            // the key is not put at all.
            if (rbSituacaoAVencer.isChecked())
                json.put("SITUACAO", "N");

            json.put("DT_VENCIM_INI", dataInicio.toDateString());
            json.put("DT_VENCIM_FIM", dataFim.toDateString());
            json.put("COMMALIST_USUARIOS", TextUtils.join(",", getUsuariosIds()));
            json.put("COMMALIST_CONTAS", TextUtils.join(",", getContasIds()));
            json.put("TIPO_TITULO", tipo);
            // "QT" only when Pagos is checked; every other status choice asks for "AB".
            json.put("STATUS", rbSituacaoPagos.isChecked() ? "QT" : "AB");

            filtroJson = json.toString();

        } catch (JSONException ex) {
            // On a JSON error filtroJson keeps its previous value, so the reload below repeats the
            // last successful filter.
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }

        recarregar();
    }

    /**
     * Used after every change that can alter the list: filters, search, saves, payments, deletions
     * and the area broadcast.
     */
    public void recarregar() {
        // restartLoader drops the loader with id 3 and calls onCreateLoader again, which is how a
        // new filtroJson reaches a fresh TitulosLoader.
        getLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only while the activity is started, so area-change broadcasts that arrive
        // while it is stopped are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(areaReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop to match the registration in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(areaReceiver);
        super.onStop();
    }

    /**
     * Reloads with the current filtroJson when the "CHANGE_AREA_TRAB" local broadcast arrives; the
     * filter itself is not rebuilt.
     */
    public BroadcastReceiver areaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recarregar();
        }
    };

    /**
     * Both getters read from selecaoFiltro, so they must not be called before onCreate has created
     * it.
     */
    public List<Long> getContasIds() {
        return selecaoFiltro.getAccountIds();
    }

    public List<Long> getUsuariosIds() {
        return selecaoFiltro.getUserIds();
    }

    /**
     * Wires the views, creates selecaoFiltro and periodo from the launch extras, clears the
     * finance badge and starts the first load.
     */
    @Override
    public void onCreate(Bundle sis) {
        super.onCreate(sis);

        setContentView(R.layout.finan_titulos_previsto_activity2);

        Bundle extras = getIntent().getExtras();
        String tag = "";
        long timeInMillis = 0;
        int navMode = 0;

        if (extras != null) {
            // Each extra has a default: tag "", time 0 and navMode 0 when it is absent; the title
            // is set only when extras exist.
            tag = extras.getString("grupo", "");
            timeInMillis = extras.getLong("timeinmillis", 0);
            navMode = extras.getInt("navmode", 0);
            setTitle(String.format("%s %s", getString(R.string.parcelas), tag));
        }

        // periodo
        imgMesLeft = findViewById(R.id.img_mes_left);
        txtMes = findViewById(R.id.txt_mes);
        imgMesRight = findViewById(R.id.img_mes_right);

        // The activity is passed twice, as context and as the OrderClickListener behind
        // onOrderClicked.
        this.adapter = new ContaTituloAdapter(this, this);
        lvTitulos = findViewById(R.id.lvTitulos);

        llVazio = findViewById(R.id.llfinan_vazio);
        llGrade = findViewById(R.id.llgrade_finan);

        txtNroItens = findViewById(R.id.txt_nro_itens);
        txtVlrReceber = findViewById(R.id.txt_vlr_receber);
        txtVlrPagar = findViewById(R.id.txt_vlr_pagar);
        txtVlrSaldo = findViewById(R.id.txt_vlr_saldo);

        lvTitulos.setAdapter(adapter);

        // A row tap opens a fresh TituloNavegacaoSheet bound to a listener holding that row's
        // title.
        lvTitulos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BillTitle item = (BillTitle) adapterView.getItemAtPosition(i);

                // A null item, such as a tap on a position with no title, opens nothing.
                if (item == null) return;

                TituloClickListener tituloClickListener = new TituloClickListener(item);

                tituloSheet = new TituloNavegacaoSheet();
                // The listener is set before show so onCreateView can wire the buttons; the sheet
                // dismisses itself when it finds none.
                tituloSheet.tituloListener = tituloClickListener;
                tituloSheet.show(getSupportFragmentManager(), tituloSheet.getTag());
            }
        });

        rbTodos = findViewById(R.id.rb_todos);
        rbReceita = findViewById(R.id.rb_receita);
        rbDespesa = findViewById(R.id.rb_despesa);
        rbPerHoje = findViewById(R.id.rb_per_hoje);
        rbPerSemana = findViewById(R.id.rb_per_semana);
        rbPerMes = findViewById(R.id.rb_per_mes);
        rbSituacaoTodos = findViewById(R.id.rb_situacao_todos);
        rbSituacaoVencidos = findViewById(R.id.rb_situacao_vencidos);
        rbSituacaoAVencer = findViewById(R.id.rb_situacao_a_vencer);
        rbSituacaoPagos = findViewById(R.id.rb_situacao_pagos);

        // Setting a listener on each radio, not a group change listener, means clicking an already
        // checked radio still rebuilds the filter.
        rbTodos.setOnClickListener(radioClickListener);
        rbReceita.setOnClickListener(radioClickListener);
        rbDespesa.setOnClickListener(radioClickListener);
        rbPerHoje.setOnClickListener(radioClickListener);
        rbPerSemana.setOnClickListener(radioClickListener);
        rbPerMes.setOnClickListener(radioClickListener);
        rbSituacaoTodos.setOnClickListener(radioClickListener);
        rbSituacaoVencidos.setOnClickListener(radioClickListener);
        rbSituacaoAVencer.setOnClickListener(radioClickListener);
        rbSituacaoPagos.setOnClickListener(radioClickListener);

        // filtros iniciais
        selecaoFiltro = new AccountLoader(tag);
        // selecaoFiltro and periodo must exist before recarregar, because onCreateLoader reads
        // both of them.
        periodo = new MonthPeriod(timeInMillis, navMode);

        // Resets the stored finance badge count to "0" and broadcasts UPDATE_UNREAD so other
        // screens can refresh their unread counts.
        AppUtils.putStringPref("TMP_BADGE_NOTIF_FINAN", String.valueOf(ZERO));
        AppHelpers.sendIntent("com.lannotro.vendas.UPDATE_UNREAD", LocalBroadcastManager.getInstance(this));

        PeriodoClickListener listener = periodoListener;

        TextView txtMes = this.txtMes;
        View imgMesLeft = this.imgMesLeft;
        View imgMesRight = this.imgMesRight;

        imgMesLeft.setOnClickListener(listener);
        imgMesRight.setOnClickListener(listener);
        txtMes.setText(periodo.formatLabel());

        // The label click goes through ForecastTitlesClickListener, which receives the same period
        // listener.
        txtMes.setOnClickListener(new ForecastTitlesClickListener(listener));

        // filtroJson is still empty here, so this first load uses the default open-titles filter
        // for periodo.
        recarregar();
    }

    /**
     * Both panels are hidden first and then exactly one is shown: the empty view when there are no
     * items, otherwise the grid with the counts and totals.
     */
    public void preencherLista(TotalsHolder totals) {

        try {

            adapter.clear();

            llVazio.setVisibility(View.GONE);
            llGrade.setVisibility(View.GONE);

            // When the list is empty the total fields are not rewritten; they are only hidden with
            // llGrade.
            if (totals.items.size() == ZERO) {
                llVazio.setVisibility(View.VISIBLE);
            } else {
                adapter.addAll(totals.items);
                txtNroItens.setText(String.valueOf(totals.items.size()));
                // The receivable figure comes from subtotal, the payable figure from discount and
                // the balance from total; payable and balance are also styled through FlexHelper
                // using the same value.
                txtVlrReceber.setText(AppUtils.formatCurrency(totals.subtotal.doubleValue()));
                txtVlrPagar.setText(AppUtils.formatCurrency(totals.discount.doubleValue()));
                FlexHelper.setValueStyle(txtVlrPagar, totals.discount.doubleValue());
                txtVlrSaldo.setText(AppUtils.formatCurrency(totals.total.doubleValue()));
                FlexHelper.setValueStyle(txtVlrSaldo, totals.total.doubleValue());
                llGrade.setVisibility(View.VISIBLE);
            }

            // The adapter was cleared at the start, so an empty result still leaves the list
            // empty.
            adapter.notifyDataSetInvalidated();
        } catch (Exception ex){
            ex.toString();
        }
    }

    /**
     * On a free license only the AlertBuilder dialog is shown; otherwise the user confirms first,
     * and OK is handled by BoletoClickListener for this title.
     */
    public static void confirmarGeracaoBoleto(final Activity activity, final BillTitle titulo) {
        if (AppConfig.isFreeLicense()) {
            new AlertBuilder(activity).dialog.show();
        } else {
            DialogInterface.OnClickListener onClickListener = new BoletoClickListener(activity, titulo);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

            dialog.setMessage(VMApp.getStringRes(R.string.confirma_a_geracao_do_boleto))
                    .setPositiveButton(activity.getString(android.R.string.ok), onClickListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * extraI is used as the local path of the boleto PDF. If that file exists, the print dialog
     * opens at once; otherwise PdfDownloadTask runs first.
     */
    public static void exibirBoleto(final Activity activity, final BillTitle titulo) {
        File file = new File(titulo.extraI);

        if (!file.exists()) {
            // vamos verificar com o portal
            new PdfDownloadTask(activity, titulo) {
                @Override
                public void onPostExecute(Boolean success) {
                    // showResult is called before the dialog, so the task can report its own
                    // outcome, and the print dialog opens only when success is true.
                    super.showResult(success);
                    if (!success) {
                        Toast.makeText(activity, VMApp.getStringRes(R.string.erro_nao_foi_possivel_baixar_o_arquivo_pdf_do_boleto), Toast.LENGTH_LONG).show();
                    } else {
                        BoletoPrintDialog dialog = new BoletoPrintDialog(activity, Arrays.asList(titulo));
                        dialog.builder.setTitle(activity.getString(R.string.boletos));
                        dialog.builder.show();
                    }
                }
            }.execute();
        } else {

            BoletoPrintDialog dialog = new BoletoPrintDialog(activity, Arrays.asList(titulo));
            dialog.builder.setTitle(activity.getString(R.string.boletos));
            dialog.builder.show();
        }
    }

    /**
     * Any request code is accepted; a positive "idbaixa" extra opens the receipt for that one id
     * and reloads the list, while 0 or a missing id does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            long extra = data.getExtras().getLong("idbaixa");

            if (extra > 0) {
                ArrayList<Long> itens = new ArrayList<>();
                itens.add(extra);
                new ReceiptDialog(this, itens).showDialog();
                recarregar();
            }
        }
    }

    /**
     * Called for each restartLoader. An empty filtroJson gets a default filter: periodo's range,
     * any type, status "AB" and the current user and account lists. The default is saved so later
     * reloads reuse it.
     */
    @Override
    public Loader<TotalsHolder> onCreateLoader(int id, Bundle args) {
        // nao veio para o resumo do dash??
        if (TextUtils.isEmpty(filtroJson)) {
            try {
                JSONObject json = new JSONObject();
                json.put("TAG_FILTRO", "FILTRO_ULTIMOS_MOVIMENTOS");
                json.put("DT_VENCIM_INI", periodo.getStartDate().toDateString());
                json.put("DT_VENCIM_FIM", periodo.getEndDate().toDateString());

                AppUtils.getActiveProfile();
                json.put("COMMALIST_USUARIOS", TextUtils.join(",", getUsuariosIds()));
                json.put("COMMALIST_CONTAS", TextUtils.join(",", getContasIds()));
                json.put("TIPO_TITULO", "");
                json.put("STATUS", "AB");

                filtroJson = json.toString();
            } catch (JSONException ex) {
                Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
            }
        }

        // Every loader receives the active profile together with the current filter string.
        return new TitulosLoader(this, AppUtils.getActiveProfile(), filtroJson);
    }

    /**
     * Each finished load replaces the list and totals through preencherLista.
     */
    @Override
    public void onLoadFinished(Loader<TotalsHolder> loader, TotalsHolder data) {
        preencherLista(data);
    }

    @Override
    public void onLoaderReset(Loader<TotalsHolder> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_finan_titulos_previsto, menu);

        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setQueryHint(VMApp.getStringRes(R.string.nome_ou_parcela));

        searchView.setOnQueryTextListener(this);

        // Closing the search restores the radio-based filter, but only after a search was actually
        // submitted.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (buscaAtiva) {
                    buscaAtiva = false;
                    atualizarFiltro();
                }

                // Returning false lets SearchView run its normal close handling.
                return false;
            }
        });

        return true;
    }

    /**
     * Replaces the radio filter with a text search over the same users and accounts, open titles
     * only.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        try {
            JSONObject json = new JSONObject();

            // por letras
            json.put("TAG_FILTRO", "FILTRO_LUPA");
            json.put("COMMALIST_USUARIOS", TextUtils.join(",", getUsuariosIds()));
            json.put("COMMALIST_CONTAS", TextUtils.join(",", getContasIds()));
            // No due-date range or type is put here, unlike atualizarFiltro.
            json.put("TEXTO_LUPA", query);
            json.put("STATUS", "AB");

            filtroJson = json.toString();

            recarregar();
        } catch (JSONException ex) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }

        // Set even when the JSON failed, so a later close still rebuilds the radio filter.
        buscaAtiva = true;
        // Returning false lets SearchView perform its default submit action as well.
        return false;
    }

    /**
     * Typing does not filter; only submit starts a search.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_menu_finan) {
            FinanceiroSheet fragment = new FinanceiroSheet();
            Bundle extras = new Bundle();
            extras.putString("string", "");
            fragment.setArguments(extras);
            // The sheet's buttons call the activity's onClick, and keeping the sheet in
            // sheetFinanceiro lets onClick dismiss it; this is the only place that field is set.
            fragment.clickListener = this;
            sheetFinanceiro = fragment;
            fragment.show(getSupportFragmentManager(), sheetFinanceiro.getTag());
        }

        return true;
    }

    /**
     * Menu bottom sheet whose buttons all forward to clickListener; a sheet created without that
     * field set gets no working buttons.
     */
    public static class FinanceiroSheet extends BottomSheetDialogFragment {
        public View.OnClickListener clickListener;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            Bundle args = getArguments();
            String tag = args.getString("string");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
            View v = inflater.inflate(R.layout.activity_financeiro_sheet2, container, false);

            View btnRelatorioFluxo = v.findViewById(R.id.btn_relatorio_fluxo_caixa);
            View btnEnviarCobranca = v.findViewById(R.id.btn_enviar_cobranca);
            View btnRecebidos = v.findViewById(R.id.btn_pagamentos_recebidos);
            View btnEfetuados = v.findViewById(R.id.btn_pagamentos_efetuados);
            View btnExcel = v.findViewById(R.id.btn_exportar_excel);
            View btnEnviarSMS = v.findViewById(R.id.btn_enviar_sms);
            View btnReceitas = v.findViewById(R.id.btn_rel_receitas);
            View btnDespesas = v.findViewById(R.id.btn_rel_despesas);

            btnEnviarCobranca.setOnClickListener(clickListener);
            btnEnviarSMS.setOnClickListener(clickListener);
            btnRelatorioFluxo.setOnClickListener(clickListener);
            btnRecebidos.setOnClickListener(clickListener);
            btnEfetuados.setOnClickListener(clickListener);
            btnReceitas.setOnClickListener(clickListener);
            btnDespesas.setOnClickListener(clickListener);
            btnExcel.setOnClickListener(clickListener);

            // The SMS button is made INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            btnEnviarSMS.setVisibility(View.INVISIBLE);

            return v;
        }
    }

    /**
     * Handles the finance sheet's buttons. Each report case checks two permission gates before
     * opening anything.
     */
    @Override
    public void onClick(View v) {
        // Assumes sheetFinanceiro was set by onOptionsItemSelected, which happens before the sheet
        // is shown.
        sheetFinanceiro.dismiss();

        int id = v.getId();

        switch (id) {
            // A new title with type "R" is opened for entry; saving it reloads the list.
            case R.id.btn_add_receita: {
                final BillTitle titulo = new BillTitle();
                titulo.type = "R";
                new ReceivableDialog(this, selecaoFiltro, titulo, false, new ItemSaveCallback() {
                    @Override
                    public void onSaved(BillTitle item) {
                        recarregar();
                    }
                }).dialog.show();
                break;
            }
            // New payable titles are blocked on a free license, unlike receivables above.
            case R.id.btn_add_despesa: {
                if (AppConfig.isFreeLicense()) {
                    new AlertBuilder(this).dialog.show();
                } else {
                    final BillTitle titulo = new BillTitle();
                    titulo.type = "P";
                    new ReceivableDialog(this, selecaoFiltro, titulo, false, new ItemSaveCallback() {
                        @Override
                        public void onSaved(BillTitle item) {
                            recarregar();
                        }
                    }).dialog.show();
                }
                break;
            }
            case R.id.btn_relatorio_fluxo_caixa: {
                // CommonUtils is consulted first and Permissions second; either one blocks the
                // report. Both gates show the same acesso_bloqueado text here, while the other
                // reports use acesso_bloqueado_site for the second gate.
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_FLUXO_CAIXA")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                } else if (Permissions.isNotAllowed("PERM_RELAT_FLUXO_CAIXA")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                }

                // The proposed range runs from today to 30 days later; if today is day N, the end
                // is day N+30, rolling into the next month as Calendar.add does.
                Date dataInicio = new Date();

                Date dataFim = new Date();
                Calendar endDate = Calendar.getInstance();
                endDate.setTime(dataFim);
                endDate.add(Calendar.DATE, 30);
                dataFim = endDate.getTime();

                DateFilterDialog dialog = new DateFilterDialog(this);
                String string = this.getString(R.string.filtro);
                dialog.dialog.setTitle(string);

                dialog.setDateRange(dataInicio, dataFim);
                // The chosen range goes to FinanTitulosPrevistoListener, which receives this
                // activity twice.
                DateRangeListener listener = new FinanTitulosPrevistoListener(this, this);
                dialog.dateRangeListener = listener;
                dialog.dialog.show();
                break;
            }
            case R.id.btn_pagamentos_recebidos: {
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                } else if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    break;
                }

                // "tipo" is "R" here and "P" in the next case, so one screen serves received and
                // made payments.
                Intent intent = new Intent(this, HomeLstBaixasFragment.class);
                intent.putExtra("tipo", "R");
                startActivity(intent);
                break;
            }
            case R.id.btn_pagamentos_efetuados: {
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                } else if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    break;
                }

                Intent intent = new Intent(this, HomeLstBaixasFragment.class);
                intent.putExtra("tipo", "P");
                startActivity(intent);
                break;
            }
            case R.id.btn_rel_receitas: {
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                } else if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    break;
                }

                // These are the activity's fields, not the locals of the cash-flow case, so the
                // report uses the range last applied by atualizarFiltro or the range dialog.
                Intent intent = new Intent(this, HomeLstTitulosFragment.class);
                intent.putExtra("tipo", "R");
                intent.putExtra("DT_VENCIM_INI", dataInicio.toDateString());
                intent.putExtra("DT_VENCIM_FIM", dataFim.toDateString());
                startActivity(intent);
                break;
            }
            case R.id.btn_rel_despesas: {
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    break;
                } else if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    break;
                }

                Intent intent = new Intent(this, HomeLstTitulosFragment.class);
                intent.putExtra("tipo", "P");
                intent.putExtra("DT_VENCIM_INI", dataInicio.toDateString());
                intent.putExtra("DT_VENCIM_FIM", dataFim.toDateString());
                startActivity(intent);
                break;
            }
            case R.id.btn_enviar_cobranca: {
                Intent intent = new Intent(this, HomeLstCobrancaEmailFragment.class);
                startActivity(intent);
                break;
            }
            // Without a ready SIM the method returns before building anything.
            case R.id.btn_enviar_sms: {
                if (!ServiceSMS.isSimReady()) {
                    AppUtils.showMessage(this, VMApp.getStringRes(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                    return;
                }

                ArrayList<BillTitle> titulos = new ArrayList<>();

                // Only non-null receivable titles currently in the adapter are collected, so the
                // active filter or search decides who gets an SMS.
                for(int i = 0; i < adapter.getCount(); ++i) {
                    BillTitle titulo = adapter.getItem(i);
                    if (titulo != null && titulo.isReceivable()) {
                        titulos.add(titulo);
                    }
                }

                // The group id 2 passed here must match the "_idgruposms" extra, so the SMS screen
                // opens the group that was just regenerated.
                HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);
                Intent intent = new Intent(this, HomeLstCobrancaSMSActivity.class);
                intent.putExtra("_idgruposms", 2L);
                startActivity(intent);
                break;
            }
            // Exports the non-null titles currently in the adapter, along with the period and the
            // account selection.
            case R.id.btn_exportar_excel: {
                List itens = new ArrayList();

                for(int i = 0; i < adapter.getCount(); ++i) {
                    BillTitle titulo = adapter.getItem(i);
                    if (titulo != null) {
                        itens.add(titulo);
                    }
                }

                ParcelasFileExport fileExport = new ParcelasFileExport(this, periodo, selecaoFiltro, itens);

                ShareOptionsDialog dialog = new ShareOptionsDialog(this, fileExport);
                // options is set before showOptions so the dialog is built with it.
                dialog.options = 96;
                dialog.showOptions();
                break;
            }
            default:
        }

    }

    /**
     * Holds the tapped title; one instance per sheet, handling every button in
     * TituloNavegacaoSheet.
     */
    public class TituloClickListener implements View.OnClickListener {
        public final FinanTitulosPrevistoActivity2 parentActivity = FinanTitulosPrevistoActivity2.this;
        public BillTitle titulo;

        public TituloClickListener(BillTitle item) {
            titulo = item;
        }

        @Override
        public void onClick(View v) {
            // The sheet is dismissed before any action, and a null title ends there.
            tituloSheet.dismiss();

            if (titulo == null) return;

            final Activity activity = FinanTitulosPrevistoActivity2.this;

            DatabaseHelper banco;
            switch (v.getId()) {
                // Shares the collection text through a system chooser; the company's email is
                // given as the recipient, and companyOrNew is used to get the company object.
                case R.id.btn_share_cobranca: {

                    Context context = v.getContext();

                    Company2 emp = titulo.companyOrNew();
                    String emailCli = emp.email;
                    String textEmail = CreditRepository.buildCollectionSms(titulo);

                    Intent shareIntent = new Intent();
                    shareIntent.setType("text/plain");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textEmail);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailCli});
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.compartilhar)));
                    break;
                }
                // Same intent as the email share but pinned to one package: standard WhatsApp is
                // tried first, WhatsApp Business second, and a toast is shown when neither is
                // installed.
                case R.id.btn_share_cobranca_whatsapp: {

                    Context context = v.getContext();

                    Company2 emp = titulo.companyOrNew();
                    String emailCli = emp.email;
                    String textEmail = CreditRepository.buildCollectionSms(titulo);

                    Intent shareIntent = new Intent();
                    shareIntent.setType("text/plain");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textEmail);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailCli});

                    if (app.common.CommonUtils.isWhatsAppInstalled()) {
                        // whatsapp padrao
                        shareIntent.setPackage("com.whatsapp");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.compartilhar)));
                    } else if (app.common.CommonUtils.isWhatsAppBusinessInstalled()) {
                        // whatsapp bussines
                        shareIntent.setPackage("com.whatsapp.w4b");
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.compartilhar)));
                    } else {
                        Toast.makeText(context, context.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                }
                case R.id.btn_share_sms: {

                    // The company's displayName is used as the number in the smsto: URI.
                    String telefoneCli = titulo.companyOrNew().displayName();
                    if (telefoneCli.isEmpty()) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.telefone_do_cliente_invalido), Toast.LENGTH_LONG).show();
                    }

                    Context context = v.getContext();

                    String textSMS = CreditRepository.buildCollectionSms(titulo);

                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO);

                    shareIntent.setData(Uri.parse("smsto:".concat(telefoneCli)));
                    shareIntent.putExtra("sms_body", textSMS);

                    // resolveActivity is checked first because startActivity would throw when no
                    // app handles smsto:.
                    if (shareIntent.resolveActivity(VMApp.instance.getPackageManager()) != null) {
                        context.startActivity(shareIntent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                }
                case R.id.btn_sheet_titulo_alterar: {
                    banco = DatabaseHelper.getInstance(v.getContext());

                    // The title is read again from the database by titleRowId, so the dialog edits
                    // the stored row rather than the list's copy.
                    BillTitle current = banco.loadTitulo(titulo.titleRowId);

                    ReceivableDialog receivableDialog =
                        new ReceivableDialog(activity, selecaoFiltro, current, false, new ItemSaveCallback() {
                            @Override
                            public void onSaved(BillTitle item) {
                                // After a save the list reloads and the AccountLoader cache is
                                // cleared.
                                recarregar();
                                AccountLoader.clearCache();
                            }
                        });
                    receivableDialog.dialog.show();
                    break;
                }
                // Lets the user pick another account, starting from the title's current one;
                // ForecastMoveOptionCallback receives this listener, the activity and the title.
                case R.id.btn_sheet_mover_conta: {
                    HomeReceitasDespesasActivity.showContaChoiceWithOthers(
                        activity, FinanTitulosPrevistoActivity2.this.selecaoFiltro, titulo.account,
                            new ForecastMoveOptionCallback(this, activity, titulo));
                    break;
                }
                case R.id.btn_sheet_pagamentos: {
                    PaymentsDialog dialog = new PaymentsDialog(activity, titulo);
                    dialog.dialog.show();
                    break;
                }
                // A plain confirmation with the checkbox hidden and submit enabled; confirming
                // runs SettingsSaveAction for this title.
                case R.id.btn_sheet_titulo_duplicar: {
                    ConfirmCheckDialog checkDialog = new ConfirmCheckDialog(FinanTitulosPrevistoActivity2.this);
                    checkDialog.messageView.setText(VMApp.getStringRes(R.string.duplicar_o_titulo));
                    checkDialog.setSubmitEnabled(Boolean.TRUE);
                    checkDialog.submitButton.setText(VMApp.getStringRes(R.string.duplicar));
                    checkDialog.setCheckVisible(Boolean.FALSE);
                    checkDialog.submitCallback =
                        new SettingsSaveAction(FinanTitulosPrevistoActivity2.this, FinanTitulosPrevistoActivity2.this, titulo);
                    checkDialog.dialog.show();
                    break;
                }
                // The payment dialog gets the title id, the account selection and the period.
                case R.id.btn_sheet_titulo_pagar: {
                    BaixaTituloDialog dialog = new BaixaTituloDialog(activity, titulo.titleRowId, selecaoFiltro, periodo,
                        new ErrorListener() {
                            @Override
                            public void onError(Object value) {
                                // The value handed back is cast to Long and shown as a one-item
                                // receipt, then caches are cleared and the list reloads.
                                ArrayList<Long> itens = new ArrayList<>();
                                itens.add((Long) value);

                                new ReceiptDialog(activity, itens).showDialog();

                                AccountLoader.clearCache();
                                recarregar();
                            }
                        }
                    );
                    dialog.dialog.show();
                    break;
                }
                // The SIM check returns first; payable titles are then refused with a toast.
                // Otherwise this single title goes through the same group-2 SMS flow as the bulk
                // send.
                case R.id.btn_sheet_titulo_enviar_sms: {
                    if (!ServiceSMS.isSimReady()) {
                        AppUtils.showMessage(activity,
                                VMApp.getStringRes(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                        return;
                    }

                    if (titulo.isExpense()) {
                        Toast.makeText(v.getContext(), VMApp.getStringRes(R.string.titulos_a_pagar_nao_podem_enviar_sms), Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    ArrayList<BillTitle> titulos = new ArrayList<>();
                    titulos.add(titulo);

                    HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);
                    Intent intent = new Intent(v.getContext(), HomeLstCobrancaSMSActivity.class);
                    intent.putExtra("_idgruposms", 2L);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_sheet_titulo_excluir: {
                    HomeReceitasDespesasActivity.excluirTitulo(activity, titulo, new ConfirmCallback() {
                        @Override
                        public void onConfirm(Boolean proceed, Boolean undo) {
                            // proceed from the confirmation is passed to removeTitulo; the list
                            // reloads from that call's listener.
                            HomeReceitasDespesasActivity.removeTitulo(titulo, proceed,
                                new ErrorListener() {
                                    @Override
                                    public void onError(Object value) {
                                        AccountLoader.clearCache();
                                        recarregar();
                                    }
                                }
                            );
                        }
                    });
                    break;
                }
                // Payable titles are refused. When hasCancelReason is true the stored boleto is
                // shown; otherwise generation is confirmed. The sheet uses the same test to choose
                // this button's label.
                case R.id.btn_sheet_titulo_gerar_boleto: {
                    if (titulo.isExpense()) {
                        Toast.makeText(v.getContext(), VMApp.getStringRes(R.string.titulos_a_pagar_nao_podem_gear_boletos), Toast.LENGTH_LONG)
                            .show();
                    } else if (titulo.hasCancelReason()) {
                        exibirBoleto(activity, titulo);
                    } else {
                        confirmarGeracaoBoleto(activity, titulo);
                    }
                    break;
                }
                default:
            }

        }
    }

    /**
     * Per-title action sheet; all of its buttons share one TituloClickListener.
     */
    public static class TituloNavegacaoSheet extends BottomSheetDialogFragment {
        public TituloClickListener tituloListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            View v = inflater.inflate(R.layout.activity_titulo_navegacao_sheet2, container, false);
            // A sheet with no listener, for example one rebuilt by the framework after recreation,
            // which does not restore public fields, dismisses itself instead of wiring buttons.
            if (tituloListener == null) {
                dismiss();
                return v;
            }

            int[] ids =
                    {
                            // todos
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
                            R.id.btn_share_cobranca_whatsapp
                    };

            // Every id listed must exist in the layout, because findViewById is used without a
            // null check.
            for (int id : ids) {
                View btn = v.findViewById(id);
                btn.setOnClickListener(tituloListener);

                // The per-title SMS button is hidden, although it is still given the listener.
                if (id == R.id.btn_sheet_titulo_enviar_sms) {
                    v.findViewById(id).setVisibility(View.GONE);
                }

                // The boleto button is hidden as well; its label is still switched to the view
                // text when hasCancelReason is true.
                if (id == R.id.btn_sheet_titulo_gerar_boleto) {
                    VMApp app = VMApp.instance;
                    v.findViewById(id).setVisibility(View.GONE);
                    if (tituloListener.titulo.hasCancelReason()) {
                        ((TextView) v.findViewById(id)).setText(R.string.visualizar_boleto);
                    }
                }
            }

            return v;
        }
    }

    /**
     * Builds the cash-flow PDF for a date range: progress dialog, then entries and opening balance
     * on a worker thread, then opening the file.
     */
    public class GerarRelatorioTask extends AsyncTask {
        public Context context;
        public AppDate dataInicio;
        public AppDate dataFim;
        public ProgressDialog progressDialog;
        public List<Conta> contas;
        /**
         * Per-task cache so each account is read from the database at most once; for example,
         * three transactions on account 5 cause one getConta call.
         */
        public Map<Long,Conta> contasCache = new HashMap<>();

        public GerarRelatorioTask(Context context, Date beginDate, Date closingDate) {
            this.context = context;
            this.dataInicio = new AppDate(beginDate);
            this.dataFim = new AppDate(closingDate);
        }

        @Override
        public void onPreExecute() {
            // The progress dialog is shown on the main thread before doInBackground starts.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.favor_aguarde));
        }

        /**
         * Turns each transaction in the range, on the ids in contas, into an Adjustment row;
         * contas must already be loaded.
         */
        public void adicionarBaixas(DatabaseHelper banco, AppDate dataInicio, AppDate dataFim,
                                       List<Adjustment> entradas) {
            Conta conta;
            List<Transaction> baixas = app.common.CommonUtils.getLancamentosBetween(banco, this.getContaIds(), dataInicio, dataFim);

            for (Transaction lc : baixas) {
                Adjustment ld = new Adjustment();
                // Field mapping: amount gets the due date, note the observation, ratio the value
                // and enabled the credit flag.
                ld.amount = lc.dataVencimento;
                ld.note = lc.observacao;
                ld.ratio = lc.valor;

                long contaId = lc.contaId;

                // An id that is 0 or negative, or one with no stored account, gets an empty Conta;
                // a missing account is also cached, so it is not looked up again.
                if (contaId > 0) {
                    if (contasCache.containsKey(contaId)) {
                        conta = contasCache.get(contaId);
                    } else {
                        conta = banco.getConta(contaId);
                        if (conta == null) conta = new Conta();
                        contasCache.put(contaId, conta);
                    }
                } else {
                    // essa situaçao nao deveria acontecer Lançamento SEM conta
                    conta = new Conta();
                }

                // The account name is truncated to 10 characters through AppUtils.truncate.
                ld.code = AppUtils.truncate(conta.nome, 10);
                ld.description = lc.documento;
                ld.enabled = lc.isCredit();
                entradas.add(ld);
            }
        }

        /**
         * Adds one row per open title for the activity's current users and accounts, labelled with
         * the "tit" string and flagged by isReceivable.
         */
        public void adicionarTitulos(DatabaseHelper banco, AppDate dataInicio, AppDate dataFim,
                                        List<Adjustment> entradas) {
            Company2 emp;
            List<BillTitle> pendentes = app.common.CommonUtils.getOpenTitles(banco, selecaoFiltro.getUserIds(),
                selecaoFiltro.getAccountIds(), dataInicio, dataFim);

            for (BillTitle tit : pendentes) {
                // The title's loaded company is preferred; otherwise it is read by companyId.
                emp = (tit.company != null) ? tit.company : banco.getEmpresa(tit.companyId);
                Adjustment ld = new Adjustment();
                ld.amount = tit.dueDate;
                ld.note = tit.number;
                ld.ratio = tit.balance;
                ld.code = VMApp.getStringRes(R.string.tit);
                // With no company both parts are empty, so the description is just "-".
                ld.description = String.format("%s-%s", emp == null ? "" : emp.shortReference(),
                    emp == null ? "" : emp.displayNameSimple());
                ld.enabled = tit.isReceivable();
                entradas.add(ld);
            }
        }

        /**
         * Builds the id list fresh from contas on each call.
         */
        public List<Long> getContaIds() {
            List<Long> contaIds = new ArrayList<>();

            for (Conta conta : contas) contaIds.add(conta.id);

            return contaIds;
        }

        /**
         * Returns the PDF file, or null when any step throws.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            File file;
            try {
                DatabaseHelper banco = DatabaseHelper.getInstance(context);
                List<Adjustment> entradas = new ArrayList<>();

                AppDate saldoInicial = new AppDate();
                saldoInicial.setMillis(dataInicio.date.getTime());
                // The opening balance is taken the day before the range starts; a range starting
                // on day 10 uses day 9, and entries are collected from that day to dataFim.
                saldoInicial.addDays(-1); // ultimo saldo

                // obtem todas as conta
                contas = app.common.CommonUtils.getActiveAccounts(banco);

                // Adds the account balances and the open-titles total at that day, summed through
                // BigDecimal and returned as a double. The titles total uses the current config's
                // customerId, not the selected accounts.
                double saldo = BigDecimal.valueOf(app.common.CommonUtils.getBalanceForAccounts(banco.getReadableDatabase(), getContaIds(),
                    false, saldoInicial)).add(BigDecimal.valueOf(app.common.CommonUtils.getOpenTitlesTotal(banco, AppUtils.getCurrentConfig().customerId, saldoInicial))).doubleValue();

                // contas was loaded just above, which adicionarBaixas needs through getContaIds.
                adicionarTitulos(banco, saldoInicial, dataFim, entradas);
                adicionarBaixas(banco, saldoInicial, dataFim, entradas);

                file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                CashFlowReport report = new CashFlowReport();
                report.writePdf(context, file, entradas, banco, saldo, contas);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, such as the temp file or the PDF writer, yields null, and
                // onPostExecute then opens nothing.
                file = null;
            }

            return file;
        }

        /**
         * The progress dialog is dismissed only when context is set, and the PDF is opened only
         * for a non-null file.
         */
        @Override
        public void onPostExecute(Object result) {
            File file = (File) result;
            if (this.context != null) {
                this.progressDialog.dismiss();

                if (file != null) {
                    AppUtils.openPdfFile(context, file);
                }
            }
        }
    }

    /**
     * Started by app.report.FinanTitulosPrevistoListener with the range chosen for the cash-flow
     * report: builds that report (GerarRelatorioTask).
     */
    public class LoadTitulosTask extends GerarRelatorioTask {
        public LoadTitulosTask(Context context, Date beginDate, Date closingDate) {
            super(context, beginDate, closingDate);
        }
    }
}
