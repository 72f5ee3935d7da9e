/*
 * Carries out the option picked from a company's location menu, chosen by index. Index 0 runs a
 * map search by trade name, 1 starts Google navigation, 2 starts Waze and 3 opens Street View.
 * Index 4 opens a map picker for a result with request code 102, and 5 clears the stored GPS
 * position. The dialog is dismissed after any choice.
 */
package app.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils2;

public class LocationOptionsListener implements DialogInterface.OnClickListener {
    public final HomeLstEmpresasActivity activity;
    public final Activity context;
    public final Company2 empresa;

    public LocationOptionsListener(final HomeLstEmpresasActivity activity, final Activity context, final Company2 empresa) {
        this.activity = activity;
        this.context = context;
        this.empresa = empresa;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 5:
                // Zeroes the coordinates in the database and on the in-memory company, then
                // refreshes the adapter so the list shows the change without a reload.
                DatabaseHelper.getInstance(context).updateEmpresaGps(empresa.companyId, 0, 0);
                empresa.gpsLat = 0;
                empresa.gpsLng = 0;
                activity.adapter.notifyDataSetChanged();
                AppHelpers.toastString(context, R.string.localizacao_excluida_com_sucesso, context, Toast.LENGTH_LONG);
                break;
            case 4:
                // Request code 102 identifies this map pick when the result comes back to the
                // activity.
                AppUtils2.startMapsForResult(activity, 102, empresa.companyId, empresa.displayNameTrade(), empresa.gpsLat, empresa.gpsLng);
                break;
            case 3:
                AppUtils2.openStreetView(context, empresa.gpsLat, empresa.gpsLng);
                break;
            case 2:
                AppUtils2.openWazeNavigation(context, empresa.gpsLat, empresa.gpsLng);
                break;
            case 1:
                AppUtils2.openGoogleNavigation(context, empresa.gpsLat, empresa.gpsLng);
                break;
            case 0:
                AppUtils2.openMapsQuery(context, empresa.displayNameTrade(), empresa.gpsLat, empresa.gpsLng);
                break;
        }
        // An index outside 0 to 5 matches no case but still dismisses the dialog.
        dialog.dismiss();
    }
}
