/*
 * Lists the current user's non-cancelled orders through a CursorLoader and queues the checked ones
 * as sync jobs. Checked state lives in the adapter's selectedOrders map, keyed by order id, rather
 * than in the cursor. ChangeNotifier makes this activity refresh its count label when told that
 * state changed. Select-all fills the map with orders not yet sent to the web, up to MAX_ITENS.
 * Starting a send validates the count, agent and seller, then enqueues jobs through JobQueue and
 * passes their ids to JobRepository. A local "UPDATE_JOB" broadcast that names an order unchecks
 * it, so the receiver is registered in onCreate and removed in onDestroy.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ProviderUris;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Prefs;
import app.sales.db.Seller;
import app.listener.CodeInputCallback;
import app.listener.OrderCursorAdapter;
import app.report.TransmitirDataObserver;
import app.sales.ui.SqlFilterBuilder;
import app.jobs.JobQueue;
import app.jobs.JobRepository;
import app.jobs.SelectableHolder;
import app.util.AppUtils;
import app.dialogs.InputTextDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Utilizando novo sistema de sync.
 */
public class HomeLstTransmitirOnlineV2 extends AppCompatActivity implements LoaderManager.LoaderCallbacks, Observer {

    public ListView listView;

    /**
     * The cap used both when select-all collects orders and when a confirmed send is validated.
     * The menu item that edits it is hidden in onCreateOptionsMenu, so from this screen it keeps
     * its default of 10.
     */
    public int MAX_ITENS = 10;

    public DataSetObserver observer;

    public OrderCursorAdapter adapter;

    public TextView      txtInfo;

    /**
     * Called through ChangeNotifier. countChecked is used twice: once to choose the plural form
     * and once as the number shown. For example, 3 checked orders give the plural text filled with
     * 3.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Altera o texto com a quantidade de itens selecionados
        txtInfo.setText(VMApp.getQuantityString2(R.plurals.itens_transmitir, adapter.countChecked(), adapter.countChecked()));
    }

    /**
     * Notificar mudanças
     */
    public static class ChangeNotifier extends Observable {

        @Override
        public void notifyObservers() {
            // java.util.Observable delivers to observers only after setChanged. Without this call,
            // every notifyObservers() here would reach nobody.
            setChanged();
            super.notifyObservers();
        }
    }

