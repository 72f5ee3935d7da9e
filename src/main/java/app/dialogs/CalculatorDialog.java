/*
 * Shows the calc_dialog layout in an untitled, non-cancelable Dialog and hands the layout's
 * content view to a Calculator. When a callback is supplied, a value chosen in the calculator is
 * passed to it and the dialog closes. closeListener dismisses the dialog in every case. The
 * constructor does not show the dialog, so callers call dialog.show() themselves.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lannotro.vendas.global.R;

import app.listener.ValueCallback;

public class CalculatorDialog {

    public Dialog dialog;
    public Calculator calcView;
    public Context context;

    public CalculatorDialog(Context context, final ValueCallback callback) {

        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false);

            dialog = builder.create();

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.calc_dialog);
            dialog.setCancelable(false);

            View content = dialog.findViewById(android.R.id.content);

            // The wrapper forwards the value and then dismisses. It is passed on only when
            // callback is non-null, so without a callback the calculator gets no value callback
            // and only closeListener ends the dialog.
            ValueCallback vc = new ValueCallback() {

                @Override
                public void onValue(double value) {

                if(callback != null) {
                    callback.onValue(value);
                }
                dialog.dismiss();
                }
            };

        Calculator action = new Calculator(content, callback == null ? null : vc, null, closeListener, null);

        calcView = action;
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor passes it to Calculator.
     */
    public View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    };
}
