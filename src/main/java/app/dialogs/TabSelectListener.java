/*
 * Click listener that calls the host Calculator's appendDigit with 2 on each click.
 */
package app.dialogs;

import android.view.View;

public class TabSelectListener implements View.OnClickListener {

    public final Calculator host;

    public TabSelectListener(Calculator host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Calculator.appendDigit(host, 2);
    }

}
