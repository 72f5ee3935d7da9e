/*
 * Dialog button handler that responds to whichever button it is attached to by calling
 * saveDocument on the held document activity.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.DoctoActivity;

public class DoctoCancelListener implements DialogInterface.OnClickListener {
    public final DoctoActivity activity;

    public DoctoCancelListener(DoctoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.saveDocument();
    }
}
