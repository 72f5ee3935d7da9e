/*
 * Shows a list of orders whose ids arrive as strings in the "listTrans" intent extra, and sends
 * the ones the user picks. onCreate hands those ids to LoadItemsTask, which reads each order and
 * its company on a background thread and fills the adapter on the UI thread. The menu can mark
 * every row not yet transmitted, or start a send. Starting a send collects the selected rows, asks
 * for confirmation and checks the login token and customer. Only then does TransmitTask run
 * SyncManager.sendOrders behind a progress dialog and report the resulting status as a toast.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.listener.SyncManager;
import app.listener.TransmitItem;
import app.listener.TransmitItemAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Transmitir pedidos online
 */
public class HomeLstTransmitirOnline extends AppCompatActivity {

    public ListView listView;

    public TransmitItemAdapter adapter;

    // Ids passados via Intent extras
    public List<String> transmitIds;

    /**
     * Exibe o aviso para ativar a licença novamente.
     */
    public void showLicenseDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Ativar licença")
                .setMessage("É necessário ativar a licença novamente.")
                .setPositiveButton("Ativar licença", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_transmitir);

        // Recebe os pedidos para transmitir
        transmitIds = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        // The extra holds order ids as decimal strings, which LoadItemsTask parses to long. A null
        // or empty list produces no rows, and the screen shows the no-data message.
        transmitIds = extras.getStringArrayList("listTrans");

        adapter = new TransmitItemAdapter(this);

