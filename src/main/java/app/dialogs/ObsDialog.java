/*
 * Shows a non-cancelable text-entry dialog with a title, initial text and a length cap, and hands
 * the entered text to a MessageListener on OK. The constructor only builds the dialog. show() must
 * be used instead of dialog.show(), because it attaches the three button listeners and
 * AlertDialog's buttons only exist once the dialog is shown. OK reports the text and closes,
 * Cancel closes, and Clear empties the field while keeping the dialog open.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.listener.MessageListener;
import com.lannotro.vendas.global.R;

public class ObsDialog {

    public AlertDialog dialog;
    public EditText input;

    public MessageListener callback;

    public ObsDialog(Activity activity, String title, String text, int maxLength, MessageListener cb) {

        this.callback = cb;
        // The buttons get null listeners here and are replaced in show(); with the default
        // handling, Clear would also close the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.Limpar, null)
                .setCancelable(false)
                .create();

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_obs, null);
        dialog.setView(view);
        // getWindow can return null, so the full-width, wrap-height layout is applied only when a
        // window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) view.findViewById(R.id.txt_tit_obs_dialog)).setText(title);
        input = (EditText) view.findViewById(R.id.txt_obs_dialog);
        input.setText(text);
        // The filter is set after the initial text, so it limits later typing and pasting but does
        // not trim what is already there. For example, ten characters of initial text with
        // maxLength 5 stay ten.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        input.setFilters(filterArray);
    }

    public void show() {

        dialog.show();
        // The listeners are attached right after show() because getButton returns the buttons only
        // once the dialog has been shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(confirmListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(clearListener);
    }

    public View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            input.setText("");
        }
    };

    /**
     * The text is reported untrimmed, and with no callback the dialog still closes.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onMessage(input.getText().toString());
            }

            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };
}
