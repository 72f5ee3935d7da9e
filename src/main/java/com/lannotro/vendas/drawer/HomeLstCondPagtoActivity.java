/*
 * Lists the payment terms of the current customer and lets the user open, add, delete, reorder and
 * show or hide inactive terms. reloadCondPagtos reads the terms on a plain background thread and
 * swaps them into the shared adapter on the UI thread. Every path that changes data calls it
 * again: returning from the edit screen, saving a new order, or toggling the inactive flag.
 * Deleting is started through the adapter's value listener, and passes permission checks and a
 * confirmation dialog before DeletePaymentTermListener takes over.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentTerm;
import app.sales.db.Permissions;
import app.listener.SortCallback;
import app.listener.ValueListener;
import app.report.DeletePaymentTermListener;
import app.dialogs.OrdenacaoDialog;
import app.sales.ui.CondPagtoAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeLstCondPagtoActivity extends AppCompatActivity {
    public ListView listView;
    public CondPagtoAdapter adapter;
    /**
     * Chooses the flag given to get_CondPagtos: true sends "N" and false sends "S".
     */
    public boolean showInactive;

    /**
     * Can be called from any thread. Each call starts a new thread, so overlapping calls each
     * replace the list, and the one that finishes last decides what is shown.
     */
    public void reloadCondPagtos() {
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        final List<PaymentTerm> condPagtos =
                            DatabaseHelper
                            .getInstance(HomeLstCondPagtoActivity.this.getApplicationContext())
                            .get_CondPagtos(Customer.getInstance().customerId, (showInactive) ? "N":"S");

                        // The adapter is only touched on the UI thread. The read result is handed
                        // over through the final local variable.
                        HomeLstCondPagtoActivity.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing before adding replaces the whole list instead of
                                    // appending to what was shown.
                                    HomeLstCondPagtoActivity.this.adapter.clear();
                                    HomeLstCondPagtoActivity.this.adapter.addAll(condPagtos);
                                }
                            }
                        );
                    } catch (Exception ex) {
                        // A failed read is only logged, and the adapter keeps its previous items.
                        ex.printStackTrace();
                    }
                }
            }
        ).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every returning activity, whatever the request or result code, so a
        // cancelled edit also reloads the list.
        reloadCondPagtos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_cond_pagto_activity);

        adapter = new CondPagtoAdapter(this, 0);
        adapter.listener = new ValueListener() {
            @Override
            public void onValueChanged(int id, Object value) {
                // Only the delete action is handled; other ids sent by the adapter are ignored.
                if (id == R.id.action_excluir) {
                    HomeLstCondPagtoActivity activity = HomeLstCondPagtoActivity.this;
                    PaymentTerm condPagto = (PaymentTerm) value;
                    CondPagtoAdapter condPagtoAdapter = activity.adapter;

                    // Terms carrying an external code are locked when the setting is on and the permission check fails
                    if (AppUtils.getActiveProfile().hasAgency()
                            && !TextUtils.isEmpty(condPagto.sidcondpagto)
                            && app.common.CommonUtils.isNotRecognized("PERM_CAD_COND_PAGTO")) {
                        AppUtils.showAlert(activity,
                            activity.getString(R.string.acesso_bloqueado_titulo),
                            activity.getString(R.string.acesso_bloqueado)
                        );
                    } else if (Permissions.isNotAllowed("PERM_CAD_COND_PAGTO")) {
                        // This second check applies to every term, whether or not it has an
                        // external code.
                        AppUtils.showAlert(activity,
                            activity.getString(R.string.acesso_bloqueado_titulo),
                            activity.getString(R.string.acesso_bloqueado)
                        );
                    } else {
                        // Nothing is deleted here. OK hands the term and the adapter to
                        // DeletePaymentTermListener, and Cancel just dismisses the dialog.
                        new AlertDialog.Builder(activity)
                            .setTitle(VMApp.getStringRes(R.string.excluir_condicao_de_pagamento))
                            .setMessage(activity.getString(R.string.deseja_apagar_a_condicao_de_pagto))
                            .setPositiveButton(activity.getString(android.R.string.ok),
                                new DeletePaymentTermListener(activity, condPagto, condPagtoAdapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    }
                }
            }
        };

        // The first load starts before the list is bound. It writes into the adapter created
        // above, which the list uses once setAdapter runs.
        reloadCondPagtos();

        listView = (ListView) findViewById(R.id.lvCondPagtos);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PaymentTerm condPagto
                        = HomeLstCondPagtoActivity.this.adapter.getItem(position);
                    // A position with no item does nothing.
                    if (condPagto == null) return;

                    Intent intent = new Intent(
                            HomeLstCondPagtoActivity.this.getApplicationContext(),
                            HomeCondPagtoEditActivity.class);
                    // The edit screen receives the term's id under "idcondpagto". Its return with
                    // request code 99 triggers the reload in onActivityResult.
                    intent.putExtra("idcondpagto", condPagto.termId);

                    HomeLstCondPagtoActivity.this.startActivityForResult(intent, 99);
                }
            }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_lst_cond_pagtos, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_cond_pagto) {
            // Unlike deleting, adding runs the recognition check without any profile or
            // external-code condition. Either failed check shows the same alert and stops.
            if (app.common.CommonUtils.isNotRecognized("PERM_CAD_COND_PAGTO")) {
                AppUtils.showAlert(this,
                    this.getString(R.string.acesso_bloqueado_titulo),
                    this.getString(R.string.acesso_bloqueado)
                );
                return false;
            } else if (Permissions.isNotAllowed("PERM_CAD_COND_PAGTO")) {
                AppUtils.showAlert(this,
                    this.getString(R.string.acesso_bloqueado_titulo),
                    this.getString(R.string.acesso_bloqueado)
                );
                return false;
            }

            Intent intent = new Intent(this.getApplicationContext(), HomeCondPagtoEditActivity.class);
            // An id of 0 asks the edit screen for a new term instead of an existing one.
            intent.putExtra("idcondpagto", 0L);
            HomeLstCondPagtoActivity.this.startActivityForResult(intent, 99);
        } else if (id == R.id.action_ordenar) {
            if (Permissions.isNotAllowed("PERM_CAD_COND_PAGTO")) {
                AppUtils.showAlert(this,
                    this.getString(R.string.acesso_bloqueado_titulo),
                    this.getString(R.string.acesso_bloqueado)
                );
                return false;
            }
            // Copies the adapter's current items, so the dialog reorders this list and not the
            // adapter itself.
            final List<PaymentTerm> orderedList = new ArrayList<>();
            for (int i=0; i<adapter.getCount(); i++) {
                orderedList.add(adapter.getItem(i));
            }
            new OrdenacaoDialog(this, orderedList, new SortCallback() {
                @Override
                public void onSort() {
                    // Persist the new position of every term, starting at 1
                    DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
                    // The loop runs for the adapter's count but reads from orderedList, so the two
                    // must have the same size.
                    for (int i=0; i< adapter.getCount(); i++) {
                        app.sales.db.PaymentTerm st = orderedList.get(i);
                        // For example, three terms are saved with position 1, 2 and 3 in list
                        // order.
                        st.position = (i + 1);
                        db.saveCondicaoPagto(st);
                    }
                    // Reloading shows the saved order and undoes nothing if a save changed other
                    // fields.
                    reloadCondPagtos();
                }
            }).builder.show();
        } else if (id == R.id.action_exibir_inativos) {
            // A checkable menu item is not toggled by the system, so its state is flipped here and
            // then copied into showInactive.
            item.setChecked(!item.isChecked());
            this.showInactive = item.isChecked();
            reloadCondPagtos();
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }
}
