/*
 * Dialog button handler that creates and starts a new RefreshTask, an inner task of the
 * price-table items activity, on every click.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;

public class PrecosRefreshListener implements DialogInterface.OnClickListener {
    public final HomeLstTabPrecosItensActivity activity;

    public PrecosRefreshListener(HomeLstTabPrecosItensActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.new RefreshTask(this.activity).execute();
    }
}
