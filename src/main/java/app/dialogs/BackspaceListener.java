/*
 * Removes the last character of the numpad display, shows 0 when nothing is left and keeps the
 * cursor at the end; it does nothing while freshResult is set.
 */
package app.dialogs;

import android.view.View;

public class BackspaceListener implements View.OnClickListener {

    public final NumpadDialog target;

    public BackspaceListener(NumpadDialog target) {
        this.target = target;
    }

    public void onClick(View v) {
        if (target.freshResult) {
            return;
        }

        String s = target.display.getText().toString();
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
            if (s.equals("")) {
                s = "0";
            }
            target.display.setText(s);
            target.display.setSelection(s.length());
        }
    }

}
