/*
 * Reacts to a callback object: it stores the id of the seller it receives and then sends two
 * broadcasts so that listeners can show the online version card and pick up the seller change.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.period.AccountLoader;
import app.listener.ErrorListener;
import app.sales.db.Seller;
import app.ui.AppHelpers;
import app.util.AppUtils;
import com.lannotro.vendas.drawer.MainActivity;

public class MainResultCallback implements ErrorListener {
	
	public final MainActivity mainActivity;
	
	public final Activity activity;
	
	public MainResultCallback(final MainActivity activity, final Activity mainActivity) {
		// The arguments cross over: the first, a MainActivity, goes into mainActivity, and the
		// second, a plain Activity, goes into activity.
		this.mainActivity = activity;
		this.activity = mainActivity;
	}
	
	@Override
	public void onError(final Object object) {
		// The object is cast to Seller, so any other type throws ClassCastException. A null object
		// skips the id update, but both broadcasts are still sent.
		final Seller vendedor = (Seller) object;
		if (vendedor != null) {
			AppUtils.setSellerId(vendedor.id);
		}
		AccountLoader.broadcastAction("com.lannotro.vendas.EXIBIR_CARD_VERSAO_ONLINE");
		// The second constructor argument supplies the context for the local broadcast manager.
		final Context ctx = this.activity;
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		AppHelpers.sendIntent("com.lannotro.vendas.CHANGE_VENDEDOR", localBroadcastManager);
	}
}
