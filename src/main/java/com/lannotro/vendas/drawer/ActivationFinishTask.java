/*
 * Clears AccountLoader's cache on a background thread. Back on the main thread it sends the
 * profile-change and licence-update local broadcasts, refreshes the activation screen when that is
 * the calling activity, and shows a success or failure message.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.period.AccountLoader;
import app.util.AppUtils;

/**
 * Last step of the seller-code activation (AtivarCodVendedorOnlineActivity.ActivateSellerTask),
 * run after the licence and profile from the server were stored: drops the cached account data of
 * the old profile, tells the open screens that the profile and the licence changed, refreshes the
 * activation screen and confirms to the user.
 */
public class ActivationFinishTask extends AsyncTask<Void, Void, Boolean> {
	public final Activity activity;
	public final Context context;

	public ActivationFinishTask(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// Runs off the main thread. Any exception from clearCache becomes a FALSE result rather
		// than crashing the task.
		try {
			AccountLoader.clearCache();
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	@Override
	public void onPostExecute(Boolean result) {
		// The broadcasts are sent whether or not the cache was cleared, so listeners refresh in
		// both cases.
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context.getApplicationContext());
		broadcasts.sendBroadcast(new Intent("com.lannotro.vendas.CHANGE_PROFILE"));
		broadcasts.sendBroadcast(new Intent("com.lannotro.vendas.widget.LICENCE_UPDATE"));
		// Other activities get only the broadcasts and the message.
		if (activity instanceof AtivarCodVendedorOnlineActivity) {
			((AtivarCodVendedorOnlineActivity) activity).refreshStatus();
		}
		// A null result counts as failure.
		AppUtils.showMessage(activity, result != null && result
				? "Código ativado com sucesso."
				: "Não foi possível completar a operação.");
	}
}
