/*
 * Runs when the user lookup started by LoadUserTask finishes, and decides whether the given
 * profile may act as a manager.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.drawer.OpcoesOnline2Activity;

import org.json.JSONObject;

import app.dialogs.LoadUserTask;
import app.sales.db.Profile;
import app.util.AppUtils;

public class GerenteValidationTask extends LoadUserTask {
    public final OpcoesOnline2Activity activity;
    public final Profile perfil;

    public GerenteValidationTask(OpcoesOnline2Activity activity, Context context, Profile perfil) {
        super(context);
        this.activity = activity;
        this.perfil = perfil;
    }

    @Override
    public void onPostExecute(JSONObject response) {
        // The progress dialog closes first in every case, including when the response is null,
        // which then does nothing more.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (response != null) {
            // A missing tipo falls back to an empty string, so only an explicit V blocks the
            // profile. Anything else starts the online options task.
            if (response.optString("tipo", "").equals("V")) {
                AppUtils.showMessage(this.activity, String.format("%s está definido como perfil VENDEDOR e não pode ser utilizado como GERENTE.", this.perfil.email));
            } else {
                new OnlineOptionsTask(this.activity, this.activity).execute();
            }
        }
    }
}
