/*
 * Shows a read-only list of pending stock movements. onCreate binds a StockAdapter to the list and
 * runs one background task that collects the rows into its own list. The task then replaces the
 * adapter's contents on the UI thread.
 */
package com.lannotro.vendas.drawer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Settings2;
import app.ui2.StockAdapter;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Although named a fragment, this is an activity. It lists the pending stock movements for the id
 * returned by AppUtils.getLoggedUserId.
 */
public class HomeLstConsolidarEstoqueFragment extends AppCompatActivity {
    public StockAdapter adapter;
    public ListView listView;

    public class ConsolidarEstoqueTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only in doInBackground and read only in onPostExecute, so it never changes while
         * the adapter reads it.
         */
        public final ArrayList<Settings2> estoques = new ArrayList<Settings2>();
        /**
         * Used to find the logged user id, and checked in onPostExecute. It is null only if the
         * constructor received null.
         */
        public Context context;

        public ConsolidarEstoqueTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... voids) {
            DatabaseHelper db
                = DatabaseHelper
                .getInstance(HomeLstConsolidarEstoqueFragment.this.getApplicationContext());

            // The user id comes from the task's context, while the database instance comes from
            // the activity's application context.
            estoques.addAll(db.listPendingStockMovements(AppUtils.getLoggedUserId(context)));

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            if (context != null) {
                HomeLstConsolidarEstoqueFragment.this.adapter.clear();
                HomeLstConsolidarEstoqueFragment.this.adapter.addAll(estoques);
                // After the swap the list is told to redraw fully, not just refreshed.
                HomeLstConsolidarEstoqueFragment.this.adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_consolidar_estoque_activity);

        adapter = new StockAdapter(this);
        listView = (ListView) findViewById(R.id.lvEstoque);
        listView.setAdapter(adapter);

        // Runs only on create, so the list is not reloaded later while the screen stays open.
        new ConsolidarEstoqueTask(this).execute();
    }
}
