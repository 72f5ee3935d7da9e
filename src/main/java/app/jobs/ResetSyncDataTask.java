/*
 * Clears the server link data of the active user's local records while a blocking progress dialog
 * is shown. onPreExecute opens the dialog. doInBackground nulls web ids and blanks revisions table
 * by table, deletes the user's jobs rows, drops the cached customer and seller instances, and
 * broadcasts a work-area change. onPostExecute closes the dialog and reports that the process has
 * finished.
 */
package app.jobs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Profile;
import app.sales.db.Seller;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.util.List;
import java.util.Map;

public class ResetSyncDataTask extends AsyncTask<Void, Void, Void> {

    public Activity activity;
    public ProgressDialog progressDialog;

    public ResetSyncDataTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Back and outside touches cannot dismiss the dialog, so the user waits until
        // onPostExecute.
        progressDialog = ProgressDialog.show(activity, "", VMApp.getResString(R.string.favor_aguarde));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Void doInBackground(Void... params) {

        // The profile and customer come from the current session. customer.customerId scopes every
        // update from the usuarios table onward.
        Profile profile = AppUtils.getActiveProfile();
        Customer customer = Customer.getInstance();
        List<Customer> customers = Customer.listByProfile(profile.localId);

        DatabaseHelper helper = DatabaseHelper.getInstance(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.clear();

        // Profile-wide data (the profile, its companies and its sellers) is reset only when the
        // profile has exactly one customer. A profile shared by several customers keeps that data.
        if (customers.size() == 1) {
            values.clear();
            values.put("idag", 0);
            db.update("perfis", values, "idperfil=?", new String[] { String.valueOf(profile.localId) });

            values.clear();
            values.putNull("idempresa_web");
            values.putNull("_rev_web");
            db.update("empresas", values, "idperfil=?", new String[] { String.valueOf(profile.localId) });

            values.clear();
            values.putNull("_rev_web");
            db.update("vendedores", values, "idperfil=?", new String[] { String.valueOf(profile.localId) });
            // Drops the static seller instance, which still holds values read before these
            // updates.
            Seller.instance = null;
        }

        // From here on, every update is scoped to the active user id rather than the profile.
        values.clear();
        values.put("idag", 0);
        values.put("idat", 0);
        values.put("proc_status", 0);
        values.put("proc_msg", "");
        db.update("usuarios", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idmaterial_web");
        // Here the revision is blanked to an empty string, not null as for empresas and vendedores
        // above. The imagens update below changes no revision at all.
        values.put("_rev_web", "");
        db.update("produtos", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idimg_web");
        values.putNull("idmaterial_web");
        db.update("imagens", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idcondpagto_web");
        values.put("_rev_web", "");
        db.update("cond_pagtos", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idcobranca_web");
        values.put("_rev_web", "");
        db.update("formas_cobrancas", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        // Along with the web id, orders also lose their transmission flag and message.
        values.putNull("idpedido_web");
        values.put("transmitido_web", "");
        values.put("msg_transmitido_web", "");
        values.put("_rev_web", "");
        db.update("pedidos", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idpeditem_web");
        values.put("_rev_web", "");
        // Only the active user's order items are cleared.
        db.update("pedidos_itens", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        Map<Long, PaymentMethod> chargeCache = BillTitle.chargeCache;
        values.putNull("idtitulo_web");
        values.put("_rev_web", "");
        db.update("titulos", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idtabpreco_web");
        values.put("_rev_web", "");
        db.update("tabprecos", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idtabprecoitem_web");
        values.put("_rev_web", "");
        db.update("tabprecos_itens", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        values.clear();
        values.putNull("idmarca_web");
        values.put("_rev_web", "");
        db.update("marcas", values, "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        // The user's jobs rows are deleted outright instead of having columns cleared.
        db.delete("jobs", "idusuario=?", new String[] { String.valueOf(customer.customerId) });

        // Clears the static customer instance that was read at the top, so later code does not use
        // the copy from before the reset.
        Customer.instance = null;

        Activity activity = this.activity;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        String action = "com.lannotro.vendas.CHANGE_AREA_TRAB";
        // The broadcast goes out from the background thread after all the writes, so receivers
        // read the updated rows.
        AppHelpers.sendIntent(action, manager);

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // Without an activity, the dialog stays open and no message is shown.
        if (activity != null) {
            progressDialog.dismiss();
            AppUtils.showMessage(activity, activity.getString(R.string.processo_finalizado));
        }
    }
}
