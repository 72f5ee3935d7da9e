/*
 * Holds a user profile and reads or writes it in the perfis table through the shared
 * DatabaseHelper. findById and findAll delegate loading. saveFromJson copies server fields into
 * the active profile and updates its row, and updateRev records a new server revision and marks
 * the row for sync. Both writes match the row by localId, so it must already hold the row's local
 * id.
 */
package app.sales.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lannotro.vendas.VMApp;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.AppUtils2;

import java.util.List;

import org.json.JSONObject;

public class Profile {
    // Columns read and written by DatabaseHelper.
    public String tradeName = "";
    public String documentNumber = "";
    public String stateRegistration = "";
    public String fax = "";
    public String district = "";
    public String addressNumber = "";
    public String complement = "";
    public String stateCode = "";
    public String salesmanCode = "";
    public String phoneAlt = "";
    public String cityName = "";
    public String logoMiniPath = "";
    public String wallet = "";
    public String identifier = "";
    public AppDate lastPublication = new AppDate();

    public String address = "";
    public int agencyId = 0;
    public String avatar = "";
    public String channel = "";
    public String city = "";
    public String code = "";
    public String company = "";
    public String document = "";
    public String email = "";
    public String extra = "";
    public String label = "";
    public AppDate lastUpdate = new AppDate();
    public String name = "";
    public String nickname = "";
    public String notes = "";
    public String permissions = "";
    public String phone = "";
    public String photo = "";
    public long remoteId = 0;
    public String role = "";
    public String revWeb = "";
    public String signature = "";
    public String state = "";
    public String status = "";
    public String syncStatus = "";
    public long localId = 0;
    public long sessionId = 0;
    @Deprecated
    public String token = "";
    @Deprecated
    public String type = "A";
    @Deprecated
    public String uid = "";
    public String zipCode = "";

    /**
     * An agency id of zero or less counts as no agency.
     */
    public boolean hasAgency() {
        return this.agencyId > 0;
    }

    public static Profile findById(long id) {
        return DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).loadProfile(id);
    }

    public static List<Profile> findAll() {
        return DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getAllProfiles();
    }

    @Deprecated
    public boolean isTipoAtivo() {
        return this.type.equals("A");
    }

    @Deprecated
    public boolean isNotTipoAtivo() {
        return !isTipoAtivo();
    }

    public static void saveFromJson(JSONObject responseJson) {
        Profile profile = AppUtils.getActiveProfile();
        // A missing id becomes 0; name, email, uid and token are read through AppUtils2.optString.
        profile.remoteId = responseJson.optLong("id", 0);
        profile.name = AppUtils2.optString(responseJson, "nome");
        profile.email = AppUtils2.optString(responseJson, "email");
        profile.uid = AppUtils2.optString(responseJson, "uid");
        profile.token = AppUtils2.optString(responseJson, "token");
        SQLiteDatabase db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", Long.valueOf(profile.remoteId));
        cv.put("nome", profile.name);
        cv.put("email", profile.email);
        // Besides the values just read, the row also receives the profile's current type, channel,
        // session, agency and revision, and lastUpdate as an ISO date-time in dh_ult_pub.
        cv.put("tipo", profile.type);
        cv.put("uid", profile.uid);
        cv.put("token", profile.token);
        cv.put("canal", profile.channel);
        cv.put("idsessao", Long.valueOf(profile.sessionId));
        cv.put("idag", Integer.valueOf(profile.agencyId));
        cv.put("_rev_web", profile.revWeb);
        cv.put("dh_ult_pub", profile.lastUpdate.toIsoDateTime());
        // Only the row whose idperfil equals localId changes; no row is inserted when none
        // matches.
        db.update("perfis", cv, "idperfil=?", new String[]{String.valueOf(profile.localId)});
    }

    public void updateRev(JSONObject data) {
        // Nothing is written when the incoming _rev equals the stored one; a change such as "3-a"
        // to "4-b" sets syncStatus to "P" and saves both fields.
        if (!this.revWeb.equals(AppUtils2.optString(data, "_rev"))) {
            this.syncStatus = "P";
            this.revWeb = AppUtils2.optString(data, "_rev");
            ContentValues cv = new ContentValues();
            cv.put("_rev_web", this.revWeb);
            cv.put("status_sinc", this.syncStatus);
            DatabaseHelper.getInstanceFromApp().getWritableDatabase().update("perfis", cv, "idperfil=?", new String[]{String.valueOf(this.localId)});
        }
    }
}
