/*
 * Builds a modal that only closes when the user draws the stored unlock pattern. The constructor
 * creates the PatternView inside a padded frame and wires its detection callback to checkPattern,
 * which compares the pattern's string form with the saved one. The dialog is only created here,
 * not shown.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eftimoff.patternview.PatternView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.PasswordListener;

/**
 * Asks for the screen lock (AppConfig.lockPassword()), which is the unlock pattern saved by
 * PatternLockDialog: the user draws it on a PatternView. It cannot be cancelled: only the right
 * drawing closes it, a wrong one clears the grid with a message. On the right drawing the listener
 * (null at app start) is told, e.g. to open the screen-lock options.
 */
public class PasswordDialog {

    public final Activity activity;
    public final String password;
    public final PasswordListener listener;
    public final PatternView patternView;
    public final AlertDialog dialog;

    public PasswordDialog(Activity activity, String password, PasswordListener listener) {
        this.activity = activity;
        // A null password is replaced here, so equals in checkPattern always has a string to
        // compare against.
        this.password = password == null ? "" : password;
        this.listener = listener;

        patternView = new PatternView(activity);
        // The grid side is 250 dp in pixels, so at density 2 it is 500 px with 50 px of padding on
        // each side.
        int side = (int) (250 * activity.getResources().getDisplayMetrics().density);
        LinearLayout frame = new LinearLayout(activity);
        frame.setPadding(side / 10, side / 10, side / 10, side / 10);
        frame.addView(patternView, new ViewGroup.LayoutParams(side, side));

        dialog = new AlertDialog.Builder(activity)
                .setTitle(VMApp.resString(R.string.desenho_de_desbloqueio))
                .setView(frame)
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), neither the back key nor a touch outside can close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);

        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                checkPattern();
            }
        });
    }

    public void checkPattern() {
        // The dialog is dismissed before the listener runs, so a screen opened by the listener is
        // not stacked under it.
        if (patternView.getPatternString().equals(password)) {
            dialog.dismiss();
            if (listener != null) {
                listener.onPasswordAccepted();
            }
        } else {
            // After a wrong drawing the grid is cleared so the user can try again right away. The
            // dialog stays open.
            patternView.clearPattern();
            Toast.makeText(activity, VMApp.resString(R.string.desenho_incorreto), Toast.LENGTH_LONG).show();
        }
    }
}
