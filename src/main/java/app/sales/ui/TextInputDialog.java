package app.sales.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Text entry dialog of the settings list (PropertyItem). Subclasses receive the result in
 * onClose(ok); the typed text is in editText, and setText keeps it in text.
 */
public class TextInputDialog {

	public final Context context;
	public final int inputType;
	public CharSequence title;
	public String text = "";
	public EditText editText;
	public AlertDialog dialog;

	public TextInputDialog(Context context, int inputType) {
		this.context = context;
		this.inputType = inputType;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		if (editText != null && !editText.getText().toString().equals(this.text)) {
			editText.setText(this.text);
		}
	}

	/** Called once when the dialog closes: ok is true for the OK button. */
	public void onClose(boolean ok) {
	}

	public void show(Bundle state) {
		editText = new EditText(context);
		editText.setInputType(inputType);
		editText.setSingleLine((inputType & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
		editText.setText(text);
		editText.setSelection(editText.getText().length());
		final boolean[] closedWithOk = {false};
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						closedWithOk[0] = true;
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onClose(closedWithOk[0]);
			}
		});
		dialog.show();
	}
}
