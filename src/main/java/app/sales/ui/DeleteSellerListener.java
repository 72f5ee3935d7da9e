package app.sales.ui;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.ListaVendedoresActivity;

import app.sales.db.Licenca;

/**
 * OK button of "Excluir vendedor": deletes the seller's licence on the server by its uid; the
 * task reloads the seller list when it succeeds.
 */
public class DeleteSellerListener implements DialogInterface.OnClickListener {

	public final ListaVendedoresActivity activity;
	public final Licenca licenca;

	public DeleteSellerListener(ListaVendedoresActivity activity, Licenca licenca) {
		this.activity = activity;
		this.licenca = licenca;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.new SellerDeleteTask(activity).execute(licenca.uid);
	}
}
