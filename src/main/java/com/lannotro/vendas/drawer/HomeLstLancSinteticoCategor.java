/*
 * Shows the ledger entries of one financial category for a chosen month range, with income,
 * expense and balance totals, a chart and a checkable list. Category, account filter and date
 * range arrive in the launching intent; the month arrows then replace the range and reload. Each
 * load runs a LancamentosLoadTask, which queries and totals entries in the background and fills
 * the adapter and summary views on the UI thread. The adapter and the activity share one
 * ChangeObservable, so every selection change re-runs onPrepareOptionsMenu to show or hide the
 * move action.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.mikephil.charting.charts.LineChart;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.finan.FinanView6VendasMesGrafico;
import com.lannotro.vendas.global.R;

import app.listener.DreamCallback;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.ContaLancamentoDialog;
import app.report.CategoryReloadClickListener;
import app.report.LancCategorDeleteHandler;
import app.report.SynthesisCategoryClickListener;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Transaction;
import app.sales.ui.FlexHelper;
import app.ui.AppHelpers;
import app.ui2.EntryCheckAdapter;
import app.util.AppDate;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HomeLstLancSinteticoCategor extends AppCompatActivity implements Observer {

    /**
     * Category whose entries are listed; 0 makes the load task drop the category filter.
     */
    public long idCatFinan = 0;
    /**
     * Comma-separated account ids from the intent; empty means entries of every account are
     * loaded.
     */
    public String contaIDs = "";
    public String grupo = "";
    public MonthPeriod periodo;
    /**
     * Inclusive date bounds of the query; set from the intent first and from periodo after each
     * month step.
     */
    public AppDate dataDesde, dataAte;
    public View btnMesLeft, btnMesRight;
    public TextView txtMes;
    public EntryCheckAdapter lancAdapter;
    public LineChart chart;
    public Menu optionsMenu;
    /**
     * Shared with the adapter so that checking or unchecking entries reaches update() and
     * refreshes the menu.
     */
    public ChangeObservable observable = new ChangeObservable();
    public HomeLstLancSinteticoCategor.PeriodNavigator clickListener = new HomeLstLancSinteticoCategor.PeriodNavigator();

    /**
     * Each call starts a new task that reads idCatFinan now, but reads contaIDs and the dates only
     * when it runs in the background.
     */
    public void loadLancamentos() {

        new HomeLstLancSinteticoCategor.LancamentosLoadTask(idCatFinan)
                .execute();

    }




    /**
     * Creates an entry preset to the current category, so the dialog is skipped when that category
     * no longer loads.
     */
    public void addLancamento() {

        BudgetCategory cat = BudgetCategory.loadById(idCatFinan);
        if (cat == null) return;

        Transaction novoLancamento = new Transaction();
        novoLancamento.tipo = "AV";

        ContaLancamentoDialog dialog = new ContaLancamentoDialog(this, novoLancamento, new DreamCallback() {

            @Override
            public void onSaved(Transaction record) {

                // The account data is refreshed before reloading so balances changed by the new
                // entry show up.
                AccountLoader.refresh();

                loadLancamentos();
            }
        });

        // An income category offers only income entries and any other category only expenses, so a
        // new entry cannot land on the wrong side of the totals.
        if(cat.isIncome()) dialog.selectReceitaOnly();
        else dialog.selectDespesaOnly();

        dialog.loadContas(contaIDs);

        // sequence holds the category id; the load task groups categories by this same field.
        dialog.lancamento.sequence = idCatFinan;

        dialog.show();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_lanc_sintetico_detalhe_activity);

        observable.addObserver(this);

        // Without extras the id, accounts and group stay at their defaults and the dates stay
        // unset.
        Bundle bundle = super.getIntent().getExtras();
        periodo = new MonthPeriod(2);

        if(bundle != null) {
            if(bundle.containsKey("idcatfinan")) {
                idCatFinan = bundle.getLong("idcatfinan");
            }

            if(bundle.containsKey("ds_cat")) {
                setTitle(getTitle() + " - " + bundle.getString("ds_cat"));
            }

            if(bundle.containsKey("commatext_contas")) {
                contaIDs = bundle.getString("commatext_contas");
            }

            if(bundle.containsKey("grupo")) {
                grupo = bundle.getString("grupo","");
            }

            // A missing timeinmillis passes 0 to the period.
            long m = bundle.getLong("timeinmillis",0);
            periodo.setFromMillis(m);

            // These bounds, not the month period, drive the first load; the period sets them only
            // after an arrow is pressed.
            dataDesde = new AppDate(bundle.getString("dt_desde"));
            dataAte = new AppDate(bundle.getString("dt_ate"));

        }

        btnMesLeft = findViewById(R.id.img_mes_left);
        txtMes = findViewById(R.id.txt_mes);
        btnMesRight = findViewById(R.id.img_mes_right);

        lancAdapter = new EntryCheckAdapter(this, observable);
        ListView listView = findViewById(R.id.lvPedidoItens);
        chart = findViewById(R.id.chart1);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Transaction conta = lancAdapter.getItem(position);
                if (conta == null) return;

                // The three options are edit, change category and delete; checked item -1 opens
                // with none preselected, and the listener receives the tapped entry.
                new AlertDialog.Builder(HomeLstLancSinteticoCategor.this)
                        .setTitle(R.string.opcoes)
                        .setCancelable(false)
                        .setSingleChoiceItems(new String[] {getString(R.string.alterar), getString(R.string.alterar_categoria), getString(R.string.excluir)}, -1, new LancamentoDialogListener(HomeLstLancSinteticoCategor.this, conta))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        listView.setAdapter(lancAdapter);



        FloatingActionMenu fab = findViewById(R.id.mnuFab);
        if (fab != null) {
            // The floating menu is hidden here, yet its add button still gets a listener.
            fab.setVisibility(View.GONE);

            FloatingActionButton addExpenseButton = findViewById(R.id.fab_incluir_despesa);
            addExpenseButton.setOnClickListener(new CategoryReloadClickListener(this,fab));
        }

        // Must run before loadLancamentos so the month label shows the period read from the
        // intent.
        clickListener.setup(txtMes, btnMesLeft, btnMesRight);
        loadLancamentos();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lanc_sintetico_detalhe, menu);

        // Kept so update() can re-evaluate menu items later, outside the framework's own menu
        // callbacks.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.action_add:
                addLancamento();
                break;
            // This one action toggles both selection and edit mode: in edit mode it unchecks
            // everything and leaves edit mode; otherwise it checks every listed entry and enters
            // edit mode.
            case R.id.action_selecionar_todos:
                boolean editable = lancAdapter.editable;
                EntryCheckAdapter adapter = lancAdapter;
                if(editable) {
                    for (long l : adapter.getCheckedIds()) {
                        adapter.checkedIds.remove(l);
                    }
                    adapter.notifyDataSetChanged();
                    observable.notifyObservers();
                }
                else {

                    // clear selection
                    adapter.checkedIds.clear();

                    // Entries are keyed by localId, so each list row maps to exactly one checked
                    // flag.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Transaction order = adapter.getItem(i);
                        if (order != null) {
                            adapter.checkedIds.put(order.localId, true);
                        }
                    }

                    adapter.observable.notifyObservers();

                    adapter.notifyDataSetChanged();
                }

                // The flag flips only after the selection change, and the notify that follows lets
                // observers see the new mode.
                lancAdapter.editable = !lancAdapter.editable;
                lancAdapter.observable.notifyObservers();

                break;
            case R.id.action_executar:
                // Moving needs at least one checked entry and a category that still loads; each
                // check stops at a message.
                if (lancAdapter.getCheckedIds().size() == 0) {
                    AppUtils.showMessage(this, VMApp.getResourceString(R.string.nenhum_lancamento_selecionado));
                    break;
                }

                // obtem categoria atual
                BudgetCategory category = BudgetCategory.loadById(idCatFinan);
                if (category == null) {
                    AppUtils.showMessage(this, getString(R.string.categoria_invalida));
                    break;
                }

                ConfirmCheckDialog cmd = new ConfirmCheckDialog(this);
                cmd.dialog.setTitle(VMApp.getResourceString(R.string.mover_lancamentos));
                cmd.messageView.setText(VMApp.getResourceString(R.string.deseja_mover_os_lancamentos_selecionados_para_uma_nova_categoria));
                cmd.setSubmitEnabled(false);
                cmd.checkBox.setText(VMApp.getResourceString(R.string.entendi));
                cmd.submitButton.setText(VMApp.getResourceString(R.string.continuar));
                // The submit button stays disabled until the acknowledgement box is ticked; the
                // handler then moves the checked entries away from this category.
                cmd.setRequireCheck(true);
                cmd.setCheckVisible(true);
                cmd.submitCallback = new LancCategorDeleteHandler(this, this, category);
                cmd.dialog.show();
                break;
            default:
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // update() can fire before onCreateOptionsMenu has run, while optionsMenu is still null;
        // returning false covers that case.
        if (menu == null) {
            return false;
        }

        MenuItem item = menu.findItem(R.id.action_executar);

        if (null != item)
        {
            // The move action shows only while at least one entry is checked.
            item.setVisible(lancAdapter.checkedIds.size() > 0);
        }

        return true;
    }

    @Override
    public void update(Observable observable, Object o) {

        onPrepareOptionsMenu(optionsMenu);
    }

    /**
     * Drives the month arrows and label, and reloads after each step.
     */
    public class PeriodNavigator implements View.OnClickListener {
        public final HomeLstLancSinteticoCategor activity = HomeLstLancSinteticoCategor.this;

        public void setup(TextView label, View left, View right) {

            left.setOnClickListener(this);
            right.setOnClickListener(this);

            label.setText(periodo.formatLabel());
            // Tapping the label opens the listener's own period handling, which receives this
            // navigator.
            label.setOnClickListener(new SynthesisCategoryClickListener(this));


        }

        public void updatePeriod() {
            txtMes.setText(periodo.formatLabel());
            dataDesde = periodo.getStartDate();
            dataAte = periodo.getEndDate();

            loadLancamentos();
        }

        @Override
        public void onClick(View view) {

            // Only the left arrow steps back; any other registered view steps forward.
            if(view == btnMesLeft) {
                periodo.previous();
            }
            else periodo.next();

            updatePeriod();

        }
    }

    /**
     * Queries entries in the background, attaches account and category objects, and sums income
     * and expense; onPostExecute then fills the views and the adapter.
     */
    public class LancamentosLoadTask extends AsyncTask<Void,Void,Void> {

        public long categoryId = 0;
        public List<Transaction> lancamentos = new ArrayList<>();
        public BigDecimal receitaCount = BigDecimal.ZERO;
        public BigDecimal despesaCount = BigDecimal.ZERO;
        public BigDecimal receitaTotal = BigDecimal.ZERO;
        public BigDecimal despesaTotal = BigDecimal.ZERO;
        public BigDecimal saldo = BigDecimal.ZERO;

        public LancamentosLoadTask(long categoria) {
            super();
            categoryId = categoria;
        }

        /**
         * Keeps only parts that parse as longs, so an input of " 3, x,07," yields "3,7", ready for
         * an IN list.
         */
        private String numericIdList(String text) {
            List<String> ids = new ArrayList<>();
            for (String part : text.split(",")) {
                String value = part.trim();
                if (value.isEmpty()) continue;
                try {
                    ids.add(String.valueOf(Long.parseLong(value)));
                } catch (NumberFormatException e) {
                    // ignora valores nao numericos
                }
            }
            return TextUtils.join(",", ids);
        }

        @Override
        public Void doInBackground(Void... params) {

            // parâmetros

            List<String> filtro = new ArrayList<>();

            // Each condition is added only when set, but the date condition is always present, so
            // the WHERE clause is never empty.
            if(categoryId > 0) {
                filtro.add(String.format(Locale.US,"ite.idcatfinan = %d\n",categoryId));
            }

            if(!TextUtils.isEmpty(contaIDs)) {
                filtro.add(String.format("ite.idconta in (%s)\n", numericIdList(contaIDs)));
            }

            // %% yields a literal %s for SQLite, so strftime('%s') turns the entry date and both
            // bounds into epoch seconds; BETWEEN includes both ends.
            filtro.add(String.format("strftime('%%s', ite.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n", dataDesde.toDateString(),dataAte.toDateString()));

            String filter = TextUtils.join(" and ", filtro) + "\n";

            String sql = "";

            String[] parts = {

                    "select ",
                    " ite.idlanc, ite.ds_lanc, ite.dt_lanc, ite.numero_doc, ite.tipo, ite.vlr_lanc, ite.conciliado, ite.transferido, ite.obs, ite.idconta, ite.idcatfinan, ite.idsubcatfinan\n",
                    "from\n",
                    " contas_lanc ite\n",

                    // where
                    " where \n",
                    filter,
                    "order by strftime('%Y-%m-%d', ite.dt_lanc) desc, ite.idlanc desc\n"

            };


            // The seven fragments are passed in order, from select through order by, so the newest
            // dates come first and ties fall to the higher idlanc.
            sql = AppHelpers.concatFour(AppHelpers.concatFive(sql, parts[0], parts[1], parts[2], parts[3]), parts[4], parts[5], parts[6]);

            DatabaseHelper db = DatabaseHelper.getInstance(HomeLstLancSinteticoCategor.this);

            lancamentos.addAll(db.queryFinancialEntries(sql));

            // Per-load caches, so each distinct account or category id is read from the database
            // once.
            Map<Long,Conta> contas = new HashMap<>();
            Map<Long,BudgetCategory> categorias = new HashMap<>();

            for(Transaction lanc : lancamentos) {

                if (!contas.containsKey(lanc.contaId)) {
                    Conta conta = db.getConta(lanc.contaId);
                    // Missing rows become empty objects, so every entry gets a non-null account
                    // and category.
                    if (conta == null) conta = new Conta();
                    contas.put(lanc.contaId, conta);
                }

                if (!categorias.containsKey(lanc.sequence)) {
                    BudgetCategory cat = db.getFinancialCategory(lanc.sequence);
                    if (cat == null) cat = new BudgetCategory();
                    categorias.put(lanc.sequence, cat);
                }

                lanc.account = contas.get(lanc.contaId);
                lanc.category = categorias.get(lanc.sequence);

                // Entries that are not credits count as expenses. Example: credits of 100 and 50
                // with one debit of 30 give income count 2, income total 150, expense total 30 and
                // a balance of 120.
                if(lanc.isCredit()) {

                    receitaCount = receitaCount.add(BigDecimal.ONE);
                    receitaTotal = receitaTotal.add(BigDecimal.valueOf(lanc.valor));

                } else {

                    despesaCount = despesaCount.add(BigDecimal.ONE);
                    despesaTotal = despesaTotal.add(BigDecimal.valueOf(lanc.valor));
                }
            }

            saldo = receitaTotal.subtract(despesaTotal);

            return null;
        }

        /**
         * Runs on the UI thread, so views and the adapter are touched only here.
         */
        @Override
        public void onPostExecute(Void aVoid) {

            TextView txt;

            txt = findViewById(R.id.txt_conta_vlr_receita);
            AppHelpers.setFormattedDecimal(receitaTotal,txt);

            txt = findViewById(R.id.nro_receitas);
            TextView expenseCountText = findViewById(R.id.nro_despesas);

            txt.setText(String.format("(%d)", receitaCount.intValue()));

            expenseCountText.setText(String.format("(%d)", despesaCount.intValue()));

            txt = findViewById(R.id.txt_conta_vlr_despesa);
            // The expense total is formatted as currency and styled as a flagged value, while
            // income and balance use the decimal helper.
            txt.setText(AppUtils.formatCurrency(despesaTotal.doubleValue()));
            FlexHelper.setFlagStyle(txt, true);

            txt = findViewById(R.id.txt_conta_vlr_saldo);
            AppHelpers.setFormattedDecimal(saldo,txt);
            FlexHelper.setValueStyle(txt,saldo.doubleValue());

            BudgetCategory cat = BudgetCategory.loadById(categoryId);
            // The chart is drawn only when the category still loads, since it needs the category's
            // group.
            if (cat != null) FinanView6VendasMesGrafico.setupGrapthRecentasDespesassPeriodo(chart, dataDesde.toCalendar(), dataAte.toCalendar(), lancamentos, cat.group, null);

            // The list is replaced after the totals, so rows always match the sums shown above.
            lancAdapter.clear();
            lancAdapter.addAll(lancamentos);


        }
    }

    /**
     * java.util.Observable ignores notifyObservers() unless the changed flag is set, so setting it
     * first makes every call reach the observers.
     */
    public static class ChangeObservable extends Observable {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    }
}
