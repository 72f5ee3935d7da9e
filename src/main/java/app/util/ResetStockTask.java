/*
 * Sets estoque_real to 0 for every produtos row with the current customer's idusuario on a
 * background thread while a wait dialog is shown. onPreExecute opens the dialog on the activity,
 * and doInBackground runs a single update covering all matching rows. onPostExecute then closes
 * the dialog and shows a finished message.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.Customer;

public class ResetStockTask extends AsyncTask<Void, Void, Void> {
    public Activity activity;
    public ProgressDialog progressDialog;

    public ResetStockTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        AppUtils.getActiveProfile();
        Customer instance = Customer.getInstance();
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstanceFromApp().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put("estoque_real", Integer.valueOf(0));
        // The customer id is bound as a text argument, so only that customer's products are
        // zeroed.
        writableDatabase.update("produtos", contentValues, "idusuario=?", new String[]{String.valueOf(instance.customerId)});
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // The dialog is closed and the message shown only when an activity is held.
        if (this.activity != null) {
            this.progressDialog.dismiss();
            AppUtils.showMessage(this.activity, this.activity.getString(R.string.processo_finalizado));
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog.show(this.activity, "", VMApp.resString(R.string.favor_aguarde));
        // Neither back nor an outside tap closes the dialog, so it stays open until onPostExecute
        // dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }
}
