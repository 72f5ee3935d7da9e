/*
 * Lists the logged-in user's price tables, loads them on a worker thread with an item count for
 * each table, and lets the user edit, extend, delete or open any row. Row actions arrive through
 * the adapter's ValueListener, keyed by menu id. Each action runs access checks first (profile
 * agency flag, CommonUtils.isNotRecognized, Permissions.isNotAllowed) and shows an alert instead
 * when access is blocked. Saving and deleting are handed to dialog listeners, while adding
 * products and opening a table start child activities for result. Whenever a child activity
 * returns, the list is reloaded. The options menu creates new tables and toggles the inactive
 * filter, which also triggers a reload.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.TabPrecoAdapter;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.PriceTable;
import app.dialogs.PriceTableDialog;
import app.listener.ValueListener;
import app.report.NewPriceTableDialogListener;
import app.report.PriceTypeSelectionListener;
import app.report.SaveTabPrecoListener;
import app.report.TabPrecoDeleteListener;
import app.sales.ui.SimNaoAdapter;
import app.util.AppUtils;

import java.util.List;

public class HomeLstTabPrecosActivity extends AppCompatActivity {

    /**
     * Shared by the loader's UI runnable, the row listener and the click handler, so onCreate must
     * assign it before the first call to loadTabelaPrecos.
     */
    public TabPrecoAdapter adapter;
    public ListView listView;
    /**
     * Starts false and is flipped by the checkable menu item. It picks the third argument of
     * listPriceTables: true passes "N" and false passes "S".
     */
    public boolean showInactive;

    public void loadTabelaPrecos() {

        // Each call starts a new thread for the database queries and posts its own replacement of
        // the list back to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

                    // The user id comes from the logged session, and false is passed through
                    // unchanged as the second filter argument.
                    final List<PriceTable> d = dbHelper.listPriceTables(AppUtils.getLoggedUserId(HomeLstTabPrecosActivity.this), false,
                            (showInactive ? "N" : "S")
                    );

                    // Fills extra with each table's item count, one count query per table, before
                    // the list reaches the UI.
                    for (PriceTable x : d) {
                        x.extra = dbHelper.countPriceTableItems(x.id);
                    }

                    // Adapter contents may only change on the UI thread. Clear followed by addAll
                    // replaces the whole list rather than merging it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(d);
                        }
                    });

                } catch (Exception e) {
                    // A failure is only logged, so the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadTabelaPrecos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_tabpreco_activity);

        //
        // carrega a lista de tabelas de preco
        //

        adapter = new TabPrecoAdapter(this);
        // The id is the row action's menu id and value is the PriceTable of that row.
        adapter.listener = new ValueListener() {

            @Override
            public void onValueChanged(int id, Object value) {

                PriceTable tabPreco = (PriceTable) value;

                final HomeLstTabPrecosActivity activity = HomeLstTabPrecosActivity.this;

                switch (id) {

                    case R.id.action_tab_precos_alterar: {

                        final HomeLstTabPrecosActivity ctx = activity;

                        // The checks run in order and the first one that fails ends the action.
                        // The first two show acesso_bloqueado and the third shows
                        // acesso_bloqueado_site, and break leaves the switch without building the
                        // dialog.
                        if (AppUtils.getActiveProfile().hasAgency()) {
                            AppUtils.showAlert(ctx, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                            break;
                        }
                        else if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(ctx, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                            break;
                        }
                        else if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(ctx, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                            break;
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        final View inflater = getLayoutInflater().inflate(R.layout.activity_dialog_tabpreco, null);

                        builder.setView(inflater);
                        builder.setTitle("Tabela de preço");

                        final EditText txtReferencia = inflater.findViewById(R.id.txt_tab_preco_referencia);
                        final EditText txtDescricao = inflater.findViewById(R.id.txt_tab_preco_ds_tab);
                        final Spinner cmbTipo = inflater.findViewById(R.id.cmb_tipo_tab);
                        final EditText txtPercAcresc = inflater.findViewById(R.id.txt_tab_preco_perc_acres_desc);
                        final Spinner cmbAtivo = inflater.findViewById(R.id.cmbAtivo);

                        // preenche o combobox de 'ativo', caso seja esse o caso

                        cmbAtivo.setAdapter(new SimNaoAdapter(ctx, 0));

                        //
                        // preenche o combobox de 'tipo de tabela'
                        //

                        String[] list = {"Acréscimo", "Desconto", "Produtos avulsos"};
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, list);
                        cmbTipo.setAdapter(spinnerArrayAdapter);
                        // Maps kind to the order of the list array: "A" gives 0, "D" gives 1 and
                        // any other value gives 2. Because equals is called on it, kind is
                        // expected to be non-null.
                        cmbTipo.setSelection(tabPreco.kind.equals("A") ? 0 : (tabPreco.kind.equals("D") ? 1 : 2));
                        // The listener receives the percentage field so the chosen type can act on
                        // it.
                        cmbTipo.setOnItemSelectedListener(new PriceTypeSelectionListener(activity, txtPercAcresc));

                        //
                        // referencia
                        //

                        // desabilita a referencia se flags > 0
                        txtReferencia.setEnabled(!(tabPreco.flags > 0));

                        txtReferencia.setText(tabPreco.tableCode);
                        txtDescricao.setText(tabPreco.description);

                        // An active table selects index 0 and an inactive one selects index 1.
                        cmbAtivo.setSelection(tabPreco.isActive() ? 0 : 1);
                        // Only the magnitude is shown, for example -5 appears as 5, since the
                        // spinner above carries the increase or discount choice.
                        txtPercAcresc.setText("" + Math.abs(tabPreco.discount));

                        //
                        // listener para clique no botão salvar
                        //

                        builder.setPositiveButton(android.R.string.ok,
                                new SaveTabPrecoListener(
                                        ctx,
                                        txtPercAcresc,
                                        activity,
                                        cmbTipo,
                                        tabPreco,
                                        txtDescricao,
                                        txtReferencia,
                                        cmbAtivo));

                        builder.setNegativeButton(android.R.string.cancel, null);

                        // The dialog only collects input. SaveTabPrecoListener on the OK button
                        // receives every form field plus the table and does the saving, while
                        // cancel just dismisses.
                        builder.show();

                        break;
                    }

                    case R.id.action_tab_precos_adic_prod: {

                        // Unlike editing, this action has no agency-profile check, only the two
                        // permission checks.
                        if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(activity, activity.getString(R.string.acesso_bloqueado_titulo), activity.getString(R.string.acesso_bloqueado));
                            break;
                        }

                        if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(activity, HomeLstTabPrecosActivity.this.getString(R.string.acesso_bloqueado_titulo), HomeLstTabPrecosActivity.this.getString(R.string.acesso_bloqueado_site));
                            break;
                        }

                        // Tables with a pending action refuse loose products and show a message
                        // instead. The same flag picks the screen opened on a row click.
                        if (tabPreco.hasPendingAction()) {
                            AppUtils.showMessage(activity, VMApp.getResString(R.string.foi_definido_no_cadastro_da_tabela_que_sera_usado_o_percentual_de_acrescimo_ou_desconto__para_incluir_produtos_avulsos_deve_informar_zero_nos_dos_percentuais__processo_cancelado));
                            break;
                        }

                        final Intent intent = new Intent(activity, HomeLstTabPrecosAdicionarProdActivity.class);
                        intent.putExtra("idtabpreco", tabPreco.id);

                        // Request code 1; the list reloads in onActivityResult when this activity
                        // returns.
                        activity.startActivityForResult(intent, 1);

                        // Runs right after the child activity is launched, not after it finishes.
                        // The later reload is what brings in new counts.
                        adapter.notifyDataSetChanged();

                        break;
                    }

                    case R.id.action_excluir: {

                        final TabPrecoAdapter r = adapter;
                        final PriceTable e = tabPreco;

                        // Blocks only when all three conditions hold: an agency profile, a
                        // non-empty legacyRevision and an unrecognized permission. The site
                        // permission below is still checked on its own.
                        if (AppUtils.getActiveProfile().hasAgency() && !TextUtils.isEmpty(e.legacyRevision) && CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(activity, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                            break;
                        }

                        if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                            AppUtils.showAlert(activity, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                            break;
                        }

                        // Nothing is deleted here. TabPrecoDeleteListener gets the table and the
                        // adapter and acts only when OK is pressed.
                        new AlertDialog.Builder(activity)
                                .setTitle(VMApp.getResString(R.string.excluir_tabela_de_preco))
                                .setMessage(activity.getString(R.string.deseja_apagar_a_tabela_de_preco))
                                .setPositiveButton(android.R.string.ok, new TabPrecoDeleteListener(activity, e, r))
                                .setNegativeButton(android.R.string.cancel, null).show();

                        break;
                    }

                }
            }
        };

        // The load starts before the ListView is bound, but its posted runnable cannot run until
        // onCreate has returned on the UI thread, and by then the adapter is attached.
        loadTabelaPrecos();

        listView = findViewById(R.id.lvTabPreco);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null result, for a position with no table, makes the click do nothing.
                final PriceTable tabPreco = adapter.getTabPreco(position);
                if (tabPreco == null) {
                    return;
                }
                final Intent intent;
                // Tables with a pending action open the products screen and all others open the
                // items screen. Both receive the table id under "idtabpreco".
                if (tabPreco.hasPendingAction()) {
                    intent = new Intent(getApplicationContext(), HomeLstTabPrecosProdutosActivity.class);
                }
                else {
                    intent = new Intent(getApplicationContext(), HomeLstTabPrecosItensActivity.class);
                }
                intent.putExtra("idtabpreco", tabPreco.id);
                // Request code 99 leads to the same reload in onActivityResult.
                startActivityForResult(intent, 99);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_lst_tabpreco, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_criar_tabpreco:
                // A blocked check returns false right away, so no dialog is created.
                if (CommonUtils.isNotRecognized("PERM_CAD_TAB_PRECO")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    return false;
                }
                if (Permissions.isNotAllowed("PERM_CAD_TAB_PRECO")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    return false;
                }
                // Creating and saving the new table is left to NewPriceTableDialogListener.
                new PriceTableDialog(this,
                        new NewPriceTableDialogListener(this)).dialog.show();
                break;

            case R.id.action_exibir_inativos:
                // Checkable menu items do not toggle themselves, so the state is flipped here and
                // then copied into showInactive.
                item.setChecked(!item.isChecked());
                showInactive = item.isChecked();
                loadTabelaPrecos();
                break;

        }

        // Returns true for every handled item and also for any unhandled one.
        return true;
    }
}
