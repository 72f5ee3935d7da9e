/*
 * Shows the logged-in user's flex periods with computed balances, and lets licensed users with
 * permission create a new period. loadFlexes reads the periods and computes balances on a
 * background thread, then refills FlexAdapter and toggles the empty view on the UI thread. It runs
 * on create, after any activity result, and whenever the adapter's SaveCallback fires. Tapping a
 * period opens HomeLstFlexItensActivity for it.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.ui2.FlexAdapter;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.sales.db.Flex;
import app.dialogs.AlertBuilder;
import app.sales.ui.FlexHelper;
import app.listener.SaveCallback;
import app.report.FlexSaveClickListener;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.List;

public class HomeLstFlexActivity extends AppCompatActivity {

    public ListView listView;
    public View emptyView;
    public FlexAdapter flexAdapter;
    /**
     * Passed when opening the items screen. onActivityResult reloads without looking at it.
     */
    private static final int REQCODE_ITENS_FLEX = 99;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads for any returning activity and any result, including a cancel, so
        // balances changed on the items screen show up.
        loadFlexes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_flex_activity);

        flexAdapter = new FlexAdapter(this, new SaveCallback() {
            @Override
            public void onSaved() {
                loadFlexes();
            }
        });

        emptyView = findViewById(R.id.llcargas_vazio);

        listView = (ListView) findViewById(R.id.lvCargas);
        listView.setAdapter(flexAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without an item are ignored. The items screen gets the period's id and
                // description as "idflex" and "ds_flex".
                Flex idReg = flexAdapter.getItem(position);
                if (idReg == null) {
                    return;
                }

                Intent intent = new Intent(HomeLstFlexActivity.this.getApplicationContext(), HomeLstFlexItensActivity.class);
                intent.putExtra("idflex", idReg.id);
                intent.putExtra("ds_flex", idReg.description);
                startActivityForResult(intent, REQCODE_ITENS_FLEX);
            }
        });

        loadFlexes();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Sobe o cardápio de opções que ficam na barra superior
        getMenuInflater().inflate(R.menu.menu_lst_flex, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        // On a free license every menu item shows the license dialog and returns false before any
        // action runs.
        if (AppConfig.isFreeLicense()) {
            AlertBuilder dlgBuilder = new AlertBuilder(HomeLstFlexActivity.this);
            dlgBuilder.dialog.show();
            return false;
        }
        switch (aItem.getItemId()) {
            case R.id.action_criar_flex:
                // The two checks give different messages: isNotRecognized is tested first, and
                // Permissions.isNotAllowed only after it passes.
                if (CommonUtils.isNotRecognized("PERM_CAD_FLEX")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                } else if (Permissions.isNotAllowed("PERM_CAD_FLEX")) {
                    AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View v = inflater.inflate(R.layout.activity_dialog_flex, null);
                    builder.setView(v);
                    builder.setTitle(VMApp.getResourceString(R.string.novo_periodo_flex));

                    final Flex newFlex = new Flex();
                    final EditText txt_ds_flex = (EditText) v.findViewById(R.id.txt_flex_ds_flex);
                    final DateDisplayPicker txt_desde = (DateDisplayPicker) v.findViewById(R.id.txt_flex_desde);
                    final DateDisplayPicker txt_ate = (DateDisplayPicker) v.findViewById(R.id.txt_flex_ate);
                    final EditText txt_vlr_credito = (EditText) v.findViewById(R.id.txt_flex_vlr_credito);
                    final EditText txt_perc_min = (EditText) v.findViewById(R.id.txt_flex_perc_min);

                    // The new period defaults to the current month, from its first day to its end.
                    // Credit and minimum percentage start as "0.0", the text String.valueOf gives
                    // for 0.00d.
                    txt_desde.showDate(AppUtils2.firstDayOfMonth().date, this);
                    txt_ate.showDate(AppUtils2.endOfMonth(java.util.Calendar.getInstance()).date, this);
                    txt_vlr_credito.setText(String.valueOf(0.00d));
                    txt_perc_min.setText(String.valueOf(0.00d));

                    // Saving is left to FlexSaveClickListener, which receives the empty Flex and
                    // all input fields when OK is pressed.
                    builder.setPositiveButton(android.R.string.ok, new FlexSaveClickListener(this, newFlex, txt_ds_flex, txt_desde, txt_ate, txt_vlr_credito, txt_perc_min));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
                break;
        }
        return true;
    }

    /**
     * Each call starts its own thread, so overlapping calls can finish in any order and the last
     * one to post wins. Every balance is computed with calculateFlexTotal(0L). Any exception is
     * only printed, and the adapter keeps its previous contents.
     */
    public void loadFlexes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Flex> flexes;
                try {
                    Context context = getApplicationContext();
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    long lastId = AppUtils.getLoggedUserId(context);
                    flexes = db.listFlexIds(lastId);
                    for (Flex flex : flexes) {
                        FlexHelper helper = new FlexHelper(flex);
                        flex.balance = helper.calculateFlexTotal(0L);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flexAdapter.clear();
                            flexAdapter.addAll(flexes);
                            flexAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(flexAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
