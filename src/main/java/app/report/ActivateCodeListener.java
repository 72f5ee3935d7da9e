/*
 * Dialog button handler that reads the text typed into the given EditText, trimmed by
 * AppHelpers.readTrimmedText, and hands it to the activity's activateWithCode. It keeps no state
 * beyond the two references.
 */
package app.report;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.AppHelpers;

import com.lannotro.vendas.drawer.AtivarCodVendedorOnlineActivity;

public class ActivateCodeListener implements DialogInterface.OnClickListener {

    public final AtivarCodVendedorOnlineActivity activity;
    public final EditText inputField;

    public ActivateCodeListener(AtivarCodVendedorOnlineActivity activity, EditText codigo) {
        this.activity = activity;
        this.inputField = codigo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = AppHelpers.readTrimmedText(inputField);
        activity.activateWithCode(code);
    }
}
