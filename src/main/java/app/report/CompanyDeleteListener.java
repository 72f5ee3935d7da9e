/*
 * Handles a confirmed company deletion. If canDeleteCompany is false, it shows a long toast and
 * changes nothing. Otherwise it deletes the record and its cache and media files, then reruns the
 * activity's current search so the list refreshes.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

public class CompanyDeleteListener implements DialogInterface.OnClickListener {
    public final HomeLstEmpresasActivity activity;
    public final Company2 company;

    public CompanyDeleteListener(HomeLstEmpresasActivity activity, Company2 company) {
        this.activity = activity;
        this.company = company;
    }

    public void onClick(DialogInterface dialog, int which) {
        Context context = activity.getApplicationContext();
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        if (!database.canDeleteCompany(this.company.companyId)) {
            Toast.makeText(context, VMApp.getResourceString(R.string.o_cliente_nao_pode_ser_apagado_por_que_ele_esta_contido_em_algum_pedido), Toast.LENGTH_LONG).show();
        } else {
            database.deleteCompany(company);
            // The files are removed only after the database row, and delete's boolean result is
            // ignored, so a missing file does not stop the refresh.
            company.cacheFile().delete();
            company.mediaFile().delete();
            activity.onQueryTextSubmit(activity.currentQuery);
        }
    }
}
