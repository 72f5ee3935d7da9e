/*
 * Prepares a non-cancelable code-entry AlertDialog.Builder that the caller creates and shows. On
 * OK, the typed code goes first to the optional callback and then to an ActivateDigitalCodeTask.
 * On success the task's result broadcasts a license update and opens the license dialog; on
 * failure it shows the task's error message.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotro.vendas.global.R;

import app.license.LicenseDialog;
import app.listener.CodeInputCallback;
import app.util.AppUtils;

public class CodeInputDialog {
	public final AlertDialog.Builder builder;
	public EditText codeField;

	public CodeInputDialog(final Activity activity, final CodeInputCallback callback) {
		builder = new AlertDialog.Builder(activity);

		View dialogView = activity.getLayoutInflater().inflate(R.layout.app_input_codigo_digital_dialog, null);

		builder.setView(dialogView);
		builder.setCancelable(false);

		codeField = dialogView.findViewById(R.id.txt_input_codigo_digital_app);
		codeField.setText("");

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					// The callback receives the raw text before activation runs, whatever its
					// outcome, even when the text is empty.
					callback.onInput(codeField.getText().toString());
				}

				final String inputCode = codeField.getText().toString();
				new ActivateDigitalCodeTask(activity, inputCode) {
					@Override
					public void onPostExecute(Boolean result) {
						// Hides the task's progress dialog only if it is still on screen.
						if (context != null && this.progressDialog.isShowing()) {
							this.progressDialog.dismiss();
						}

						if (result) {
							// This is a local broadcast, so only receivers registered in this app
							// process learn that the license changed.
							LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("com.lannotro.vendas.widget.LICENCE_UPDATE"));

							new LicenseDialog(activity).show();
						} else {
							AppUtils.showMessage(activity, errorMessage);
						}

					}
				}.execute();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, null);
	}

}
