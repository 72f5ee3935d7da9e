/*
 * Shows a non-cancelable text-entry dialog with a title, initial text, an info note with
 * FileConstants.COMMA turned into line separators, and a length cap. OK sends the typed text to
 * the callback and closes. Cancel only closes. The neutral button refills the default text and
 * keeps the dialog open. The buttons are created with null listeners, and show() replaces their
 * click handlers after the dialog is shown, so closing depends only on these handlers.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.listener.MessageListener;
import app.util.FileConstants;

import com.lannotro.vendas.global.R;

public class TagHolderDialog {

	public AlertDialog dialog;
	public EditText input;
	public String defaultText = "";
	public MessageListener callback;

	public TagHolderDialog(Activity context, String title, String text, String defText, String info, int maxCharSize, MessageListener callback) {
		this.callback = callback;
		this.defaultText = defText;
		
		dialog = new AlertDialog.Builder(context).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(R.string.padrao, null)
				.setCancelable(false).create();
		
		LayoutInflater layoutInflater = context.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_tag_holder, null);
		dialog.setView(view);
		if(dialog.getWindow() != null) {
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		TextView tvTitle = (TextView) view.findViewById(R.id.txt_text_title);
		input = (EditText) view.findViewById(R.id.edt_tag_holder_dialog);
		TextView tvInfo = (TextView) view.findViewById(R.id.txt_info_template);
		
		tvTitle.setText(title);
		input.setText(text);
		tvInfo.setText(info.replace(FileConstants.COMMA, FileConstants.LINE_SEPARATOR));
		// The filter is set after the initial text, so it limits typing and later resets but not
		// the text passed in.
		input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxCharSize) });
	}

	public void show() {
		dialog.show();
		
		// getButton returns buttons only after show(), so the handlers must be attached here and
		// show() must be used instead of calling dialog.show() directly.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(okListener);
		
		button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		button.setOnClickListener(cancelListener);
		
		button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		button.setOnClickListener(resetListener);
	}

	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (callback != null) {
				callback.onMessage(input.getText().toString());
			}
			dialog.dismiss();
		}
	};

	public View.OnClickListener resetListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is not dismissed here, so the user can edit the restored default before
			// confirming.
			input.setText(defaultText);
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

}
