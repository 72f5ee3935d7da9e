/*
 * Shows the user's open financial titles in a list with receivable, payable and balance totals,
 * and runs the finance actions for them. Every reload goes through recarregar, which restarts the
 * loader; onCreateLoader reads the shared filtroJson, and onLoadFinished fills the adapter and
 * total views. filtroJson is rebuilt by the period radios (aplicarFiltro), the filter dialog
 * callback and search submit (onQueryTextSubmit). The options menu opens FinanceSheet and tapping
 * a row opens TituloNavigationSheet; each sheet routes its button clicks back into this fragment.
 * ExportReportTask builds a cash-flow PDF from account balances, open titles and payments on a
 * background thread.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lannotro.services.ServiceSMS;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeContasActivity;
import com.lannotro.vendas.drawer.HomeLstBaixasFragment;
import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;
import com.lannotro.vendas.drawer.HomeLstCobrancaSMSActivity;
import com.lannotro.vendas.drawer.HomeLstTitulosBaixasFragment2;
import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.ui2.TituloAdapter;
import app.core.period.AccountLoader;
import app.sales.db.Adjustment;
import app.sales.db.AppConfig;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.dialogs.AlertBuilder;
import app.dialogs.BoletoPrintDialog;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.FinanceFilterDialog;
import app.dialogs.ReceiptDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.ShareOptionsDialog;
import app.dialogs.TitleFormDialog;
import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.listener.OrderClickListener;
import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileConstants;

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
 * Acts as its own loader callback, search listener, click target for FinanceSheet buttons and
 * order-click handler for TituloAdapter. That lets all these entry points share the filter fields
 * and the same recarregar path.
 */
