/*
 * Holds a reusable text-prompt dialog: the nested class inflates a label and an edit box into an
 * AlertDialog.Builder, fills them, and sends the typed text to a callback when OK is pressed. The
 * caller gets only the builder and must create and show the dialog itself.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.CodeInputCallback;

public class InputTextDialogs {

    public final static char message[] = {'I', 'n', 'f', 'o', 'r', 'm', 'e', ' ', 'a', ' ', 's', 'e', 'n', 'h', 'a'};
    public final static char id[] = {'S', 'E', 'C', 'R', 'E', 'T', '_', '1'};
    public final static char suffix[] = {'S', 'E', 'C', 'R', 'E', 'T', '_', '2'};
    public static char[] invalid = {'S', 'e', 'n', 'h', 'a', ' ', 'i', 'n', 'v', 'á', 'l', 'i', 'd', 'a', '.'};

    public static class InputTextDialog {
        public final AlertDialog.Builder builder;
        /**
         * Read only once, in the constructor; changing it afterwards does not alter the edit box.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT;
        public TextView label;
        public EditText input;

        public InputTextDialog(Activity activity, final String labelStr, final String value, final CodeInputCallback callback) {
            this.builder = new AlertDialog.Builder(activity);
            final View view = activity.getLayoutInflater().inflate(R.layout.app_input_text_dialog, null);
            this.builder.setView(view);
            // Not cancelable, so back presses and outside touches leave it open and only the
            // buttons close it.
            this.builder.setCancelable(false);
            this.label = (TextView) view.findViewById(R.id.lbl_input_text_app);
            this.input = (EditText) view.findViewById(R.id.txt_input_text_app);
            this.input.setInputType(inputType);
            this.label.setText(labelStr);
            this.input.setText(value);
            this.builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog; with a null callback OK does the same.
                    if (callback != null) {
                        callback.onInput(input.getText().toString());
                    }
                }
            });
            this.builder.setNegativeButton(android.R.string.cancel, null);
        }
    }

}
