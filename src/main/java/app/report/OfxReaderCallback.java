/*
 * Stores the boolean result as a preference keyed by the simple class name of the context
 * activity, then opens the file picker whatever the answer was.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.OFXReaderActivity;

import app.listener.BooleanCallback;
import app.util.AppUtils;

public class OfxReaderCallback implements BooleanCallback {
    public final OFXReaderActivity activity;
    public final Activity context;

    public OfxReaderCallback(OFXReaderActivity screen, Activity context) {
        this.activity = screen;
        this.context = context;
    }

    @Override
    public void onResult(Boolean result) {
        AppUtils.putBoolPref(context.getClass().getSimpleName(), result);
        activity.openFilePicker();
    }
}
