/*
 * Click handler that, like the save listener, passes its PublishDialog to
 * PublishDialog.executePublish on each click.
 */
package app.jobs;

import android.view.View;

public class DialogSendListener implements View.OnClickListener {
    public final PublishDialog handler;

    public DialogSendListener(PublishDialog dialog) {
        this.handler = dialog;
    }

    @Override
    public void onClick(View v) {
        PublishDialog.executePublish(this.handler);
    }
}
