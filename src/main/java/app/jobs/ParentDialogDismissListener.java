/*
 * Click handler that closes the dialog held by the PublishTask, reaching it through
 * task.dialog.dialog.
 */
package app.jobs;

import android.view.View;

public class ParentDialogDismissListener implements View.OnClickListener {
    public final PublishTask task;

    public ParentDialogDismissListener(PublishTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        this.task.dialog.dialog.dismiss();
    }
}
