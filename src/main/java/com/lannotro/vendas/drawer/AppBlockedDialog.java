/*
 * Builds a blocking dialog whose only button, "Sair", closes every activity of the task. Neither
 * the back key nor a tap outside the dialog dismisses it.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.global.R;

/**
 * Shown by MainActivity.showLockDialog when the stored block flag (AppConfig.address, the server's
 * "bloqueio" field) is "S". The dialog cannot be dismissed: the only way out is closing the app, so
 * a blocked installation stays unusable until the flag is cleared by the server.
 */
public class AppBlockedDialog {

	public final Activity activity;
	public final AlertDialog dialog;

	public AppBlockedDialog(final Activity activity) {
		this.activity = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.acesso_bloqueado_titulo);
		builder.setMessage("O uso do aplicativo foi bloqueado para esta conta. Entre em contato com o suporte para regularizar o acesso.");
		// The back key cannot cancel the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// finishAffinity finishes this activity and every activity below it in the same
				// task.
				activity.finishAffinity();
			}
		});
		this.dialog = builder.create();
		// Taps outside the dialog are ignored as well.
		this.dialog.setCanceledOnTouchOutside(false);
	}
}
