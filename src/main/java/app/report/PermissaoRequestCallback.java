package app.report;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import app.dialogs.Refreshable;

public class PermissaoRequestCallback implements Refreshable {
	final public Activity activity;
	public final HomeLstProdutosActivity activity2;

	public PermissaoRequestCallback(HomeLstProdutosActivity homeLstProdutosActivity, Activity ctx) {
		activity2=homeLstProdutosActivity;
		this.activity=ctx;
	}

	@Override
	public void refresh() {
		// 199 is the request code returned to the activity's onRequestPermissionsResult; both
		// sides must use the same value.
		ActivityCompat.requestPermissions(activity, activity2.cameraPermissions,
				199);
	}
	
}
