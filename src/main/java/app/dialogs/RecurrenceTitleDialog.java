/*
 * Builds a non-cancelable confirmation dialog with a current/recurring choice and a confirm
 * checkbox, and passes both choices to a ConfirmCallback when OK is pressed. Cancel closes the
 * dialog without calling the callback.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.ConfirmCallback;

public class RecurrenceTitleDialog {
	public AlertDialog dialog;

	// Controles da view
	public View rbgOptions;
	public TextView tvMessage;
	public CheckBox vCheckConfirmar;
	public Button vBtnOk;
	public Button vBtnCancel;
	public RadioButton rbRecur;

	public ConfirmCallback listener;
	/**
	 * When true, ticking or unticking the checkbox enables or disables OK; when false, which is
	 * the default, the checkbox has no effect on the button.
	 */
	public boolean apenasChecar;

	public RecurrenceTitleDialog(Activity activity) {
		// setCancelable(false) stops back and outside touches from closing the dialog, so only the
		// two buttons dismiss it.
		dialog = new AlertDialog.Builder(activity)
				.setCancelable(false).create();

		View vRoot = activity.getLayoutInflater().inflate(R.layout.activity_dialog_recorrencia_titulo, null);
        dialog.setView(vRoot);

		// Instanciar os componentes da view
		tvMessage = (TextView) vRoot.findViewById(R.id.messageConfirm);
		vCheckConfirmar = (CheckBox) vRoot.findViewById(R.id.checkConfirm);
		vCheckConfirmar
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (apenasChecar) {
							vBtnOk.setEnabled(isChecked);
						}
					}
				});

		rbgOptions = vRoot.findViewById(R.id.rbg_opcoes);
		RadioButton rbAtual = (RadioButton) vRoot.findViewById(R.id.rbn_atual);
		rbRecur = (RadioButton) vRoot.findViewById(R.id.rbn_recorrentes);

		vBtnOk = (Button) vRoot.findViewById(R.id.confirmSubmitButton);
		// submitClick and cancelClick are field initializers, which run before this constructor
		// body, so both are already set here.
		vBtnOk.setOnClickListener(submitClick);

		vBtnCancel = (Button) vRoot.findViewById(R.id.confirmCancelButton);
		vBtnCancel.setOnClickListener(cancelClick);
	}

	public View.OnClickListener submitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The first argument is whether the recurring option is checked; the second is
				// whether the checkbox is ticked.
				listener.onConfirm(rbRecur.isChecked(),
						vCheckConfirmar.isChecked());
			}

			dialog.dismiss();
		}
	};

	public View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

}
