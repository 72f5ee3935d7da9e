/*
 * Shows one account's entries (lançamentos) for a navigable month, with balance totals, search,
 * date filters and per-entry actions. Each way of filtering builds a JSON filter, stores it in app
 * preferences under LANC_LAST_FILTER_JSON, and restarts loader 4. onCreateLoader reads that stored
 * JSON back, so a filter must be written before the restart. onLoadFinished feeds the result to
 * the ContaLancAdapter. Most edits clear the AccountLoader cache and call loadBalance so the
 * totals follow the change. Bottom sheets route their button clicks to listener classes that keep
 * the chosen account or entry. Static helpers also let other screens set a balance or edit an
 * account.
 */
package com.lannotro.vendas.drawer;

import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.core.view.ViewCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;


import app.ui2.ContaLancAdapter;
import app.ui2.DateFilterDialog;
import app.ui2.SelectedItem;
import app.sales.db.Adjustment;
import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.sales.db.Transaction;
import app.listener.AdjustmentCallback;
import app.listener.DreamCallback;
import app.listener.ErrorListener;
import app.listener.ItemSaveCallback;
import app.report.AccountPickListener;
import app.report.AccountRemovalCallback;
import app.report.AccountStatementWriter;
import app.report.ContaMovidaCallback;
import app.report.ContaSwapClickListener;
import app.report.ContasLancCallback;
import app.report.ContasLancClickListener;
import app.report.DateRangeFilterListener;
import app.report.ForwardingCallback;
import app.report.LancamentosLoader;
import app.report.NewLancamentoClickListener;
import app.report.NewLancamentoClickListener2;
import app.report.SonhoList;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.dialogs.AccountSummaryDialog;
import app.dialogs.BalanceDialog;
import app.dialogs.CategoryPickerDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.ContaLancamentoDialog;
import app.dialogs.ReceivableDialog;
import app.dialogs.TransactionDialog;
import app.ui.AppHelpers;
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
 * Acts as its own SearchView query listener and as the callback for a raw (untyped) LoaderManager
 * loader, so loader data arrives as Object and is cast to SonhoList.
 */
public class HomeContasLancActivity2 extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {

    public ListView listView;
    public static final int DEFAULT_POSITION = 0;
    /**
     * One shared instance handles both month arrows and, wrapped in ContasLancClickListener, the
     * month label; it tells the buttons apart by comparing against prevMonthButton.
     */
    public MonthNavListener monthNavListener = new MonthNavListener();
    public ContaLancAdapter adapter;
    /**
     * Account shown on screen. It is replaced on a background thread by loadLastConta and becomes
     * a blank Conta when the stored id is not found, so after the first load it is not null.
     */
    public Conta currentConta;
    /**
     * Month being browsed. applyContaFilter takes DT_DESDE and DT_ATE from it, and it is passed on
     * to the summary dialog, the Excel export and the open-titles screen.
     */
    public MonthPeriod period;
    public AccountLoader accountLoader;
    public View prevMonthButton;
    public View nextMonthButton;
    public TextView monthText;
    public TextView initialBalanceText;
    public TextView balanceText;
    public View saldoPanel;
    public TextView forecastText;
    /**
     * The sheet currently shown, kept so that AccountNavListener can dismiss it when one of its
     * buttons is pressed.
     */
    public BottomSheetDialogFragment menuSheet;
    /**
     * Entry action sheet currently shown, dismissed first by LancItemListener.onClick.
     */
    public BottomSheetDialogFragment lancSheet;
    /**
     * Flipped by the unified-balance menu item, which then reloads the account.
     */
    public boolean saldoUnificado = true;

    /**
     * Opens the adjustment dialog with today's date and a zero amount. When the user confirms,
     * onAdjusted passes the chosen date and balance to salvarSaldo together with the caller's
     * callback. The title is set before show, and refresh is called after show.
     */
    public static void definirSaldo(final Activity activity, final Conta conta, final DreamCallback callback) {
        final Operacao operacao = new Operacao(activity, new AppDate(), 0.0d, new AdjustmentCallback() {
            @Override
            public void onAdjusted(AppDate novaData, double novoValor) {
                salvarSaldo(activity, conta, novaData, novoValor, callback);
            }
        });
        operacao.dialog.setTitle(activity.getString(R.string.definir_saldo));
        operacao.show();
        operacao.refresh();
    }

    /**
     * Opens this screen on the account, at the month of the given date (OfxImportTask2 passes the
     * statement's balance date after an import). The statement balance and the callback are not
     * applied here: the user sets the balance from the screen's own "definir saldo" button.
     */
    public static void start(Activity activity, Conta conta, AppDate date, double balance, DreamCallback callback) {
        Intent intent = new Intent(activity, HomeContasLancActivity2.class);
        intent.putExtra(Conta.COL_ID_CONTA, conta.id);
        intent.putExtra("timeinmillis", date == null ? System.currentTimeMillis() : date.date.getTime());
        activity.startActivity(intent);
    }

    /**
     * Records the change needed to reach the requested balance as a single standalone ("AV")
     * adjustment entry, rather than editing the account row. The entry's category is the "other"
     * category that matches its credit or debit side.
     */
    public static void salvarSaldo(Context context, Conta conta, AppDate date, double value, DreamCallback callback) {
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // The difference is computed as saldo − desired + limite through BigDecimal, so the
        // decimal forms subtract without binary drift. For example, saldo 100, desired 40 and
        // limite 0 give v = 60, which produces tipo "D" with valor 60. Saldo 100 and desired 150
        // give v = −50, which produces tipo "R" with valor 50.
        final double v = BigDecimal.valueOf(conta.vlrSaldo).subtract(BigDecimal.valueOf(value)).add(BigDecimal.valueOf(conta.vlrLimite)).doubleValue();
        final Transaction sonho = new Transaction();
        sonho.contaId = conta.id;
        // Zero counts as "D", so asking for the current balance saves an entry of valor 0.
        sonho.tipo = v >= 0.0d ? "D" : "R";
        sonho.codigoTipo = "AV";
        // isCredit on the new entry depends on tipo, so tipo must be set before the category
        // lookup.
        sonho.sequence = BudgetCategory.selectOther(databaseHelper, sonho.isCredit()).recordId;
        sonho.documento = context.getString(R.string.ajuste_de_saldo);
        sonho.dataVencimento = date;
        sonho.valor = Math.abs(v);
        // The save runs on the calling thread, and the callback is told only after it returns.
        databaseHelper.saveLancamento(sonho);
        if (callback != null) {
            callback.onSaved(sonho);
        }
    }

