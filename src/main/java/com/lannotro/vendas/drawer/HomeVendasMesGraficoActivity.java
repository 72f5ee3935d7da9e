/*
 * Shows one month of sales as a bar chart plus a ViewPager with one page per day of the period,
 * and each page is filled by a background query of that day's orders grouped by company name.
 * onCreate reads the group, navigation mode and time from the intent extras, builds the
 * AccountLoader and MonthPeriod, and then calls setupDayPages, which rebuilds every day page and
 * starts the chart thread. The month arrows, search submit and close, and a finished transaction
 * move all lead back to setupDayPages, so periodo is the shared state each rebuild reads. Tapping
 * a list row opens a bottom sheet whose move action chains an account picker, an optional
 * confirmation dialog and a database update.
 */
package com.lannotro.vendas.drawer;

import androidx.viewpager.widget.PagerAdapter;
import androidx.core.view.ViewCompat;
import app.common.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.ui2.VendasSinteticoAdapter;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.dialogs.RecurrenceTitleDialog;
import app.listener.ConfirmCallback;
import app.listener.ErrorListener;
import app.report.ChartRefreshClickListener;
import app.report.Quantity;
import app.report.VendasMesCallback;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Permissions;
import app.sales.db.Transaction;
import app.util.AppUtils;
import app.util.AppUtils2;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeVendasMesGraficoActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public static final int NO_VALUE = 0;

    public ListView listView;
    public DiasPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public BarChart barChart;
    public TextView monthText;
    public View leftArrow, rightArrow;

    public BottomSheetDialogFragment lancamentoSheet, receitasSheet;
    public VendasSinteticoAdapter adapter;
    public AccountLoader contasManager;
    public MonthPeriod periodo;

    /**
     * Selecting a bar jumps the pager to the page at the bar's x index. Pages are built in date
     * order from the period's first day, so index 0 is the first day.
     */
    public OnChartValueSelectedListener chartListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            int position = e.getXIndex();
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onNothingSelected() {
        }
    };

    /**
     * One instance serves both arrows and, through ChartRefreshClickListener, the month label.
     */
    public MesNavigationListener mesListener = new MesNavigationListener();


    /**
     * The passed list is changed in place: the source account is removed before the labels are
     * built, so dialog indexes and list indexes stay aligned. An entry whose id is 0 works as a
     * "more accounts" marker, and any other entry is handed to listener.onError as the chosen
     * target.
     */
    public static void showMoverContaDialog(final Activity activity, final AccountLoader loader, final Conta conta, List<Conta> contas, final ErrorListener listener) {
        // Only the first entry with the same id is removed. For example, with ids [3, 5, 7] and
        // conta.id 5, removeIndex is 1 and the list becomes [3, 7].
        int removeIndex = -1;
        for (int i = 0; i < contas.size(); i++) {
            if (conta.id == contas.get(i).id) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex > -1) {
            contas.remove(removeIndex);
        }

        // The marker entry shows its name alone. Other accounts show as "name (motivacao)", so
        // "Caixa" with motivacao "Loja" becomes "Caixa (Loja)".
        String items[] = new String[contas.size()];
        for (int i = 0; i < contas.size(); i++) {
            if (contas.get(i).id == 0L) {
                items[i] = contas.get(i).nome;
            } else {
                items[i] = String.format("%s (%s)", contas.get(i).nome, contas.get(i).motivacao);
            }
        }


        new AlertDialog.Builder(activity).setTitle(VMApp.getResourceString(R.string.mover_para)).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                final Conta contaSelecionada = contas.get(item);

                // Choosing the marker loads the group's other accounts and reopens this same
                // dialog with that list. The listener is only reached once a real account is
                // picked.
                if (contaSelecionada.id == 0L) {
                    List<Conta> contas = loader.getOutrasContas(loader.grupo);

                    // With no other accounts, a long toast is shown, and the move ends without
                    // calling the listener.
                    if (contas.size() == 0) {
                        Toast.makeText(activity, VMApp.getResourceString(R.string.deve_existir_no_minimo_duas_contas_cadastradas_para_ser_possivel_realizar_a_operacao_processo_cancelado), Toast.LENGTH_LONG).show();
                    } else {
                        showMoverContaDialog(activity, loader, conta, contas, listener);
                    }

                    dialog.dismiss();
                } else {
                    // The listener may be null, in which case a real pick just closes the dialog.
                    if (listener != null) {
                        listener.onError(contaSelecionada);
                    }
                }

                dialog.dismiss();
            }

        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Reuses RecurrenceTitleDialog as a move confirmation. The confirm checkbox is hidden and OK
     * starts enabled. The option group is shown only when the title has payments, and the caller's
     * callback receives the user's choice.
     */
    public static void showMoverConfirmDialog(Activity activity, BillTitle titulo, final ConfirmCallback listener) {
        String title = VMApp.getResourceString(R.string.mover_o_titulo);
        String btnText = VMApp.getResourceString(R.string.mover);
        RecurrenceTitleDialog confirmDialog = new RecurrenceTitleDialog(activity);
        confirmDialog.tvMessage.setText(title);
        confirmDialog.vCheckConfirmar.setText("");
        confirmDialog.vBtnOk.setEnabled(true);
        confirmDialog.vBtnOk.setText(btnText);
        confirmDialog.vCheckConfirmar.setVisibility(View.GONE);
        boolean showButtons = titulo.hasPayments();
        confirmDialog.rbgOptions.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        confirmDialog.apenasChecar = false;
        confirmDialog.listener = listener;
        confirmDialog.dialog.show();
    }


    /**
     * Rebuilds every day page and the chart for the current periodo. It runs again after each
     * month change, search submit or close, and move, replacing the previous adapter and its
     * pages.
     */
    public void setupDayPages() {
        Date dataInicial = periodo.getStartDate().date;
        Date dataFinal = periodo.getEndDate().date;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dataFinal.getTime());
        // The +1 counts both ends. If daysBetweenCount returns 29 for a period running from the
        // 1st to the 30th, count is 30.
        int count = ((int) AppUtils2.daysBetweenCount(dataInicial, dataFinal) + 1);
        int offset = 0;

        // Rewinds the calendar from the end date to the day before the first page, because the
        // loop adds one day before tagging each page. With an end on the 30th and count 30, the
        // first page gets the 1st.
        cal.add(Calendar.DATE, -count - offset);

        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            cal.add(Calendar.DATE, 1);
            View v = getLayoutInflater().inflate(R.layout.expandable_day_view, null, false);
            // The Date tag is what both getPageTitle and VendasDiaLoadTask read for this page.
            v.setTag(cal.getTime());
            pages.add(v);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        pagerAdapter = new DiasPagerAdapter(pages, this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the last page, which is the period's end date.
        viewPager.setCurrentItem(count - offset - 1);
        // Each call starts a new thread that builds the chart off the UI thread.
        new Thread(new GraficoSetupRunnable(this, this)).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendas_mes_grafico_activity);
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        long timeInMillis = 0;
        int navMode = 0;
        String grupo = "";
        // Extras are read only when "navmode" is present. Otherwise time 0, mode 0 and an empty
        // group go to MonthPeriod and AccountLoader.
        if (bundle != null && bundle.containsKey("navmode")) {
            grupo = bundle.getString("grupo", "");
            navMode = bundle.getInt("navmode", 0);
            timeInMillis = bundle.getLong("timeinmillis", 0);
        }
        listView = (ListView) findViewById(R.id.lv);
        barChart = (BarChart) findViewById(R.id.chart1);
        leftArrow = findViewById(R.id.img_mes_left);
        monthText = (TextView) findViewById(R.id.txt_mes);
        rightArrow = findViewById(R.id.img_mes_right);


        ViewCompat.setNestedScrollingEnabled(listView, true);

        CommonUtils.isPaymentMethodEnabled("PERM_VISUALIZAR_LUCRO");
        // Whether profit is shown comes from the PERM_VISUALIZAR_LUCRO permission.
        boolean showProfit = Permissions.isAllowed("PERM_VISUALIZAR_LUCRO");
        adapter = new VendasSinteticoAdapter(this, showProfit);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are Transaction objects, and null rows are ignored. The sheet is kept in
                // lancamentoSheet so LancamentoActionListener can dismiss it.
                Transaction l = (Transaction) parent.getItemAtPosition(position);
                if (l != null) {
                    LancamentoActionListener lc = new LancamentoActionListener(l);
                    ContaLancamentoSheet rds = new ContaLancamentoSheet();
                    rds.listener = lc;
                    lancamentoSheet = rds;
                    lancamentoSheet.show(getSupportFragmentManager(), lancamentoSheet.getTag());
                }
            }
        });


        // Both objects must exist before setupDayPages, since it reads periodo and the chart
        // thread reads contasManager and periodo.calendar.
        contasManager = new AccountLoader(grupo);
        periodo = new MonthPeriod(timeInMillis, navMode);

        MesNavigationListener mesListener = this.mesListener;
        TextView label = monthText;
        View left = leftArrow;
        View right = rightArrow;
        left.setOnClickListener(mesListener);
        right.setOnClickListener(mesListener);


        label.setText(periodo.formatLabel());
        label.setOnClickListener(new ChartRefreshClickListener(mesListener));//Mes navigation
        barChart.setOnChartValueSelectedListener(chartListener);


        /*
         * Monta a pagina de movimentacao diaria
         * */
        setupDayPages();


    }


    /**
     * Search submit and close both rebuild the day pages. Returning false from onClose keeps the
     * SearchView's default close behavior.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_receitas_despesas, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(VMApp.getResourceString(R.string.descricao));
        searchView.setOnQueryTextListener(this);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setupDayPages();
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the accounts menu item is handled, by opening the income/expense sheet. Every item
        // reports true.
        switch (item.getItemId()) {
            case R.id.action_menu_contas: {
                // The listener is assigned before show so onCreateView can wire it to the export
                // button.
                RecetasSheetClickListener adsl = new RecetasSheetClickListener(null);
                RecetasDespesasSheet rds = new RecetasDespesasSheet();
                rds.listener = adsl;
                receitasSheet = rds;
                receitasSheet.show(getSupportFragmentManager(), receitasSheet.getTag());
            }
            break;
        }

        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        setupDayPages();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Holds the transaction whose row was tapped. Any button dismisses the sheet first, and only
     * the move button is acted on here.
     */
    public class LancamentoActionListener implements View.OnClickListener {
        public Transaction lancamento;

        public LancamentoActionListener(Transaction lancamento) {
            this.lancamento = lancamento;
        }

        @Override
        public void onClick(View v) {
            final Activity host = HomeVendasMesGraficoActivity.this;

            lancamentoSheet.dismiss();

            final Transaction lancamento = this.lancamento;

            if (lancamento == null) {
                return;
            }

            if (v.getId() == R.id.btn_lanan_mover) {
                final Transaction currentLanc = lancamento;

                // Runs after a successful move: it invalidates the list, rebuilds pages and chart,
                // and toasts the target account's name.
                final ErrorListener moverListener = new ErrorListener() {

                    @Override
                    public void onError(Object r) {
                        adapter.notifyDataSetInvalidated();
                        listView.invalidateViews();
                        setupDayPages();
                        Conta contaSelecionada = (Conta) r;
                        Toast.makeText(host, VMApp.getFormattedString(R.string.lancamento_movido_para, contaSelecionada.nome), Toast.LENGTH_LONG).show();
                    }
                };

                AccountLoader loader = contasManager;
                final Conta sourceConta = lancamento.account;
                // Runs once a target account is picked. A transaction with a bill title (baixa) is
                // confirmed and then moved as a whole title, where the dialog's continuar flag
                // decides whether all payments move. Otherwise the transaction itself is
                // retargeted.
                ErrorListener contaListener = new ErrorListener() {

                    @Override
                    public void onError(Object r) {
                        final Conta contaSelecionada = (Conta) r;

                        if (currentLanc.hasBaixa()) {
                            showMoverConfirmDialog(host, currentLanc.baixa, new ConfirmCallback() {

                                @Override
                                public void onConfirm(Boolean continuar, Boolean alterarTitulo) {
                                    moverLancamento(contaSelecionada, currentLanc.baixa, continuar, moverListener);
                                }
                            });
                        } else {
                            DatabaseHelper db = DatabaseHelper.getInstance(host.getApplicationContext());
                            // The account is set in memory before branching, so both the direct
                            // save and VendasMesCallback see the new account.
                            currentLanc.contaId = contaSelecionada.id;
                            currentLanc.account = contaSelecionada;

                            // A pending transaction is saved straight away with no confirmation.
                            // Any other goes through the confirmation dialog.
                            if (currentLanc.isPending()) {
                                db.saveLancamento(currentLanc);
                                moverListener.onError(contaSelecionada);
                            } else {
                                showMoverConfirmDialog(host, currentLanc.baixa, new VendasMesCallback(contaSelecionada, currentLanc, moverListener));
                            }
                        }
                    }
                };

                // The appended "Outras contas..." entry serves as the picker's marker for loading
                // the group's other accounts. The picker checks for that marker by id 0.
                List<Conta> contas = loader.getContas();
                Conta outrasContas = new Conta();
                outrasContas.nome = "Outras contas...";
                contas.add(outrasContas);

                showMoverContaDialog(host, loader, sourceConta, contas, contaListener);
            }
        }
    }


    /**
     * Reassigns the title's account in memory and then in the database, passing moverTodos and
     * paymentCount through to updateTitleAccount. It uses the application context, so it needs no
     * activity, and it notifies the listener with the target account.
     */
    public static void moverLancamento(Conta targetConta, BillTitle titulo, boolean moverTodos, ErrorListener listener) {
        DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        titulo.accountId = targetConta.id;
        titulo.account = targetConta;
        db.updateTitleAccount(titulo.titleRowId, titulo.accountId, moverTodos, titulo.paymentCount);

        listener.onError(targetConta);
    }


    /**
     * Only the export button is wired. The listener is a plain field, so it must be assigned
     * before the sheet is shown.
     */
    static public class RecetasDespesasSheet extends BottomSheetDialogFragment {
        public RecetasSheetClickListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.activity_recetas_despesas_sheet, container, false);

            for (int id : new int[]{R.id.btn_exportar_excel}) {
                root.findViewById(id).setOnClickListener(this.listener);
            }

            return root;
        }

    }


    public class RecetasSheetClickListener implements android.view.View.OnClickListener {

        public RecetasSheetClickListener(Conta conta) {
        }

        @Override
        public void onClick(View v) {
            // Any click on the sheet closes it.
            receitasSheet.dismiss();
            v.getId();
        }
    }


    /**
     * All three buttons share one listener, which chooses its action by view id.
     */
    static public class ContaLancamentoSheet extends BottomSheetDialogFragment {
        public LancamentoActionListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.activity_conta_lanc_navegacao_sheet2, container, false);
            int ids[] = {R.id.btn_lanan_mover, R.id.btn_lanan_alterar, R.id.btn_lanc_excluir};

            for (int id : ids) {
                root.findViewById(id).setOnClickListener(this.listener);
            }

            return root;
        }
    }


    /**
     * Serves prebuilt day views, and each view doubles as the page's key object.
     */
    public class DiasPagerAdapter extends PagerAdapter {

        public List<View> pages;
        public Context context;

        public DiasPagerAdapter(List<View> pages, Context context) {
            this.pages = pages;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Finds a page by reference identity. -2 is PagerAdapter.POSITION_NONE, which tells the
         * ViewPager to drop a page that is no longer in the list.
         */
        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < getCount(); i++) {
                if ((View) object == pages.get(i)) {
                    return i;
                }
            }

            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            View day = pages.get(position);
            Date data = (Date) day.getTag();
            // Formats the page's Date with the localized pattern string in the default locale.
            DateFormat format = new SimpleDateFormat(VMApp.getResourceString(R.string.e__dd_mmm), Locale.getDefault());
            return format.format(data);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            Date data = (Date) page.getTag();

            // A new load task runs each time a page is instantiated, so a page destroyed and
            // created again is queried again.
            new VendasDiaLoadTask((Activity) context).execute(data, page);

            container.addView(page);

            return page;
        }

    }

    /**
     * Loads one day's orders off the UI thread and groups them by company name. Maps are keyed by
     * name in first-seen order, which follows order by dt_pedido. onPostExecute then fills the
     * page's expandable list and totals.
     */
    public class VendasDiaLoadTask extends AsyncTask {
        public Activity activity;
        public ExpandableListView expandableList;
        public TextView totalText, qtdeText;

        public List<String> nomesContas = new ArrayList<String>();
        public Map<String, Quantity> totaisPorConta = new LinkedHashMap<String, Quantity>();
        public Map<String, List<Order2>> pedidosPorConta = new LinkedHashMap<String, List<Order2>>();
        public double totalDia = 0.0, qtdeDia = 0.0;

        public VendasDiaLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Date day = (Date) params[0];
            View page = (View) params[1];

            // Views are only looked up here. They are written to in onPostExecute on the UI
            // thread.
            expandableList = (ExpandableListView) page.findViewById(R.id.lvVendasExpand);
            totalText = (TextView) page.findViewById(R.id.lblTotalVendasDia);
            qtdeText = (TextView) page.findViewById(R.id.lblQtdeVendasDia);

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            String dataStr = format.format(day);

            ArrayList<String> whereTerms = new ArrayList<String>();

            // The only bound parameter is the logged-in user id, supplied at the rawQuery call.
            whereTerms.add("p.idusuario = ?");
            // A null order type counts as 'P', and a null status counts as an empty string, so
            // null-status orders are kept.
            whereTerms.add("ifnull(p.tipo_ped, 'P') = 'P'");
            whereTerms.add("ifnull(p.status_ped, '') <> 'CA'");
            // Compares epoch seconds, so a row matches only when dt_pedido converts to the same
            // second as midnight of that date.
            whereTerms.add("strftime('%s', p.dt_pedido)  = strftime('%s','" + dataStr + "')\n");

            String sql = "";
            sql = sql + "select\n" + "\tp.idempresa, \n" + "\te.nome,\n" + "\tp.idpedido,\n";

            sql = sql + "\tp.nro_pedido,\n" + "\tp.dt_pedido,\n" + "\tp.vlr_total,\n" + "\tcp.ds_cond,\n";

            sql = sql + "\tfc.ds_cob\n" + "from\n" + "\tpedidos p\n" + "\tleft join empresas e on e.idempresa = p.idempresa\n";

            sql = sql + "\tleft join cond_pagtos cp on cp.idcondpagto = p.idcondpagto\n" + "\tleft join formas_cobrancas fc on fc.idcobranca = p.idcobranca \n" + "where\n" + TextUtils.join(" and ", whereTerms);

            sql = sql.concat("order by p.dt_pedido\n");

            String usuarioId = String.valueOf(AppUtils.getLoggedUserId(activity));
            Cursor cursor = db.getReadableDatabase().rawQuery(sql, new String[]{usuarioId});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long pedidoId = cursor.getLong(cursor.getColumnIndex("idpedido"));

                        // Each row triggers further loads: the full order, its charge and its
                        // payment terms.
                        Order2 order = db.get_Pedido(pedidoId);
                        order.charge = db.loadCharge(order.chargeId);
                        order.paymentTerms = db.loadCondPagto(order.paymentTermsId);
                        String empresaNome = cursor.getString(cursor.getColumnIndex("nome"));

                        if (!nomesContas.contains(empresaNome)) {
                            nomesContas.add(empresaNome);
                        }

                        // The first order of a company creates both its order list and a zero
                        // Quantity.
                        if (!pedidosPorConta.containsKey(empresaNome)) {
                            pedidosPorConta.put(empresaNome, new ArrayList<Order2>());
                            totaisPorConta.put(empresaNome, new Quantity(0.0, 0.0));
                        }

                        pedidosPorConta.get(empresaNome).add(order);


                        Quantity q = totaisPorConta.get(empresaNome);
                        // Totals accumulate per row. Orders of 100 and 50 for "Alfa" and 30 for
                        // "Beta" give Alfa 150, Beta 30 and totalDia 180.
                        q.value += order.totalValue;

                        totalDia += order.totalValue;

                        List<OrderItem3> itens = db.loadOrderItems(order.orderId);

                        // The day quantity sums the item quantities of every order, not the order
                        // count.
                        for (OrderItem3 item : itens) {
                            qtdeDia += item.quantity;
                        }


                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);

            // The expandable list gets an adapter and becomes visible only when at least one order
            // was found. The totals are written either way, so an empty day shows zeros.
            if (pedidosPorConta.size() > 0) {
                if (expandableList != null) {
                    VendasDiaExpandableAdapter adapt = new VendasDiaExpandableAdapter(activity, nomesContas, pedidosPorConta, totaisPorConta);
                    expandableList.setAdapter(adapt);
                    expandableList.setVisibility(View.VISIBLE);
                }
            }

            // The quantity shows up to three decimal places.
            qtdeText.setText(AppUtils.formatWithPattern(qtdeDia, "#,###,##0.###"));
            totalText.setText(AppUtils.formatCurrency(totalDia));
        }
    }


    /**
     * Steps periodo backward on leftArrow. Any other view steps it forward.
     */
    public class MesNavigationListener implements View.OnClickListener {
        public final HomeVendasMesGraficoActivity activity = HomeVendasMesGraficoActivity.this;
        @Override
        public void onClick(View v) {
            if (v == leftArrow) {
                periodo.previous();
            } else {
                periodo.next();
            }
            refreshPeriod();
        }

        /**
         * Stores time and mode under the same keys the intent extras use, then updates the label
         * and rebuilds pages and chart.
         */
        public void refreshPeriod() {
            AppUtils.putLongPref("timeinmillis", periodo.getTimeMillis());
            AppUtils.putIntPrefAppContext("navmode", periodo.periodType);
            monthText.setText(periodo.formatLabel());
            setupDayPages();
        }
    }

}
