/*
 * Lists the current customer's payment methods and lets the user add, edit, delete and reorder
 * them, each guarded by the "PERM_CAD_FORMA_COBRANCA" checks. loadForms is the single refresh
 * path: it queries on a worker thread and swaps the adapter contents on the UI thread. It is
 * called after creation, after a successful edit result, after toggling inactive entries and after
 * a sort. Editing and adding both open HomeFormaCobEdicaoActivity with request code 99, differing
 * only in the "idcobranca" extra.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Permissions;
import app.sales.ui.FormaCobrancaAdapter;
import app.report.PaymentMethodDeleteListener;
import app.listener.ValueListener;
import app.listener.SortCallback;
import app.dialogs.SortDialog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeLstFormaCobActivity extends AppCompatActivity {

    public FormaCobrancaAdapter adapter;

    public View selectedView;

    public ListView listView;

    /**
     * Read by loadForms to choose the status flag; flipped by the "exibir inativos" menu item.
     */
    public boolean showInactive;

    public void loadForms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(HomeLstFormaCobActivity.this);
                    final Customer c = Customer.getInstance();
                    // Passes "N" when inactive entries are shown and "S" otherwise.
                    final ArrayList<PaymentMethod> forms =
                            dbHelper.listFormasCobrancaAtivo(c.customerId,
                                    showInactive ? "N" : "S");

                    // Adapter changes must run on the UI thread, so the list is swapped there;
                    // clear followed by addAll replaces the rows instead of appending duplicates.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(forms);
                        }
                    });
                } catch (Exception e) {
                    // On a failed query the adapter keeps its previous rows.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void openFormEdit(final PaymentMethod pm) {
        // The two checks run in order: isNotRecognized shows the generic blocked message and
        // isNotAllowed the site-specific one. Only when both pass is the editor opened with the
        // method's id.
        if (CommonUtils.isNotRecognized("PERM_CAD_FORMA_COBRANCA")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
        } else if (Permissions.isNotAllowed("PERM_CAD_FORMA_COBRANCA")) {
            AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
        } else {
            Intent intent = new Intent(this, HomeFormaCobEdicaoActivity.class);
            intent.putExtra("idcobranca", pm.id);
            startActivityForResult(intent, 99);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results returned without a data intent never reload the list, even with RESULT_OK.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (adapter != null) {
                loadForms();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_forma_cobranca_activity);

        adapter = new FormaCobrancaAdapter(this);
        adapter.listener = new ValueListener() {
            @Override
            public void onValueChanged(int viewId, Object tag) {
                // The adapter reports row actions here; only the delete action is handled, with
                // the row's PaymentMethod as tag.
                if (viewId == R.id.action_excluir) {

                    final HomeLstFormaCobActivity activity = HomeLstFormaCobActivity.this;
                    final PaymentMethod pm = (PaymentMethod) tag;

                    // This first block applies only to an agency profile and a method with a
                    // non-empty sidCobranca; other methods go straight to the Permissions check.
                    if (AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(pm.sidCobranca) && CommonUtils.isNotRecognized("PERM_CAD_FORMA_COBRANCA")) {
                        AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado));
                    } else if (Permissions.isNotAllowed("PERM_CAD_FORMA_COBRANCA")) {
                        AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado_site));
                    } else {
                        // The listener gets the adapter so it can act on the list once the user
                        // confirms with OK; Cancel closes without deleting.
                        final PaymentMethodDeleteListener listener = new PaymentMethodDeleteListener(activity, pm, adapter);
                        new AlertDialog.Builder(activity)
                                .setTitle(VMApp.getResourceString(R.string.excluir_forma_de_cobranca))
                                .setMessage(activity.getString(R.string.deseja_apagar_a_forma_de_cobranca))
                                .setPositiveButton(activity.getString(android.R.string.ok), listener)
                                .setNegativeButton(android.R.string.cancel, null).show();
                    }
                }
            }
        };

        listView = findViewById(R.id.lvFormaCob);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected before the editor opens.
                selectedView = view;
                selectedView.setSelected(true);
                PaymentMethod pm = adapter.getItem(position);

                openFormEdit(pm);
            }
        });

        loadForms();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_lst_cond_pagtos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_cond_pagto: {
                if (CommonUtils.isNotRecognized("PERM_CAD_FORMA_COBRANCA")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_CAD_FORMA_COBRANCA")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                } else {
                    Intent intent = new Intent(this, HomeFormaCobEdicaoActivity.class);
                    // Id 0 asks the editor for a new payment method.
                    intent.putExtra("idcobranca", 0L);
                    startActivityForResult(intent, 99);
                }
            }
            break;

            case R.id.action_exibir_inativos: {
                // The item is checkable, and its new state becomes showInactive before the reload.
                item.setChecked(!item.isChecked());
                showInactive = item.isChecked();
                loadForms();
            }
            break;

            case R.id.action_ordenar: {
                // A snapshot of the current rows that SortDialog works on; onSort reads the order
                // back from this same list.
                final List<PaymentMethod> items = new ArrayList();
                for (int i = 0; i < adapter.getCount(); i++) {
                    items.add(adapter.getItem(i));
                }
                new SortDialog(this, items, new SortCallback() {
                    @Override
                    public void onSort() {
                        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());

                        for (int i = 0; i < adapter.getCount(); i++) {
                            final PaymentMethod item = items.get(i);
                            // Writes the 1-based position into installments and saves each method,
                            // so the third row gets 3; loadForms then shows the saved order.
                            item.installments = i + 1;
                            dbHelper.saveFormaCobranca(item);
                        }
                        loadForms();
                    }
                }).builder.show();
            }

            break;
        }

        // Reports the item as handled for every id, including ids not in the switch.
        return true;
    }
}
