/*
 * Lists product categories and edits them in a dialog backed by the categorias table. A
 * CategoriasLoader runs on its own thread with this activity, and the list is bound to a
 * CategoryAdapter. The adapter's delete listener asks for confirmation before handing the category
 * and the adapter to CategoryDeleteClick. showCategoriaDialog serves both the add menu item, with
 * a fresh Category, and row taps, with the existing one; it inserts when the id is 0 and updates
 * otherwise.
 */
package com.lannotro.vendas.drawer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Category;
import app.sales.db.DatabaseHelper;
import app.listener.ValueListener;
import app.report.CategoriasLoader;
import app.report.CategoryDeleteClick;
import app.sales.ui.CategoryAdapter;
import app.util.AppUtils;

public class HomeLstCategoriasActivity extends AppCompatActivity {

	public CategoryAdapter categoriasAdapter;
	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_categorias_activity);
		
		categoriasAdapter = new CategoryAdapter(this, 0);
		// Only the action_excluir action is handled, and any other action from the adapter is
		// ignored.
		categoriasAdapter.deleteListener = new ValueListener() {
			@Override
			public void onValueChanged(int action, Object value) {
				if(action == R.id.action_excluir){
                    Category category = (Category) value;

                    new AlertDialog.Builder(HomeLstCategoriasActivity.this)
                            .setTitle(VMApp.getResourceString(R.string.excluir_categoria))
                            .setMessage(getString(R.string.deseja_apagar_a_categoria))
                            .setPositiveButton(getString(android.R.string.ok), new CategoryDeleteClick(HomeLstCategoriasActivity.this, category, categoriasAdapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
				}
			}
		};

		
		CategoriasLoader categoriasLoader = new CategoriasLoader(this);
		new Thread(categoriasLoader).start();
		
		listView = (ListView) findViewById(R.id.lvCategorias);
		
		listView.setAdapter(categoriasAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category item = categoriasAdapter.getItem(position);
                showCategoriaDialog(item);
            }
        });
	}
	
	public void showCategoriaDialog(final Category category) {
		
		// isNew is fixed before saving assigns an id, so a category inserted here still counts as
		// new and is added to the adapter exactly once.
		final boolean isNew = category.id == 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeLstCategoriasActivity.this);

		View view = getLayoutInflater().inflate(R.layout.activity_dialog_categoria, null);
		builder.setView(view);

		builder.setTitle(getString(R.string.categorias_de_produtos));
	
		final EditText referencia = (EditText) view.findViewById(R.id.txt_categoria_referencia);
		final EditText descricao = (EditText) view.findViewById(R.id.txt_categoria_ds_cat);
		
		final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		// criar referencia
		if(isNew){
			// A new category gets a suggested reference from nextSequence called with false. The
			// row id is taken later, on save, with true.
			category.reference = String.valueOf(db.nextSequence("categorias", false));
		}
		
		referencia.setText(category.reference);
		descricao.setText(category.description);
		
		final HomeLstCategoriasActivity activity = this;
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {					
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The edited values are copied back only on OK, so cancelling leaves an existing
				// category unchanged.
				category.reference = referencia.getText().toString();
				category.description = descricao.getText().toString();
				category.userId = AppUtils.getLoggedUserId(activity);

				SQLiteDatabase writableDatabase = db.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("referencia", category.reference);
				values.put("ds_cat", category.description);
				values.put("idusuario", Long.valueOf(category.userId));
				long id = category.id;
				if (id == 0L) {
					// The assignment inside valueOf stores the new id both on the category object
					// and in the inserted row.
					values.put("idcategoria", Long.valueOf(category.id = db.nextSequence("categorias", true)));
					writableDatabase.insert("categorias", null, values);
				} else {
					// An existing category is matched by idcategoria and has its reference,
					// description and user rewritten.
					writableDatabase.update("categorias", values, "idcategoria=?", new String[]{String.valueOf(id)});
				}

				if(isNew){
					// An edited row is the same object the adapter already holds, so
					// notifyDataSetChanged is enough to show the edit, and only new rows need add.
					categoriasAdapter.add(category);
				}
								
				categoriasAdapter.notifyDataSetChanged();

			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_lst_categorias, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case R.id.action_add_categoria:
			showCategoriaDialog(new Category());
			break;
		}
	      
		return true;
	}
}
