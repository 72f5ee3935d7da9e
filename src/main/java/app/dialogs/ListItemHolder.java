package app.dialogs;

import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Keeps the owning FingerprintDialog, fixed at construction.
 */
public class ListItemHolder extends FingerprintManagerCompat.AuthenticationCallback {

    public final FingerprintDialog pickerDialog;

    public ListItemHolder(FingerprintDialog pickerDialog) {
        this.pickerDialog = pickerDialog;
    }

    // A recognised finger closes the dialog and tells the caller (MainActivity passes no callback).
    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        pickerDialog.dialog.dismiss();
        if (pickerDialog.fingerprintCallback != null) {
            pickerDialog.fingerprintCallback.onSuccess();
        }
    }

    // An unknown finger keeps the dialog open; the sensor's own message is shown.
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (helpString != null) {
            Toast.makeText(pickerDialog.activity, helpString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (errString != null) {
            Toast.makeText(pickerDialog.activity, errString, Toast.LENGTH_SHORT).show();
        }
    }
}
