/*
 * Confirmation dialog with a message, an optional checkbox and submit/cancel buttons, configured
 * through chainable setters that each return this. When requireCheck is on, toggling the checkbox
 * enables or disables submit. Either button reports the checkbox state to its callback and then
 * dismisses the dialog. The dialog is not cancelable, so only the two buttons close it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.listener.BooleanCallback;

public class ConfirmCheckDialog {
	/**
	 * The flag is read on each checkbox change, not when it is set, so it only affects later
	 * toggles.
	 */
	public boolean requireCheck;

	public AlertDialog dialog;

	public TextView messageView;
	public CheckBox checkBox;

	public Button submitButton;
	public Button cancelButton;

	public BooleanCallback submitCallback;
	public BooleanCallback cancelCallback;

	public ConfirmCheckDialog(Activity activity) {
		dialog = new AlertDialog.Builder(activity).setCancelable(false).create();

		View dialogView = activity.getLayoutInflater().inflate(R.layout.activity_dialog_confirm_check, null);
		dialog.setView(dialogView);

		messageView = dialogView.findViewById(R.id.messageConfirm);

		checkBox = dialogView.findViewById(R.id.checkConfirm);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This listener fires only when the state changes. Turning requireCheck on does
				// not by itself disable submit, so callers pair it with setSubmitEnabled(false) or
				// with a setChecked call that changes the box.
				if (requireCheck) {
					submitButton.setEnabled(isChecked);
				}
			}
		});

		submitButton = dialogView.findViewById(R.id.confirmSubmitButton);
		// submitListener and cancelListener are field initializers, which Java runs before the
		// constructor body, so they are already set here even though they are declared below.
		submitButton.setOnClickListener(submitListener);

		cancelButton = dialogView.findViewById(R.id.confirmCancelButton);
		cancelButton.setOnClickListener(cancelListener);
	}

	public ConfirmCheckDialog setSubmitEnabled(Boolean isEnabled) {
		submitButton.setEnabled(isEnabled);

		return this;
	}

	public ConfirmCheckDialog setRequireCheck(Boolean isRequired) {
		this.requireCheck = isRequired;

		return this;
	}

	/**
	 * Goes through the checkbox's change listener, so with requireCheck on this also updates the
	 * submit button whenever the state changes.
	 */
	public ConfirmCheckDialog setChecked(Boolean isChecked) {
		this.checkBox.setChecked(isChecked);

		return this;
	}

	public ConfirmCheckDialog setCheckVisible(Boolean isVisible) {
		int visibility = isVisible ? View.VISIBLE : View.GONE;
		this.checkBox.setVisibility(visibility);

		return this;
	}

	public ConfirmCheckDialog setShowCancelButton(Boolean isVisible) {
		this.cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);

		return this;
	}

	/**
	 * Draws attention to the checkbox (bold, accent colour) when the user is expected to tick it;
	 * false restores the plain text.
	 */
	public ConfirmCheckDialog setHighlightCheck(Boolean isHighlighted) {
		this.checkBox.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
		if (isHighlighted) {
			this.checkBox.setTextColor(this.checkBox.getResources().getColor(R.color.colorAccent));
		} else {
			// Copies the message's colour state list so the plain checkbox text matches the
			// message text.
			this.checkBox.setTextColor(this.messageView.getTextColors());
		}

		return this;
	}

	public View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (submitCallback != null) {
				// Both callbacks receive the checkbox state, so callers can tell a checked confirm
				// from an unchecked one.
				submitCallback.onResult(checkBox.isChecked());
			}

			dialog.dismiss();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (cancelCallback != null) {
				cancelCallback.onResult(checkBox.isChecked());
			}

			dialog.dismiss();
		}
	};
}