    /**
     * Loader id 4 is the only loader this screen uses. Restarting it discards the previous load
     * and calls onCreateLoader again, which picks up the newest stored filter.
     */
    public void restartLoader() {
        getLoaderManager().restartLoader(4, null, this);
    }

    /**
     * The account id comes from the LAST_CONTA preference, which onCreate sets from the intent
     * extra. The id defaults to 0 when the preference is unset. A non-numeric stored value would
     * make parseLong throw on the caller's thread.
     */
    public void loadLastConta() {
        final long contaId = Long.parseLong(AppUtils.getAppPrefWithDefault("LAST_CONTA", "0"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database lookup runs off the UI thread. The filter and loader restart
                    // are posted back with runOnUiThread because they touch views and the
                    // LoaderManager.
                    DatabaseHelper dbIo = DatabaseHelper.getInstance(getApplicationContext());
                    currentConta = dbIo.getConta(contaId);
                    if (currentConta == null) {
                        // A missing account falls back to an empty Conta instead of null, so the
                        // filter code that reads currentConta.id keeps working.
                        currentConta = new Conta();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyContaFilter();
                        }
                    });
                } catch (Exception e) {
                    // Any failure while loading is only printed, so currentConta keeps its
                    // previous value and nothing is reloaded.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Default filter: the current account, the user ids from accountLoader, and the first to last
     * day of the current period. The filter is saved as the last one used before the loader
     * restart, because onCreateLoader reads it from preferences. A JSON failure shows a toast and
     * leaves the previous list and balance in place.
     */
    public void applyContaFilter() {
        try {
            JSONObject filtro = new JSONObject();
            filtro.put("TAG_FILTRO", "FILTRO_CONTA");
            filtro.put("idconta", currentConta.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(accountLoader.getUserIds()));
            filtro.put("DT_DESDE", period.getStartDate().toDateString());
            filtro.put("DT_ATE", period.getEndDate().toDateString());
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_CONTA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            restartLoader();
            loadBalance();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * daysBefore is added to today as calendar days, so negative values
     * reach back. For example, -7 filters from 7 days ago through today and 0 filters today only.
     * The month period is not used here.
     */
    public void applyDateFilter(int daysBefore) {
        // Each JSON step has its own catch. A failure there shows the toast and returns before
        // anything is stored or reloaded.
        JSONObject filtro;
        Date desde;
        Date ate;
        try {
            filtro = new JSONObject();
            filtro.put("TAG_FILTRO", "FILTRO_DATAS");
            filtro.put("idconta", currentConta.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(this.accountLoader.getUserIds()));
            Date data = new Date();
            ate = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(data);
            // Calendar.add rolls over month and year boundaries. For example, −7 from the 3rd of a
            // month lands on a day late in the previous month.
            c.add(Calendar.DATE, daysBefore);
            desde = c.getTime();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
            return;
        }
        // If date formatting fails, the empty string is stored as the date bound.
        String sdesde = "";
        String sate = "";
        if (desde != null) {
            try {
                sdesde = DateFormat.format("yyyy-MM-dd", desde).toString();
            } catch (Exception e2) {
            }
        }
        try {
            filtro.put("DT_DESDE", sdesde);
        } catch (JSONException e3) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            sate = DateFormat.format("yyyy-MM-dd", ate).toString();
        } catch (Exception e4) {
        }
        try {
            filtro.put("DT_ATE", sate);
            // The filter name and JSON are stored before restartLoader, because the loader reads
            // them back from preferences.
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_DATAS");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            restartLoader();
            loadBalance();
        } catch (JSONException e5) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The preference key is built per account. showLancamentos reads it and the "definir saldo"
     * button sets it to 1, so the flag is kept separately for each account.
     */
    public String getSaldoPrefKey() {
        return AppHelpers.newBuilderOf("#DEFINIR_SALDO_INICAL_CONTA").append(String.valueOf(currentConta.id)).toString();
    }

    /**
     * Replaces the adapter contents with the loaded entries and decides whether to show the panel
     * that invites the user to set a starting balance. Any exception here is swallowed, which
     * leaves the list as it was.
     */
    public void showLancamentos(SonhoList list) {
        try {
            this.adapter.clear();
            this.adapter.replaceItems(list.sonhos);
            // The panel shows only when the list is empty and this account's flag is still 0.
            // After a balance has been set through the panel's button, an empty month no longer
            // shows it.
            saldoPanel.setVisibility(adapter.getCount() == 0 && AppUtils.getIntAppPref(this.getSaldoPrefKey(), 0) == 0 ? View.VISIBLE : View.GONE);
            this.adapter.notifyDataSetInvalidated();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Edits a regular account in place. The Conta fields change only when OK is pressed, and then
     * the account is saved at once. The callback's onError(null) is used as the "saved" notice,
     * and Cancel leaves the object untouched.
     */
    public static void showContaDialog(final Activity context, String title, final Conta conta, final ErrorListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = context.getLayoutInflater().inflate(R.layout.activity_dialog_contas2, null);
        builder.setView(layout);
        builder.setTitle(title);
        final EditText txtNome = (EditText) layout.findViewById(R.id.txt_conta_nome);
        final EditText txtPerfil = (EditText) layout.findViewById(R.id.txt_perfil);
        final EditText txtObs = (EditText) layout.findViewById(R.id.txt_conta_obs);
        // The checkbox named for keeping the balance positive is bound to conta.somar, and
        // chkSomar is bound to incluirFluxoCaixa. Both pairings must stay the same in the load
        // step and the save step.
        final CheckBox chkManterSaldoPositivo = (CheckBox) layout.findViewById(R.id.chk_incluir_fluxo_caixa);
        final CheckBox chkSomar = (CheckBox) layout.findViewById(R.id.chk_somar);
        final Button tipoConta = (Button) layout.findViewById(R.id.btn_tipo_conta);
        // The button's tag carries the account type code, and OK writes that tag back to
        // conta.tipoConta. The picker is opened immediately, and the button is then hidden.
        tipoConta.setTag(conta.tipoConta);
        tipoConta.setText(conta.getTipoDescricao());
        showTipoPicker(tipoConta);
        tipoConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipoPicker(tipoConta);
            }
        });
        tipoConta.setVisibility(View.GONE);
        txtNome.setText(conta.nome);
        txtPerfil.setText(conta.motivacao);
        txtObs.setText(conta.obs);
        chkManterSaldoPositivo.setChecked(conta.isSomar());
        chkSomar.setChecked(conta.isIncluirFluxoCaixa());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                conta.nome = txtNome.getText().toString();
                conta.motivacao = txtPerfil.getText().toString();
                conta.obs = txtObs.getText().toString();
                // Flags are stored as the strings "S" and "N", not as booleans.
                conta.somar = chkManterSaldoPositivo.isChecked() ? "S" : "N";
                conta.incluirFluxoCaixa = chkSomar.isChecked() ? "S" : "N";
                conta.tipoConta = (String) tipoConta.getTag();
                DatabaseHelper.getInstance(context).saveConta(conta);
                if (callback != null) {
                    callback.onError(null);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Card variant of the account editor. It adds due day, closing day, credit limit and budget
     * fields, and saves the same way as showContaDialog.
     */
    public static void showCartaoDialog(final Activity context, String title, final Conta conta, final ErrorListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View layout = context.getLayoutInflater().inflate(R.layout.activity_dialog_cartao, null);
        builder.setView(layout);
        builder.setTitle(title);
        final EditText txtNome = (EditText) layout.findViewById(R.id.txt_conta_nome);
        final EditText txtPerfil = (EditText) layout.findViewById(R.id.txt_perfil);
        final EditText txtDiaVencimento = (EditText) layout.findViewById(R.id.txt_dia_vencimento);
        final EditText txtDiaFechamento = (EditText) layout.findViewById(R.id.txt_dia_fechamento);
        final EditText txtValorLimite = (EditText) layout.findViewById(R.id.txt_vlr_limite_cred);
        final EditText txtOrcamento = (EditText) layout.findViewById(R.id.txt_vlr_orcamento);
        final EditText txtObs = (EditText) layout.findViewById(R.id.txt_conta_obs);
        final CheckBox chkSomar = (CheckBox) layout.findViewById(R.id.chk_somar);
        final Button tipoConta = (Button) layout.findViewById(R.id.btn_tipo_conta);
        tipoConta.setTag(conta.tipoConta);
        tipoConta.setText(conta.getTipoDescricao());
        showTipoPicker(tipoConta);
        tipoConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipoPicker(tipoConta);
            }
        });
        tipoConta.setVisibility(View.GONE);
        txtNome.setText(conta.nome);
        txtPerfil.setText(conta.motivacao);
        // Numeric fields are shown with String.valueOf, so their initial text follows whatever
        // value the Conta holds.
        txtDiaVencimento.setText(String.valueOf(conta.diaVencimento));
        txtDiaFechamento.setText(String.valueOf(conta.diaFechamento));
        txtValorLimite.setText(String.valueOf(conta.vlrLimiteCred));
        txtOrcamento.setText(String.valueOf(conta.vlrOrcamento));
        txtObs.setText(conta.obs);
        chkSomar.setChecked(conta.isIncluirFluxoCaixa());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                conta.nome = txtNome.getText().toString();
                conta.motivacao = txtPerfil.getText().toString();
                // Days are read through parseIntOrNull and amounts through AppHelpers.readDouble
                // instead of raw parsing, so a non-numeric day or amount does not raise a parse
                // exception here.
                conta.diaVencimento = AppUtils.parseIntOrNull(txtDiaVencimento.getText().toString());
                conta.diaFechamento = AppUtils.parseIntOrNull(txtDiaFechamento.getText().toString());
                conta.vlrLimiteCred = AppHelpers.readDouble(txtValorLimite);
                conta.vlrOrcamento = AppHelpers.readDouble(txtOrcamento);
                conta.obs = txtObs.getText().toString();
                conta.tipoConta = (String) tipoConta.getTag();
                conta.incluirFluxoCaixa = chkSomar.isChecked() ? "S" : "N";
                DatabaseHelper.getInstance(context).saveConta(conta);
                if (callback != null) {
                    callback.onError(null);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Lets the user choose among three account types in a popup anchored to the button. Each row
     * maps its position to the tag code that the edit dialogs save: 0 becomes "" (plain account),
     * 1 becomes "CT" and 2 becomes "SN". The order of the rows must match the switch below.
     */
    public static void showTipoPicker(final Button btnTipo) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> vars = new HashMap<>();
        vars.put("icon", R.drawable.img_bank);
        vars.put("title", VMApp.getStringRes(R.string.conta3));
        list.add(vars);
        vars = new HashMap<>();
        vars.put("icon", R.drawable.img_credit_card);
        vars.put("title", VMApp.getStringRes(R.string.cartao));
        list.add(vars);
        vars = new HashMap<>();
        vars.put("icon", R.drawable.img_sonho);
        vars.put("title", VMApp.getStringRes(R.string.objetivo));
        list.add(vars);
        final ListPopupWindow popup = new ListPopupWindow(btnTipo.getContext());
        // SimpleAdapter binds the "icon" and "title" map keys to the row's image and text views in
        // the same order as the two arrays.
        SimpleAdapter adapter = new SimpleAdapter(btnTipo.getContext(), list, R.layout.row_tipo_conta, new String[]{"icon", "title"}, new int[]{R.id.img_icon, R.id.txt_desc});
        popup.setAnchorView(btnTipo);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        btnTipo.setTag("");
                        btnTipo.setText(VMApp.getStringRes(R.string.conta3));
                        break;
                    case 1:
                        btnTipo.setTag("CT");
                        btnTipo.setText(VMApp.getStringRes(R.string.cartao));
                        break;
                    case 2:
                        btnTipo.setTag("SN");
                        btnTipo.setText(VMApp.getStringRes(R.string.objetivo));
                        break;
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is the one used to start OFXReaderActivity from the menu. After a
        // successful import, the account and its entries are reloaded and the account cache is
        // cleared.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                loadLastConta();
                AccountLoader.clearCache();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_contas_lanc_activity2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String filtrarConta = "";
        int filtroNavMode = 0;
        long contaIdTime = 0;
        long idConta = 0;
        Bundle params = getIntent().getExtras();
        // An account id in the intent is stored as LAST_CONTA, so loadLastConta opens it. Without
        // one, the screen reopens the last account used. The optional extras choose the account
        // group, the period mode and the starting time.
        if (params != null && params.containsKey(Conta.COL_ID_CONTA)) {
            idConta = params.getLong(Conta.COL_ID_CONTA, 0);
            AppUtils.putStringPref("LAST_CONTA", String.valueOf(idConta));
            filtrarConta = params.getString("grupo", "");
            filtroNavMode = params.getInt("navmode", 0);
            contaIdTime = params.getLong("timeinmillis", 0);
        }
        listView = (ListView) findViewById(R.id.lvLanctos);
        View inicial = findViewById(R.id.ll_inicial);
        View previsto = findViewById(R.id.ll_previsto);

        prevMonthButton = findViewById(R.id.img_mes_left);
        monthText = (TextView) findViewById(R.id.txt_mes);
        nextMonthButton = findViewById(R.id.img_mes_right);

        initialBalanceText = (TextView) findViewById(R.id.txt_vlr_inicial);
        balanceText = (TextView) findViewById(R.id.txt_vlr_saldo);
        forecastText = (TextView) findViewById(R.id.txt_vlr_previsto);
        balanceText.setOnClickListener(saldoDetailsListener);

        saldoPanel = findViewById(R.id.llpainelsaldo);

        findViewById(R.id.btn_definir_saldo).setOnClickListener(definirSaldoListener);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        // The adapter receives the id from the intent, which is 0 when the screen was opened
        // without one.
        adapter = new ContaLancAdapter(this, idConta);
        listView.setAdapter(adapter);
        // Anonymous listeners below need the activity as a Context, so it is kept here under a
        // named reference.
        final HomeContasLancActivity2 host = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                SelectedItem extra = (SelectedItem) parent.getItemAtPosition(position);
                if (extra == null) {
                    return;
                }
                // Rows with hasValue are group headers. Their value is the key into
                // adapter.groupedItems, whose list holds the header's entries.
                if (extra.hasValue) {
                    // Group header: show the totals of the entries in the group
                    List<SelectedItem> lst = adapter.groupedItems.get(extra.value);
                    if (lst == null) {
                        return;
                    }
                    // Totals skip nested header rows and split the rest by credit and debit. For
                    // example, credits of 100 and 30 with a debit of 50 open the dialog with 130,
                    // −50 and a net of 80.
                    double valCred = 0.0d;
                    double valDeb = 0.0d;
                    for (SelectedItem item : lst) {
                        if (!item.hasValue) {
                            valCred += item.item.isCredit() ? item.item.valor : 0.0d;
                            valDeb += item.item.isDebit() ? item.item.valor : 0.0d;
                        }
                    }
                    BalanceDialog dialog = new BalanceDialog(host, valCred, valDeb * -1.0d, valCred - valDeb);
                    dialog.dialog.setTitle(host.getString(R.string.resumo));
                    dialog.dialog.show();
                    return;
                }
                // Each tap creates a new sheet and listener bound to the tapped entry. lancSheet
                // is set before show so the listener can dismiss it.
                LancItemListener listener = new LancItemListener(extra);
                LancNavSheet navSheet = new LancNavSheet();
                navSheet.listener = listener;
                lancSheet = navSheet;
                navSheet.show(getSupportFragmentManager(), lancSheet.getTag());
            }
        });
        // accountLoader and period must exist before loadLastConta runs, because applyContaFilter
        // reads both.
        accountLoader = new AccountLoader(filtrarConta);
        // Built from the intent's time and mode. Both default to 0 when the screen is opened
        // without extras.
        period = new MonthPeriod(contaIdTime, filtroNavMode);

