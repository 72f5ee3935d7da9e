/*
 * Shows the local users list and opens an editor for them. reloadUsers reads every user on a new
 * thread and replaces the adapter contents on the UI thread. It runs on create, on each row click,
 * and whenever the editor returns RESULT_OK. Under a free license every menu action is blocked.
 * Otherwise the menu can open the editor with id 0 after an acknowledgement dialog, or reorder the
 * rows and write each new position to the usuarios table.
 */
package com.lannotro.vendas.drawer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.UserAdapter;
import app.sales.db.AppConfig;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.listener.BooleanCallback;
import app.listener.SortCallback;
import app.dialogs.AlertBuilder;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.OrdenacaoDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Representadas
 */
public class HomeLstUsuariosActivity extends AppCompatActivity {

    public UserAdapter adapter;
    public ListView listView;

    /**
     * Recarregar a lista de usuários
     */
    public void reloadUsers() {
        // Starts a new thread on each call, and the last reload to post its result decides the
        // rows shown. An exception is only printed, and the previous rows stay in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
                    final List<Customer> users = db.listUsers();

                    // The adapter is changed only on the UI thread, so the list read in the
                    // background is posted back before the adapter is cleared and refilled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(users);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Recarregar lista
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK from the editor reloads the list. Any other result leaves it as it
            // is.
            reloadUsers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_usuarios_activity);

        adapter = new UserAdapter(this);

        listView = (ListView) findViewById(R.id.lvUsuarios);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reloadUsers();

                Customer customer = (Customer) parent.getItemAtPosition(position);

                Intent intent = new Intent(getApplicationContext(), HomeUsuarioEdicaoActivity.class);
                // The row's customerId tells the editor which user to open. Both editor launches
                // in this class use request code 1, so onActivityResult treats them the same way.
                intent.putExtra("idusuario", customer.customerId);

                startActivityForResult(intent, 1);
            }
        });

        reloadUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lst_usuarios, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Interceptar quando free
        if (AppConfig.isFreeLicense()) {
            // Under a free license every menu item is intercepted: the dialog shows and false is
            // returned without running any action.
            new AlertBuilder(this).dialog.show();
            return false;
        } else {
            switch (item.getItemId()) {
                case R.id.action_criar_usuario:
                    ConfirmCheckDialog dialog = new ConfirmCheckDialog(this);

                    dialog.messageView.setText(VMApp.getResString(R.string.atencao_ncada_representada_possui_seus_proprios_cadastros_com_excecao_de_clientes_ao_fazer_uma_venda_so_serao_apresentados_os_cadastros_da_representada_atual_para_mudar_entre_representadas_clique_na_logo_do_menu_lateral_do_app));
                    dialog.checkBox.setText(VMApp.getResString(R.string.entendi));
                    // The dialog is configured with submit disabled and the check required, so the
                    // editor opens from submitCallback only through the acknowledgement flow.
                    dialog.setSubmitEnabled(Boolean.FALSE);
                    dialog.submitButton.setText(VMApp.getResString(R.string.continuar));
                    dialog.setCheckVisible(Boolean.TRUE);
                    dialog.setRequireCheck(Boolean.TRUE);

                    dialog.submitCallback = new BooleanCallback() {
                        @Override
                        public void onResult(Boolean status) {
                            Intent intent = new Intent(HomeLstUsuariosActivity.this, HomeUsuarioEdicaoActivity.class);
                            // Passes 0 as the id, where a row click passes an existing customerId.
                            intent.putExtra("idusuario", 0L);

                            startActivityForResult(intent, 1);
                        }
                    };

                    dialog.dialog.show();

                    break;

                case R.id.action_ordenar:
                    // Snapshot of the current rows. onSort reads the new order from this same
                    // list.
                    List<Customer> items = new ArrayList<Customer>();
                    // Copies the adapter rows in their current display order, one entry per row.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        items.add(adapter.getItem(i));
                    }

                    OrdenacaoDialog2 ordenacaoDialog2 = new OrdenacaoDialog2(this, items, new SortCallback() {
                        @Override
                        public void onSort() {

                            SQLiteOpenHelper helper = DatabaseHelper.getInstanceFromApp();

                            // Positions are 1-based: the first user gets ordem 1, the second gets
                            // 2, and so on. Each row is updated by its idusuario, and syncFlag on
                            // the in-memory object is set to the same number.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                Customer user = items.get(i);

                                user.syncFlag = i + 1;

                                long rowId = user.customerId;

                                // Salvar
                                SQLiteDatabase db = helper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("ordem", i + 1);

                                db.update("usuarios", values, "idusuario=?", new String[]{String.valueOf(rowId)});
                            }

                            // Reloads the list from the database so it shows the order that was
                            // just saved.
                            reloadUsers();
                        }
                    });

                    ordenacaoDialog2.dialogBuilder.show();
                    break;
            }
        }



        return true;
    }
}
