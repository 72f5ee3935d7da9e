/*
 * Dialog OK handler that reads the trimmed name from the field. It shows an "invalid name" message
 * when the result is empty and otherwise starts the activity's SaveSellerTask with that name.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.drawer.ListaVendedoresActivity;

import app.ui.AppHelpers;
import app.util.AppUtils;

public class NewSellerClickListener implements DialogInterface.OnClickListener {
    public final ListaVendedoresActivity activity;
    public final EditText nameField;

    public NewSellerClickListener(ListaVendedoresActivity act, EditText nomeView) {
        this.activity = act;
        this.nameField = nomeView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = AppHelpers.readTrimmedText(this.nameField);
        // Only a zero-length result is rejected, and any other text goes on to be saved.
        if (name.length() == 0) {
            AppUtils.showMessage(this.activity, "Nome inválido.");
        } else {
            this.activity.new SaveSellerTask(this.activity, name).execute();
        }
    }
}
