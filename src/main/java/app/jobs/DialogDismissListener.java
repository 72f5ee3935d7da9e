/*
 * Click handler that closes the AlertDialog held in the given PublishDialog's dialog field, and
 * does nothing else.
 */
package app.jobs;

import android.view.View;

public class DialogDismissListener implements View.OnClickListener {
    public final PublishDialog dialog;

    public DialogDismissListener(PublishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dialog.dismiss();
    }
}
