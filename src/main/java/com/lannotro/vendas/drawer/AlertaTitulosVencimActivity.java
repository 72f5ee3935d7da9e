/*
 * Lists bill titles due between today and tomorrow, with receivable, payable and balance totals,
 * and offers an SMS collection action. onCreate binds an AlertaTituloAdapter and starts
 * LoadTitulosTask. Off the UI thread, the task fetches titles for the accounts from AccountLoader,
 * attaches each title's company from DatabaseHelper and sums balances. Its onPostExecute then
 * fills the adapter and the totals. The menu handler reads the receivable titles back from that
 * adapter, rebuilds SMS group 2 and opens HomeLstCobrancaSMSActivity on that group.
 */
package com.lannotro.vendas.drawer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.ui.AlertaTituloAdapter;
import app.sales.ui.FlexHelper;
import app.core.period.AccountLoader;
import app.report.CreditRepository;
import app.util.AppUtils;
import app.util.AppDate;
import app.ui.AppHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlertaTitulosVencimActivity extends AppCompatActivity {

    // Um ListView para exibir os itens da listagem usando uma instância de AlertaTituloAdapter
    public ListView listView;
    /**
     * Holds the loaded titles; the SMS action reads its rows, so it sees titles only after the
     * load task has posted.
     */
    public AlertaTituloAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.alerta_titulos_vencim_activity);

        this.adapter = new AlertaTituloAdapter(this);
        this.listView = findViewById(R.id.lvAlertaTitulos);
        listView.setAdapter(this.adapter);

        // The adapter must be bound before the task runs, because onPostExecute clears and refills
        // it.
        new LoadTitulosTask().execute() ;

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        this.getMenuInflater().inflate(R.menu.menu_alerta_titulos_vencim, menu);
        MenuItem item = menu.findItem(R.id.action_enviar_alerta_sms);
        if (item != null) {
            // The SMS item is hidden after inflating; findItem may return null, so it is checked
            // first.
            item.setVisible(false) ;
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int menuId = item.getItemId();

        if (menuId == R.id.action_enviar_alerta_sms) {

            ArrayList<BillTitle> titulos = new ArrayList<BillTitle>() ;

            // Walks the adapter rows, skipping null entries and keeping only receivable titles;
            // payable titles are left out.
            for (int idx = 0; idx < adapter.getCount(); idx++) {

                BillTitle titulo = adapter.getItem(idx);
                if (titulo != null) {
                    if (titulo.isReceivable()) {
                        titulos.add(titulo) ;
                    }
                }
            }

            // The group id 2 here must match the "_idgruposms" extra below, so the opened screen
            // shows the group just regenerated.
            HomeLstCobrancaSMSActivity.regenerateGroupSms(titulos, 2L);

            final Intent intent = new Intent(this, HomeLstCobrancaSMSActivity.class);
            intent.putExtra("_idgruposms", 2L);
            this.startActivity(intent);

        }

        // Returns true for every item, so each selection is reported as handled.
        return true;
    }


    /**
     *
     * Uma tarefa assíncrona para carregar os títulos a vencer.
     */
    public class LoadTitulosTask extends AsyncTask<Void, Void, Void> {

        /**
         * Replaced by the repository result in doInBackground; the sums below stay ZERO when no
         * title is found.
         */
        public List<BillTitle> titulos = new ArrayList<BillTitle>();
        public BigDecimal totalPagar = BigDecimal.ZERO;
        public BigDecimal totalReceber = BigDecimal.ZERO;
        public BigDecimal saldo = BigDecimal.ZERO;

        @Override
        public Void doInBackground(Void... params) {

            final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

            // Built with an empty string; its account ids scope the title search.
            final AccountLoader consultor = new AccountLoader("");

            final AppDate dtVencDe = AppDate.today(); // hoje
            // The range runs from today to tomorrow and is passed to findTitles with an empty
            // final argument.
            final AppDate dtVencAte = AppDate.today().plusDays(1); // amanha

            this.titulos = CreditRepository.findTitles(consultor.getAccountIds(), dtVencDe, dtVencAte, "") ;

            Iterator<BillTitle> iterator = titulos.iterator();
            BillTitle titulo ;

            while (iterator.hasNext()) {
                titulo = iterator.next() ;

                // A title whose company id has no match gets an empty Company2, so company is
                // never null once this loop ends.
                titulo.company = db.getEmpresa(titulo.companyId) ;
                if (titulo.company == null) {
                    titulo.company = new Company2() ;
                }

                // Receivable balances add to totalReceber; every other title's balance adds to
                // totalPagar.
                if (titulo.isReceivable()) {
                    totalReceber = totalReceber.add(BigDecimal.valueOf(titulo.balance));
                } else {
                    totalPagar = totalPagar.add(BigDecimal.valueOf(titulo.balance));
                }

            }

            // Balance is receivable minus payable; for example, 500 receivable and 200 payable
            // give 300.
            this.saldo = totalReceber.subtract(totalPagar) ;

            return null;

        }


        @Override
        public void onPostExecute(Void result) {

            adapter.clear();
            adapter.addAll(titulos);

            TextView txt1 = (TextView) AlertaTitulosVencimActivity.this.findViewById(R.id.txt_alerta_vlr_receber);
            AppHelpers.setFormattedDecimal(this.totalReceber, txt1);

            txt1 = (TextView) AlertaTitulosVencimActivity.this.findViewById(R.id.txt_alerta_vlr_pagar);
            // The payable total is shown negated, so 200 becomes -200 and is colored as a negative
            // value.
            txt1.setText(AppUtils.formatCurrency(this.totalPagar.doubleValue() * -1.0));
            FlexHelper.setTextValueColor(txt1, this.totalPagar.doubleValue() * -1.0);

            txt1 = (TextView) AlertaTitulosVencimActivity.this.findViewById(R.id.txt_alerta_vlr_saldo);
            AppHelpers.setFormattedDecimal(saldo, txt1);
            // Colored by the sign of the balance, so a deficit and a surplus look different.
            FlexHelper.setTextValueColor(txt1, saldo.doubleValue());

            // Called after addAll to tell the list that its data set has changed.
            adapter.notifyDataSetInvalidated();

        }

    }

}
