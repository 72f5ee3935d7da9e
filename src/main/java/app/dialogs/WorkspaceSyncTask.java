/*
 * Runs the online work-area setup on a background thread behind a progress dialog that can't be
 * cancelled. doInBackground first checks the license and passes the returned uid and token to
 * updatePerfilAuth. It then reads the server's logins and passes each listed user's sidag and
 * sidat to setUserSids. If any user from listUsers is missing from that list, ensureGeneralArea
 * makes sure a general area exists and posts all users under it, and loadWorkspaces then reads and
 * saves the logins again. Any failure throws an Exception whose message goes into errorMessage,
 * and the task returns false.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Profile;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkspaceSyncTask extends AsyncTask<Void, Void, Boolean> {

    public Context context;
    public ProgressDialog progressDialog;
    public ApiClient apiClient;
    /**
     * Stays empty unless doInBackground catches an exception, in which case it holds that
     * exception's message.
     */
    public String errorMessage = "";

    public WorkspaceSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Cria uma área geral em modo-site, se ainda não existir, e associa a ela as áreas de trabalho dos usuários.
     */
    public final void ensureGeneralArea(JSONObject response) throws Exception {
        // An empty sidag in the given login info means no general area exists yet, so one is
        // requested.
        String sidag = response.optString("sidag");

        // 1. Cria uma área geral se não houver
        if (sidag.isEmpty()) {
            String wsUrl = buildUrl("logins_cria_ag");
            JSONObject wsParamsObject = new JSONObject();
            JSONObject createAreaResult = apiClient.post(wsUrl, wsParamsObject.toString());

            // A reply without an error flag counts as failure here, because the default is true.
            if (createAreaResult.optBoolean("error", true)) {
                throw new Exception("Não foi possivel verificar a area de trabalho.");
            }

            JSONObject area = createAreaResult.getJSONObject("ag_login");

            if (area.optString("sidag", "").isEmpty()) {
                throw new Exception("Não foi possivel criar a área geral.");
            } else {
                sidag = area.optString("sidag");
            }
        }

        // 2. Associa a área geral aos usuários
        JSONObject areaJson = new JSONObject();
        areaJson.put("sidag", sidag);

        // Every user from listUsers is posted with the area id, not only the ones missing from the
        // server's list.
        List<Customer> users = DatabaseHelper.getInstance(context).listUsers();
        JSONArray userJson = new JSONArray();

        for (Customer user : users) {
            userJson.put(user.toJson());
        }

        areaJson.put("ats", userJson);

        String wsUrl = buildUrl("logins_cria_at");
        JSONObject result = apiClient.post(wsUrl, areaJson.toString());

        // Here a missing error flag counts as success, because optBoolean defaults to false.
        if (result.optBoolean("error")) {
            throw new Exception("Erro ao consultar o site");
        }
    }

    /**
     * Builds on ApiClient's base URI, with the service name as a path segment and the active
     * profile's uid and token as query parameters.
     */
    public String buildUrl(String serviceName) {
        Profile balance = AppUtils.getActiveProfile();

        return ApiClient
                .baseUriBuilder()
                .appendPath(serviceName)
                .appendQueryParameter("uid", balance.uid)
                .appendQueryParameter("token", balance.token)
                .build()
                .toString();
    }

    /**
     * Reads the logins again and stores each user's sids; a missing error flag counts as success,
     * but an empty ats list fails.
     */
    public final void loadWorkspaces() throws Exception {
        String wsUrl = buildUrl("logins");
        JSONObject loginsObject = apiClient.getJson(wsUrl);
        boolean error = loginsObject.optBoolean("error");

        if (error) {
            throw new Exception("Não foi possível configurar a área de trabalho.");
        }

        JSONObject info = loginsObject.getJSONObject("info");

        JSONArray ats = info.getJSONArray("ats");

        if (ats.length() == 0) {
            throw new Exception("Erro ao criar Área de Trabalho!");
        }

        DatabaseHelper dh = DatabaseHelper.getInstance(context);
        JSONObject entry;

        for (int i = 0; i < ats.length(); i++) {
            entry = ats.getJSONObject(i);
            dh.setUserSids(entry.optLong("idusuario"), entry.optString("sidag"), entry.optString("sidat"));
        }
    }

    /**
     * Checks the active profile's uid with a separate ApiClient. A null reply, vencido equal to
     * "S", or a blank uid or token each throws before updatePerfilAuth is reached with the
     * profile's localId and the returned uid, token and tipo.
     */
    public final void validateLicense() throws Exception {
        Profile balance = AppUtils.getActiveProfile();
        ApiClient licenseKeyService = new ApiClient();
        JSONObject entry = licenseKeyService.checkLicense(balance.uid);

        if (entry == null) {
            throw new Exception("Não foi possível verificar a licença.");
        }

        if (entry.optString("vencido").equals("S")) {
            throw new Exception("A licença expirada não tem permissão para acessar a versão online.");
        }

        if (
                entry.optString("uid", "").equals("") ||
                        entry.optString("token", "").equals("")
                ) {

            throw new Exception("Não foi possível identificar uid/token.");
        }

        DatabaseHelper.getInstance(context).updatePerfilAuth(
                balance.localId,
                entry.optString("uid", ""),
                entry.optString("token", ""),
                entry.optString("tipo", "")
        );
    }

    /**
     * The order matters: validateLicense runs before any buildUrl call, and loadWorkspaces runs
     * last, after any general-area creation.
     */
    @Override
    public Boolean doInBackground(Void... params) {
        DatabaseHelper dh = DatabaseHelper.getInstance(context);
        List<Customer> users = dh.listUsers();

        try {
            apiClient = new ApiClient();

            int selectedProfile = AppUtils.highlightColor;

            // Consulta uid/token para liberar a funcionalidade
            validateLicense();

            // Obtêm todos os logins (acessos)
            JSONObject getLoginsResult = apiClient.getJson(
                    buildUrl("logins")
            );

            // A null reply and a reply without an error flag both fail.
            if (getLoginsResult == null || getLoginsResult.optBoolean("error", true)) {
                throw new Exception("Não foi possivel verificar os dados.");
            }

            boolean error = getLoginsResult.optBoolean("error", true);

            if (error) {
                throw new Exception("Não foi possivel verificar informações de login.");
            }

            // obtem a instancia da area de trabalho
            JSONObject info = getLoginsResult.getJSONObject("info");

            // Configura a área de trabalho
            JSONArray ats = info.getJSONArray("ats");
            JSONObject workspace;

            // Salva a área de trabalho se houver
            if (ats.length() > 0) {
                for (int i = 0; i < ats.length(); i++) {
                    workspace = ats.getJSONObject(i);
                    dh.setUserSids(workspace.optLong("idusuario"), workspace.optString("sidag"), workspace.optString("sidat"));
                }
            }

            // Finds users with no ats entry. With user ids 1, 2 and 3 and ats listing 1 and 2,
            // user 3 remains, so ensureGeneralArea runs. An entry without idusuario removes only
            // key 0.
            HashMap<Long, Customer> userMap = new HashMap<>();

            for (Customer u : users) {
                userMap.put(u.customerId, u);
            }

            for (int i = 0; i < ats.length(); i++) {
                long userId = ats.getJSONObject(i).optLong("idusuario", 0);
                userMap.remove(userId);
            }

            if (userMap.size() > 0) {
                // Receives info, so ensureGeneralArea reads the existing sidag from the login info
                // object.
                ensureGeneralArea(info);
            }

            loadWorkspaces();
        } catch (Exception e) {
            // Any failure ends the task with false instead of passing the exception on.
            e.printStackTrace();
            this.errorMessage = e.getMessage();

            return false;
        }

        return true;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Built in onPreExecute, which runs on the main thread before doInBackground starts.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.context.getString(R.string.favor_aguarde));
        progressDialog.show();
    }
}