    public ChangeNotifier changeNotifier = new ChangeNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_lst_transmitir_v2);

        // Registered before the adapter is built, so that any notification the adapter sends
        // through changeNotifier already reaches update.
        changeNotifier.addObserver(this);

        txtInfo = (TextView) findViewById(R.id.txt_info);

        adapter = new OrderCursorAdapter(this, changeNotifier);

        // Registrar receiver
        LocalBroadcastManager.getInstance(VMApp.instance.getApplicationContext()).registerReceiver(updateReceiver, new IntentFilter("UPDATE_JOB"));

        // The observer is kept in a field. Changes to the adapter's data are reported to a
        // TransmitirDataObserver that is given this activity.
        adapter.registerDataSetObserver(observer = new TransmitirDataObserver(this));

        listView = (ListView) findViewById(R.id.lvSincronizar);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Loader id 6 identifies this query to the LoaderManager, and its results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(6, null, this);

        // Fires once at start so that txtInfo shows the checked count before the user touches any
        // row.
        changeNotifier.notifyObservers();
    }

    public void applyCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The sort clause comes from the saved "ordenacao_vendas" preference, so the list follows
        // the user's chosen order.
        String sortBy = SqlFilterBuilder.orderByClause(Prefs.getInt("ordenacao_vendas"));
        String query;

        // idpedido is also exposed as _id, the id column that cursor-backed list adapters expect.
        String[] columns = new String[]{
                "ped.*",
                "ped.idpedido as _id",
                "e.nome",
                "e.nome_fantasia",
                "e.nome_busca"
        };

        // Keeps only orders of the current Customer instance whose status_ped is not 'CA'. The
        // user id is bound as a selection argument rather than written into the SQL.
        query = "ped.idusuario=? and status_ped <> 'CA'";

        return new CursorLoader(this, ProviderUris.pedidosEmpresasUri, columns, query, new String[]{
                String.valueOf(Customer.getInstance().customerId)
        }, sortBy);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter stops reading one that the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_max_itens_transm:
                InputTextDialogs.InputTextDialog dialog = new InputTextDialogs.InputTextDialog(this, "Máximo de itens a transmitir", String.valueOf(MAX_ITENS), new CodeInputCallback() {
                    @Override
                    public void onInput(String code) {
                        MAX_ITENS = AppUtils.parseInt(code);
                    }
                });

                dialog.builder.show();
                break;

            case R.id.action_selecionar_todos_transmitir:
                // Pedidos ainda não transmitidos, até o limite
                ArrayList<SelectableHolder> orders = new ArrayList<SelectableHolder>();
                Cursor cursor = adapter.getCursor();
                // Walks the rows from the first, reading column 0 as the order id and loading each
                // order to test isWebTransmitted. Sent orders are skipped and not counted. The
                // loop stops when count reaches MAX_ITENS or the rows run out. For example, with
                // the default of 10 and ten unsent orders among the first thirteen rows, it stops
                // after row 13 holding those 10.
                if (cursor != null && cursor.moveToFirst()) {
                    int count = 0;
                    do {
                        long idOrder = cursor.getLong(0);
                        SelectableHolder holder = new SelectableHolder(DatabaseHelper.getInstanceFromApp().get_Pedido(idOrder));
                        if (!holder.item.isWebTransmitted()) {
                            orders.add(holder);
                            count++;
                        }
                    } while (cursor.moveToNext() && count < MAX_ITENS);
                }

                ArrayList<SelectableHolder> items = new ArrayList<SelectableHolder>();
                for (int i = 0; i < orders.size() && i <= MAX_ITENS; i++) {
                    items.add(orders.get(i));
                }

                for (SelectableHolder holder : items) {
                    // An existing holder for the order is reused and only its checked flag is set.
                    // Orders checked earlier stay checked, so repeating select-all can only add to
                    // the selection.
                    if (!adapter.selectedOrders.containsKey(holder.item.orderId)) {
                        adapter.selectedOrders.put(holder.item.orderId, holder);
                    }
                    adapter.selectedOrders.get(holder.item.orderId).checked = true;
                }
                // Redraws the rows so the new check marks show.
                adapter.notifyDataSetChanged();
                break;

            case R.id.action_iniciar_sincronizar:
                // Pedidos selecionados
                final List<SelectableHolder> selectedItems = new ArrayList<SelectableHolder>();
                // The map can still hold orders from earlier select-alls or taps. Only holders
                // with checked set are collected, in the map's iteration order.
                for (Map.Entry entry : adapter.selectedOrders.entrySet()) {
                    if (((SelectableHolder) entry.getValue()).checked) {
                        selectedItems.add((SelectableHolder) entry.getValue());
                    }
                }

                if (selectedItems.size() == 0) {
                    AppUtils.showMessage(this, "Nenhum pedido selecionado.");

                    // false reports the menu event as not handled when nothing is checked.
                    return false;
                }

                String msg = VMApp.getQuantityString2(R.plurals.confirma_a_transmissao_de_n_pedidos, selectedItems.size(), selectedItems.size());

                new AlertDialog.Builder(this)
                        .setTitle(R.string.transmitir)
                        .setMessage(msg)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            // Validation runs only after the user confirms. Each of these shows a
                            // message and enqueues nothing: more checked orders than MAX_ITENS, a
                            // customer without an agent, no current seller, or a seller without
                            // commission.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Validações para transmissão
                                if (selectedItems.size() > MAX_ITENS) {
                                    AppUtils.showMessage(HomeLstTransmitirOnlineV2.this, VMApp.getFormattedString(R.string.selecione_menos_de__d_itens_para_transmitir__processo_cancelado, MAX_ITENS));
                                } else if (!Customer.getInstance().hasAgent()) {
                                    AppUtils.showMessage(HomeLstTransmitirOnlineV2.this, "Área de trabalho não integrada. Processo cancelado.");
                                } else {
                                    DatabaseHelper database = DatabaseHelper.getInstance(HomeLstTransmitirOnlineV2.this);
                                    // The writable database is opened once and reused for every
                                    // enqueuePedido call in the loop below.
                                    SQLiteDatabase db = database.getWritableDatabase();

                                    Seller seller = Seller.loadCurrent();

                                    if (seller == null) {
                                        AppUtils.showMessage(HomeLstTransmitirOnlineV2.this, "Não existe vendedor logado na área de trabalho. Processo cancelado.");
                                    } else if (!seller.hasCommission()) {
                                        AppUtils.showMessage(HomeLstTransmitirOnlineV2.this, "O vendedor selecionado não está integrado no site. Processo cancelado.");
                                    } else {

                                        List<Long> idJobs = new ArrayList<Long>();
                                        for (SelectableHolder selectableHolder : selectedItems) {
                                            // Associar vendedor para o pedido
                                            if (selectableHolder.item.sellerId == 0) {
                                                // An order with seller id 0 gets the current seller
                                                // both in the database and in the in-memory order,
                                                // so the job built from that object carries the
                                                // seller too.
                                                database.updateOrderSeller(selectableHolder.item.orderId, seller.id);

                                                selectableHolder.item.sellerId = seller.id;
                                            }

                                            // Returns the ids of the jobs created for this order,
                                            // or null. On null the order adds nothing and the loop
                                            // moves to the next one.
                                            List<Long> j = JobQueue.createInstance().enqueuePedido(db, selectableHolder.item);

                                            if (j == null) {
                                                continue;
                                            }

                                            idJobs.addAll(j);
                                        }

                                        // transmitJobs is called once with every collected job id,
                                        // and not at all when no job was created.
                                        if (idJobs.size() != 0) {
                                            JobRepository.transmitJobs(idJobs);
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

        }

        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        applyCursor((Cursor) o);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_sincronizar, menu);

        MenuItem item1 = menu.findItem(R.id.action_max_itens_transm);
        // Hides the max-items entry, so MAX_ITENS cannot be changed from this screen's menu.
        item1.setVisible(false);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate on the same application-context
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(VMApp.instance.getApplicationContext()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("UPDATE_JOB")) {
                intent.getLongExtra("_id", -1);
                long idOrder = intent.getLongExtra("idpedido", -1);

                // A broadcast without an "idpedido" extra defaults to -1 and is ignored, as is an
                // order that is not in selectedOrders.
                if (idOrder > 0) {
                    if (adapter.selectedOrders.containsKey(idOrder)) {
                        SelectableHolder selectableHolder = adapter.selectedOrders.get(idOrder);
                        // Unchecking the order keeps it out of the next send. The adapter's
                        // observer is then notified so that listeners can refresh.
                        selectableHolder.checked = false;

                        adapter.observer.notifyObservers();
                    }
                }
            }
        }
    };
}
