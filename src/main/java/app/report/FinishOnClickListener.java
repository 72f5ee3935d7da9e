/*
 * Dialog button handler that finishes the given DoctoActivity, whichever button index it receives.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.DoctoActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener {
    
    public final DoctoActivity activity;

    public FinishOnClickListener(DoctoActivity doctoActivity) {
        this.activity = doctoActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
