/*
 * Lists the logged-in user's routes, each with its total item count and visited item count. The
 * user can open a route's items, create a route or save a new order for the routes. loadRoutes
 * does all database work on a plain background thread, then swaps the adapter's contents and
 * toggles the empty view on the UI thread. It runs again after returning from any started
 * activity, when the adapter's save callback fires and after reordering. Creating a route requires
 * two permission checks to pass, and the OK click is handled by RotaCreateDialogListener.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.RouteAdapter;
import app.sales.db.Permissions;
import app.sales.db.Rota;
import app.sales.db.DatabaseHelper;
import app.listener.SortCallback;
import app.listener.SaveCallback;
import app.report.RotaCreateDialogListener;
import app.util.AppUtils;
import app.dialogs.ListOrderDialog2;

import java.util.ArrayList;
import java.util.List;

public class HomeLstRotasActivity extends AppCompatActivity {

    public ListView listView;
    public RouteAdapter adapter;
    public View emptyView;

    /**
     * For each route, totalCount is the number of items from getRotaItens and visitedCount comes
     * from a count query. For example, a route with 5 items, 2 of them flagged "S", shows 5 and 2.
     * Any exception is printed and the list is left as it was.
     */
    public void loadRoutes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

                    final List<Rota> routes = dbHelper.listRotasByUsuario(AppUtils.getLoggedUserId(HomeLstRotasActivity.this));

                    for (Rota route : routes) {
                        route.totalCount = dbHelper.getRotaItens(route.id).size();

                        // number of visited items of the route
                        long idRota = route.id;
                        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
                        int visitados = 0;
                        // Counts only rows whose visitado value is exactly "S". Any other value
                        // counts as not visited.
                        Cursor cursor = readableDatabase.rawQuery("SELECT  count(idrotaitem) FROM rotas_itens where idrota = ? AND visitado = ?",
                                new String[]{String.valueOf(idRota), "S"});
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                visitados = cursor.getInt(0);
                            }
                            cursor.close();
                        }
                        route.visitedCount = visitados;
                    }

                    // Adapter and view changes are posted back to the UI thread, because this
                    // runnable runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addAll(routes);
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

                        }
                    });
                } catch(Exception x) {
                    x.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        loadRoutes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lst_rotas_activity);

        // The adapter is given a callback that reloads the whole list whenever it reports a save.
        adapter = new RouteAdapter(this, new SaveCallback() {
            @Override
            public void onSaved() {
                loadRoutes();
            }
        });

        emptyView = findViewById(R.id.llrotas_vazio);
        listView = ((ListView)findViewById(R.id.lvRotas));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Rota rota = adapter.getItem(position);
                if (rota == null)
                    return;

                Intent routeItensActivity = new Intent(getApplicationContext(), HomeLstRotasItensActivity.class);
                routeItensActivity.putExtra("idrota", rota.id);
                routeItensActivity.putExtra("ds_rota", rota.description);
                // Request code 99 is not checked, since onActivityResult reloads in every case.
                startActivityForResult(routeItensActivity, 99);
            }
        });

        loadRoutes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lst_rota, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_criar_rota:
                // The two checks show different messages, acesso_bloqueado and then
                // acesso_bloqueado_site. The creation dialog opens only when both checks pass.
                if (app.common.CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
                    AppUtils.showAlert(HomeLstRotasActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
                    return true;
                }

                if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
                    AppUtils.showAlert(HomeLstRotasActivity.this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
                    return true;
                }

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.activity_dialog_rota, null);
                b.setView(view);

                b.setTitle(R.string.nova_rota);
                EditText txtRouteName = (EditText) view.findViewById(R.id.txt_rota_ds_rota);

                // The OK handler receives the name field and does its work there. Cancel only
                // closes the dialog.
                b.setPositiveButton(android.R.string.ok, new RotaCreateDialogListener(this, txtRouteName));
                b.setNegativeButton(android.R.string.cancel, null);
                b.show();
                break;

            case R.id.action_ordenar_rotas:
                // Returns false when there is nothing to sort, unlike the other branches, which
                // return true.
                if (adapter.getCount() == 0) {
                    Toast.makeText(this, VMApp.getStringResource(R.string.nao_existem_rotas_para_ordenar), Toast.LENGTH_LONG).show();
                    return false;
                }

                // Takes a snapshot of the adapter's items and gives it to the dialog. onSort
                // numbers the routes in whatever order this same list holds when it runs.
                final List<Rota> routes = new ArrayList<>();
                for(int index = 0; index < adapter.getCount(); index++) {
                    routes.add(adapter.getItem(index));
                }

                ListOrderDialog2 builder = new ListOrderDialog2(this, routes, new SortCallback() {
                    @Override
                    public void onSort() {

                        // Numbering starts at 1 and follows the list order, so the first route
                        // gets ordem 1 and the second gets 2. Each row is updated by its idrota,
                        // and the list is reloaded afterwards.
                        int ordem = 0;
                        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                        for(int index = 0; index < adapter.getCount(); index++) {
                            final Rota rota = routes.get(index);
                            rota.order = ++ordem;
                            SQLiteDatabase writableDatabase = db.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("ordem", Integer.valueOf(ordem));
                            writableDatabase.update("rotas", values, "idrota=?", new String[]{String.valueOf(rota.id)});
                        }

                        loadRoutes();
                    }
                });

                builder.builder.show();
                break;
        }
        // Returns true for both handled items and for any other id.
        return true;
    }
}
