/*
 * Builds and shows the "new price table" dialog when the callback delivers a price type. It
 * inflates the dialog layout and fills the code field from describeTabPrecos, passing whether the
 * customer has an agent. It puts the active spinner on its first yes/no entry and the type spinner
 * on the received type. It also wires a type-change listener that is given the percent field.
 * Pressing OK hands the fields to a PriceTableSaveListener, and Cancel just closes the dialog.
 */
package app.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;
import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.ui.SimNaoAdapter;

public class NewPriceTableDialogListener implements ErrorListener {
    public final HomeLstTabPrecosActivity activity;

    public NewPriceTableDialogListener(HomeLstTabPrecosActivity context) {
        this.activity = context;
    }

    @Override
    public void onError(Object value) {
        // The value must be an Integer. Any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing. It is used as a spinner position, so only 0 to 2 match
        // the three labels built below.
        int priceType = (Integer) value;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View dialogView = this.activity.getLayoutInflater().inflate(R.layout.activity_dialog_tabpreco, null);
        builder.setView(dialogView);
        String string = this.activity.getString(R.string.nova_tabela_de_precos);
        builder.setTitle(string);
        EditText codeField = (EditText) dialogView.findViewById(R.id.txt_tab_preco_referencia);
        EditText descField = (EditText) dialogView.findViewById(R.id.txt_tab_preco_ds_tab);
        Spinner typeSpinner = (Spinner) dialogView.findViewById(R.id.cmb_tipo_tab);
        EditText discountPercent = (EditText) dialogView.findViewById(R.id.txt_tab_preco_perc_acres_desc);
        Spinner yesno = (Spinner) dialogView.findViewById(R.id.cmbAtivo);
        yesno.setAdapter(new SimNaoAdapter(this.activity, 0));
        yesno.setSelection(0);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.activity);
        String newId = databaseHelper.describeTabPrecos(Customer.getInstance().hasAgent());
        codeField.setText(newId);
        // The array order fixes the positions: 0 is acrescimo, 1 is desconto and 2 is
        // produtos_avulsos. The same indices come in as priceType and go out as the selected
        // position on OK.
        String[] typeLabels = {VMApp.getResString(R.string.acrescimo), VMApp.getResString(R.string.desconto), VMApp.getResString(R.string.produtos_avulsos)};
        typeSpinner.setAdapter(new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_dropdown_item, typeLabels));
        typeSpinner.setSelection(priceType);
        typeSpinner.setOnItemSelectedListener(new PriceTypeSelectedListener(this.activity, discountPercent));
        // The save listener gets the spinner's type choice, together
        // with the fields as they are when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new PriceTableSaveListener(activity, discountPercent, typeSpinner.getSelectedItemPosition(), codeField, descField, yesno).onClick(dialog, which);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