        listView = (ListView) findViewById(R.id.lvSincronizar);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Loading runs off the UI thread, and the list stays empty until onPostExecute puts the
        // built items into the adapter.
        new LoadItemsTask(this, transmitIds).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lst_sincronizar, menu);
        return true;
    }

    /**
     * Carregar itens
     */
    public class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only in doInBackground and read only in onPostExecute. AsyncTask runs
         * onPostExecute after doInBackground has finished, so the two never touch the list at the
         * same time.
         */
        public List<TransmitItem> items = new ArrayList<TransmitItem>();
        public Context context;
        public List<String> ids;

        public LoadItemsTask(Context context, List<String> ids) {
            this.context = context;
            this.ids = ids;
        }

        @Override
        public Void doInBackground(Void... params) {
            // A null or empty id list returns at once and leaves items empty. onPostExecute then
            // clears the adapter and shows the no-data message.
            if (ids == null || ids.size() == 0) {
                return null;
            }

            DatabaseHelper db = DatabaseHelper.getInstance(this.context);

            for (String s : this.ids) {
                // Each id string is parsed as a long and used to load the order. The company is
                // then loaded by companyId and attached, so that getCompany() has a name for the
                // description below.
                Order2 order = db.get_Pedido(Long.parseLong(s));
                TransmitItem transmitItem = new TransmitItem();

                transmitItem.id = order.orderId;

                order.company = db.getEmpresa(order.companyId);

                // For example, order number 15 for a company named ACME gives "N° 15 ACME".
                transmitItem.description = String.format("N° %s %s", order.orderNumber, order.getCompany().name);
                // Only the exact string "S" counts as transmitted. Any other value, including a
                // lowercase "s", leaves the row marked as unsent, so select-all will pick it.
                transmitItem.transmitted = order.transmittedFlag.equals("S");
                transmitItem.observation = order.legacyTransmitted;

                items.add(transmitItem);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (context != null) {
                try {
                    // Clearing before addAll makes the adapter hold exactly this load's items, so
                    // running the task again does not duplicate rows.
                    adapter.clear();
                    adapter.addAll(items);

                    // The no-data text shows only when the adapter ends up empty. INVISIBLE rather
                    // than GONE keeps its layout space either way.
                    findViewById(R.id.txt_msg_sem_dados).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Transmitir em background
     */
    public class TransmitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created and shown in onPreExecute on the UI thread and dismissed in onPostExecute, so it
         * covers the whole background send.
         */
        public ProgressDialog progressDialog;
        public SyncManager transmitter;

        public Activity activity;
        public List<TransmitItem> items;

        public TransmitTask(Activity activity, List<TransmitItem> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public Void doInBackground(Void... params) {
            try  {
                // sendOrders receives the same TransmitItem objects the adapter holds. Its outcome
                // is read later, on the UI thread, from transmitter.status and
                // transmitter.errorMessage.
                transmitter = SyncManager.INSTANCE;
                transmitter.sendOrders(items);

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The owner is the activity set in onPreExecute. If that activity is gone or
            // finishing, nothing is touched: no dialog is dismissed and no toast is shown for a
            // dead window.
            Activity ownerActivity = progressDialog.getOwnerActivity();

            // Finaliza o loading View
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
                progressDialog.dismiss();

                // Forces every row to redraw from the item objects that were handed to sendOrders.
                adapter.notifyDataSetInvalidated();

                // The statuses are handled as follows. -1 shows the finished message and reloads
                // the customer through AppUtils.loadCustomer. 2 shows the sync manager's own error
                // text. 5 shows the connection-problem text. Any other status gets a generic error
                // toast.
                switch (transmitter.status) {
                    case -1:
                        Toast.makeText(activity, getString(R.string.processo_finalizado), Toast.LENGTH_LONG).show();

                        AppUtils.loadCustomer(activity);

                        break;

                    case 2:
                        Toast.makeText(activity, transmitter.errorMessage, Toast.LENGTH_LONG).show();
                        break;

                    // Problemas de internet
                    case 5:
                        Toast.makeText(activity, getString(R.string.problemas_na_conexao_de_internet), Toast.LENGTH_LONG).show();
                        break;

                    default:
                        Toast.makeText(activity, "Erro não tratado ao transmitir os pedidos.", Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOwnerActivity(activity);
            // Touching outside the dialog does not close it, so the list cannot be reached that
            // way while the send is running.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.favor_aguarde));
            progressDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_iniciar_sincronizar:

                final List<TransmitItem> selectedItems = new ArrayList<TransmitItem>();

                // Only rows whose selected flag is set are sent. Null items returned by the
                // adapter are skipped.
                for (int i = 0; i < adapter.getCount(); i++) {
                    TransmitItem transmitItem = adapter.getItem(i);

                    if (transmitItem != null && transmitItem.selected) {
                        selectedItems.add(transmitItem);
                    }
                }

                if (selectedItems.size() == 0) {
                    AppUtils.showMessage(this, "Nenhum pedido selecionado.");

                    // Returning false reports the menu event as not handled when nothing is
                    // selected. Every other path returns true.
                    return false;
                }

                String msg = "Confirma a transmissão das vendas?";

                new AlertDialog.Builder(this)
                        .setTitle("Transmitir vendas")
                        .setMessage(msg)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The checks run in order. An empty login token, or a customer
                                // that cannot be loaded, leads to the license dialog. A customer
                                // missing either legacy tag gets the message about activating the
                                // online version. Only when every check passes does TransmitTask
                                // start with the rows collected above.
                                if (AppUtils.getLoginToken().token.isEmpty()) {
                                    showLicenseDialog();
                                } else {
                                    Customer customer = AppUtils.loadCustomer(HomeLstTransmitirOnline.this);

                                    if (customer == null) {
                                        showLicenseDialog();
                                    } else {
                                        // Verifica login WEB
                                        if (customer.legacyAgentGroupTag.isEmpty() || customer.legacyAgentTag.isEmpty()) {
                                            AppUtils.showMessage(HomeLstTransmitirOnline.this, "Para utilizar esta opção é necessário ativar a versão ONLINE no menu lateral deste app.");
                                        } else {
                                            // Transmitir
                                            new TransmitTask(HomeLstTransmitirOnline.this, selectedItems).execute();
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;

            case R.id.action_selecionar_todos_transmitir:

                int x;
                // Sets selected on every row not yet transmitted. Rows already sent keep their
                // current flag.
                for (x = 0; x < adapter.getCount(); x++) {
                    TransmitItem transmitItem = adapter.getItem(x);

                    if (transmitItem != null && !transmitItem.transmitted) {
                        transmitItem.selected = Boolean.TRUE;
                    }
                }

                // Redraws the rows so the new selection flags become visible.
                adapter.notifyDataSetInvalidated();
                break;

            default:
        }

        return true;
    }
}
