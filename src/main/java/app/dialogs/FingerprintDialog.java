/*
 * Builds a titled dialog for identifying the user by fingerprint, and starts a fingerprint read
 * inside the same constructor. It first checks for sensor hardware and then for an enrolled
 * fingerprint. If either is missing, it shows a long toast and returns, leaving fingerprintHelper
 * and cancellationSignal null. Otherwise the read goes through FingerprintManagerCompat with a
 * ListItemHolder built from this dialog as the authentication callback, and cancellationSignal is
 * the signal that read listens to. The dialog is created here but not shown.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils2;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

/*
    Usada para identificação do usuário através da leitura da digital
 */
public class FingerprintDialog {

    public final AlertDialog dialog;
    public final Activity activity;
    public final FingerprintCancel cancelHandle;
    /**
     * Both of these stay null when the sensor or enrollment check fails, so code that uses them
     * must allow for that.
     */
    public androidx.core.hardware.fingerprint.FingerprintManagerCompat fingerprintHelper;
    public androidx.core.os.CancellationSignal cancellationSignal;
    public final FingerprintCallback fingerprintCallback;


    public interface FingerprintCancel {
    }

    public interface FingerprintCallback {

        void onSuccess();
    }


    public FingerprintDialog(Activity activity, boolean cancelable, final FingerprintCallback fingerprintCallback) {

        this.activity = activity;
        this.fingerprintCallback = fingerprintCallback;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(VMApp.resString(R.string.impressao_digital));

        // Back presses and outside taps never close the dialog. The only button is the Cancel
        // added below when cancelable is true, and its null listener simply dismisses.
        builder.setCancelable(false);

        if (cancelable) {

            builder.setNegativeButton(android.R.string.cancel, null);
        }

        dialog = builder.create();

        View view = activity.getLayoutInflater().inflate(R.layout.fingerprint_dialog, null);
        dialog.setView(view);

        cancelHandle = new FingerprintCancel() {
        };

        // Hardware is checked before enrollment, so a device without a sensor only ever sees the
        // first toast.
        boolean hasSensor = AppUtils2.hasFingerprintHardware();

        if (!hasSensor) {

            Toast.makeText(activity,
                    VMApp.resString(R.string.sem_sensor_de_impressao_digital_no_aparelho),
                    Toast.LENGTH_LONG).show();

            // Returning here leaves the dialog built but with no read started.
            return;
        }

        boolean hasRegistered = AppUtils2.hasEnrolledFingerprint();
        if (!hasRegistered) {

            Toast.makeText(activity,
                    VMApp.resString(R.string.nenhuma_impressao_digital_cadastrada_no_aparelho),
                    Toast.LENGTH_LONG).show();

            return;
        }

        fingerprintHelper = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(activity);
        cancellationSignal = new androidx.core.os.CancellationSignal();
        ListItemHolder helper = new ListItemHolder(this);

        androidx.core.os.CancellationSignal cancelSignal = cancellationSignal;

        // The read starts only on API 23 or later and only when the platform FingerprintManager
        // service exists; otherwise no read begins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = activity.getSystemService(FingerprintManager.class);

            if (manager != null) {
                CancellationSignal sig = cancelSignal != null ? (CancellationSignal) cancelSignal.getCancellationSignalObject() : null;
                // Authenticates with no crypto object, flags 0 and no handler. Results go to
                // helper, and the read is tied to cancellationSignal.
                fingerprintHelper.authenticate(null, 0 /* flags */, cancelSignal, helper, null);
            }
        }
    }

}
