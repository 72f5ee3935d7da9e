/*
 * Fetches the items of one order from the remote API in the background and turns each JSON entry
 * into a TotalsItem. It returns an empty list when offline, or a possibly partial list when the
 * request or parsing fails.
 */
package app.dialogs;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sms.ApiClient;
import app.listener.NetworkUtils;
import app.sales.db.Profile;
import app.sales.ui.TotalsItem;
import app.util.AppUtils;

public class ItemsLoadTask extends AsyncTask<String, Void, List<TotalsItem>> {

    public Context context;
    public ApiClient apiClient;

    public ItemsLoadTask(Context context) {
        this.context = context;
    }

    @Override
    public List<TotalsItem> doInBackground(String... params) {
        ArrayList<TotalsItem> items = new ArrayList<>();
        // When there is no connection, no request is made and the empty list is returned.
        if (!NetworkUtils.isConnected()) {
            return items;
        }
        // The order id must be passed as the first parameter, and it becomes part of the request
        // path.
        String orderId = params[0];
        try {
            apiClient = new ApiClient();
            String url = "pedidos_itens/" + orderId + "/itens";
            Profile profile = AppUtils.getActiveProfile();
            // Credentials from the active profile travel as the uid and token query parameters.
            Uri.Builder builder = ApiClient.baseUriBuilder().appendEncodedPath(url)
                    .appendQueryParameter("uid", profile.uid)
                    .appendQueryParameter("token", profile.token);
            url = builder.build().toString();
            JSONObject response = apiClient.getJson(url);
            if (response == null) {
                throw new Exception("Não foi possivel verificar os dados.");
            }
            // A response without an "error" field defaults to true, so it is treated as a failure.
            if (response.optBoolean("error", true)) {
                throw new Exception("Não foi possivel consultar os dados.");
            }
            JSONArray array = response.getJSONArray("itens");
            for(int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                TotalsItem totalsItem = new TotalsItem();
                totalsItem.label = jsonObject.optString("referencia");
                totalsItem.note = jsonObject.optString("ds_mat");
                totalsItem.amount = jsonObject.optDouble("qtde");
                totalsItem.discount = jsonObject.optDouble("vlr_unit");
                totalsItem.subtotal = jsonObject.optDouble("vlr_desc");
                // Missing numeric fields become NaN through optDouble, and missing text fields
                // become an empty string.
                totalsItem.total = jsonObject.optDouble("vlr_total");
                items.add(totalsItem);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the items added before it are still returned.
            e.printStackTrace();
        }
        return items;
    }

}
