/*
 * Builds one row per license in row_licenca, showing name, email, license number and expiry date,
 * three action buttons and a set of tags. Rows are recycled, but child views are looked up again
 * on every call rather than cached. Only vendor licenses, those with tipo "V", get usable buttons:
 * sending an invite, showing a QR code and deleting the seller after confirmation. Each handler
 * casts the listener to ListaVendedoresActivity, so the listener passed in must be that activity.
 */
package app.sales.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannotro.vendas.drawer.ListaVendedoresActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.TagView;

import app.dialogs.QrCodeDialog;
import app.listener.VendedorListener;
import app.sales.db.Licenca;

public class LicencaAdapter extends ArrayAdapter<Licenca> {

	public final VendedorListener listener;
	public Context context;

	/**
	 * Tag colours: blue marks vendor licenses and gold every other type.
	 */
	public final int blueColor = Color.parseColor("#0099CC");
	public final int goldColor = Color.parseColor("#CC9933");

	public LicencaAdapter(Context context, VendedorListener listener) {
		super(context, 0);
		this.listener = listener;
		this.context = context;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Create a new view if one isn't provided by android
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.row_licenca, parent, false);
		}
		// fetch the current license and fill the row views
		final Licenca licenca = getItem(position);
		//Tratar item nulo
		if (licenca == null) return convertView;
		((TextView) convertView.findViewById(R.id.txt_lic_nome)).setText(licenca.nome);
		((TextView) convertView.findViewById(R.id.txt_lic_emal)).setText(licenca.email);
		((TextView) convertView.findViewById(R.id.txt_lic_nro_lic)).setText(licenca.nroLicenca);
		((TextView) convertView.findViewById(R.id.txt_dt_valido_ate)).setText(String.valueOf(licenca.validade.toDdMmYyyy()));
		//Trata o evento do botao enviar
		//Busca o botao na linha
		final View btnEnviarUid = convertView.findViewById(R.id.btn_enviar_uid);
		// Non-vendor rows hide the three buttons with INVISIBLE, which keeps their layout space,
		// and also disable them.
		final boolean isVendor = licenca.tipo.equals("V");
		btnEnviarUid.setVisibility(isVendor ? View.VISIBLE : View.INVISIBLE);
		btnEnviarUid.setEnabled(isVendor);
		// Click listeners are replaced on every bind, so a recycled row always acts on the license
		// it currently shows; handlers do nothing when no listener was given.
		btnEnviarUid.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (null != listener) {
					ListaVendedoresActivity activity = (ListaVendedoresActivity) listener;
					ListaVendedoresActivity.shareInvite(activity, licenca.uid, licenca.nome);
				}
			}
		});
		final View btnQrCode = convertView.findViewById(R.id.btn_qrcode);
		btnQrCode.setVisibility(isVendor ? View.VISIBLE : View.INVISIBLE);
		btnQrCode.setEnabled(isVendor);
		btnQrCode.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (null != listener) {
					ListaVendedoresActivity activity = (ListaVendedoresActivity) listener;
					QrCodeDialog qrCodeDialog = new QrCodeDialog(activity, licenca.uid, licenca.nome);
					qrCodeDialog.alert.setTitle("QR Code");
					qrCodeDialog.alert.show();
				}
			}
		});
		final View btnApagarUid = convertView.findViewById(R.id.btn_apagar_uid);
		btnApagarUid.setVisibility(isVendor ? View.VISIBLE : View.INVISIBLE);
		btnApagarUid.setEnabled(isVendor);
		btnApagarUid.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (null != listener) {
					ListaVendedoresActivity activity = (ListaVendedoresActivity) listener;
					// Deletion only happens if the user confirms with OK, which runs
					// DeleteSellerListener for this license; cancel just closes the dialog.
					new AlertDialog.Builder(activity).setTitle("Excluir vendedor")
							.setMessage("Deseja excluir o vendedor?")
							.setPositiveButton(activity.getString(android.R.string.ok), new DeleteSellerListener(activity, licenca))
							.setNegativeButton(android.R.string.cancel, null).show();
				}
			}
		});
		// A non-empty status counts as active: status "X" on a vendor gives the tags Vendedor,
		// Ativo, X, while an empty status leaves the second and third tags with empty text.
		final boolean enabled = licenca.status.length() > 0;

		((TagView)convertView.findViewById(R.id.tags_view)).setTags(new TagView.Tag[] {
				// constructor que define cor
				new TagView.Tag(isVendor ? "Vendedor" : "Gerente", isVendor ? blueColor : goldColor),
				new TagView.Tag(enabled ? "Ativo" : "", isVendor ? blueColor : goldColor),
				new TagView.Tag(licenca.status, isVendor ? blueColor : goldColor)},
				" ");
		return convertView;
	}


}
