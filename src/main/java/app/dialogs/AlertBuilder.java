/*
 * Builds, without showing it, a fixed-text dialog saying an option needs the PRO licence. The
 * caller shows dialog, and the positive button starts ComprarGlobalActivity.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lannotro.vendas.ComprarGlobalActivity;

/**
 * The notice shown where the free licence stops an action: it says the option belongs to the
 * PRO version and offers to open the purchase screen (ComprarGlobalActivity).
 */
public class AlertBuilder {
	public final Activity activity;
	public final AlertDialog dialog;

	public AlertBuilder(final Activity activity) {
		this.activity = activity;
		this.dialog = new AlertDialog.Builder(activity)
				.setTitle("Versão PRO")
				.setMessage("Esta opção não está disponível na versão gratuita. Adquira a licença PRO para usar todas as funções do app.")
				.setPositiveButton("Adquirir", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Started from the stored activity, so no new-task flag is needed.
						activity.startActivity(new Intent(activity, ComprarGlobalActivity.class));
					}
				})
				.setNegativeButton("Agora não", null)
				.create();
	}
}
