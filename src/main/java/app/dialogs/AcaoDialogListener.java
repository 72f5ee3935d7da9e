/*
 * Click handler that forwards each click to Calculator.applyOperator with its host and operator
 * code 2.
 */
package app.dialogs;

import android.view.View;

public class AcaoDialogListener implements View.OnClickListener {

    public final Calculator host;

    public AcaoDialogListener(Calculator host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        Calculator.applyOperator(host, 2);
    }
}
