/*
 * Save handler for the price table dialog. It copies name, code, category and a signed discount
 * from the dialog widgets into the PriceTable, saves it, records a revision for its id, and
 * invalidates the activity's adapter before closing the dialog.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.sales.db.DatabaseHelper;
import app.sales.db.LabelValue;
import app.sales.db.PriceTable;
import app.ui.AppHelpers;
import app.util.AppUtils;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;

public class SaveTabPrecoListener implements DialogInterface.OnClickListener {

    public final HomeLstTabPrecosActivity activity;
    public final EditText valueField;
    public final Activity context;
    public final Spinner typeSpinner;
    public final PriceTable priceTable;
    public final EditText nameField;
    public final EditText codeField;
    public final Spinner categorySpinner;

    /**
     * Parameter names are swapped relative to the fields: the HomeLstTabPrecosActivity named
     * context is stored in activity, and the Activity named activity is stored in context.
     */
    public SaveTabPrecoListener(HomeLstTabPrecosActivity context, EditText valueEditText, Activity activity, Spinner typeSpinner, PriceTable priceTable, EditText nameEditText, EditText codeEditText, Spinner categorySpinner) {
        this.activity = context;
        this.valueField = valueEditText;
        this.context = activity;
        this.typeSpinner = typeSpinner;
        this.priceTable = priceTable;
        this.nameField = nameEditText;
        this.codeField = codeEditText;
        this.categorySpinner = categorySpinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        double discount = AppHelpers.readDouble(valueField);
        long webId = AppUtils.getLoggedUserId(context);
        // Spinner position 0 keeps the entered value positive; any other position negates it. For
        // example, 5 with position 1 stores a discount of -5.
        int operator = (typeSpinner.getSelectedItemPosition() == 0 ? 1 : -1);
        priceTable.description = nameField.getText().toString();
        priceTable.tableCode = codeField.getText().toString();
        // The category spinner must hold LabelValue items, because the selection is cast and its
        // key becomes activeFlag.
        priceTable.activeFlag = ((LabelValue) categorySpinner.getSelectedItem()).key;
        priceTable.discount = (operator * discount);
        priceTable.webId = webId;

        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.savePriceTable(priceTable);
        // Runs after savePriceTable, so it uses priceTable.id as it stands after the save.
        db.updateRevision("tabprecos", "idtabpreco", priceTable.id);

        this.activity.adapter.notifyDataSetInvalidated();

        dialog.dismiss();
    }
}
