/*
 * When refreshed, asks Android for the products activity's camera permissions with request code
 * 199. The answer comes back through the permission result callback of the activity field, tagged
 * with that same code.
 */
package app.report;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import app.dialogs.Refreshable;

public class PermissaoRequestCallback implements Refreshable {
	final public Activity activity;
	public final HomeLstProdutosActivity productsActivity;

	public PermissaoRequestCallback(HomeLstProdutosActivity homeLstProdutosActivity, Activity ctx) {
		productsActivity=homeLstProdutosActivity;
		this.activity=ctx;
	}

	@Override
	public void refresh() {
		ActivityCompat.requestPermissions(activity, productsActivity.cameraPermissions,
				199);
	}
	
}
