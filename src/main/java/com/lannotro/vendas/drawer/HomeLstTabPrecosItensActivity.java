/*
 * Shows the items of one price table, chosen by the "idtabpreco" extra, in a single-choice list
 * backed by TabPrecoItemAdapter2. A tap on a row lets the user edit that item's unit price or
 * remove it from the table, after two permission checks. The search view and the first load both
 * go through the adapter's TabPrecoItemFilter, and typing is debounced by a CountDownTimer kept in
 * searchTimer. The options menu toggles price display, prints through
 * HomeLstTabPrecosProdutosActivity.showPrintOptions, and opens a picker of the customer's tables
 * for import. Two inner AsyncTasks do the bulk work: one rewrites each non-null listed item's unit
 * price from its markup, and the other copies items from another table; both refresh the list when
 * they finish.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.TabPrecoItemAdapter2;
import app.report.DismissClickListener2;
import app.report.PriceItemEditListener;
import app.report.PriceItemRemoveListener;
import app.report.PriceTableItemClickListener;
import app.report.PrecoPercentualListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.dialogs.SingleChoiceDialog;
import app.util.AppUtils;
import app.util.FileConstants;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeLstTabPrecosItensActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Created in onCreate for the loaded table. The inner tasks read it and refresh it when they
     * finish, and setOptionsPanelVisible drives its showPriceChange flag.
     */
    public TabPrecoItemAdapter2 priceItemAdapter;
    /**
     * Loaded from the "idtabpreco" extra. The screen expects that extra, since onCreate reads
     * priceTable.id right after the lookup.
     */
    public PriceTable priceTable;
    public ListView itemList;
    /**
     * Holds the pending debounce timer so that the next keystroke can cancel it. It is null until
     * the first text change.
     */
    public CountDownTimer searchTimer;
    public View optionsPanel;

    /**
     * Switches the adapter's showPriceChange flag and the options panel together. The adapter is
     * invalidated both before and after the visibility change, so rows are rebuilt with the new
     * flag. UpdatePricesTask calls this with false once the prices are saved.
     */
    public void setOptionsPanelVisible(boolean obVisible){
        priceItemAdapter.showPriceChange = obVisible;
        priceItemAdapter.notifyDataSetInvalidated();
        optionsPanel.setVisibility( obVisible ? View.VISIBLE : View.GONE );
        priceItemAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_lst_tabpreco_itens_activity);

        Bundle extras = getIntent().getExtras();

        if ((extras != null) && extras.containsKey("idtabpreco")) {
            // The default of 0 is used only if the key holds no long; the containsKey check above
            // guarantees the key is present.
            long idTabPreco = extras.getLong("idtabpreco", 0);
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            priceTable = db.getTabPreco(idTabPreco);
        }

        // The adapter gets only the table's id, while the full PriceTable stays in priceTable for
        // printing.
        priceItemAdapter = new TabPrecoItemAdapter2(this, priceTable.id);
        optionsPanel = findViewById(R.id.rlpnlOpcoes);
        // Starts hidden; after this, only setOptionsPanelVisible shows or hides it.
        optionsPanel.setVisibility(View.GONE);

        itemList = findViewById(R.id.lvTabPrecoItens);
        // Single choice mode, together with view.setSelected below, keeps the tapped row marked
        // while its options dialog is open.
        itemList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        itemList.setAdapter(priceItemAdapter);
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
                view.setSelected(true);
                // Captured as final so that the nested dialog listeners can still reach the tapped
                // item after onItemClick returns.
                final PriceTableItem item = priceItemAdapter.getItemAt(index);

                new AlertDialog.Builder(HomeLstTabPrecosItensActivity.this)
                        .setTitle(R.string.opcoes).setSingleChoiceItems(new String[]{
                                getString(R.string.alterar),
                                getString(R.string.excluir)
                        }, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the first entry of the option list and opens the
                                // unit-price editor. Any other index, which here can only be 1,
                                // leads to removal.
                                if (which == 0) {
                                    // Two checks run on the same permission key, each with its own
                                    // blocked-access message: first by CommonUtils, then by
                                    // Permissions. Editing goes ahead only if both pass.
                                    if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                                        AppUtils.showAlert(HomeLstTabPrecosItensActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                                    } else if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                                        AppUtils.showAlert(HomeLstTabPrecosItensActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeLstTabPrecosItensActivity.this);

                                        LayoutInflater inflater = getLayoutInflater();
                                        View v = inflater.inflate(R.layout.activity_dialog_input_box, null);

                                        builder.setView(v);
                                        builder.setTitle(getString(R.string.novo_vlr_unitario));

                                        TextView txt_dialog_label_input_box = (TextView) v.findViewById(R.id.txt_dialog_label_input_box);
                                        txt_dialog_label_input_box.setText(getString(R.string.novo_valor));

                                        EditText txt_dlg_input = (EditText) v.findViewById(R.id.txt_dlg_input);
                                        // The field is prefilled with the current unit price as
                                        // String.valueOf prints it; for example, 12.5 shows as
                                        // "12.5".
                                        txt_dlg_input.setText(String.valueOf(item.unitPrice));

                                        // The OK listener gets the input field itself rather than
                                        // its text, so it can read the typed value when OK is
                                        // pressed.
                                        builder.setPositiveButton(android.R.string.ok, new PriceItemEditListener(HomeLstTabPrecosItensActivity.this, item, txt_dlg_input));
                                        builder.setNegativeButton(android.R.string.cancel, null);

                                        builder.show();
                                    }

                                } else {
                                    // Reads the same row again, this time through the ListView's
                                    // adapter. This prodItem is the one passed to the removal
                                    // listener.
                                    final PriceTableItem prodItem = (PriceTableItem) parent.getItemAtPosition(index);
                                    final TabPrecoItemAdapter2 adapter = priceItemAdapter;

                                    if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                                        AppUtils.showAlert(HomeLstTabPrecosItensActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                                    } else if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO") && (prodItem.minQty > 0)) {
                                        AppUtils.showAlert(HomeLstTabPrecosItensActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                                    } else {
                                        // The removal itself waits for OK in this confirmation
                                        // dialog; PriceItemRemoveListener receives both the item
                                        // and the adapter.
                                        new AlertDialog.Builder(HomeLstTabPrecosItensActivity.this)
                                                .setTitle(VMApp.getResourceString(R.string.excluir_produto))
                                                .setMessage(getString(R.string.deseja_apagar_o_produto_desta_tabela_preco))
                                                .setPositiveButton(getString(android.R.string.ok), new PriceItemRemoveListener(HomeLstTabPrecosItensActivity.this, prodItem, adapter))
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .show();
                                    }
                                }
                                // Closes the option list after either choice. The edit, removal or
                                // alert dialog opened above is a separate window and stays open.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        // Runs the same filter path as a search with an empty query, so the list is filled before
        // the user types anything.
        onQueryTextSubmit("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_tabpreco_itens, menu);
        // Wires the search item's action view to this activity, so both debounced typing and
        // submit reach the adapter filter.
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(VMApp.getResourceString(R.string.produto_ou_codigo));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bulk percentage change is guarded by the same two permission checks as editing an
        // item. On OK the input field goes to PrecoPercentualListener; cancel goes to
        // DismissClickListener2 rather than to a null listener.
        if (item.getItemId() == R.id.action_tab_item_atualizar_precos) {
            if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
            } else if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater inflater = this.getLayoutInflater();
                View v = inflater.inflate(R.layout.activity_dialog_input_box, null);

                builder.setView(v);
                builder.setTitle(getString(R.string.informe_o_percentual));

                TextView txt_dialog_label_input_box = (TextView) v.findViewById(R.id.txt_dialog_label_input_box);
                txt_dialog_label_input_box.setText(getString(R.string.percentual));

                EditText txt_dlg_input = (EditText) v.findViewById(R.id.txt_dlg_input);

                builder.setPositiveButton(android.R.string.ok, new PrecoPercentualListener(HomeLstTabPrecosItensActivity.this, txt_dlg_input));
                builder.setNegativeButton(android.R.string.cancel, new DismissClickListener2(HomeLstTabPrecosItensActivity.this));

                builder.show();
            }
        }else if (item.getItemId() ==  R.id.action_tab_item_imprimir){
            // Reuses the print flow of the product screen for this table.
            HomeLstTabPrecosProdutosActivity.showPrintOptions(this, priceTable);
        }
        else if (item.getItemId() == R.id.action_tab_item_exibir_preco_cadastro){
            // Flips the menu check mark and the adapter's showPrecos flag together. Invalidating
            // both the adapter and the list's views makes the visible rows redraw with the new
            // flag.
            item.setChecked(!item.isChecked());
            priceItemAdapter.showPrecos = !priceItemAdapter.showPrecos;
            priceItemAdapter.notifyDataSetInvalidated();
            itemList.invalidateViews();
        }else if (item.getItemId() == R.id.action_tab_item_importar_tab){
            DatabaseHelper db = DatabaseHelper.getInstance(this);
            // Lists the price tables of the current customer, passing the second argument false as
            // is. The same list goes to both the dialog and the click listener, so a chosen index
            // maps to the same table in each.
            List<PriceTable> customerTabs = db.getTabPrecos(Customer.getInstance().customerId, false);
            SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog
                                                (this, customerTabs, new PriceTableItemClickListener(this, customerTabs, this ));
            singleChoiceDialog.builder.setTitle(getString(R.string.importar_de));
            singleChoiceDialog.builder.show();
        }
        // Returns true for every item, including ids not handled above, so the menu treats all
        // selections as consumed here.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {     //ao digitar letra a letra
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new CountDownTimer(600, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                priceItemAdapter.new TabPrecoItemFilter().filter(query);
            }
        };
        searchTimer.start();

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {                     //ao clicar em lupa
        // Filters at once, skipping the timer. A timer still pending from typing is not cancelled
        // here and will filter again with its own query when it fires.
        priceItemAdapter.new TabPrecoItemFilter().filter(query);
        return false;
    }

    /**
     * Sets each listed item's unit price to its markup value and saves it, while showing a
     * horizontal progress dialog that cannot be cancelled. As an inner class, it uses the
     * activity's priceItemAdapter and setOptionsPanelVisible directly.
     */
    public class UpdatePricesTask extends AsyncTask<Void, String, Void> {
        public Context context;
        public ProgressDialog progressDialog;

        public UpdatePricesTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage( getString(R.string.favor_aguarde) );
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... args) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);

            // The maximum is the item count, but progress is set to the zero-based index, so with
            // 3 items the bar reaches 2 of 3 before the dialog closes.
            progressDialog.setMax(priceItemAdapter.getCount());

            // getCount is re-read on each pass, and null items are skipped without any progress
            // update.
            for (int i = 0; i < priceItemAdapter.getCount(); i++) {
                PriceTableItem tabItem = priceItemAdapter.getItemAt(i);

                if (tabItem != null) {
                    // The markup value is copied into unitPrice as is; no percentage is applied at
                    // this point.
                    tabItem.unitPrice = tabItem.markup;
                    db.savePriceTableItem(tabItem);

                    // Each message is the fixed label, a line separator and the product
                    // description cut by AppUtils.truncate to 20; onProgressUpdate shows it as the
                    // dialog text.
                    publishProgress( VMApp.getResourceString(R.string.atualizando_preco_de) + FileConstants.LINE_SEPARATOR + AppUtils.truncate(tabItem.product.description,20));
                    progressDialog.setProgress(i);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Dismisses the dialog, hides the options panel and redraws the list only when a
            // context was given.
            if (context != null) {
                progressDialog.dismiss();
                setOptionsPanelVisible(false);
                if ( priceItemAdapter != null ) {
                    priceItemAdapter.notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
    }

    /**
     * Copies into targetTab every item of sourceTab whose product targetTab lacks, and reloads the
     * list on success. The constructor takes the source before the target.
     */
    public class CopyItemsTask extends AsyncTask<Void,Void,Boolean> {
        public Context context;
        public PriceTable targetTab,sourceTab;

        public CopyItemsTask(Context ctx, PriceTable sourceTab, PriceTable targetTab){
            this.context = ctx;
            this.sourceTab = sourceTab;
            this.targetTab = targetTab;
        }

        @Override
        public Boolean doInBackground(Void... voids){
            boolean hasErrors = false;
            // Uses the application context for the database helper; the context passed in is used
            // only for the result message.
            DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

            try {
                List<PriceTableItem> sourceItems = db.get_TabPrecoItens(sourceTab.id);
                for (PriceTableItem srcItem : sourceItems) {
                    // Products already in the target are skipped, so repeating an import adds no
                    // duplicates. For example, a source with 3 items whose second product is
                    // already in the target saves 2.
                    if (db.hasTabPrecoItem(targetTab.id, srcItem.productId)) {
                        continue;
                    }
                    // Points the item at the target table through webId and clears its id and
                    // sync code before saving it, so it is saved as an item of its own.
                    srcItem.webId = targetTab.id;
                    srcItem.id = 0;
                    srcItem.syncCode = "";
                    db.savePriceTableItem(srcItem);
                }
            }catch (Exception e){
                e.printStackTrace();
                hasErrors = true;
            }
            return !hasErrors;
        }

        @Override
        public void onPostExecute(Boolean success){

            if ( context != null ){
                if ( success ){
                    // Reloads the list through the empty-query filter so that the copied items
                    // appear.
                    HomeLstTabPrecosItensActivity.this.onQueryTextSubmit("");
                    AppUtils.showMessage(context, VMApp.getResourceString(R.string.processo_finalizado_com_sucesso));
                }else{
                    AppUtils.showMessage(context, VMApp.getResourceString(R.string.erro));
                }
            }
        }
    }

    /**
     * Started by app.report.PriceTableItemClickListener: copies the items of the chosen table into
     * this screen's table (CopyItemsTask).
     */
    public class PriceTableTask extends CopyItemsTask {
        /**
         * Passes its arguments through unchanged, so it behaves exactly like CopyItemsTask.
         */
        public PriceTableTask(Context context, PriceTable sourceTab, PriceTable targetTab) {
            super(context, sourceTab, targetTab);
        }
    }

    /**
     * Started by app.report.PrecosRefreshListener when the price update is confirmed: the price
     * update of this table (UpdatePricesTask).
     */
    public class RefreshTask extends UpdatePricesTask {
        /**
         * Adds nothing to UpdatePricesTask beyond passing the context through.
         */
        public RefreshTask(Context context) {
            super(context);
        }
    }
}
