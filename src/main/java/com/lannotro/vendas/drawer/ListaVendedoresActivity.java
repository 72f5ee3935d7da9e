/*
 * Manages the seller licences of the active profile through a remote API: it lists them, creates
 * an invite code for a newly named seller, and deletes a seller. Each network operation is an
 * AsyncTask that reads the active profile and builds an ApiClient URL carrying its uid and token.
 * The task returns a result that onPostExecute turns into a message or a new SellerLoadTask run,
 * so a successful create or delete ends with the list reloaded. The adapter made in onCreate is
 * the list state the tasks share.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sms.ApiClient;
import app.sales.db.Licenca;
import app.sales.db.Profile;
import app.listener.NetworkUtils;
import app.listener.VendedorListener;
import app.report.CloseDialogListener;
import app.report.NewSellerClickListener;
import app.sales.ui.LicencaAdapter;
import app.util.AppDate;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListaVendedoresActivity extends AppCompatActivity implements VendedorListener {
    public LicencaAdapter sellerAdapter;

    /**
     * Opens the system share chooser with a plain-text message holding the seller name in upper
     * case and the code; if the chooser cannot start, the exception is only printed.
     */
    public static void shareInvite(Context context, String msg, String sellerName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, VMApp.resString(R.string.app_vendas_mobile_para_vendedores));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Informe o código abaixo no aparelho do vendedor.\r\n"
                + String.format("\r\nCódigo para '%s':\r\n%s\r\n", sellerName.toUpperCase(), msg));

        try {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.compartilhar)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler that asks for a seller name in a dialog; OK hands the text field to
     * NewSellerClickListener and Cancel goes to CloseDialogListener.
     */
    public void clickEnviarConvite(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        EditText edittext = new EditText(this);
        edittext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setTitle("Informe o nome vendedor");
        alert.setView(edittext);
        alert.setPositiveButton(android.R.string.ok, new NewSellerClickListener(this, edittext));
        alert.setNegativeButton(android.R.string.cancel, new CloseDialogListener(this));
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_venvedores_activity);
        // The activity is passed twice, as the context and as the VendedorListener.
        sellerAdapter = new LicencaAdapter(this, this);

        ListView drawerList = (ListView) findViewById(R.id.lvListaVend);
        drawerList.setAdapter(sellerAdapter);
        SellerLoadTask task = new SellerLoadTask(this);
        task.execute();
    }

    /**
     * Fetches the licence list while a blocking progress dialog is shown.
     */
    public class SellerLoadTask extends AsyncTask<Void, Void, Boolean> {

        public Profile currentUser;
        public ProgressDialog progressDialog;
        public List<Licenca> sellers = new ArrayList<>();
        public Context context;

        public SellerLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public Boolean doInBackground(Void[] args) {

            // When offline this returns false at once; onPostExecute still dismisses the dialog
            // and shows the failure message.
            if (!NetworkUtils.isConnected()) return false;
            currentUser = AppUtils.getActiveProfile();
            boolean success = true;
            ApiClient apiClient = new ApiClient();
            try {
                JSONObject jsonObject = null;
                // GET usuarios/{uid}/licencas with uid and token as query parameters; a missing
                // profile throws inside the try and counts as a failure.
                Uri url = ApiClient.baseUriBuilder()
                        .appendQueryParameter("uid", currentUser.uid)
                        .appendQueryParameter("token", currentUser.token)
                        .appendPath("usuarios")
                        .appendPath(currentUser.uid)
                        .appendPath("licencas")
                        .build();
                jsonObject = apiClient.getJson(url.toString());

                // A null response is a failure, and a response without a licencas array throws and
                // is a failure too.
                if (jsonObject == null) {
                    success = false;
                } else {
                    JSONArray sellersJsonArray = jsonObject.getJSONArray("licencas");
                    for (int i = 0; i < sellersJsonArray.length(); i++) {
                        JSONObject sellerJson = sellersJsonArray.getJSONObject(i);
                        // optString yields an empty string for a missing field, so incomplete
                        // entries still produce a Licenca.
                        Licenca sl = new Licenca(sellerJson.optString("nome"),
                                sellerJson.optString("email"),
                                sellerJson.optString("nro_licenca"),
                                sellerJson.optString("info_aparelho"),
                                sellerJson.optString("tipo"),
                                new AppDate(sellerJson.optString("dt_valido_ate")),
                                sellerJson.optString("uid"));
                        sellers.add(sl);
                    }
                }
            } catch (Exception e) {
                // Entries parsed before the exception stay in sellers and are still shown.
                success = false;
                e.printStackTrace();
            }

            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (context != null) {
                progressDialog.dismiss();
                // The no-sellers message appears only after a successful load that returned zero
                // entries, so a failed load does not show it.
                ListaVendedoresActivity.this.findViewById(R.id.txt_msg_sem_vend).setVisibility(
                        success && sellers.size() == 0 ? View.VISIBLE : View.GONE);
                // The adapter contents are replaced even when the load failed.
                sellerAdapter.clear();
                sellerAdapter.addAll(sellers);
                if (!success)
                    AppUtils.showMessage((Activity) context, "Não foi possível verificar os dados.");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Back and outside touches cannot cancel the dialog, so the user waits for
            // onPostExecute.
            progressDialog = ProgressDialog.show(context,
                    "",
                    VMApp.resString(R.string.favor_aguarde));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        }
    }

    public class SellerInviteTask extends AsyncTask<Void, Void, String> {

        public Profile currentUser;
        public Context context;
        public String sellerName;

        public SellerInviteTask(Context context, String sellerName) {
            this.context = context;
            this.sellerName = sellerName;
        }

        @Override
        public String doInBackground(Void[] args) {
            // Returns null when offline, the same value as any other failure.
            if (!NetworkUtils.isConnected()) return null;
            currentUser = AppUtils.getActiveProfile();
            String msg = null;
            ApiClient api = new ApiClient();

            try {
                JSONObject jsonObject = null;

                // POST to usuarios with the new seller's name and the profile's email; the code to
                // share comes back as lic.uid.
                Uri url = ApiClient.baseUriBuilder()
                        .appendPath("usuarios")
                        .appendQueryParameter("uid", currentUser.uid)
                        .appendQueryParameter("token", currentUser.token)
                        .build();
                JSONObject params = new JSONObject();
                params.put("nome", sellerName);
                params.put("email", currentUser.email);
                jsonObject = api.post(url.toString(), params.toString());
                // A null response or a missing lic object throws and leaves msg null.
                msg = jsonObject.getJSONObject("lic").optString("uid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        public void onPostExecute(String msg) {
            if (context != null) {
                if (msg != null) {
                    // On success the code is shared first, then the list is reloaded so the new
                    // seller appears.
                    ListaVendedoresActivity.shareInvite(context, msg, sellerName);
                    SellerLoadTask task = new SellerLoadTask(context);
                    task.execute();
                } else {
                    AppUtils.showMessage((Activity) context, "Não foi possivel completar a operação.");
                }
            }
        }
    }

    /**
     * args[0] is the key of the seller to delete and goes into the URL path.
     */
    public class SellerDeleteTask extends AsyncTask<String, Void, Boolean> {

        public Profile currentUser;
        public Context context;

        public SellerDeleteTask(Context context) {
            this.context = context;
        }

        @Override
        public Boolean doInBackground(String[] args) {
            if (!NetworkUtils.isConnected()) return false;
            currentUser = AppUtils.getActiveProfile();

            boolean result;
            ApiClient api = new ApiClient();

            try {
                JSONObject jsonObject = null;
                Uri url = ApiClient.baseUriBuilder()
                        .appendQueryParameter("uid", currentUser.uid)
                        .appendQueryParameter("token", currentUser.token)
                        .appendPath("usuarios")
                        .appendPath(args[0])
                        .build();
                // Sends a DELETE request with an empty JSON body.
                jsonObject = api.request(url.toString(), ApiClient.deleteMethod, "{}");
                // Success needs an explicit error false; a missing error key defaults to true and
                // counts as failure, and a null response throws and gives false.
                result = !jsonObject.optBoolean("error", true);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (context != null) {
                // Only a successful delete reloads the list; a failure shows the message and keeps
                // the current rows.
                if (success) {
                    SellerLoadTask task = new SellerLoadTask(context);
                    task.execute();
                } else {
                    String msg = "Não foi possível apagar o vendedor;"
                            + " caso o vendedor tenha transmitidos pedidos online é necessário que ele apague os mesmos.";
                    AppUtils.showMessage((Activity) context, msg);
                }
            }
        }
    }

    /**
     * Started by app.report.NewSellerClickListener with the typed name: registers the new seller
     * on the licence server (SellerInviteTask).
     */
    public class SaveSellerTask extends SellerInviteTask {
        public SaveSellerTask(Context context, String sellerName) {
            super(context, sellerName);
        }
    }

    /**
     * Started by app.report.SellerSyncListener with the seller key as parameter: removes that
     * seller licence on the server (SellerDeleteTask) and reloads the list.
     */
    public class SellerSyncTask extends SellerDeleteTask {
        public SellerSyncTask(Context context) {
            super(context);
        }
    }
}
