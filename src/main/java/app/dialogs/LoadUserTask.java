/*
 * Fetches the active profile's user record from the API in the background while a blocking
 * progress dialog is shown. doInBackground returns the response's "usuario" object, or null when
 * the response is null or any step throws.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.sales.db.Profile;
import app.sms.ApiClient;
import app.util.AppUtils;

import com.lannotro.vendas.global.R;

import org.json.JSONObject;

public class LoadUserTask extends AsyncTask<Void, Void, JSONObject> {
    public ProgressDialog progressDialog;
    public Context context;
    public Profile sessionData;

    public LoadUserTask(Context context) {
        this.context = context;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        // Read outside the try, but a null profile still fails at .uid inside the try, and that
        // also yields null.
        sessionData = AppUtils.getActiveProfile();
        try {
            JSONObject response = (new ApiClient()).fetchUser(sessionData.uid);
            // A response without a "usuario" object makes getJSONObject throw, and the catch below
            // turns that into null.
            return response != null ? response.getJSONObject("usuario") : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The dialog cannot be closed by the back key
        // or by outside touches.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.favor_aguarde));
        progressDialog.show();
    }
}
