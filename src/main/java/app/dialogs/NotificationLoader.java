/*
 * Fetches notifications for the configured phone number from the remote API, saves each one
 * through the database helper and collects them in items. Each JSON notification is copied into a
 * SalesFilter, whose fields are reused to hold it; for example, assunto goes into code and msg
 * into city. items is created once in the constructor and only appended to, so it accumulates
 * across calls to load.
 */
package app.dialogs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.sms.ApiClient;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.SalesFilter;
import app.listener.NetworkUtils;
import app.util.AppDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationLoader {


    public List<SalesFilter> items;
    public Context context;
    public final boolean unreadOnly;

    public NotificationLoader(Context context, boolean unreadOnly) {

        this.unreadOnly = unreadOnly;
        items = new ArrayList<SalesFilter>();
        this.context = context;
    }

    /**
     * Returns false when there is no network or when any exception occurs, including a missing
     * "notificacoes" array. Returns true otherwise, even when no phone is configured or the
     * response is null, in which case nothing is added.
     */
    public Boolean load() {

        try {

            boolean hasNetwork = NetworkUtils.isConnected();
            if (!hasNetwork) return false;

            AppConfig config = AppConfig.current();

            if (!TextUtils.isEmpty(config.phone)) {

                DatabaseHelper helper = DatabaseHelper.getInstance(context);

                ApiClient client = new ApiClient();
                // The resulting path is base/notificacoes/<phone>/list, and /naolidas is added
                // when only unread notifications are wanted.
                Uri.Builder uri = ApiClient.baseUriBuilder()
                        .appendPath("notificacoes")
                        .appendPath(config.phone)
                        .appendPath("list");
                if (unreadOnly) {

                    uri.appendPath("naolidas");
                }

                JSONObject object = client.getJson(uri.build().toString());
                if (object != null) {

                    JSONArray ja = object.getJSONArray("notificacoes");
                    for (int i = 0; i < ja.length(); i++) {

                        JSONObject notif = ja.getJSONObject(i);
                        SalesFilter n = new SalesFilter();
                        // optString yields "" for a missing key, so absent fields become empty
                        // strings instead of errors. The two dates are parsed from whatever string
                        // results.
                        n.name = notif.optString("sidnotif");
                        n.code = notif.optString("assunto");
                        n.city = notif.optString("msg");
                        n.state = notif.optString("de");
                        n.zip = notif.optString("para");
                        n.phone = notif.optString("uid_de");
                        n.email = notif.optString("uid_para");
                        n.startDate = AppDate.parseIsoUtc(notif.optString("dh_cadastro"));
                        n.includeCanceled = notif.optString("lido");
                        n.referenceDate = AppDate.parseIsoUtc(notif.optString("dh_lido"));
                        n.sortOrder = "R";

                        // Each notification is saved before it is added. If a later item throws,
                        // the earlier ones are already stored and in items, yet load still returns
                        // false.
                        helper.saveNotificacao(n);

                        items.add(n);
                    }

                }
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }
}
