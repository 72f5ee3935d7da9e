/*
 * Shows the logged-in user's send lists and lets the user create new ones. reloadListas queries
 * DatabaseHelper on a worker thread and fills ShippingListAdapter on the UI thread, showing an
 * empty-state view when there are no lists. It runs on create, whenever the adapter's save
 * callback fires, and after any return from another screen. Creating a list from the menu first
 * passes two permission checks, then opens a name dialog whose OK is handled by
 * SaveListNameClickListener.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.global.R;

import app.listener.SaveCallback;
import app.common.CommonUtils;
import app.report.SaveListNameClickListener;
import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvio;
import app.sales.db.Permissions;
import app.ui.AppHelpers;
import app.ui2.ShippingListAdapter;
import app.util.AppUtils;

import java.util.List;

/**
 * Lists the send lists for the id given by AppUtils.getLoggedUserId. Tapping a list opens its
 * configuration screen, and any result reloads this screen.
 */
public class HomeListasEnvioActivity extends AppCompatActivity {
	
	public ListView listView;
	public ShippingListAdapter envioAdapter;
	public View emptyView;

	/**
	 * The database read runs off the UI thread. The adapter and the empty view are changed only
	 * inside runOnUiThread, because views must be touched on that thread.
	 */
	public void reloadListas() {
        new Thread(new Runnable() {
			@Override
			public void run() {
	            try {
					final DatabaseHelper localDB = DatabaseHelper.getInstance(getApplicationContext());
					final List<ListaEnvio> listas = localDB.getListasEnvio(AppUtils.getLoggedUserId(HomeListasEnvioActivity.this));
		            
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter is cleared and refilled from scratch, so each reload
							// replaces the whole list rather than merging into it.
							envioAdapter.clear();
							envioAdapter.addAll(listas);
							envioAdapter.notifyDataSetChanged();							            	
							// With zero lists, the empty-state view is shown; otherwise it is
							// hidden.
							emptyView.setVisibility(envioAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
						}
					});            	            	
	            } catch (Exception ex) {
	            	ex.printStackTrace();
	            }			            			
			}
		}).start();
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code and result code are ignored, so even a cancelled return triggers a
		// reload.
		reloadListas();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_listas_envio_activity);
		
		envioAdapter = new ShippingListAdapter(this, new SaveCallback() {
            @Override
            public void onSaved() {
				reloadListas();
			}
		});		
		
		emptyView = findViewById(R.id.llenvio_vazio);
		listView = (ListView) findViewById(R.id.lvLe);
		listView.setAdapter(envioAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				  ListaEnvio item = envioAdapter.getItem(position);
				  if (item == null) return;
                  Intent intent = new Intent(
                          HomeListasEnvioActivity.this.getApplicationContext(),
						  HomeListasEnvioConfigActivity.class);
				  // The list id is passed as "idle". Request code 99 is not checked in
				  // onActivityResult.
				  intent.putExtra("idle", item.id);
				  startActivityForResult(intent, 99);
			  }
		});

		reloadListas();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_rota, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.action_criar_rota:
			// Two separate checks run in order, each with its own message. Returning true consumes
			// the menu tap without opening the dialog.
			if (CommonUtils.isNotRecognized("PERM_CAD_ROTA")) {
				AppUtils.showAlert(
                        this, getString(R.string.acesso_bloqueado_titulo),
                        getString(R.string.acesso_bloqueado)
				);
                return true;
			} else if (Permissions.isNotAllowed("PERM_CAD_ROTA")) {
				AppUtils.showAlert(
                        this, getString(R.string.acesso_bloqueado_titulo),
                        getString(R.string.acesso_bloqueado_site)
                );
                return true;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(HomeListasEnvioActivity.this);

	        View dialog = getLayoutInflater().inflate(R.layout.activity_dialog_lista_envio, null);
	        alert.setView(dialog);
	        // findDialogView returns the name field from the inflated layout, which
	        // SaveListNameClickListener then reads when OK is pressed.
	        EditText edtName = AppHelpers.findDialogView(
                    R.string.novo_catalogo, alert, dialog, R.id.txt_le_ds_le
            );
	        alert.setPositiveButton(android.R.string.ok, new SaveListNameClickListener(this, edtName));
	        alert.setNegativeButton(android.R.string.cancel, null);
	        alert.show();
			break;
		default:
			break;		
		}		
		return true;
	}
	
}
