/*
 * Dialog save handler. It copies the description, start and end dates, credit value and minimum
 * percent from the dialog's widgets into the given Flex record. It sets the record's userId to the
 * logged-in user's id, saves it and updates its revision entry. Finally it reloads the activity's
 * list and dismisses the dialog.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lannotro.vendas.dlg.DateDisplayPicker;
import com.lannotro.vendas.drawer.HomeLstFlexActivity;

import app.sales.db.DatabaseHelper;
import app.sales.db.Flex;
import app.util.AppUtils;
import app.ui.AppHelpers;

public class FlexSaveClickListener implements DialogInterface.OnClickListener {
    public final HomeLstFlexActivity activity;
    public final Flex flexData;
    public final EditText monthField;
    public final DateDisplayPicker endMonth;
    public final DateDisplayPicker startMonth;
    /**
     * This EditText supplies creditValue, and DateTimePicker3 supplies minPercent.
     */
    public final EditText DateTimePicker2;
    public final EditText DateTimePicker3;

    public FlexSaveClickListener(HomeLstFlexActivity activity, Flex flexData, EditText monthField, DateDisplayPicker startMonth, DateDisplayPicker endMonth, EditText dateTimePicker2, EditText dateTimePicker3) {

        this.activity = activity;
        this.flexData = flexData;
        this.monthField = monthField;
        this.endMonth = endMonth;
        this.startMonth = startMonth;
        DateTimePicker2 = dateTimePicker2;
        DateTimePicker3 = dateTimePicker3;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Obtem o ultimo id
        final long lastId = AppUtils.getLoggedUserId(activity);

        flexData.description = monthField.getText().toString();
        // Only the inner date values of the existing startDate and endDate objects are replaced,
        // so both objects must already exist.
        flexData.startDate.date = startMonth.selectedDate;
        flexData.endDate.date = endMonth.selectedDate;
        flexData.creditValue = AppHelpers.readDouble(DateTimePicker2);
        flexData.minPercent = AppHelpers.readDouble(DateTimePicker3);
        flexData.userId = lastId;

        final DatabaseHelper db = DatabaseHelper.getInstance(activity.getApplicationContext());

        // Salva
        db.saveFlex(flexData);
        // Runs after saveFlex and is keyed on the "flex" table, the "idflex" column and the
        // record's current id.
        db.updateRevision("flex", "idflex", flexData.id);

        // Recarrega a lista
        activity.loadFlexes();

        // Fecha a janela
        dialog.dismiss();
    }
}
