/*
 * Lists the logged-in user's loads and lets the user open one, create one or reorder them.
 * loadCargas reads the loads from DatabaseHelper on a worker thread, puts each load's item count
 * in its priority field, and replaces the adapter contents on the UI thread. The adapter's save
 * callback, the sort callback and every return from a child activity call loadCargas again, so the
 * list follows the database after each change. Tapping a row opens HomeLstCargasItensActivity with
 * the load's id and code as extras. Reordering writes a 1-based ordem value for each load into the
 * cargas table.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.CargaAdapter;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.Permissions;
import app.dialogs.FieldOrderDialog;
import app.listener.SaveCallback;
import app.listener.SortCallback;
import app.report.CargoSaveListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeLstCargasActivity extends AppCompatActivity {

	public CargaAdapter cargasAdapter;
	public ListView listView;
	/**
	 * Shown only while the adapter has no rows; it is toggled at the end of each reload.
	 */
	public View emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_cargas_activity);
		
		// The adapter gets a save callback that reloads the whole list from the database rather
		// than patching single rows.
		cargasAdapter = new CargaAdapter(this, new SaveCallback() {
			
			@Override
			public void onSaved() {
				loadCargas();
			}
		});

		emptyView = findViewById(R.id.llcargas_vazio);
		listView = (ListView) findViewById(R.id.lvCargas);
		listView.setAdapter(cargasAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ConfigEntry carga = cargasAdapter.getItem(position);
				// A null item means there is no load at that position, so nothing is opened.
				if(carga == null) return;

				Intent intent = new Intent(getApplicationContext(), HomeLstCargasItensActivity.class);

				intent.putExtra("idcarga", carga.id);
				intent.putExtra("ds_carga",  carga.code);

				// Request code 99 is not checked on return, because onActivityResult reloads for
				// any code and any result.
				startActivityForResult(intent, 99);
			}
		});

		loadCargas();
	}

	/**
	 * The database is read off the UI thread, but the adapter and views may only be touched on it,
	 * so the result is handed to runOnUiThread.
	 */
	public void loadCargas() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
					final List<ConfigEntry> result = db.getLoads(AppUtils.getLoggedUserId(getApplicationContext()));
					for(ConfigEntry carga: result){
						// priority is overwritten with the number of items in the load, which
						// costs one getCargaItens query per load.
						carga.priority = db.getCargaItens(carga.id).size();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing before addAll keeps repeated reloads from adding the same
							// loads twice.
							cargasAdapter.clear();
						    cargasAdapter.addAll(result);
						    cargasAdapter.notifyDataSetChanged();
						    
						    emptyView.setVisibility(cargasAdapter.getCount() == 0 ? View.VISIBLE: View.GONE);
						}
					});

				} catch (Exception e) {
					// If the read fails, the adapter keeps its previous rows and the empty view is
					// not changed.
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_carga, menu);
		return true;
	};
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
			
		case R.id.action_criar_carga:
			// Two checks run in order and each has its own message; the creation dialog opens only
			// when both pass.
			if(CommonUtils.isNotRecognized("PERM_CAD_CARGA")){
				AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado));
			}else if(Permissions.isNotAllowed("PERM_CAD_CARGA")){
				AppUtils.showAlert(this, getString(R.string.acesso_bloqueado_titulo), getString(R.string.acesso_bloqueado_site));
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = getLayoutInflater().inflate(R.layout.activity_dialog_carga, null);
				builder.setView(view);

				builder.setTitle(R.string.nova_carga);
				EditText carga = (EditText) view.findViewById(R.id.txt_carga_ds_carga);
				
				// Reading the entered code and saving it are left to CargoSaveListener, which gets
				// this activity and the text field.
				builder.setPositiveButton(android.R.string.ok,new CargoSaveListener(this, carga));
				builder.setNegativeButton(android.R.string.cancel, null);
	
				builder.show();
			}
			
			
			break;
			
		case R.id.action_ordenar_carga:

			// With no loads there is nothing to order, so a toast is shown and the item is
			// reported as not handled.
			if(cargasAdapter.getCount() == 0){
				Toast.makeText(this, VMApp.getResourceString(R.string.nao_existem_rotas_para_ordenar), Toast.LENGTH_LONG).show();
				return false;
			}

			// Copies the adapter rows into a separate list for the dialog; the sort callback then
			// reads the new order from this list.
			ArrayList<ConfigEntry> items = new ArrayList<ConfigEntry>();
			for (int i = 0; i < cargasAdapter.getCount(); i++) {
				items.add(cargasAdapter.getItem(i));
			}

			// ordenar cada venda e editar no banco de dados
			FieldOrderDialog dialog = new FieldOrderDialog(this, items, new SortCallback() {

                @Override
                public void onSort() {
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

                    int i = 0;
                    // i is incremented before it is assigned, so numbering starts at 1: with three
                    // loads the first gets 1, the second 2 and the third 3. The bound is the
                    // adapter count, which equals the list size as copied.
                    while (i < cargasAdapter.getCount()) {
                        ConfigEntry venda = items.get(i);
                        i++;
                        venda.sequence = i;

                        long id = venda.id;
                        SQLiteDatabase writableDatabase = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("ordem", Integer.valueOf(venda.sequence));
                        // Each load's row is matched by idcarga, and only its ordem column
                        // changes.
                        writableDatabase.update("cargas", values, "idcarga=?", new String[]{String.valueOf(id)});
                    }
					// Reloading shows the list in the newly saved order.
					loadCargas();
                }
            });

			dialog.dialogBuilder.show();

			break;
		}
	      
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadCargas();
	}
}
