package app.dialogs;

import android.view.View;

/*
 * Button on-click listener which is delegated to the base screen.
 */
public class HostClickListener implements View.OnClickListener {

    public final Calculator host;

    public HostClickListener(Calculator host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Every click appends digit 3 through the host, whichever view was clicked.
        Calculator.appendDigit(this.host, 3);
    }
}