public class FinanceFragment extends Fragment implements BoletoHost,
        SearchView.OnQueryTextListener,
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<TotalsHolder>,
        OrderClickListener {

    public TituloAdapter titulosAdapter;
    public ListView listView;
    public View emptyView;
    public View gradeView;
    public TextView valorReceber;
    public TextView valorPagar;
    public TextView valorSaldo;
    public RadioButton hojeRadio;
    public RadioButton mesAtualRadio;
    public RadioButton opcoesRadio;
    public TituloNavigationSheet navegacaoSheet;
    public BottomSheetDialogFragment financeiroSheet;
    /**
     * Due-date range of the current period filter. The receivables and payables report intents
     * pass it on, so those screens open on the same range the list shows.
     */
    public AppDate dataInicio = new AppDate();
    public AppDate dataFim = new AppDate();
    //Período do filtro: "HO" = hoje, "MA" = mês atual
    public String periodoFiltro = "HO";
    /**
     * Cleared by aplicarFiltro before it is written into the filter JSON, so a period change
     * always removes any title-type restriction.
     */
    public String tipoTitulo = "";

    /**
     * Shared by the three filter radios. The today and current-month radios rebuild the filter
     * directly; the options radio delegates to a dialog.
     */
    public View.OnClickListener filtroClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rbHoje:
                case R.id.rbMesAtual:
                    String periodo = "";
                    //Atualiza a variável global
                    if (v.getId() == R.id.rbHoje)
                        periodo = "HO";
                    else if (v.getId() == R.id.rbMesAtual)
                        periodo = "MA";
                    else
                        periodo = "";

                    // Stored so that closing the search view can reapply the last chosen period.
                    periodoFiltro = periodo;
                    //Aplica o filtro nos dados
                    aplicarFiltro(periodo);

                    break;

                case R.id.rbOpcoesFinan:
                    // The dialog reports its result through FilterJsonCallback, which holds a
                    // reference to this fragment rather than building the filter here.
                    FinanceFilterDialog dialog = new FinanceFilterDialog(getActivity());
                    dialog.builder.setTitle(VMApp.getStringRes(R.string.filtrar));
                    dialog.listener = new FilterJsonCallback(FinanceFragment.this);
                    dialog.builder.show();
                    break;

                default:
            }
        }
    };

    /**
     * True only after a search was submitted. The search close listener uses it so that closing an
     * unused search box does not trigger a reload.
     */
    public boolean buscaAtiva = false;

    /**
     * Serialized filter read by onCreateLoader. While it is empty, onCreateLoader fills it with
     * the default today filter before creating the loader.
     */
    public String filtroJson = "";

    /**
     * Reloads the list whenever the local broadcast for a work-area change arrives. It is only
     * registered between onStart and onStop.
     */
    public BroadcastReceiver areaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recarregar();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop so that no broadcast reaches the
        // fragment while it is stopped.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(areaReceiver, new IntentFilter("com.lannotro.vendas.CHANGE_AREA_TRAB"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(areaReceiver);
        super.onStop();
    }

    /**
     * Builds the filter JSON for a period code and then reloads. "HO" sets both dates to today;
     * "MA" spans the first to the last day of the current month; any other code sends empty
     * due-date bounds. STATUS is always "AB".
     */
    public void aplicarFiltro(String periodo) {

        //Limpa o tipo do título
        tipoTitulo = "";

        try {
            //Define os filtros, a partir dos critérios
            JSONObject jsonFiltros = new JSONObject();
            jsonFiltros.put("TAG_FILTRO", "FILTRO_ULTIMOS_MOVIMENTOS");

            // For example, with periodo "MA" the JSON gets DT_VENCIM_INI from firstDayOfMonth and
            // DT_VENCIM_FIM from endOfMonth of the current calendar, and both dates also replace
            // the fields used by the report buttons.
            if (periodo.equals("HO") || periodo.equals("MA")) {
                if (periodo.equals("HO")) {
                    dataInicio = new AppDate();
                    dataFim = new AppDate();
                } else {
                    dataInicio = AppUtils2.firstDayOfMonth();
                    dataFim = AppUtils2.endOfMonth(java.util.Calendar.getInstance());
                }

                jsonFiltros.put("DT_VENCIM_INI",  dataInicio.toDateString());
                jsonFiltros.put("DT_VENCIM_FIM", dataFim.toDateString());

            } else {
                // Empty bounds are sent for any code other than "HO" or "MA", and dataInicio and
                // dataFim keep their previous values.
                jsonFiltros.put("DT_VENCIM_INI", "");
                jsonFiltros.put("DT_VENCIM_FIM", "");
            }

            jsonFiltros.put("TIPO_TITULO", tipoTitulo);
            //Deixar sempre apenas os abertos
            jsonFiltros.put("STATUS", "AB");

            // Assigned only after every put has succeeded. If a JSONException is thrown, the
            // previous filter stays in effect.
            this.filtroJson = jsonFiltros.toString();

        } catch (JSONException e) {
            Toast.makeText(getActivity(), VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }

        // Runs even when building the JSON failed, so the list is reloaded with whatever filter
        // was in place.
        recarregar();
    }

    /**
     * restartLoader with id 3 drops any running load for that id and calls onCreateLoader again.
     * This is how each change of filtroJson reaches the loader.
     */
    public void recarregar() {
        getActivity().getLoaderManager().restartLoader(3, null, this);
    }

    /**
     * Opens an empty title form of type "R" (receivable) or "P" (payable). Both dialog variants
     * reload the list once a save is reported.
     */
    public void novoLancamento(final boolean isReceber) {
        BillTitle bt = new BillTitle();
        bt.type = isReceber ? "R" : "P";

        // The finance panel setting decides which of the two form dialogs is used. Both receive
        // the same new BillTitle and the same reload-on-save callback.
        if (AppUtils.isFinancePanelUsed()) {

            new ReceivableDialog(getActivity(), new AccountLoader(""), bt, false, new ItemSaveCallback() {
                @Override
                public void onSaved(BillTitle data) {
                    recarregar();
                }
            }).dialog.show();

        } else {

            new TitleFormDialog(getActivity(), bt, false, new ItemSaveCallback() {
                @Override
                public void onSaved(BillTitle data) {
                    recarregar();
                }
            }).dialog.show();
        }
    }

    /**
     * Handles the return from the settle screen started by the pay action. The request code is not
     * checked, so any OK result carrying a positive "idbaixa" extra opens the receipt for that
     * settlement and reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Se não tiver dados...
        if (resultCode != Activity.RESULT_OK)
            return ;

        if (data == null)
            return ;

        //..mostre o recibo da baixa
        long idBaixa = data.getExtras().getLong("idbaixa");
        // A missing extra reads as 0 and is ignored. For example, "idbaixa" 57 opens ReceiptDialog
        // with the one-item list [57].
        if (idBaixa > 0) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(idBaixa);

            new ReceiptDialog(getActivity(), ids).showDialog();
            recarregar();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(R.menu.menu_financeiro_titulos, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getStringRes(R.string.nome_ou_parcela));
        searchView.setOnQueryTextListener(this);

        // Closing the search only restores the period filter when a search had actually been
        // submitted.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (buscaAtiva) {
                    buscaAtiva = false;
                    aplicarFiltro(periodoFiltro);
                }
                // Returning false keeps the SearchView's default close behaviour of clearing and
                // collapsing the field.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.financeiro_fragment, null);
        // Without this call the framework would not invoke onCreateOptionsMenu, and neither the
        // search box nor the finance menu item would appear.
        this.setHasOptionsMenu(true);

        //Cria o adapter
        titulosAdapter = new TituloAdapter(getActivity(), this);

        listView = (ListView) v.findViewById(R.id.lvTitulos);
        emptyView = v.findViewById(R.id.llfinan_vazio);
        gradeView = v.findViewById(R.id.llgrade_finan);
        TextView txtFinanVazio = (TextView) v.findViewById(R.id.txt_finan_no_data);

        //Aréa que mostra os totais
        valorReceber = (TextView) v.findViewById(R.id.txt_vlr_receber);
        valorPagar = (TextView) v.findViewById(R.id.txt_vlr_pagar);
        valorSaldo = (TextView) v.findViewById(R.id.txt_vlr_saldo);

        listView.setAdapter(titulosAdapter);

        // A row tap builds a new TituloActionListener bound to that title and shows it in a fresh
        // navigation sheet. navegacaoSheet keeps the sheet so the listener can dismiss it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Captura o título...
                final BillTitle titulo = (BillTitle) parent.getItemAtPosition(position);

                //.. volte se nenhum titulo foi encontrado
                if (titulo == null) {
                    return;
                }

                //TituloNavigationSheet - Navegador de Títulos
                TituloActionListener acoes = new TituloActionListener(titulo);
                navegacaoSheet = new TituloNavigationSheet();
                navegacaoSheet.acoes = acoes;

                navegacaoSheet.show(getActivity().getSupportFragmentManager(), navegacaoSheet.getTag());
            }
        });

        //Controles de filtro
        hojeRadio = v.findViewById(R.id.rbHoje);
        mesAtualRadio = v.findViewById(R.id.rbMesAtual);
        opcoesRadio = v.findViewById(R.id.rbOpcoesFinan);
        //Rádios para filtrar
        hojeRadio.setOnClickListener(filtroClickListener);
        mesAtualRadio.setOnClickListener(filtroClickListener);
        opcoesRadio.setOnClickListener(filtroClickListener);

        View imgContas = v.findViewById(R.id.img_contas);
        imgContas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HomeContasActivity.class);
                startActivity(i);
            }
        });

        //Zera o badge das notificações do financeiro
        AppUtils.putStringPref("TMP_BADGE_NOTIF_FINAN", String.valueOf(0));
        // The finance badge count is reset to "0" and the unread broadcast is sent so other
        // screens refresh their badge. The list load is started after all views are assigned,
        // because onLoadFinished writes to them.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.lannotro.vendas.UPDATE_UNREAD"));

        //Mostre os títulos
        recarregar();

        return v;
    }

    /**
     * Receives clicks from FinanceSheet buttons. financeiroSheet is set in onOptionsItemSelected
     * before the sheet is shown, so it is dismissed first on every click, including clicks that
     * end in an access alert.
     */
    @Override
    public void onClick(View v) {
        financeiroSheet.dismiss();
        switch (v.getId()) {
            case R.id.btn_add_receita:
                novoLancamento(true);
                break;

            case R.id.btn_add_despesa:
                // On a free license, adding a payable only shows the license alert; adding a
                // receivable is not checked here.
                if (AppConfig.isFreeLicense()) {
                    new AlertBuilder(getActivity()).dialog.show();
                    return;
                }
                novoLancamento(false);
                break;

            // Each report button passes two gates with the same permission key: the first shows
            // the plain blocked message, the second shows the blocked-by-site message. Only when
            // both pass is the screen opened.
            case R.id.btn_rel_receitas:
            {
                //Invalida o acesso?
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return;
                }
                if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_RECEBER")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return;
                }
                Intent i = new Intent(getActivity(), HomeLstTitulosFragment.class);
                i.putExtra("tipo", "R");
                // Receivables and payables reports get the list's current due-date range; the
                // settlement reports receive only the type.
                i.putExtra("DT_VENCIM_INI", dataInicio.toDateString());
                i.putExtra("DT_VENCIM_FIM", dataFim.toDateString());
                startActivity(i);

                break;
            }
            case R.id.btn_pagamentos_recebidos:
            {
                //Invalida o acesso?
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return;
                }
                if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_RECEBIDOS")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return;
                }
                Intent r = new Intent(getActivity(), HomeLstBaixasFragment.class);
                r.putExtra("tipo", "R");
                startActivity(r);

                break;
            }
            case R.id.btn_rel_despesas:
            {
                //Invalida o acesso?
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return;
                }
                if (Permissions.isNotAllowed("PERM_RELAT_TITULOS_PAGAR")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return;
                }
                Intent i = new Intent(getActivity(), HomeLstTitulosFragment.class);
                i.putExtra("tipo", "P");
                i.putExtra("DT_VENCIM_INI", dataInicio.toDateString());
                i.putExtra("DT_VENCIM_FIM", dataFim.toDateString());
                startActivity(i);

                break;
            }
            case R.id.btn_pagamentos_efetuados:
            {
                //Invalida o acesso?
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return;
                }
                if (Permissions.isNotAllowed("PERM_RELAT_PAGTOS_EFETUADOS")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return;
                }
                Intent intent = new Intent(getActivity(), HomeLstBaixasFragment.class);
                intent.putExtra("tipo", "P");
                startActivity(intent);

                break;
            }
            case R.id.btn_relatorio_fluxo_caixa:
            {
                //Invalida o acesso?
                if (app.common.CommonUtils.isNotRecognized("PERM_RELAT_FLUXO_CAIXA")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado));
                    return;
                }
                if (Permissions.isNotAllowed("PERM_RELAT_FLUXO_CAIXA")) {
                    AppUtils.showAlert(getActivity(),
                            getString(R.string.acesso_bloqueado_titulo),
                            getString(R.string.acesso_bloqueado_site));
                    return;
                }

                // The suggested cash-flow range is today through today plus 30 days. Calendar.add
                // rolls into the next month, so a start on the 5th of a 31-day month ends on the
                // 4th of the next.
                Date dateReferenceBegin = new Date();
                Date dateReferenceEnd = new Date();
                Calendar ca = Calendar.getInstance();
                ca.setTime(dateReferenceEnd);
                ca.add(Calendar.DAY_OF_MONTH, 30);
                dateReferenceEnd = ca.getTime();

                DateFilterDialog dateFilterDialog = new DateFilterDialog(getActivity());
                dateFilterDialog.dialog.setTitle(getString(R.string.filtro));
                dateFilterDialog.setDateRange(dateReferenceBegin, dateReferenceEnd);
                // DateRangeListener3 receives the range the user confirms in the dialog.
                dateFilterDialog.dateRangeListener = new DateRangeListener3(this);
                dateFilterDialog.dialog.show();

                break;
            }
            case R.id.btn_enviar_cobranca:
                Intent c = new Intent(getActivity(), HomeLstCobrancaEmailFragment.class);
                startActivity(c);

                break;

            case R.id.btn_enviar_sms:
            {
                //Verifica se o celular tem um chip
                boolean hasSimCard = ServiceSMS.isSimReady();
                // Bulk SMS needs a ready SIM; without one only a message is shown.
                if (!hasSimCard) {
                    AppUtils.showMessage(getActivity(),
                            VMApp.getStringRes(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                    return;
                }

                //Use os títulos gerados pela tela
                ArrayList<BillTitle> titulos = new ArrayList<BillTitle>();
                // Only titles already loaded in the adapter are used, so the SMS batch follows the
                // current filter. Null entries and payables are skipped.
                for (int t = 0; t < titulosAdapter.getCount(); t++) {
                    final BillTitle titulo = titulosAdapter.getItem(t);
                    if(titulo == null) { continue; }
                    //Somente adiciona se for receber
                    if (titulo.isReceivable()) {
                        titulos.add(titulo);
                    }
                }

                //Grava o grupo de SMS com os títulos a receber
                HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);

                // The same group id 2L is passed to regenerateGroupSms and to the SMS screen, so
                // that screen opens the group just written.
                Intent intent = new Intent(getActivity(), HomeLstCobrancaSMSActivity.class);
                intent.putExtra("_idgruposms", 2L);
                startActivity(intent);
                break;
            }

            default:
        }
    }

    /**
     * Returns a TitulosLoader for the active profile and the current filter. On the first load
     * filtroJson is empty, so the today filter is built here and periodoFiltro is set to "HO" to
     * match.
     */
    @Override
    public Loader<TotalsHolder> onCreateLoader(int id, Bundle bundle) {
        Profile profile = AppUtils.getActiveProfile();

        // Mirrors the "HO" branch of aplicarFiltro, except that TIPO_TITULO is always empty here.
        if(TextUtils.isEmpty(filtroJson)){
            try{
                //seta o filtro de "hoje"
                periodoFiltro = "HO";

                JSONObject jsonFiltros = new JSONObject();
                jsonFiltros.put("TAG_FILTRO", "FILTRO_ULTIMOS_MOVIMENTOS");

                dataInicio = new AppDate();
                dataFim = new AppDate();

                jsonFiltros.put("DT_VENCIM_INI", dataInicio.toDateString());
                jsonFiltros.put("DT_VENCIM_FIM", dataFim.toDateString());

                jsonFiltros.put("TIPO_TITULO", "");
                //Deixar sempre apenas os abertos
                jsonFiltros.put("STATUS", "AB");

                this.filtroJson = jsonFiltros.toString();
            }
            catch (JSONException e) {
                Toast.makeText(getActivity(), VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
            }
        }

        return new TitulosLoader(getActivity(), profile, filtroJson);
    }

    /**
     * Replaces the adapter contents with the loaded items and shows either the empty view or the
     * totals grid. Both views are hidden first so that exactly one ends up visible.
     */
    @Override
    public void onLoadFinished(Loader<TotalsHolder> loader, TotalsHolder totals) {
        try {
            //limpar dados antigos
            titulosAdapter.clear();
            //Reseta o status de visualização
            emptyView.setVisibility(View.GONE);
            gradeView.setVisibility(View.GONE);
            // When no items were loaded, the total TextViews are not updated and keep the values
            // from the previous load behind the hidden grid.
            if (totals.items.size() == 0) {

                emptyView.setVisibility(View.VISIBLE);

            } else {

                // Define a lista de Títulos no Adapter
                titulosAdapter.addAll(totals.items);

                //Grava os totais
                valorReceber.setText(AppUtils.formatCurrency(totals.subtotal.doubleValue()));
                // subtotal is shown as the receivable total, discount as the payable total and
                // total as the balance. The payable value is negated for styling, so 150 payable
                // is styled as -150 while its text still shows 150.
                valorPagar.setText(AppUtils.formatCurrency(totals.discount.doubleValue()));
                FlexHelper.setValueStyle(valorPagar, totals.discount.doubleValue() * -1);
                valorSaldo.setText(AppUtils.formatCurrency(totals.total.doubleValue()));
                FlexHelper.setValueStyle(valorSaldo, totals.total.doubleValue());
                // Mostra área de totais
                gradeView.setVisibility(View.VISIBLE);
            }

            // Tells the list that the previous data set is no longer valid, after the adapter was
            // cleared and refilled.
            titulosAdapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onLoaderReset(Loader<TotalsHolder> loader) {
    }

    /**
     * Replaces the period filter with a text search over open titles. buscaAtiva is set even when
     * the JSON failed, so closing the search will still restore the period filter.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        try {
            //Define os filtros, a partir dos critérios
            JSONObject jsonFiltros = new JSONObject();
            jsonFiltros.put("TAG_FILTRO", "FILTRO_LUPA");
            // The search JSON has no due-date bounds and no title type, only the text and the open
            // status.
            jsonFiltros.put("TEXTO_LUPA", query);
            //Deixar sempre apenas os abertos
            jsonFiltros.put("STATUS", "AB");

            this.filtroJson = jsonFiltros.toString();

            recarregar();

        } catch (JSONException e) {
            Toast.makeText(getActivity(), VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }

        //Atualize a flag para mostrar a busca ativa
        buscaAtiva = true;
        // Returning false lets the SearchView perform its default action after a submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu_finan) {
            //Inicia a exibição do Sheet de ações
            Bundle arg = new Bundle();
            arg.putString("string", "");
            FinanceSheet financeSheet = new FinanceSheet();
            financeSheet.setArguments(arg);
            // The sheet sends its button clicks to this fragment's onClick. The reference is kept
            // in financeiroSheet so that onClick can dismiss it.
            financeSheet.cliqueListener = this;
            this.financeiroSheet = financeSheet;

            financeSheet.show(getActivity().getSupportFragmentManager(), financeiroSheet.getTag());
        }
        return true;
    }

    /**
     * Opens the company history for the tapped title's company, in receivable or payable mode
     * according to the title.
     */
    @Override
    public void onOrderClicked(Object order) {
        BillTitle ordem = (BillTitle) order;
        CompanyHistDialog dialog = new CompanyHistDialog(getActivity(), ordem.companyId, null);
        dialog.withMode(ordem.isReceivable());
        dialog.dialog.show();
    }

    /**
     * Defina Ações para este Título
     */
    public class TituloActionListener implements View.OnClickListener {

        /**
         * Bound to one title when its row is tapped. Every sheet button shares this listener,
         * which dismisses the sheet before running the chosen action.
         */
        public BillTitle titulo;

        public TituloActionListener(BillTitle titulo) {
            this.titulo = titulo;
        }

        @Override
        public void onClick(View view) {
            //Feche a Sheet
            navegacaoSheet.dismiss();

            //Volte se o título não tiver sido localizado
            if (titulo == null) {
                // The sheet is already dismissed at this point, so a null title ends the action
                // silently.
                return;
            }

            //Escolha a Ação...
            switch (view.getId()) {
                //Editar este Título
                case R.id.btn_sheet_titulo_alterar:
                {
                    //Recarrega o título selecionado da base
                    DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
                    // The title is reloaded by row id before editing, so the form starts from the
                    // stored record rather than the copy held by the list.
                    BillTitle titulo = db.loadTitulo(this.titulo.titleRowId);

                    if (AppUtils.isFinancePanelUsed()) {
                        new ReceivableDialog(getActivity(), new AccountLoader(""), titulo, false, new ItemSaveCallback() {
                            @Override
                            public void onSaved(BillTitle data) {
                                recarregar();
                            }
                        }).dialog.show();
                    } else {
                        new TitleFormDialog(getActivity(), titulo, false, new ItemSaveCallback() {
                            @Override
                            public void onSaved(BillTitle data) {
                                recarregar();
                            }
                        }).dialog.show();
                    }

                    break;
                }

                case R.id.btn_sheet_titulo_pagar:
                {
                    Intent it = new Intent(getActivity(), HomeLstTitulosBaixasFragment2.class);
                    it.putExtra("idtitulo", titulo.titleRowId);

                    // Request code 1; the settlement id returned by this screen is read in
                    // onActivityResult.
                    startActivityForResult(it, 1);
                    break;
                }

                case R.id.btn_sheet_titulo_duplicar:
                {
                    ConfirmCheckDialog confirmCheckDialog = new ConfirmCheckDialog(getActivity());
                    confirmCheckDialog.messageView.setText(VMApp.getStringRes(R.string.duplicar_o_titulo));
                    confirmCheckDialog.setSubmitEnabled(true);
                    confirmCheckDialog.submitButton.setText(VMApp.getStringRes(R.string.duplicar));
                    confirmCheckDialog.setCheckVisible(false);
                    // Duplication happens only when the user confirms; SaveRecordCallback gets
                    // this fragment and the title.
                    confirmCheckDialog.submitCallback = new SaveRecordCallback(FinanceFragment.this, titulo);
                    confirmCheckDialog.dialog.show();

                    break;
                }

                case R.id.btn_sheet_titulo_gerar_boleto:
                {
                    //Invalida o acesso a Geração de boletos
                    if (titulo.isExpense()) {
                        // Boletos are refused for payables before any other check.
                        Toast.makeText(getActivity(), VMApp.getStringRes(R.string.titulos_a_pagar_nao_podem_gear_boletos), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    //Se já foi gerado o boleto
                    if(titulo.hasCancelReason()){
                        //Sem o PDF local, baixe o boleto
                        File pdfFile = new File(titulo.extraI);
                        if(!pdfFile.exists()){
                            new BoletoDownloadTask2(FinanceFragment.this, getActivity(), titulo, titulo).execute();
                            return;
                        }

                        //Capture o título atual e mostre o boleto local
                        List<BillTitle> titulos = Arrays.asList(titulo);

                        // The single title is wrapped in a one-element list because
                        // BoletoPrintDialog takes a list.
                        BoletoPrintDialog dialog = new BoletoPrintDialog(getActivity(), titulos);
                        dialog.builder.setTitle(getActivity().getString(R.string.boletos));
                        dialog.builder.show();
                        return;
                    }

                    // The license check only applies to creating a new boleto; showing an existing
                    // one skips it.
                    if (AppConfig.isFreeLicense()) {
                        new AlertBuilder(getActivity()).dialog.show();
                        return;
                    }

                    // Generation runs in BoletoClickListener only after OK; cancel does nothing.
                    AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(VMApp.getStringRes(R.string.confirma_a_geracao_do_boleto))
                                    .setPositiveButton(getString(android.R.string.ok), new BoletoClickListener(FinanceFragment.this, titulo))
                                    .setNegativeButton(android.R.string.cancel, null);
                    alertBuilder.show();

                    break;
                }

                case R.id.btn_sheet_titulo_excluir:
                    //Definir o callBack da ação de excluir
                    HomeReceitasDespesasActivity.excluirTitulo(getActivity(), this.titulo, new ConfirmCallback(){

                        @Override
                        public void onConfirm(Boolean delStock, Boolean submit) {
                            // removeTitulo reports through an ErrorListener, and its onError is
                            // where this screen reloads the list.
                            HomeReceitasDespesasActivity.removeTitulo(titulo, delStock, new ErrorListener(){

                                @Override
                                public void onError(Object error) {
                                    //Force a atualização da tela local
                                    recarregar();
                                }
                            });
                        }
                    });

                    break;

                case R.id.btn_sheet_titulo_enviar_sms:
                {
                    //Verifica se o celular tem um chip
                    boolean hasSimCard = ServiceSMS.isSimReady();
                    // The SIM check runs before the payable check, so a device without a SIM gets
                    // the SIM message even for a payable.
                    if (!hasSimCard) {
                        AppUtils.showMessage(getActivity(),
                                VMApp.getStringRes(R.string.o_seu_aparelho_nao_possui_chip_para_fazer_o_envio_de_sms));
                        return;
                    }

                    //Títulos a pagar não enviam SMS
                    if (titulo.isExpense()) {

                        Toast.makeText(getActivity(),
                                VMApp.getStringRes(R.string.titulos_a_pagar_nao_podem_enviar_sms),
                                Toast.LENGTH_LONG).show();

                        return;
                    }

                    //Monta a lista com este título
                    ArrayList<BillTitle> titulos = new ArrayList<BillTitle>();
                    final BillTitle titulo = this.titulo;
                    if(titulo != null) {
                        titulos.add(titulo);
                    }

                    //Grava o grupo de SMS, para registrar as contas a enviar
                    HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);

                    //Mostre a tela SMS para envio da lista
                    Intent intent = new Intent(getActivity(), HomeLstCobrancaSMSActivity.class);
                    // The single title is written to the same group id 2L as the bulk SMS button,
                    // then the SMS screen opens that group.
                    intent.putExtra("_idgruposms", 2L);
                    startActivity(intent);

                    break;
                }

                case R.id.btn_sheet_titulo_imprimir_vale:
                {
                    //Vale só para títulos a pagar
                    if (titulo.isReceivable()) {
                        // The voucher is only for payables; receivables get a toast and nothing
                        // else.
                        Toast.makeText(getActivity(),
                                VMApp.getStringRes(R.string.so_e_possivel_gerar_vale_de_titulos_a_pagar),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    //Capture e exporte este Título
                    FragmentActivity atividade = getActivity();
                    // ValeReportSource produces the voucher output, and ShareOptionsDialog offers
                    // the ways to share it, limited by the options value.
                    ValeReportSource exporter = new ValeReportSource(FinanceFragment.this, titulo, atividade);

                    ShareOptionsDialog dialog = new ShareOptionsDialog(atividade, exporter);
                    dialog.options = 31;
                    dialog.showOptions();

                    break;
                }

                case R.id.btn_share_cobranca:
                {
                    Context context = FinanceFragment.this.getActivity();
                    // The collection text comes from CreditRepository.buildCollectionSms. The
                    // company's email is set as recipient, and the system chooser lets the user
                    // pick the sending app.
                    String destinatario = titulo.companyOrNew().email;
                    String corpo = CreditRepository.buildCollectionSms(this.titulo);
                    Intent sendIntent = new Intent();
                    sendIntent.setType("text/plain");
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, corpo);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { destinatario });
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.compartilhar)));
                    break;
                }

                case R.id.btn_share_sms:
                {
                    String numero = titulo.companyOrNew().displayName();
                    // An empty number only shows a toast; the SMS intent is still built and sent
                    // with an empty smsto: address.
                    if (numero.isEmpty()) {
                        Toast.makeText(FinanceFragment.this.getActivity(),
                                FinanceFragment.this.getActivity().getString(R.string.telefone_do_cliente_invalido),
                                Toast.LENGTH_LONG).show();
                    }
                    Context contextSMS = FinanceFragment.this.getActivity();
                    String corpoSms = CreditRepository.buildCollectionSms(this.titulo);
                    // ACTION_SENDTO with an smsto: URI opens an SMS app for that number, with
                    // sms_body as the prefilled text.
                    Intent sendIntentSMS = new Intent(Intent.ACTION_SENDTO);
                    sendIntentSMS.setData(Uri.parse("smsto:" + numero));
                    sendIntentSMS.putExtra("sms_body", corpoSms);

                    // resolveActivity returns null when no app can handle the intent; that case
                    // shows a toast instead of starting the activity, which would throw
                    // ActivityNotFoundException.
                    if (sendIntentSMS.resolveActivity(VMApp.instance.getPackageManager()) != null) {
                        contextSMS.startActivity(sendIntentSMS);
                    } else {
                        Toast.makeText(contextSMS, contextSMS.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.btn_share_cobranca_whatsapp:
                {
                    Context contextWhatsApp = FinanceFragment.this.getActivity();
                    String destinatarioWhatsApp = titulo.companyOrNew().email;
                    String corpoWhatsApp = CreditRepository.buildCollectionSms(this.titulo);
                    Intent sendIntentWhatsApp = new Intent();
                    sendIntentWhatsApp.setType("text/plain");
                    sendIntentWhatsApp.setAction(Intent.ACTION_SEND);
                    sendIntentWhatsApp.putExtra(Intent.EXTRA_SUBJECT, "");
                    sendIntentWhatsApp.putExtra(Intent.EXTRA_TEXT, corpoWhatsApp);
                    sendIntentWhatsApp.putExtra(Intent.EXTRA_EMAIL, new String[] { destinatarioWhatsApp });
                    if(app.common.CommonUtils.isWhatsAppInstalled()){
                        // setPackage restricts the share to one app package. The standard variant
                        // is tried first, then the business variant, and a toast is shown when
                        // neither is installed.
                        sendIntentWhatsApp.setPackage("com.whatsapp");
                        contextWhatsApp.startActivity(Intent.createChooser(sendIntentWhatsApp, contextWhatsApp.getString(R.string.compartilhar)));
                    } else if(app.common.CommonUtils.isWhatsAppBusinessInstalled()){
                        sendIntentWhatsApp.setPackage("com.whatsapp.w4b");
                        contextWhatsApp.startActivity(Intent.createChooser(sendIntentWhatsApp, contextWhatsApp.getString(R.string.compartilhar)));
                    } else {
                        Toast.makeText(contextWhatsApp, contextWhatsApp.getString(R.string.nao_existe_app_instalado_para_processar_a_acao), Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                default:
                    //Case Padrão
                    break;
            }
        }
    }

    /**
     * Cria a Views para Ações de títulos, encaminha estas para o listener
     */
    public static class TituloNavigationSheet extends BottomSheetDialogFragment {

        /**
         * Must be set before the sheet is shown. A sheet recreated by the framework comes back
         * with this field null and dismisses itself in onCreateView.
         */
        public TituloActionListener acoes;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_titulo_navegacao_sheet, container, false);
            // With no listener the buttons would do nothing, so the sheet dismisses itself and
            // returns the inflated view unbound.
            if (acoes == null) {
                dismiss();
                return v;
            }

            //Use o listener para os cliques
            final int botoes[] = new int[]{
                    //1. Alterar este titulo
                    R.id.btn_sheet_titulo_alterar,
                    //2. Baixar o valor deste Titulo
                    R.id.btn_sheet_titulo_pagar,
                    //3. Duplicar este Titulo
                    R.id.btn_sheet_titulo_duplicar,
                    //4. Gerar Boletos e segunda via
                    R.id.btn_sheet_titulo_gerar_boleto,
                    //5. Enviar SMS de notificacao do Titulo
                    R.id.btn_sheet_titulo_enviar_sms,
                    //6. Excluir Este Titulo
                    R.id.btn_sheet_titulo_excluir,
                    //7. Imprimir os dados deste Titulo / Vale
                    R.id.btn_sheet_titulo_imprimir_vale,
                    R.id.btn_share_cobranca,
                    R.id.btn_share_sms,
                    R.id.btn_share_cobranca_whatsapp
            };

            // Every listed button gets the same listener, which tells them apart by view id.
            for (int botao : botoes) {
                v.findViewById(botao).setOnClickListener(acoes);

                //Oculta os botoes de SMS
                if (botao == R.id.btn_sheet_titulo_enviar_sms) {
                    // The SMS button is bound but hidden with GONE, so it takes no space in the
                    // sheet.
                    v.findViewById(botao).setVisibility(View.GONE);
                }
                //Oculta os botoes de Boleto
                if (botao == R.id.btn_sheet_titulo_gerar_boleto) {
                    v.findViewById(botao).setVisibility(View.GONE);

                    // For a title that already has a boleto, the button label changes to the
                    // view-boleto text, even though the button is also set to GONE above.
                    if (acoes.titulo.hasCancelReason()) {
                        ((TextView) v.findViewById(botao)).setText(R.string.visualizar_boleto);
                    }
                }
            }

            return v;
        }
    }

    /**
     * Finance actions sheet. Every button forwards to cliqueListener, which FinanceFragment sets
     * to itself before showing the sheet.
     */
    public static class FinanceSheet extends BottomSheetDialogFragment {

        /**
         * Read only in onCreateView, so it has to be set before the view is created, as
         * onOptionsItemSelected does.
         */
        public View.OnClickListener cliqueListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle arg = getArguments();
            String string = arg.getString("string");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.activity_financeiro_sheet, container, false);

            View btnFluxoCaixa = v.findViewById(R.id.btn_relatorio_fluxo_caixa);
            View btnCobranca = v.findViewById(R.id.btn_enviar_cobranca);
            View btnPagamentosRecebidos = v.findViewById(R.id.btn_pagamentos_recebidos);
            View btnPagamentosEfetuados = v.findViewById(R.id.btn_pagamentos_efetuados);
            View btnAddReceita = v.findViewById(R.id.btn_add_receita);
            View btnAddDespesa = v.findViewById(R.id.btn_add_despesa);

            View btnSms = v.findViewById(R.id.btn_enviar_sms);
            View btnRelReceitas = v.findViewById(R.id.btn_rel_receitas);
            View btnRelDespesas = v.findViewById(R.id.btn_rel_despesas);

            // Nine buttons share one listener, which dispatches on view id in
            // FinanceFragment.onClick.
            btnAddReceita.setOnClickListener(cliqueListener);
            btnAddDespesa.setOnClickListener(cliqueListener);
            btnCobranca.setOnClickListener(cliqueListener);
            btnSms.setOnClickListener(cliqueListener);
            btnFluxoCaixa.setOnClickListener(cliqueListener);
            btnPagamentosRecebidos.setOnClickListener(cliqueListener);
            btnPagamentosEfetuados.setOnClickListener(cliqueListener);
            btnRelReceitas.setOnClickListener(cliqueListener);
            btnRelDespesas.setOnClickListener(cliqueListener);

            //Oculta o botão de SMS
            btnSms.setVisibility(View.INVISIBLE);

            // The bulk SMS button is bound but made INVISIBLE, so it keeps its space in the layout
            // and cannot be tapped.
            return v;
        }
    }

    /**
     *  Tarefa que exporta em PDF o relatório de fluxo de caixa (receitas/despesas)
     */
    public class ExportReportTask extends AsyncTask<Void, Void, File> {

        /**
         * Builds the cash-flow PDF for an inclusive date range off the main thread. It shows a
         * progress dialog in onPreExecute, writes the file in doInBackground and opens it in
         * onPostExecute.
         */
        public Context context;
        public ProgressDialog progressDialog;

        public List<Conta> contas;
        public AppDate inicio;
        public AppDate fim;

        public ExportReportTask(Context context, Date inicio, Date fim) {
            this.context = context;
            this.inicio = new AppDate(inicio);
            this.fim = new AppDate(fim);
        }

        /**
         * Maps account id to Conta so that each account is read from the database at most once per
         * export, including ids not found, which are cached as empty Conta objects.
         */
        public Map<Long, Conta> contasCache = new HashMap<>();

        @Override
        public void onPreExecute() {
            // The progress dialog is created on the main thread before the background work starts;
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.favor_aguarde));
        }

        @Override
        public File doInBackground(Void... args) {
            File file = null;
            try {
                DatabaseHelper helper = DatabaseHelper.getInstance(context);

                //Cria o objeto de extrato, que reune as receitas e despesas
                List<Adjustment> extratos = new ArrayList<Adjustment>();

                // The opening balance is taken as of the day before inicio, so rows dated on the
                // start day are not counted twice.
                AppDate saldoAnterior = new AppDate();
                saldoAnterior.setMillis(inicio.date.getTime());
                saldoAnterior.addDays(-1);

                // contas must be loaded before any call to contaIds, which iterates over it. The
                // balance query and both add methods depend on it.
                contas = app.common.CommonUtils.getActiveAccounts(helper);

                // Opening figure equals the account balance plus the open-titles total as of the
                // previous day. For example, 1000.00 in accounts and 250.00 in open titles gives
                // totalInicial 1250.0.
                BigDecimal saldoPrevisto = BigDecimal.valueOf(app.common.CommonUtils.getBalanceForAccounts(helper.getReadableDatabase(), contaIds(), false, saldoAnterior));
                BigDecimal ted = BigDecimal.valueOf(app.common.CommonUtils.getOpenTitlesTotal(helper, AppUtils.getCurrentConfig().customerId, saldoAnterior));

                double totalInicial = saldoPrevisto.add(ted).doubleValue();

                //Adicione os títulos ao extrato
                addTitulosTo(helper, saldoAnterior, fim, extratos);
                // Titles and settlements from the day before inicio through fim are appended to
                // one list; the report receives them in that order, titles first.
                addBaixasTo(helper, saldoAnterior, fim, extratos);

                //Gera o PDF em um arquivo temporário
                file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                // The temporary PDF is created in the shared directory so that openPdfFile can
                // hand it to a viewer.
                new CashFlowReport().writePdf(getActivity(), file, extratos, helper, totalInicial, contas);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in loading or writing yields null, and onPostExecute then opens
                // nothing.
                file = null;
            }
            return file;
        }

        /**
         * Apenas retorne os ids das contas
         */
        public List<Long> contaIds() {
            // Collects the ids of the active accounts in the order they were loaded.
            List<Long> ids = new ArrayList<>();
            for(Conta uo : contas) {
                ids.add(uo.id);
            }
            return ids;
        }

        /**
         * Turns each open title of the current customer config into a statement row. The due date
         * goes to amount, the number to note, the balance to ratio, and enabled marks a
         * receivable.
         */
        public void addTitulosTo(DatabaseHelper helper, AppDate inicio, AppDate fim, List<Adjustment> extratos) {
            ArrayList<Long> configIds = new ArrayList<Long>();
            configIds.add(AppUtils.getCurrentConfig().customerId);

            List<BillTitle> receitas = app.common.CommonUtils.getOpenTitles(helper, configIds, contaIds(), inicio, fim);

            for(BillTitle bt : receitas) {

                // Ajusta a conta
                Company2 empresa = bt.company;
                // When the title carries no loaded company, it is read by companyId. It may still
                // be null, and the description handles that.
                if(empresa == null) {
                    //Volte à base de dados
                    empresa = helper.getEmpresa(bt.companyId);
                }

                Adjustment extrato = new Adjustment();

                extrato.amount = bt.dueDate;
                extrato.note = bt.number;
                extrato.ratio = bt.balance;

                extrato.code = VMApp.getStringRes(R.string.tit);
                // Description is "reference-name". With no company both parts are empty and the
                // description is just "-".
                extrato.description = String.format("%s-%s", empresa == null ? "" : empresa.shortReference(), empresa == null ? "" : empresa.displayNameSimple());
                extrato.enabled = bt.isReceivable();

                extratos.add(extrato);
            }
        }

        /**
         * Turns each settlement posted to the active accounts in the range into a statement row.
         * The account name is the code and enabled marks a credit.
         */
        public void addBaixasTo(DatabaseHelper helper, AppDate inicio, AppDate fim, List<Adjustment> extratos) {

            //as baixas feitas a partir do Contas a Pagar e Contas a Receber
            ArrayList<Transaction> recebidas = app.common.CommonUtils.getLancamentosBetween(helper, contaIds(), inicio, fim);

            for(Transaction lan : recebidas) {

                //Crie o objeto de leitura
                Adjustment extrato = new Adjustment();

                extrato.amount = lan.dataVencimento;
                extrato.note = lan.observacao;
                extrato.ratio = lan.valor;

                //Exiba a conta que recebeu o valor do Título
                Conta conta;
                // Ids of zero or less skip the lookup and use an empty Conta, so the code column
                // gets an empty account name.
                if(lan.contaId > 0) {
                    if(contasCache.containsKey(lan.contaId)) {
                        conta = contasCache.get(lan.contaId);

                    } else {
                        conta = helper.getConta(lan.contaId);
                        if(conta == null) {
                            // An id not found in the database is cached as an empty Conta, so
                            // later rows with the same id skip the query.
                            conta = new Conta();
                        }
                        contasCache.put(lan.contaId, conta);
                    }
                } else {
                    conta = new Conta();
                }

                // The account name is cut to 10 characters to fit the code column of the report.
                extrato.code = AppUtils.truncate(conta.nome, 10);
                extrato.description = lan.documento;
                extrato.enabled = lan.isCredit();

                extratos.add(extrato);
            }
        }

        @Override
        public void onPostExecute(File file) {
            // The dialog is dismissed and the PDF opened only while a context is held; a null file
            // means the export failed and nothing is opened.
            if (this.context != null) {
                progressDialog.dismiss();

                if (file != null) {
                    AppUtils.openPdfFile(getActivity(), file);
                }
            }
        }
    }
}