        prevMonthButton.setOnClickListener(monthNavListener);
        nextMonthButton.setOnClickListener(monthNavListener);
        monthText.setText(period.formatLabel());
        monthText.setOnClickListener(new ContasLancClickListener(monthNavListener));

        inicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        previsto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeContasLancActivity2.this, FinanTitulosEmAbertoActivity.class);
                // The open-titles screen receives the same account, users, group, period mode and
                // time, so it lists the same month that is shown here.
                intent.putExtra("IDCONTA_COMMATEXT", AppUtils.joinIds(Arrays.asList(new Long[]{Long.valueOf(currentConta.id)})));
                intent.putExtra("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(accountLoader.getUserIds()));
                intent.putExtra("grupo", accountLoader.grupo);
                intent.putExtra("title", getTitle() + " " + period.formatLabel());
                intent.putExtra("navmode", period.periodType);
                intent.putExtra("timeinmillis", period.getTimeMillis());
                startActivity(intent);
            }
        });

        FloatingActionMenu fabMenu = (FloatingActionMenu) findViewById(R.id.mnuFab);
        ((FloatingActionButton) findViewById(R.id.fab_incluir_receita)).setOnClickListener(new NewLancamentoClickListener(this, this, fabMenu));
        ((FloatingActionButton) findViewById(R.id.fab_incluir_despesa)).setOnClickListener(new NewLancamentoClickListener2(this, this, fabMenu));
        ((FloatingActionButton) findViewById(R.id.fab_transferir)).setOnClickListener(new ContaSwapClickListener(this, fabMenu));
        // First load: the account is fetched on a background thread, and that load applies the
        // filter and loads the balance.
        loadLastConta();
    }

    /**
     * Balance totals are computed by BalanceTask on a plain new thread each time. Repeated calls
     * start separate threads.
     */
    public void loadBalance() {
        new Thread(new BalanceTask(this, this)).start();
    }

    public class MonthNavListener implements View.OnClickListener {
        public final HomeContasLancActivity2 activity = HomeContasLancActivity2.this;

        @Override
        public void onClick(View v) {
            // Any clicked view other than the previous-month button moves forward, including the
            // month label through its wrapper listener.
            if (v == prevMonthButton) {
                period.previous();
            } else {
                period.next();
            }
            monthText.setText(period.formatLabel());
            // Reloading the account re-applies the account filter, so the list follows the new
            // period's dates. A date or search filter in force is replaced by it.
            loadLastConta();
        }

    }

    /**
     * Handles the "definir saldo" button on the empty-month panel. After saving, it sets this
     * account's flag to 1 so the panel stays hidden, then clears the cache and reloads.
     */
    public View.OnClickListener definirSaldoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            definirSaldo(HomeContasLancActivity2.this, currentConta, new DreamCallback() {
                @Override
                public void onSaved(Transaction s) {
                    AppUtils.putIntPrefAppContext(getSaldoPrefKey(), 1);
                    AccountLoader.clearCache();
                    loadLastConta();
                }
            });
        }
    };

    /**
     * The loader id and args are ignored. The filter comes from the JSON last stored by one of the
     * filter methods, together with the active profile.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Profile balanço = AppUtils.getActiveProfile();
        String filtro = AppUtils.getPref(this, "LANC_LAST_FILTER_JSON");
        return new LancamentosLoader(this, balanço, filtro);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showLancamentos((SonhoList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_contas_lanc2, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(VMApp.getStringRes(R.string.descricao));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_homescreen:
                // The shortcut's key includes the account id, so each account can get its own
                // pinned shortcut that reopens this screen with that id.
                AppUtils2.addShortcutWithLong(getApplicationContext(), this, R.drawable.shortcut_contas, AppHelpers.newBuilderOf("contas.pinned").append(currentConta.id).toString(), currentConta.nome, Conta.COL_ID_CONTA, currentConta.id);
                return true;
            case R.id.action_menu_contas:
                // The sheet's listener keeps the account current at the time the sheet is opened.
                AccountNavListener accountListener = new AccountNavListener(currentConta);
                AccountNavSheet navSheet = new AccountNavSheet();
                navSheet.listener = accountListener;
                menuSheet = navSheet;
                navSheet.show(getSupportFragmentManager(), menuSheet.getTag());
                return true;
            case R.id.action_menu_contas_trocar:
                Conta conta = currentConta;
                DatabaseHelper db = DatabaseHelper.getInstance(this);
                List<Conta> lst = accountLoader.getContas();
                // With only one account there is nothing to switch to. Otherwise the current
                // account is removed from the list before the names are shown. For example,
                // accounts with ids 1, 2 and 3 while 2 is open offer only 1 and 3.
                if (lst.size() == 1) {
                    Toast.makeText(this, VMApp.getStringRes(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                } else {
                    int idxCurrent = -1;
                    int i = 0;
                    while (i < lst.size()) {
                        if (conta.id == lst.get(i).id) {
                            idxCurrent = i;
                            break;
                        }
                        i++;
                    }
                    if (idxCurrent >= 0) {
                        lst.remove(idxCurrent);
                    }
                    String[] itens = new String[lst.size()];
                    for (int position = 0; position < lst.size(); position++) {
                        itens[position] = lst.get(position).nome;
                    }
                    // The reduced list is passed to AccountPickListener, so the chosen index
                    // refers to it and not to the full list.
                    new AlertDialog.Builder(this).setTitle(VMApp.getStringRes(R.string.trocar_de_conta)).setSingleChoiceItems(itens, -1, new AccountPickListener(this, lst)).setNegativeButton(android.R.string.cancel, null).show();
                }
                return true;
            case R.id.action_definir_saldo:
                // Same balance flow as the panel button, but the empty-panel flag is not set here.
                definirSaldo(this, currentConta, new DreamCallback() {
                    @Override
                    public void onSaved(Transaction s) {
                        AccountLoader.clearCache();
                        loadLastConta();
                    }
                });
                return true;
            case R.id.action_conta_alterar:
                showContaDialog(this, getString(R.string.conta3), currentConta, new ErrorListener() {
                    @Override
                    public void onError(Object data) {
                        AccountLoader.clearCache();
                        loadBalance();
                    }
                });
                return true;
            case R.id.action_conta_excluir:
                // Account removal uses a confirm dialog whose submit starts disabled, with a
                // checkbox for deleting all entries as well. The actual removal is done by
                // AccountRemovalCallback.
                final ConfirmCheckDialog removeDialog = new ConfirmCheckDialog(this);
                removeDialog.messageView.setText(VMApp.getStringRes(R.string.deseja_excluir_a_conta));
                removeDialog.checkBox.setText(VMApp.getStringRes(R.string.excluir_todos_os_lancamentos));
                removeDialog.setSubmitEnabled(Boolean.FALSE);
                removeDialog.submitButton.setText(VMApp.getStringRes(R.string.excluir));
                removeDialog.submitButton.setVisibility((Boolean.TRUE) ? View.VISIBLE : View.GONE);
                removeDialog.setCheckVisible(Boolean.TRUE);
                removeDialog.submitCallback = new AccountRemovalCallback(this, this, currentConta);
                removeDialog.dialog.show();
                return true;
            case R.id.action_conta_saldo_unificado:
                saldoUnificado = !saldoUnificado;
                loadLastConta();
                return true;
            case R.id.action_excluir_lancamentos:
                // Deleting every entry of the month goes through a confirm dialog whose submit
                // starts disabled. The deletion itself is done by ContasLancCallback.
                final ConfirmCheckDialog alertDialog = new ConfirmCheckDialog(this);
                alertDialog.messageView.setText(getString(R.string.excluir_todos_os_lancamentos_do_mes));
                alertDialog.checkBox.setText(getString(R.string.confirmar));
                alertDialog.setSubmitEnabled(Boolean.FALSE);
                alertDialog.submitButton.setText(getString(android.R.string.ok));
                alertDialog.setCheckVisible(Boolean.TRUE);
                alertDialog.submitButton.setVisibility((Boolean.TRUE) ? View.VISIBLE : View.GONE);
                alertDialog.submitCallback = new ContasLancCallback(this, this);
                alertDialog.dialog.show();
                return true;
            case R.id.action_leitor_arq_ofx:
                Intent intent = new Intent(this, OFXReaderActivity.class);
                intent.putExtra(Conta.class.getSimpleName(), currentConta);
                // Request code 99 ties the result back to onActivityResult, which reloads the
                // account after an import.
                startActivityForResult(intent, 99);
                return true;
            default:
                return true;
        }
    }

    /**
     * A search filter holds the text, account and users but no date bounds. Unlike the other
     * filters it does not reload the balance, so the totals stay those of the previous filter.
     * Returning false lets the SearchView carry on with its default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String qry) {
        try {
            JSONObject filtro = new JSONObject();
            filtro.put("TAG_FILTRO", "FILTRO_LUPA");
            filtro.put("TEXTO_LUPA", qry);
            filtro.put("idconta", currentConta.id);
            filtro.put("IDSUSUARIO_COMMATEXT", AppUtils.joinIds(accountLoader.getUserIds()));
            AppUtils.putStringPref("LANC_LAST_FILTER_NAME", "FILTRO_LUPA");
            AppUtils.putStringPref("LANC_LAST_FILTER_JSON", filtro.toString());
            restartLoader();
        } catch (JSONException e) {
            Toast.makeText(this, VMApp.getStringRes(R.string.nao_foi_possivel_filtrar_os_dados), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String qry) {
        // Clearing the search box brings back the month's account filter. Other changes to the
        // text do not reload anything until submit.
        if (qry.length() == 0) {
            applyContaFilter();
        }
        return false;
    }

    public View.OnClickListener saldoDetailsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The summary dialog is given the loader, period and account current at the time of
            // the click.
            new AccountSummaryDialog(view.getContext(), accountLoader, period, currentConta).dialog.show();
        }
    };

    /**
     * Bottom sheet of account-wide actions. Every listed button is wired to the listener, which
     * must be assigned before show because onCreateView reads it.
     */
    public static class AccountNavSheet extends BottomSheetDialogFragment {

        public AccountNavListener listener;

        @Override
        public View onCreateView(LayoutInflater i, ViewGroup c, Bundle s) {
            View view = i.inflate(R.layout.activity_conta_navegacao_sheet2, c, false);
            int[] ids = {
                    R.id.btn_lanc_lancar_hoje,
                    R.id.btn_lanc_lancar_7_dias,
                    R.id.btn_lanc_lancar_30_dias,
                    R.id.btn_lanc_lancar_outro_periodo,
                    R.id.btn_conta_extrato,
                    R.id.btn_exportar_excel,
            };
            for (int id : ids) {
                ((View) view.findViewById(id)).setOnClickListener(listener);
            }
            return view;
        }

    }

    /**
     * Runs the account sheet's actions. The sheet is dismissed first, then nothing happens if no
     * account was captured.
     */
    public class AccountNavListener implements View.OnClickListener {

        public Conta conta;

        public AccountNavListener(Conta conta) {
            this.conta = conta;
        }

        @Override
        public void onClick(View v) {
            menuSheet.dismiss();
            if (conta == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_lanc_lancar_hoje:
                    // Date shortcuts: 0 means today only, −7 the last seven days, −30 the last
                    // thirty days, each ending today.
                    applyDateFilter(0);
                    break;
                case R.id.btn_lanc_lancar_7_dias:
                    applyDateFilter(-7);
                    break;
                case R.id.btn_lanc_lancar_30_dias:
                    applyDateFilter(-30);
                    break;
                case R.id.btn_lanc_lancar_outro_periodo:
                    // The custom range dialog starts with today as both bounds.
                    // DateRangeFilterListener applies what the user picks.
                    Date desde = new Date();
                    Date ate = new Date();
                    DateFilterDialog filterDialog = new DateFilterDialog(HomeContasLancActivity2.this);
                    filterDialog.dialog.setTitle(getString(R.string.filtro));
                    filterDialog.setDateRange(desde, ate);
                    filterDialog.dateRangeListener = new DateRangeFilterListener(HomeContasLancActivity2.this);
                    filterDialog.dialog.show();
                    break;
                case R.id.btn_conta_extrato:
                    // Only real entries go into the statement: header rows (hasValue) are skipped.
                    // The list is taken in adapter order, so it matches what is on screen under
                    // the current filter.
                    List<Transaction> lst = new ArrayList<Transaction>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (!adapter.getItemAt(i).hasValue) {
                            lst.add(adapter.getItemAt(i).item);
                        }
                    }
                    new StatementTask(HomeContasLancActivity2.this, lst).execute();
                    break;
                case R.id.btn_exportar_excel:
                    lst = new ArrayList<Transaction>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (!adapter.getItemAt(i).hasValue) {
                            lst.add(adapter.getItemAt(i).item);
                        }
                    }
                    // Excel export receives the same filtered entries, along with the period and
                    // loader.
                    HomeReceitasDespesasActivity.exportarExcel(HomeContasLancActivity2.this, "", period, accountLoader, lst);
                    break;
            }
        }

    }

    /**
     * Bottom sheet of actions on one entry, with labels and visibility set from the selected
     * entry's state.
     */
    public static class LancNavSheet extends BottomSheetDialogFragment {

        public LancItemListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_conta_lanc_navegacao_sheet, container, false);
            // Without a listener, for example when the framework rebuilds the fragment, which does
            // not restore this field, the sheet closes itself and no buttons are wired.
            if (listener == null) {
                dismiss();
                return view;
            }
            int[] ids = {
                    R.id.btn_lanc_lancar_conciliar,
                    R.id.btn_lanc_lancar_estornar,
                    R.id.btn_lanan_mover,
                    R.id.btn_lanan_duplicar,
                    R.id.btn_mudar_categoria,
                    R.id.btn_lanan_alterar,
                    R.id.btn_lanc_excluir
            };
            // Reversal is offered only for pending entries, staying INVISIBLE otherwise. Duplicate
            // is removed from the layout with GONE, and the reconcile button's text switches
            // between reconcile and unreconcile.
            for (int id : ids) {
                ((View) view.findViewById(id)).setOnClickListener(listener);
            }
            ((TextView) view.findViewById(R.id.btn_lanc_lancar_estornar)).setVisibility(listener.selected.item.isPending() ? View.VISIBLE : View.INVISIBLE);
            ((TextView) view.findViewById(R.id.btn_lanan_duplicar)).setVisibility(listener.selected.item.isPending() ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.btn_lanc_lancar_conciliar)).setText(VMApp.getStringRes(listener.selected.item.isConfirmed() ? R.string.desconciliar : R.string.conciliar));
            return view;
        }

    }

    /**
     * Builds a PDF statement of the given entries in the background and opens it when done. A
     * progress dialog is shown between onPreExecute and onPostExecute.
     */
    public class StatementTask extends AsyncTask<Void, Void, File> {

        public Context context;
        public ProgressDialog progress;
        public List<Transaction> transactions;

        public StatementTask(Context context, List<Transaction> transactions) {
            this.context = context;
            this.transactions = transactions;
        }

        @Override
        public void onPreExecute() {
            progress = ProgressDialog.show(context, "", HomeContasLancActivity2.this.getString(R.string.favor_aguarde));
        }

        @Override
        public File doInBackground(Void... params) {
            File statement = null;
            try {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                List<Adjustment> movements = new ArrayList<Adjustment>();
                // Each entry is copied into an Adjustment. Its date goes in amount, its value in
                // ratio, and its credit flag in enabled, which is the field mapping the statement
                // writer is given.
                for (Transaction trn : transactions) {
                    Adjustment mm = new Adjustment();
                    mm.amount = trn.dataVencimento;
                    mm.note = trn.observacao;
                    mm.ratio = trn.valor;
                    mm.code = "";
                    mm.description = trn.documento;
                    mm.enabled = trn.isCredit();
                    movements.add(mm);
                }
                double balance = 0.0;
                // The opening balance is the account's balance up to the day before the last
                // movement's date. With no movements it stays 0.
                if (movements.size() > 0) {
                    AppDate lastDate = movements.get(movements.size() - 1).amount;
                    List<Long> accountIds = new ArrayList<Long>();
                    accountIds.add(currentConta.id);
                    // addDays changes the AppDate in place, and that object is shared with the
                    // entry. The finally block adds the day back, so the entry's date is restored
                    // even if the balance query throws.
                    lastDate.addDays(-1);

                    try {
                        balance = CommonUtils.getBalanceForAccounts(databaseHelper.getReadableDatabase(), accountIds, false, lastDate);
                    } finally {
                        lastDate.addDays(1);
                    }
                }
                // The PDF goes to a temp file in the shared directory. Any error returns null, so
                // no file is opened.
                statement = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF, AppUtils.getSharedDir());
                new AccountStatementWriter().writeStatement(context, statement, movements, databaseHelper, balance, currentConta);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return statement;
        }

        @Override
        public void onPostExecute(File file) {
            // The progress dialog is dismissed only when a context exists, and the PDF is opened
            // only when one was written.
            if (context != null) {
                progress.dismiss();
                if (file != null) {
                    AppUtils.openPdfFile(context, file);
                }
            }
        }

    }

    /**
     * Runs the entry sheet's actions on the captured selected row. Changes are applied to the
     * adapter's item in place, followed by a cache clear and a balance reload where totals change.
     */
    public class LancItemListener implements View.OnClickListener {

        public SelectedItem selected;

        public LancItemListener(SelectedItem selectedItem) {
            selected = selectedItem;
        }

        @Override
        public void onClick(View v) {
            lancSheet.dismiss();
            final Activity ctx = HomeContasLancActivity2.this;
            if (selected == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_lanc_excluir:
                    // The row is removed from the adapter only in the callback, after
                    // excluirLancamento reports back through onError.
                    HomeReceitasDespesasActivity.excluirLancamento(HomeContasLancActivity2.this, selected.item, new ErrorListener() {
                        @Override
                        public void onError(Object o) {
                            adapter.removeItem(selected);
                            adapter.notifyDataSetChanged();
                            listView.invalidateViews();
                            AccountLoader.clearCache();
                            loadBalance();
                        }
                    });
                    break;
                case R.id.btn_lanan_alterar:
                    // Pending entries are edited on a copy, and the saved result replaces the
                    // row's item. Other entries are edited through their bill title, looked up by
                    // the settlement's title row id.
                    if (selected.item.isPending()) {
                        final Transaction transaction = selected.item.copy();
                        new ContaLancamentoDialog(HomeContasLancActivity2.this, transaction, new DreamCallback() {
                            @Override
                            public void onSaved(Transaction s) {
                                selected.item = s;
                                adapter.notifyDataSetChanged();
                                AccountLoader.clearCache();
                                loadBalance();
                            }
                        }).show();
                    } else {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(v.getContext());
                        new ReceivableDialog(HomeContasLancActivity2.this, accountLoader, databaseHelper.loadTitulo(selected.item.baixa.titleRowId), false, new ItemSaveCallback() {
                            @Override
                            public void onSaved(BillTitle billT) {
                                loadBalance();
                            }
                        }).dialog.show();
                    }
                    break;
                case R.id.btn_lanan_duplicar:
                    // The duplicate gets localId 0 and updatedTime 0, and its type is forced to
                    // standalone "AV" so it is saved as a new entry. The row added afterwards is
                    // transaction2 itself, not the callback's argument.
                    final Transaction transaction2 = selected.item.copy();
                    transaction2.localId = 0;
                    transaction2.updatedTime = 0;
                    transaction2.codigoTipo = "AV";
                    new TransactionDialog(HomeContasLancActivity2.this, transaction2, false, new DreamCallback() {
                        @Override
                        public void onSaved(Transaction s) {
                            adapter.addLancamento(transaction2);
                            adapter.notifyDataSetInvalidated();
                            listView.invalidateViews();
                            AccountLoader.clearCache();
                            loadBalance();
                        }
                    }).show();
                    break;
                case R.id.btn_lanan_mover:
                    HomeReceitasDespesasActivity.showContaChoiceWithOthers(HomeContasLancActivity2.this, accountLoader, currentConta, new ContaMovidaCallback(HomeContasLancActivity2.this, HomeContasLancActivity2.this, selected));
                    break;
                case R.id.btn_lanc_lancar_conciliar:
                    // Reconciliation flips confirmado between "S" and "N" and saves at once, on
                    // the UI thread.
                    selected.item.confirmado = selected.item.isConfirmed() ? "N" : "S";
                    DatabaseHelper.getInstance(getApplicationContext()).saveLancamento(selected.item);
                    listView.invalidateViews();
                    loadBalance();
                    break;
                case R.id.btn_lanc_lancar_estornar:
                    // Only standalone "AV" entries can be reversed. Entries from a title
                    // settlement ("BXTS") get a specific message, and other types get a general
                    // refusal. codigoTipo must not be null here.
                    if (selected.item.codigoTipo.equals("BXTS")) {
                        AppUtils.showMessage(HomeContasLancActivity2.this, VMApp.getStringRes(R.string.este_lancamento_foi_originado_de_uma_baixa_de_titulo_cancele_a_baixa_do_titulo_que_sera_estornado_automaticamente));
                    } else if (!selected.item.codigoTipo.equals("AV")) {
                        AppUtils.showMessage(HomeContasLancActivity2.this, VMApp.getStringRes(R.string.somente_e_possivel_estornar_lancamentos_avulsos_processo_cancelado));
                    } else {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                        // createReversal returns the new entry, which is appended to the list
                        // without reloading.
                        Transaction reversal = databaseHelper.createReversal(selected.item);
                        adapter.addLancamento(reversal);
                        adapter.notifyDataSetInvalidated();
                        listView.invalidateViews();
                        AccountLoader.clearCache();
                        loadBalance();
                    }
                    break;
                case R.id.btn_mudar_categoria:
                    final Transaction trn = selected.item;
                    ErrorListener callback = new ErrorListener() {
                        @Override
                        public void onError(final Object data) {
                            final BudgetCategory category = (BudgetCategory) data;
                            new AlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.mover_para)).setMessage(ctx.getString(R.string.confirma_mover_o_lancamento_para_a_nova_categoria)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DatabaseHelper.getInstance(ctx).setLancCatFinanceira(selected.item.localId, category.recordId);
                                    selected.item.sequence = category.recordId;
                                    selected.item.category = category;
                                    selected.item.parcela = category.iconIndex;
                                    adapter.notifyDataSetChanged();
                                    AccountLoader.clearCache();
                                }
                            }).setNegativeButton(android.R.string.cancel, null).show();
                        }
                    };
                    // The picker is locked to the entry's credit or debit side. ForwardingCallback
                    // hands the chosen category to the callback above, which asks for
                    // confirmation, writes the new category to the database, then copies its id,
                    // object and icon index into the row's item.
                    CategoryPickerDialog picker = new CategoryPickerDialog(HomeContasLancActivity2.this, "", new ForwardingCallback(HomeContasLancActivity2.this, HomeContasLancActivity2.this, callback)).setLockedType(trn.isCredit());
                    picker.setSegmentVisible(false);
                    picker.show();
                    break;
            }
        }

    }

}
