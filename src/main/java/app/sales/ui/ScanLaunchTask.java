/*
 * When run, calls triggerScan(null) on the given capture activity, so a scan start can be posted
 * or scheduled.
 */
package app.sales.ui;

import com.lannotro.vendas.pedido.AnyOrientationCaptureActivity;

public class ScanLaunchTask implements Runnable {

    public final AnyOrientationCaptureActivity activity;
    public ScanLaunchTask(AnyOrientationCaptureActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.triggerScan(null);
    }
}
