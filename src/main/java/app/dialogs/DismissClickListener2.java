/*
 * Closes the dialog reached through the PublishTask's dialog field, owner.dialog.dialog, when the
 * bound view is clicked.
 */
package app.dialogs;

import android.view.View;

public class DismissClickListener2 implements View.OnClickListener{

    public final PublishTask owner;

    public DismissClickListener2(PublishTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dialog.dismiss();
    }
}
