/*
 * Checks a user's account online as an AsyncTask and reports the outcome as an integer code that
 * subclasses turn into UI changes. onPreExecute shows a blocking progress dialog. doInBackground
 * checks connectivity, refreshes the config file and calls the validation API; on success it
 * stores the license data locally. Subclasses call hideProgress at the start of their
 * onPostExecute to close the dialog. The codes are 0 valid, 1 no connection, 2 service
 * unavailable, 4 no response or failure, and 5 rejected by the server.
 */
package app.licensing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.drawer.menu.ConfigFile;
import app.sales.db.DatabaseHelper;
import app.sales.db.AppConfig;
import app.listener.NetworkUtils;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FinanceQueries;

import org.json.JSONObject;

public class LicenseValidationTask extends AsyncTask<Void, Void, Integer> {

    public final Context context;
    public final String user;
    public final String token;
    /**
     * Created in onPreExecute and dismissed in hideProgress, so it stays null until the task is
     * executed.
     */
    public ProgressDialog progressDialog;

    public LicenseValidationTask(final Context context, final String user, final String token) {
        this.context = context;
        this.user = user;
        this.token = token;
    }

    @Override
    public void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so the user cannot back out while the
        // request runs.
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde), true, false);
    }

    @Override
    public Integer doInBackground(final Void... params) {
        Integer mode = 0;

        try {
            // -- First check internet connectivity ------------------------------------------------
            if (!NetworkUtils.isConnected())        return 1; // NO INTERNET AVAILABLE
            // The order matters: with no connection the task returns 1 without probing the
            // service.
            if (!NetworkUtils.isServiceAvailable()) return 2; // NO VALID API ACCESS AVAILABLE

            // AppConfig file failures are only logged, and validation goes on.
            try {
                ConfigFile.init();
                ConfigFile.refresh();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // -- Query the API ----------------------------------------------------------------------
            ApiClient client = new ApiClient();
            // A null response is reported as code 4, and a non-null one without the OK result as
            // code 5.
            JSONObject object = client.validateAccount(user, token);

            // Only an exact RESULT_OK in the result field counts as valid.
            if(object != null && AppUtils2.readString(object, ApiClient.RESULT_FIELD).equals(ApiClient.RESULT_OK)) {
                Context appContext = VMApp.instance.getApplicationContext();
                // On success the license is applied and time_stamp_install is stored; optString
                // yields an empty string when that key is absent.
                FinanceQueries.applyOnlineLicense(object);
                ConfigFile.putValue("time_stamp_install", object.optString("time_stamp_install"));

                DatabaseHelper db = DatabaseHelper.getInstance(appContext);
                AppConfig config = AppConfig.current();
                // The link code "S" is written to the current config and saved to the database.
                config.linkCode = "S";
                db.saveConfig(config);

                try {
                    // Both values are read and then dropped. Any failure here, such as a missing
                    // min_cod_versao making getInt throw, is swallowed and leaves the result at 0.
                    AppUtils2.toInt(object.getInt("min_cod_versao"));
                    AppUtils.getAppVersionCode();
                } catch (final Exception e) {
                    // ignored
                }

                // -- Return OK --------------------------------------------------------------------------
                mode = 0;
            } else if(object != null) {
                mode = 5;
            } else {
                mode = 4;
            }
        } catch (final Exception e) {
            // Any exception from the API call or the local saves reports code 4, the same as a
            // null response. Config file errors are caught earlier and do not reach here.
            return 4;
        }

        return mode;
    }

    /**
     * Runs AsyncTask's own onPostExecute and then dismisses the dialog. The check guards only
     * context, so onPreExecute must have run to set progressDialog.
     */
    public void hideProgress(final Integer result) {
        super.onPostExecute(result);
        if (context != null) {
            progressDialog.dismiss();
        }
    }
}
