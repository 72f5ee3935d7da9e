/*
 * Each click resets the owning Calculator by calling its reset method.
 */
package app.dialogs;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final Calculator owner;

    public ReloadClickListener(Calculator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.reset();
    }
}
