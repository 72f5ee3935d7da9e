/*
 * Builds a non-cancelable AlertDialog for editing an email subject and body. Each field is
 * pre-filled and capped at a length the caller gives. Three listener fields hold the actions: save
 * passes both texts to the ItemMarker callback and dismisses, clear empties both fields, and
 * cancel only dismisses. The dialog's own OK, Cancel and Limpar buttons are created with null
 * listeners.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.listener.ItemMarker;

import com.lannotro.vendas.global.R;

public class EmailInfoDialog {
    public ItemMarker callback;
    public AlertDialog dialog;
    public EditText subjectEdit;
    public EditText bodyEdit;

    /**
     * The callback is optional. When it is null, Save skips the hand-off but still dismisses, so
     * it then acts like Cancel.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (EmailInfoDialog.this.callback != null) {
                EmailInfoDialog.this.callback.onItemMark(EmailInfoDialog.this.subjectEdit.getText().toString(), EmailInfoDialog.this.bodyEdit.getText().toString());
            }
            EmailInfoDialog.this.dialog.dismiss();
        }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EmailInfoDialog.this.subjectEdit.setText("");
            EmailInfoDialog.this.bodyEdit.setText("");
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            EmailInfoDialog.this.dialog.dismiss();
        }
    };

    public EmailInfoDialog(Activity activity, String assunto, int assuntoMax, String corpo, int corpoMax, ItemMarker callback) {
        this.callback = callback;
        // setCancelable(false) stops back presses and outside touches from closing the dialog.
        // Only a button or an explicit dismiss() closes it.
        this.dialog = new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).setNeutralButton(R.string.Limpar, null).setCancelable(false).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_email_info, null);
        this.dialog.setView(dialogView);
        if (this.dialog.getWindow() != null) {
            // The window can be null, hence the check.
            this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.subjectEdit = (EditText) dialogView.findViewById(R.id.txt_email_info_assunto);
        this.subjectEdit.setText(assunto);
        // The LengthFilter replaces any earlier filters on the field and blocks typing past
        // assuntoMax characters. setText runs before the filter is set, so a longer initial
        // subject is not cut.
        this.subjectEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(assuntoMax)});
        this.bodyEdit = (EditText) dialogView.findViewById(R.id.txt_email_info_corpo);
        this.bodyEdit.setText(corpo);
        // Same ordering as the subject: the body text is set first, then capped at corpoMax for
        // later edits.
        this.bodyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(corpoMax)});
    }
}
