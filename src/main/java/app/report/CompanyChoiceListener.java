/*
 * Dialog button handler that passes the database helper and the chosen Company2 to
 * HomeLstEmpresasActivity.saveImportedEmpresa. The dialog is dismissed only after the save call
 * returns.
 */
package app.report;

import android.content.DialogInterface;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;

public class CompanyChoiceListener implements DialogInterface.OnClickListener {

    public final HomeLstEmpresasActivity activity;
    public final DatabaseHelper dbHelper;
    public final Company2 company;

    public CompanyChoiceListener(HomeLstEmpresasActivity activity, DatabaseHelper dbHelper, Company2 company) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.company = company;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveImportedEmpresa(dbHelper,company);
        dialog.dismiss();
    }
}
