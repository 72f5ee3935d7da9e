/*
 * Sets a new unlock pattern in two rounds. The first drawing must join at least four points and is
 * kept in drawnPattern; pressing the button, now labelled to continue, clears the grid for a
 * second drawing. Only a second drawing equal to the first arms the button to save the pattern
 * through AppConfig and close the dialog. Cancel closes without saving, and back or an outside
 * touch does not close it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eftimoff.patternview.PatternView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;

import java.util.Locale;

public class PatternLockDialog {

    public final AlertDialog dialog;
    public final PatternView patternView;
    public Button okButton;
    public String drawnPattern;

    public PatternLockDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(VMApp.getResourceString(R.string.desenho_de_desbloqueio))
                .setCancelable(false);
        dialog = builder.create();
        final View view = activity.getLayoutInflater().inflate(R.layout.lock_pattern_config_dialog, null);
        dialog.setView(view);
        okButton = (Button) view.findViewById(R.id.ok);
        // Stays disabled until a valid first drawing exists.
        okButton.setEnabled(false);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        // cancelListener is a field initializer, and those run before the constructor body, so it
        // is already set here.
        cancelButton.setOnClickListener(cancelListener);

        patternView = (PatternView) view.findViewById(R.id.patternView);
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // A null drawnPattern means this is the first round.
                if (drawnPattern == null) {
                    drawnPattern = patternView.getPatternString();
                    // Splitting the pattern string on "&" must give at least four parts, the 4
                    // shown in the message. A shorter drawing is discarded and the round starts
                    // over.
                    if (drawnPattern.split("&").length < 4) {
                        drawnPattern = null;
                        patternView.clearPattern();
                        Toast.makeText(
                                activity,
                                String.format(Locale.US, VMApp.getResourceString(R.string.voce_deve_unir_d_pontos), 4),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    okButton.setText(R.string.continuar);
                    okButton.setEnabled(true);
                    okButton.setOnClickListener(okClickListener);
                } else if (drawnPattern.equals(patternView.getPatternString())) {
                    okButton.setOnClickListener(confirmListener);
                    okButton.setEnabled(true);
                } else {
                    Toast.makeText(
                            activity,
                            VMApp.getResourceString(R.string.desenho_incorreto),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Moves to the second round: drawnPattern is kept, and the button waits, disabled, for
            // a matching drawing.
            okButton.setText(android.R.string.ok);
            okButton.setEnabled(false);
            patternView.clearPattern();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    public View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves the pattern string exactly as the view produced it.
            AppConfig.saveLockPassword(drawnPattern);
            dialog.dismiss();
        }
    };

}
