/*
 * Non-cancelable dialog around a signature pad. show() displays it, loads the initial image and
 * attaches its own button handlers. OK encodes the drawn signature as Base64 and hands it to the
 * callback, Clear wipes the pad and keeps the dialog open, and Cancel closes without calling back.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.AssinaturaView;

import app.listener.SignatureCallback;

public class SignatureDialog {
	public AlertDialog dialog;

	public String signatureImage;
	public AssinaturaView signaturePad;

	public SignatureCallback callback;

	/**
	 * Construct a signature dialog
	 *
	 * @param activity Activity that holds the dialog
	 */
	public SignatureDialog(Activity activity, String initialImage, SignatureCallback callback) {
		this.signatureImage = initialImage;
		this.callback = callback;
		// The buttons get null listeners here; show() later replaces their click handling.
		this.dialog = new AlertDialog
				.Builder(activity)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(R.string.Limpar, null)
				.setCancelable(false)
				.create();

		LayoutInflater inflater = activity.getLayoutInflater();
		View content = inflater.inflate(R.layout.activity_dialog_assinatura, null);

		this.dialog.setView(content);
		this.signaturePad = content.findViewById(R.id.pad_assinatura);
	}

	public void show() {
		this.dialog.show();
		// The buttons only exist once the dialog is shown
		this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(acceptListener);
		this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
		// A View listener set directly on a button replaces AlertDialog's dismiss-on-click, which
		// is why Clear leaves the dialog open.
		this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(clearListener);
		// The initial image is reloaded on every show, so reopening starts from that image rather
		// than from the last drawing.
		this.signaturePad.setImageBitmap(signatureImage);
	}

	public View.OnClickListener acceptListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The signature is captured when OK is pressed, and the callback receives only the
			// encoded string.
			String encodedImage = AssinaturaView.toBase64(signaturePad.captureBitmap());

			if (callback != null) {
				callback.onSignature(encodedImage);
			}

			dialog.dismiss();
		}
	};

	public View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			signaturePad.signaturePath.reset();
			signaturePad.signatureBitmap = null;
			// postInvalidate schedules a redraw of the now empty pad.
			signaturePad.postInvalidate();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.dismiss();
		}
	};
}
