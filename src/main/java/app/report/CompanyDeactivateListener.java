/*
 * Dialog button handler that deactivates a company rather than deleting it. It writes "N" to the
 * "ativo" column of the "empresas" row whose idempresa matches, then reruns the activity's current
 * search so the list shows the change.
 */
package app.report;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.drawer.HomeLstEmpresasActivity;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;

public class CompanyDeactivateListener implements DialogInterface.OnClickListener {
    public final HomeLstEmpresasActivity activity;
    public final DatabaseHelper database;
    public final Company2 company;

    public CompanyDeactivateListener(HomeLstEmpresasActivity context,
                                     DatabaseHelper db, Company2 c) {
        this.activity = context;
        this.database = db;
        this.company = c;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long companyId = this.company.companyId;
        SQLiteDatabase db = this.database.getWritableDatabase();
        // a empresa é apenas marcada como inativa
        ContentValues values = new ContentValues();
        values.put("ativo", "N");
        // The id is passed as a bound string argument. If no row matches, nothing changes, but the
        // list is still refreshed.
        db.update("empresas", values, "idempresa=?", new String[]{String.valueOf(companyId)});
        // Resubmitting currentQuery reloads the list with the same filter the user had typed.
        this.activity.onQueryTextSubmit(this.activity.currentQuery);
    }
}
