/*
 * Passes a selected budget category on to the wrapped listener, and stops silently when the
 * selection is null.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.drawer.OFXReaderActivity;

import app.listener.ErrorListener;
import app.sales.db.BudgetCategory;

public class OfxResultCallback implements ErrorListener {
	final public Activity activity;
	public final ErrorListener callback;
	public OfxResultCallback(OFXReaderActivity ofxReaderActivity, Activity ctx, ErrorListener cb) {
		this.activity=ctx;
		this.callback=cb;
	}
	@Override
	public void onError(Object category) {
		if(category==null) return;
		// Any non-null object that is not a BudgetCategory makes this cast throw
		// ClassCastException.
		BudgetCategory cat = (BudgetCategory) category;
		callback.onError(cat);
	}
}
