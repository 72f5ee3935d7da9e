/*
 * Holds a hint, a label and an enabled flag; its onClick throws instead of returning.
 */
package app.dialogs;

import android.view.View;

public class PlaceholderClickListener implements View.OnClickListener {

    public String hint;
    public String label;
    public boolean enabled;

    @Override
    public void onClick(View view) {
        throw null;
    }
}
