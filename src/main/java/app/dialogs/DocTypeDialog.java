/*
 * Builds a dialog that lists the document types from the database in an editable list and lets the
 * user append blank entries, delete entries and save. Clicking save writes every non-null entry in
 * the adapter through insertDocType, then calls the optional callback and closes the dialog.
 * Deleting removes the row from the tipos_doctos_emp table by matching idtipodoc against the
 * entry's name, then drops the entry from the adapter. The adapter is created after the button
 * listeners, which works because those listeners only read it when clicked, after construction has
 * finished.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannotro.vendas.global.R;

import app.sales.ui.TipoDocAdapter;
import app.listener.CategoryActions;
import app.listener.SaveCallback;
import app.sales.db.DatabaseHelper;
import app.sales.db.Tag;

public class DocTypeDialog {

    public final Activity activity;
    public final Dialog dialog;

    public ListView docTypeList;
    public ImageView addButton, saveButton;

    public TipoDocAdapter adapter;

    public DocTypeDialog(final Activity activity, final SaveCallback callback) {
        this.activity = activity;

        // Cria a dialog
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.activity_dialog_tipo_doc_emp);

        // Localiza a listview para atribuir o adapter
        docTypeList = dialog.findViewById(R.id.lvTipoDocEmp);

        // Adiciona a action do botao de adicionar
        addButton = dialog.findViewById(R.id.img_menu_add_tipo_doc_emp);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends a blank Tag built from an empty string and zero; it reaches the database
                // only when save is clicked.
                adapter.add(new Tag("", 0));
            }
        });
        // Adiciona o botao de salvar
        final DatabaseHelper db = DatabaseHelper.getInstance(activity);

        saveButton = dialog.findViewById(R.id.img_menu_salvar_tipo_doc_emp);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry goes to insertDocType, including those loaded from the database at
                // construction, not only the ones added in this dialog.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Tag template = adapter.getItem(i);

                    if (template != null) {
                        db.insertDocType(template);
                    }
                }
                if (callback != null)
                    callback.onSaved();

                dialog.dismiss();
            }
        });

        adapter = new TipoDocAdapter(activity, new CategoryActions() {
            @Override
            public void onDelete(final Object item) {
                final Tag template = (Tag) item;

                if (template == null)
                    return;

                // Remove este item do banco de dados
                db.getWritableDatabase().delete("tipos_doctos_emp",
                        "idtipodoc = ?", new String[]{template.name});

                // Remove o item da lista
                adapter.remove(template);
            }

            @Override
            public void onEdit(final Object item) {
            }
        });
        adapter.addAll(db.listTiposDoctos(false));

        docTypeList.setAdapter(adapter);
    }
}
