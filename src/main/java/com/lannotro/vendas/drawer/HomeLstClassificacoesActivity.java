/*
 * Lists classifications and edits them in a dialog that writes to the classificacoes table. A
 * ClassificacoesLoader runs on a separate thread with this activity, and the list shows rows
 * through an OptionsAdapter. The adapter's listener turns a delete action into a confirmation
 * dialog whose OK button runs ClassificationDeleteListener with the item and the adapter.
 * showClassificacaoDialog is reached from the add menu with a new Classificacao and from a row tap
 * with the existing one; an id of 0 means insert, and any other id means update.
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

import app.sales.db.Classificacao;
import app.sales.db.DatabaseHelper;
import app.listener.ValueListener;
import app.report.ClassificacoesLoader;
import app.report.ClassificationDeleteListener;
import app.sales.ui.OptionsAdapter;
import app.util.AppUtils;

public class HomeLstClassificacoesActivity extends AppCompatActivity {
	
	public OptionsAdapter classificacoesAdapter;
	
	public ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_lst_classificacoes_activity);

		classificacoesAdapter = new OptionsAdapter(this, 0);
        // The listener reacts only to action_excluir, and value is cast to Classificacao on the
        // assumption that the adapter passes its item.
        classificacoesAdapter.listener = new ValueListener() {
            @Override
            public void onValueChanged(int action, Object value) {
                if(action == R.id.action_excluir){
                    Classificacao classificacao = (Classificacao) value;

                    new AlertDialog.Builder(HomeLstClassificacoesActivity.this)
                            .setTitle(VMApp.getResourceString(R.string.excluir_classificacao))
                            .setMessage(getString(R.string.deseja_apagar_a_classificacao))
                            .setPositiveButton(getString(android.R.string.ok), new ClassificationDeleteListener(HomeLstClassificacoesActivity.this, classificacao, classificacoesAdapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        };

		ClassificacoesLoader classificacoesLoader = new ClassificacoesLoader(this);
		new Thread(classificacoesLoader).start();
		
		listView = (ListView) findViewById(R.id.lvClassif);
		
		listView.setAdapter(classificacoesAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Classificacao item = classificacoesAdapter.getItem(position);
                showClassificacaoDialog(item);
            }
        });

	}

    public void showClassificacaoDialog(final Classificacao classificacao){
        // Captured before saving, because the save assigns a real id; without this flag a newly
        // inserted item could not be told apart and would not be added to the list.
        final boolean isNew = classificacao.id == 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeLstClassificacoesActivity.this);

        View view = getLayoutInflater().inflate(R.layout.activity_dialog_classificacoes, null);
        builder.setView(view);

        builder.setTitle(getString(R.string.classificacoes));

        final EditText referencia = (EditText) view.findViewById(R.id.txt_classif_referencia);
        final EditText classifDescricao = (EditText) view.findViewById(R.id.txt_classif_ds_classif);

        final DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        // criar referencia
        if(isNew){
            classificacao.reference = String.valueOf(db.nextSequence("categorias", false));
        }

        // For an existing item these fields show its stored values, and for a new one the
        // suggested reference and an empty description.
        referencia.setText(classificacao.reference);
        classifDescricao.setText(classificacao.description);

        final HomeLstClassificacoesActivity activity = this;

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The object is changed only inside the OK handler, so cancel discards whatever
                // was typed.
                classificacao.reference = referencia.getText().toString();
                classificacao.description = classifDescricao.getText().toString();

                // Each save stamps the row with the logged-in user, including edits to rows that
                // another user created.
                classificacao.userId = AppUtils.getLoggedUserId(activity);

                SQLiteDatabase writableDatabase = db.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("referencia", classificacao.reference);
                values.put("ds_classif", classificacao.description);
                values.put("idusuario", Long.valueOf(classificacao.userId));
                long id = classificacao.id;
                if (id == 0L) {
                    // A new id comes from nextSequence with true and is stored on the object
                    // through the inner assignment, so any later edit of the same item follows the
                    // update path.
                    values.put("idclassif", Long.valueOf(classificacao.id = db.nextSequence("classificacoes", true)));
                    writableDatabase.insert("classificacoes", null, values);
                } else {
                    // An update rewrites reference, description and user for the row whose
                    // idclassif matches.
                    writableDatabase.update("classificacoes", values, "idclassif=?", new String[]{String.valueOf(id)});
                }

                if(isNew){
                    // New items are appended at the end of the adapter rather than reloaded from
                    // the database, so the list order may differ from the loader's until the
                    // screen is rebuilt.
                    classificacoesAdapter.add(classificacao);
                }

                classificacoesAdapter.notifyDataSetChanged();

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
		getMenuInflater().inflate(R.menu.menu_lst_classificacoes, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		// A new Classificacao has id 0, which makes the dialog treat it as an insert.
		case R.id.action_add_classif:
			Classificacao classificacao = new Classificacao();
            showClassificacaoDialog(classificacao);
			break;
		}
	      
		return true;
	}
}
