/*
 * Saves a new price table entered in a dialog, unless the logged-in user already has one with the
 * same code. onClick reads the dialog fields into a PriceTable, counts matching rows in tabprecos,
 * and then either saves the entry and appends it to the activity's list or shows a message. The
 * dialog is dismissed either way.
 */
package app.report;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.lannotro.vendas.drawer.HomeLstTabPrecosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.LabelValue;
import app.sales.db.PriceTable;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class PriceTableSaveListener implements DialogInterface.OnClickListener {

    public final HomeLstTabPrecosActivity activity;
    public final EditText editCode;
    public final int type;
    public final EditText editDescription;
    public final EditText editValue;
    public final Spinner spinner;

    public PriceTableSaveListener(HomeLstTabPrecosActivity a, EditText editCode, int type, EditText editDescription, EditText editValue, Spinner spinner){
        activity = a;
        this.editCode = editCode;
        this.type = type;
        this.editDescription = editDescription;
        this.editValue = editValue;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface d, int which){
        long userId = AppUtils.getLoggedUserId(activity);
        // The amount is read from editCode, the code from editDescription and the description from
        // editValue, in the order the fields were passed in.
        double val = AppHelpers.readDouble(editCode);
        // Type 0 keeps the amount positive and every other type makes it negative; for type 1 and
        // an amount of 5, discount is -5.0 and kind is D, while any type above 1 gives kind P.
        int operation = type == 0 ? 1 : - 1;
        PriceTable priceTable = new PriceTable();

        priceTable.tableCode = editDescription.getText().toString();
        priceTable.description = editValue.getText().toString();
        priceTable.discount = (double) operation * val;
        // The selected spinner item must be a LabelValue; its key becomes the active flag.
        priceTable.activeFlag = ((LabelValue) spinner.getSelectedItem()).key;
        priceTable.webId = userId;
        priceTable.kind = type == 0 ? "A" : type == 1 ? "D" : "P";

        DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());

        String tabEdit = priceTable.tableCode;

        SQLiteDatabase dbConn = db.getReadableDatabase();
        // Counts tables with the same referencia for this user; the code is bound as a parameter
        // and the user id is appended as a number.
        StringBuilder sqlBuilder = AppHelpers.buildFiveStrings("SELECT  count(", "idtabpreco", ") FROM ", "tabprecos", " where ");
        sqlBuilder.append("referencia")
                .append(" = ? and ");

        sqlBuilder.append("idusuario")
                .append(" = ")
                .append(String.valueOf(userId));
        String sql = sqlBuilder.toString();
        Cursor c = dbConn.rawQuery(sql, new String[] { tabEdit });
        boolean ok = false;

        if(c != null){
            if(c.moveToFirst())
                ok = (c.getInt(0) > 0);

            c.close();
        }

        // Saves only when no match was found; updateRevision receives the id that priceTable holds
        // after savePriceTable.
        if(!ok){
            db.savePriceTable(priceTable);
            db.updateRevision("tabprecos", "idtabpreco", priceTable.id);

            activity.adapter.add(priceTable);
            activity.adapter.notifyDataSetInvalidated();
        } else
            AppUtils.showMessage(activity, String.format(activity.getString(R.string.o_codigo_ja_existe), priceTable.tableCode));

        d.dismiss();
    }

}
