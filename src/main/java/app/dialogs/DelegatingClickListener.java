/*
 * Click listener that, on every click, passes the digit 1 to Calculator.appendDigit for the
 * calculator given at construction.
 */
package app.dialogs;

import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {

    public final Calculator target;

    public DelegatingClickListener(Calculator calculator) {
        target = calculator;
    }

    @Override
    public void onClick(View view) {

        Calculator.appendDigit(target, 1);
    }
    
}
