/*
 * Carries out a choice from a company location menu. Dialog positions 0 to 5 map to a map search,
 * Google navigation, Waze navigation, Street View, picking a new position with request code 102,
 * and clearing the stored coordinates. The opening actions use the company's gpsLat and gpsLng.
 * The dialog is dismissed whatever was chosen, including an unknown position.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.drawer.HomeLstEmpresasActivity2;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils2;

public class LocalizacaoOptionsListener implements DialogInterface.OnClickListener {
	
	public final HomeLstEmpresasActivity2 activity;
	public final Activity context;
	public final Company2 empresa;

	public LocalizacaoOptionsListener(HomeLstEmpresasActivity2 activity,
		Activity context, Company2 empresa) {
		this.activity = activity;
		this.context = context;
		this.empresa = empresa;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		switch (which) {
		case 0:
			AppUtils2.openMapsQuery(context, empresa.displayNameTrade(),
				empresa.gpsLat, empresa.gpsLng);
			break;
		case 1:
			AppUtils2.openGoogleNavigation(context, empresa.gpsLat, 
					empresa.gpsLng);
			break;
		case 2:
			AppUtils2.openWazeNavigation(context, empresa.gpsLat,
				empresa.gpsLng);
			break;
		case 3:
			AppUtils2.openStreetView(context, empresa.gpsLat, 
					empresa.gpsLng);
			break;
		case 4:
			AppUtils2.startMapsForResult(activity, 102, empresa.companyId, empresa.displayNameTrade(),
				empresa.gpsLat, empresa.gpsLng);
			break;
		case 5:
			// Clearing writes 0,0 both to the database and to the in-memory company, then notifies
			// the adapter so the list shows the change without a reload.
			DatabaseHelper.getInstance(context).updateEmpresaGps(empresa.companyId, 0, 0);
			empresa.gpsLat = 0;
			empresa.gpsLng = 0;
			activity.adapter.notifyDataSetChanged();
			AppHelpers.toastString(context, R.string.localizacao_excluida_com_sucesso, 
					context, Toast.LENGTH_LONG);
			break;

		default:
			break;
		}
		
		dlg.dismiss();
	}
	
}
