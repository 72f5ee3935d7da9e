/*
 * Asks the user how to create a price table and reports the answer as a number through an
 * ErrorListener. The dialog can't be cancelled, so only its own two buttons close it. Cancel
 * closes without calling the listener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.lannotro.vendas.global.R;

import app.listener.ErrorListener;

/**
 * Price table dialog.
 */

public class PriceTableDialog {
    public AlertDialog dialog;
    public RadioButton rbIncrease;
    public RadioButton rbDiscount;

    public PriceTableDialog(Activity activity, final ErrorListener listener) {
        // With cancelable false, back presses and outside touches do not close the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .create();
        final LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.app_tipo_tab_preco_dialog, null);
        dialog.setView(rootView);

        dialog.setTitle(activity.getString(R.string.criar_tabela_de_precos));

        rbIncrease = (RadioButton) rootView.findViewById(R.id.rb_acresc);
        rbDiscount = (RadioButton) rootView.findViewById(R.id.rb_desc);
        final RadioButton rbCancel = (RadioButton) rootView.findViewById(R.id.rb_avulso);

        View cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View ok = rootView.findViewById(R.id.ok);
        // Example: discount checked gives 1, increase checked gives 0, and neither gives 2.
        // Increase is tested first, so it wins if both report checked.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only proceed if we've been given a listener.
                //     0 -> Increase
                //     1 -> Discount
                //     2 -> Neither
                if (listener != null)
                    listener.onError
                            (
                                    rbIncrease.isChecked() ? 0 : rbDiscount.isChecked() ? 1 : 2
                            );
                // Dismiss runs whether or not a listener was given.
                dialog.dismiss();
            }
        });
    }
}
