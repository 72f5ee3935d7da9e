/*
 * Handles publishing from the online panel, showing one of three confirmation dialogs. A
 * signed-out user is asked to log in. When AppConfig.hasDaysLeft() is true, the user is asked to
 * create a backup. Otherwise the user confirms publishing under the current device id. Each
 * positive button gets a listener built with this handler, which carries the online view.
 */
package com.lannotro.vendas.finan;

import android.app.AlertDialog;
import android.view.View;

import com.lannotro.registro.Login2Activity;
import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;

public class PublishClickListener extends FinanView55Online.ItemClickListener {

    public final FinanView55Online onlineView;

    public PublishClickListener(FinanView55Online onlineView) {
        // ItemClickListener is an inner class of FinanView55Online, so its constructor must be
        // bound to an enclosing instance. Binding it to the given view ties the inherited
        // behaviour to that panel.
        onlineView.super();
        this.onlineView = onlineView;
    }

    @Override
    public void onClick(View v) {
		if (!Login2Activity.isLoggedIn()) {

			new AlertDialog.Builder(onlineView.getContext()).setTitle(onlineView.getContext().getString(R.string.login_titulo_entrar)).setMessage(onlineView.getContext().getString(R.string.mensagem_entrar))
					.setPositiveButton(onlineView.getContext().getString(R.string.continuar), new LoginRedirectListener(this)).setNegativeButton(android.R.string.cancel, null).show();

		} else {

			if (AppConfig.hasDaysLeft()) {
				new AlertDialog.Builder(onlineView.getContext()).setTitle(onlineView.getContext().getString(R.string.criar_backup)).setMessage(onlineView.getContext().getString(R.string.backup_desatualizado))
						.setPositiveButton(onlineView.getContext().getString(R.string.continuar), new GDriveConfigListener(this)).setNegativeButton(android.R.string.cancel, null).show();
			} else {
				// The confirmation text is a fixed Portuguese string with the current deviceId
				// inserted.
				new AlertDialog.Builder(onlineView.getContext()).setTitle(onlineView.getContext().getString(R.string.confirmar)).setMessage(String.format("Deseja publicar utilizando a conta %s?", String.format(AppConfig.current().deviceId)))
						.setPositiveButton(onlineView.getContext().getString(R.string.continuar), new SiteGerenteDialogListener(this)).setNegativeButton(android.R.string.cancel, null).show();
			}

		}
    }
    
}
