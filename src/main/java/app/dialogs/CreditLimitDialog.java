/*
 * Builds a non-cancelable alert for a sale that exceeds the customer's credit limit. It shows a
 * message and five amounts, each formatted with AppUtils.formatCurrency. One of two message panels
 * is visible depending on whether AppConfig reports a free license. The constructor only creates
 * the dialog; the caller must show it. Its single OK button is the only way to close it.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.sales.db.AppConfig;
import app.util.AppUtils;

/**
 * Alerta limite de credito
 */
public class CreditLimitDialog {

	public final Dialog dialog;

	public CreditLimitDialog(final Activity context, CharSequence msg, double limiteCredito, double vlrVenda, double vlrAberto, double limCredDisp, double vlrExcedido) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.activity_dialog_limite_credito_alert, null);

		View llMensagemPro = (View) rootView.findViewById(R.id.ll_mensagem_pro);
		View llMensagemFree = (View) rootView.findViewById(R.id.ll_mensagem_free);
		// Exactly one panel is visible: the pro panel when the license is not free, the free panel
		// otherwise.
		boolean solProLicense = !AppConfig.isFreeLicense();
		llMensagemPro.setVisibility(solProLicense ? View.VISIBLE : View.GONE);
		llMensagemFree.setVisibility(!solProLicense ? View.VISIBLE : View.GONE);

		TextView dlgText = (TextView) rootView.findViewById(R.id.dlgText);
		TextView txtLimCredCliente = (TextView) rootView.findViewById(R.id.txt_lim_cred_cliente);
		TextView txtVlrVenda = (TextView) rootView.findViewById(R.id.txt_vlr_venda);
		TextView txtVlrAberto = (TextView) rootView.findViewById(R.id.txt_vlr_aberto);
		TextView txtLimCredDispon = (TextView) rootView.findViewById(R.id.txt_lim_cred_dispon);
		TextView txtVlrExcedido = (TextView) rootView.findViewById(R.id.txt_vlr_excedido);

		dlgText.setText(msg);
		txtLimCredCliente.setText(AppUtils.formatCurrency(limiteCredito));
		txtVlrVenda.setText(AppUtils.formatCurrency(vlrVenda));
		txtVlrAberto.setText(AppUtils.formatCurrency(vlrAberto));
		txtLimCredDispon.setText(AppUtils.formatCurrency(limCredDisp));
		txtVlrExcedido.setText(AppUtils.formatCurrency(vlrExcedido));

		dialog = new AlertDialog.Builder(context)
			.setCancelable(false)
			.setView(rootView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
	}
}
