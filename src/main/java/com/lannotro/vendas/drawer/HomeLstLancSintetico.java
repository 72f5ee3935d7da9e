/*
 * Shows, for one period, the net amount of each financial category from the contas_lanc entries,
 * filtered by a set of accounts and a dt_lanc date range, along with income, expense and balance
 * totals. onCreate builds the period from the saved preference and the intent extras, wires the
 * month arrows and list clicks, then calls loadData. loadData either shows an alert under a free
 * license or runs LoadLancamentosTask, which queries in the background and fills the adapter and
 * total views on the UI thread. periodo, dataInicio, dataFim and contasSelecionadas are shared
 * state: the task reads them, month navigation and the menu dialogs change them, and a broadcast
 * receiver, registered only between onResume and onPause, triggers reloads.
 */
package com.lannotro.vendas.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.DateFilterDialog;
import app.core.period.BroadcastSender;
import app.core.period.MonthPeriod;
import app.sales.db.AppConfig;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.dialogs.AlertBuilder;
import app.report.CloseOwnerClickListener;
import app.report.ContasSelectedCallback;
import app.report.DateRangeSelectionListener;
import app.report.LancSinteticoPdfTask;
import app.sales.ui.CatFinanSyntheticAdapter;
import app.sales.ui.FlexHelper;
import app.util.AccountPickerDialog;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeLstLancSintetico extends AppCompatActivity {

    /**
     * The shown code only ever uses 1, which is the one value that adds the dt_lanc range to the
     * query; the date menu sets it back to 1.
     */
    public int filtroTipo = 1;// 1 - filtra pelo periodo de dt_lanc
    public String textoFiltro = "";
    /**
     * Defaults to the current month; onCreate replaces both dates with the period bounds when the
     * intent has extras.
     */
    public AppDate dataInicio = AppUtils2.firstDayOfMonth(), dataFim = AppUtils2.endOfMonth(java.util.Calendar.getInstance());
  /**
   * Comma-separated account ids; when empty, the task fills it with the accounts whose isSomar is
   * true.
   */
  public String contasSelecionadas = "";
  public String grupo ="";
    public CatFinanSyntheticAdapter sinteticoAdapter;
    public ListView listView;
    public TextView txtNoData;
    public View  imgMesLeft,imgMesRight;
    public MonthPeriod periodo;
    public TextView txtMes;
    public MonthNavListener navListener = new MonthNavListener();
    /**
     * Double copies of the task's BigDecimal totals, overwritten after each load.
     */
    public double totalReceitas,totalDespesas,saldo;

    /**
     * Single refresh entry point, used by onCreate, month navigation and the profile broadcast;
     * under a free license no query runs and the list keeps its previous contents.
     */
    public void loadData() {
        if(AppConfig.isFreeLicense()) {
            AlertBuilder alertBuilder = new AlertBuilder(HomeLstLancSintetico.this);
            alertBuilder.dialog.show();
        }
        else {
            new LoadLancamentosTask().execute();
        }
    }

    /**
     * Rebuilds the id list keeping only tokens that parse as a long, so " 3, x,007," becomes
     * "3,7"; input with no valid token yields an empty string.
     */
    private static String idListSql(String commaText) {
        List<String> ids = new ArrayList<>();
        for (String part : commaText.split(",")) {
            String token = part.trim();
            if (token.isEmpty()) continue;
            try {
                // Round-tripping through Long normalises each id, dropping leading zeros and a
                // plus sign, so "+07" is written as "7".
                ids.add(String.valueOf(Long.parseLong(token)));
            } catch (NumberFormatException e) {
                Log.d("error", e.toString());
            }
        }
        return TextUtils.join(",", ids);
    }

      @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_lanc_sintetico_activity);
          Bundle extras = getIntent().getExtras();

          periodo = new MonthPeriod(2);
          periodo.setFromMillis(dataInicio.date.getTime());
          // The saved preference wins: the account list from the extras is used only when the
          // preference is empty.
          contasSelecionadas = Prefs.getString("contas_selecionadas_lanc_despesas","");

          if(extras!= null) {

              if(TextUtils.isEmpty(contasSelecionadas) && extras.containsKey("commatext_contas")){
                  contasSelecionadas = extras.getString("commatext_contas");
              }

              if(extras.containsKey("grupo")) {
                  grupo = extras.getString("grupo","");
              }

              // When extras exist but carry no timeinmillis, the period set from dataInicio above
              // is kept.
              long timestamp = extras.getLong("timeinmillis",dataInicio.date.getTime());
              periodo.setFromMillis(timestamp);

              // Aligns both dates to the bounds of the period, so the query, the period label and
              // the detail screen all use the same range.
              dataInicio = periodo.getStartDate();
              dataFim = periodo.getEndDate();
          }


          imgMesLeft = findViewById(R.id.img_mes_left);
          txtMes = findViewById(R.id.txt_mes);
          imgMesRight = findViewById(R.id.img_mes_right);
          sinteticoAdapter = new CatFinanSyntheticAdapter(this);
          listView = findViewById(R.id.lv);
          txtNoData = findViewById(R.id.txt_tit_no_data);
          listView.setAdapter(sinteticoAdapter);
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                  BudgetCategory cat = sinteticoAdapter.getItem(position);
                  if (cat == null) return;

                  // Passes the account filter, group, period millis and dates so the detail screen
                  // opens with the same scope as this list.
                  Intent intent = new Intent(getApplicationContext(), HomeLstLancSinteticoCategor.class);

                  intent.putExtra("idcatfinan",cat.recordId);
                  intent.putExtra("ds_cat",cat.label);
                  intent.putExtra("commatext_contas",contasSelecionadas);
                  intent.putExtra("grupo",grupo);
                  intent.putExtra("timeinmillis",periodo.getTimeMillis());
                  intent.putExtra("dt_desde",dataInicio.toDateString());
                  intent.putExtra("dt_ate",dataFim.toDateString());
                  startActivity(intent);
              }
          });

          imgMesLeft.setOnClickListener(navListener);
          imgMesRight.setOnClickListener(navListener);
          txtMes.setText(periodo.formatLabel());

          txtMes.setOnClickListener(new CloseOwnerClickListener(navListener));

        loadData();
    }

    public class LoadLancamentosTask extends AsyncTask<Void, Void, Void> {
        public List<BudgetCategory> lancamentos;
        public BigDecimal totalReceitas = BigDecimal.ZERO;
        public BigDecimal totalDespesas = BigDecimal.ZERO;
        public BigDecimal saldo = BigDecimal.ZERO;

        @Override
        public Void doInBackground(Void... params) {
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            // Every category is listed; one with no matching entries keeps the share value it was
            // loaded with.
            lancamentos = db.listFinancialCategories();

            // Map categorias para rápido acesso
            Map<Long, BudgetCategory> catMap = new HashMap<>();
            for (BudgetCategory cat : lancamentos) {
                catMap.put(cat.recordId, cat);
            }

            CommonUtils.escapeSql(textoFiltro);
            List<String> where = new ArrayList<>();

            // Falls back to the accounts flagged isSomar and writes the joined ids back into the
            // activity field, so later loads, the account picker and the detail intent reuse them.
            if (TextUtils.isEmpty(contasSelecionadas)) {
                ArrayList<Long> idsConta = new ArrayList<>();
                List<Conta> selConta = new ArrayList<>();
                for (Conta conta : db.getContas()) if(conta.isSomar()) selConta.add(conta);

                for (Conta conta : selConta) if(conta.isSomar()) idsConta.add(conta.id);
                contasSelecionadas = AppUtils.joinIds(idsConta);
            }

            if (!TextUtils.isEmpty(contasSelecionadas)) {
                where.add(String.format("l.idconta in (%s)\n", idListSql(contasSelecionadas)));

            }

            // strftime('%s') turns both sides into epoch seconds, and BETWEEN includes both ends;
            // the doubled %% keeps a literal percent sign through String.format.
            if (filtroTipo == 1){

                where.add(String.format("strftime('%%s', l.dt_lanc)  between  strftime('%%s','%s')  and strftime('%%s', '%s')\n"
                        ,dataInicio.toDateString(),dataFim.toDateString() ));


            }

                // Clauses are joined with " and ", so the account filter and the date range must
                // both hold.
                final String sqlWhere = TextUtils.join(" and ", where) + "\n";

            // Sums each category with 'R' as positive and 'D' as negative; any other tipo gives
            // NULL, which sum skips, and ifnull turns an all-NULL group into 0. Example: R 100 and
            // D 30 in one category give 70.
            String sql = "" + " select\n" + "\tl.idcatfinan,\n" + "   ifnull(sum(\n" + "       CASE (l.tipo)\n";
            sql += "         WHEN 'R' THEN vlr_lanc\n" + "         WHEN 'D'  THEN -vlr_lanc\n" + "       END \n" + "       ),0) as vlr_lanc\n";
            sql += " from\n" + "\tcontas_lanc l\n" + "   join cat_financeiras c on l.idcatfinan = c.idcatfinan \n" + " where\n" + sqlWhere;
            sql += " group by l.idcatfinan\n" + " order by c.ordem\n";


            SQLiteDatabase database = db.getReadableDatabase();
            Cursor csr = database.rawQuery(sql, null);

            if (csr != null) {
                if (csr.moveToFirst()) {
                    do {
                        // Rows whose category is not in the loaded list are ignored.
                        long idCat = csr.getLong(csr.getColumnIndex("idcatfinan"));
                        double periodo1 = csr.getDouble(csr.getColumnIndex("vlr_lanc"));
                        if (catMap.containsKey(idCat)) {
                            BudgetCategory cat = catMap.get(idCat);
                            if (cat != null) cat.share = periodo1;
                        }
                    } while (csr.moveToNext());
                }
                csr.close();
            }


            // Categories whose group equals TYPE_RECEITA count as income and all others as
            // expense; shares already carry the sign from the query, so expenses made of 'D'
            // entries add up negative.
            for (BudgetCategory cat : catMap.values()) {
                if(cat.group.equals(BudgetCategory.TYPE_RECEITA)) {
                    totalReceitas = totalReceitas.add(BigDecimal.valueOf(cat.share));
                }else{
                    totalDespesas = totalDespesas.add(BigDecimal.valueOf(cat.share));
                }
            }

            // Adding rather than subtracting relies on those signs: income 500 and expenses -320
            // give a balance of 180.
            saldo = totalReceitas.add(totalDespesas);

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread and replaces the adapter contents with the full category list,
            // including those with no entries.
            sinteticoAdapter.clear();
            sinteticoAdapter.addAll(lancamentos);
            // The empty message depends on the number of categories, not on whether any entries
            // matched.
            txtNoData.setVisibility(lancamentos.size() == 0 ? View.VISIBLE : View.GONE);

            HomeLstLancSintetico.this.totalReceitas = totalReceitas.doubleValue();
            HomeLstLancSintetico.this.totalDespesas = totalDespesas.doubleValue();
            HomeLstLancSintetico.this.saldo = saldo.doubleValue();

            TextView txtVlrReceita = findViewById(R.id.txt_conta_vlr_receita);
            AppHelpers.setFormattedDecimal(totalReceitas, txtVlrReceita);

            TextView txtVlrDespesa = findViewById(R.id.txt_conta_vlr_despesa);

            AppHelpers.setFormattedDecimal(totalDespesas, txtVlrDespesa);
            FlexHelper.setValueStyle(txtVlrDespesa,totalDespesas.doubleValue());

            TextView txtVlrSaldo = findViewById(R.id.txt_conta_vlr_saldo);
            AppHelpers.setFormattedDecimal(saldo, txtVlrSaldo);
            FlexHelper.setValueStyle(txtVlrSaldo,saldo.doubleValue());
            TextView txtPeriodo = findViewById(R.id.txt_periodo);
            // Fills the s_ate_s string with the start and end dates as dd/mm/yyyy.
            txtPeriodo.setText(String.format(VMApp.getResString(R.string.s_ate_s),dataInicio.toDdMmYyyy(),dataFim.toDdMmYyyy()));

            sinteticoAdapter.notifyDataSetInvalidated();

            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_lst_lanc, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.action_imprimir) {

                List<BudgetCategory> cats = new ArrayList<>();
                // Sends the categories to the PDF task in the same order the adapter shows them.
                for (int i=0;i<sinteticoAdapter.getCount();i++) {
                    cats.add(sinteticoAdapter.getItem(i));
                }

                try {

                    // Any exception thrown while creating or starting the task is logged and
                    // otherwise ignored.
                    new LancSinteticoPdfTask(this,cats).execute();
                    System.gc();

                } catch (Exception e) {
                    Log.d("error", e.toString());
                }

        } else if (itemId == R.id.menu_contas) {
                AccountPickerDialog accountPickerDialog = new AccountPickerDialog(this,new ContasSelectedCallback(this));
                // Preselects the accounts currently in the filter; ContasSelectedCallback receives
                // the activity to apply the choice.
                accountPickerDialog.selectedIds = AppUtils.splitToLongList(contasSelecionadas);
                accountPickerDialog.show();

        } else if (itemId == R.id.menu_dt_lanc) {
                // Opens the date dialog seeded with the current range; DateRangeSelectionListener
                // receives the activity to apply the chosen dates.
                filtroTipo =1;
                DateFilterDialog dateFilterDialog = new DateFilterDialog(this);
                String titulo_filtro = getString(R.string.filtro);
                dateFilterDialog.dialog.setTitle(titulo_filtro);
                dateFilterDialog.setDateRange(dataInicio.date, dataFim.date);
                dateFilterDialog.dateRangeListener = new DateRangeSelectionListener(this);
                dateFilterDialog.dialog.show();
        }

        return true;
    }

    /**
     * Reloads when the CHANGE_PROFILE_HELPER broadcast arrives, which only happens while the
     * activity is resumed.
     */
    public final BroadcastReceiver profileChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };


    public class MonthNavListener implements View.OnClickListener {
        public final HomeLstLancSintetico activity = HomeLstLancSintetico.this;

        /**
         * Updates the label and both dates before reloading, since the task reads dataInicio and
         * dataFim when it builds its query.
         */
        public void refreshPeriodo() {

            txtMes.setText(periodo.formatLabel());

            dataInicio = periodo.getStartDate();
            dataFim = periodo.getEndDate();
            loadData();
        }

        @Override
        public void onClick(View view) {
            // Any view other than the left arrow moves the period forward.
            if (view == imgMesLeft) {
                periodo.previous();
            } else {
                periodo.next();
            }
            refreshPeriodo();
        }
    }

    @Override
    public void onPause() {
        BroadcastSender broadcastSender = BroadcastSender.getInstance(this.getApplicationContext());
        // Unregistering here pairs with the registration in onResume, so no reload is triggered
        // while the activity is paused.
        broadcastSender.unregisterReceiver(profileChangeReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BroadcastSender broadcastSender = BroadcastSender.getInstance(this.getApplicationContext());
        broadcastSender.registerReceiver(profileChangeReceiver,new IntentFilter("com.lannotro.vendas.CHANGE_PROFILE_HELPER"));
    }



}
