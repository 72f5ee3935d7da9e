/*
 * On a dialog button click, opens the store listing through AppUtils2.openPlayStoreListing with
 * the held activity, then dismisses the dialog.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityDismissListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ActivityDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppUtils2.openPlayStoreListing(this.activity);
        dialogInterface.dismiss();
    }
}
