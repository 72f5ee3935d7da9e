/*
 * Customer holds one row of the usuarios data plus its sync state, with static helpers that look
 * rows up through DatabaseHelper and build photo paths under AppUtils.getLogoDir(). Instances
 * travel as JSON in both directions: toJson writes the Portuguese server keys and lets
 * LengthLimitedJson apply the caps from getFieldLimits, while fromJson copies a server object back
 * into the fields. A static instance caches the object from AppUtils.getCurrentConfig for
 * getInstance callers.
 */
package app.sales.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.LengthLimitedJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    // Columns read and written by DatabaseHelper.
    public String legacyAgentGroupTag = "";
    public String legacyAgentTag = "";
    public int processStatus;
    public String agSyncId = "";
    public String revisionTag = "";

    public long    customerId;
    public long    profileRef;
    public String  representedName;
    public String  userName;
    public String  email;
    public int     companyCode;
    public String  reference;
    public String  secondaryName;
    public long    lastSync;
    public String  name;
    public String  tradeName;
    public String  alias;
    public String  badge;
    public String  docType;
    public String  docNumber;
    public String  stateRegistration;
    public String  phone;
    public String  phone2;
    public String  fax;
    public String  zipCode;
    public String  address;
    public String  district;
    public String  addressNumber;
    public String  complement;
    public String  city;
    public String  stateCode;
    public String  sendPdf;
    public String  reserved;
    public String  extra;
    public String  sendJson;
    public String  sendConfigured;
    public String  sendCompany;
    public String  sendSender;
    public String  alternateEmail;
    public String  representedEmail;
    public String  customFieldsJson;
    public String  webSite;
    public String  skype;
    public String  facebook;
    public String  notes;
    public String  userCode;
    public int     decimals;
    public int     rank;
    public int     agentGroupId;
    public int     agentId;
    public int     auxValue;
    @Deprecated
    public String  legacyAgentId;
    @Deprecated
    public String  legacyAgentId2;
    @Deprecated
    public String  syncHash;
    public int     messageId;
    public int     syncFlag;
    public String  processMessage;
    public String  serverRevision;
    public String  syncCode;
    public String  logoPath;
    public String  logoMiniPath;
    /**
     * Shared cache for getInstance; it is public, so any code that writes it changes what every
     * later getInstance call returns, and setting it back to null makes the next call fetch again.
     */
    public static Object instance;

    /**
     * Every string field starts empty rather than null, so trim and JSON writes work on a new
     * object; the exceptions are sendPdf and sendCompany, which start as "S", and decimals, which
     * starts at 2.
     */
    public Customer()
    {
        this.customerId = 0L;
        this.profileRef = 0L;
        this.representedName = "";
        this.userName = "";
        this.email = "";
        this.companyCode = 0;
        this.reference = "";
        this.secondaryName = "";
        this.lastSync = 0L;
        this.name = "";
        this.tradeName = "";
        this.alias = "";
        this.badge = "";
        this.docType = "";
        this.docNumber = "";
        this.stateRegistration = "";
        this.phone = "";
        this.phone2 = "";
        this.fax = "";
        this.zipCode = "";
        this.address = "";
        this.district = "";
        this.addressNumber = "";
        this.complement = "";
        this.city = "";
        this.stateCode = "";
        this.sendPdf = "S";
        this.reserved = "";
        this.extra = "";
        this.sendJson = "";
        this.sendConfigured = "";
        this.sendCompany = "S";
        this.sendSender = "";
        this.alternateEmail = "";
        this.representedEmail = "";
        this.customFieldsJson = "";
        this.webSite = "";
        this.skype = "";
        this.facebook = "";
        this.notes = "";
        this.userCode = "";
        this.decimals = 2;
        this.rank = 0;
        this.legacyAgentId = "";
        this.legacyAgentId2 = "";
        this.syncHash = "";
        this.syncFlag = 0;
        this.processMessage = "";
        this.serverRevision = "";
        this.syncCode = "";
        this.logoPath = "";
        this.logoMiniPath = "";
    }

    /**
     * Fills the cache lazily: only a call that finds instance null asks AppUtils.getCurrentConfig,
     * and a null result leaves it null so the next call asks again. The cast to Customer runs on
     * every call.
     */
    public static Customer getInstance()
    {
        if (instance == null)
        {
            instance = AppUtils.getCurrentConfig();
        }
        return (Customer) instance;
    }

    public static List<Customer> listAll()
    {
        DatabaseHelper appDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        return appDb.listUsers();
    }

    /**
     * Uses the helper from getInstanceFromApp, unlike listAll, and returns whatever getUsuario
     * yields for the id.
     */
    public static Customer findById(long customerId)
    {
        DatabaseHelper appDb = DatabaseHelper.getInstanceFromApp();
        return appDb.getUsuario(customerId);
    }

    /**
     * Full-size photo path; for id 42 the format gives <logo dir>/42.jpg.
     */
    public static File getPhotoFile(long customerId)
    {
        String path = formatPhotoPath(customerId, "%s/%d.jpg");
        return new File(path);
    }

    /**
     * Thumbnail path in the same folder with an _m suffix: id 42 gives <logo dir>/42_m.jpg.
     */
    public static File getThumbFile(long customerId)
    {
        String path = formatPhotoPath(customerId, "%s/%d_m.jpg");
        return new File(path);
    }

    /**
     * Thumbnail of whichever user findLoggedUserId reports, built the same way as getThumbFile.
     */
    public static File getUserThumbFile()
    {
        DatabaseHelper appDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        long idusuario = appDb.findLoggedUserId();
        String path = formatPhotoPath(idusuario, "%s/%d_m.jpg");
        return new File(path);
    }

    /**
     * fmt must take a string and then a long, in that order: the absolute logo directory fills %s
     * and the id fills %d. Formatting uses the device's default locale.
     */
    public static String formatPhotoPath(long id, String fmt)
    {
        return String.format(Locale.getDefault(), fmt, AppUtils.getLogoDir().getAbsoluteFile(), id);
    }

    public static List<Customer> listByProfile(long idperfil)
    {
        DatabaseHelper appDb = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        SQLiteDatabase db = appDb.getReadableDatabase();
        // Only the id column is read here; each full record then comes from a separate getUsuario
        // call, one per row.
        Cursor dt = db.query("usuarios", new String[]{"idusuario"}, "idperfil=?", new String[]{String.valueOf(idperfil)}, null, null, null, null);
        ArrayList<Customer> res = new ArrayList<>();
        if (dt != null)
        {
            if (dt.moveToFirst())
            {
                do
                {
                    Customer usuario = appDb.getUsuario(dt.getLong(0));
                    // Ids that getUsuario cannot resolve are skipped, so the list can be shorter
                    // than the row count.
                    if (usuario != null)
                    {
                        res.add(usuario);
                    }
                }
                while (dt.moveToNext());
            }
            // A null cursor or a query with no rows yields an empty list, never null.
            dt.close();
        }
        return res;
    }

    public static boolean hasExtraFields()
    {
        // True only when the configured customFieldsJson text is longer than six characters.
        return AppUtils.getConfig(VMApp.instance.getApplicationContext()).customFieldsJson.length() > 6;
    }

    public boolean hasAgent()
    {
        return agentId > 0;
    }

    /**
     * sidag is set while the user is signed in to the online workspace; signing out writes it
     * empty (DatabaseHelper.setUserSids).
     */
    public boolean isIntegrated()
    {
        return !TextUtils.isEmpty(legacyAgentGroupTag);
    }

    /**
     * The online version is on while the user is signed in to a workspace: both sidag and sidat set.
     */
    public boolean isOnlineEnabled()
    {
        return !TextUtils.isEmpty(legacyAgentGroupTag) && !TextUtils.isEmpty(legacyAgentTag);
    }

    /**
     * VISIBLE when agentId is above 0, otherwise GONE, so the view takes no layout space. A new
     * object has agentId 0.
     */
    public int getAgentVisibility()
    {
        return hasAgent() ? View.VISIBLE : View.GONE;
    }

    /**
     * maxLengths is set before any put so LengthLimitedJson sees the caps from getFieldLimits;
     * keys such as idusuario, tipo_doc or the envia_ flags have no entry there. _rev is filled
     * from syncHash, while fromJson reads _rev into serverRevision. A JSONException prints its
     * trace, and the object built so far is still returned.
     */
    public JSONObject toJson()
    {
        LengthLimitedJson json = new LengthLimitedJson();
        json.maxLengths = getFieldLimits();
        try
        {
            json.put("idusuario", customerId);
            json.put("idperfil", profileRef);
            json.put("nome", name);
            json.put("email", email);
            json.put("nome_usu", userName);
            json.put("nome_fantasia", tradeName);
            json.put("tipo_doc", docType);
            json.put("cnpj_cpf", docNumber);
            json.put("inscricao_est", stateRegistration);
            json.put("fone", phone);
            json.put("fone2", phone2);
            json.put("fax", fax);
            json.put("cep", zipCode);
            json.put("endereco", address);
            json.put("bairro", district);
            json.put("nro_endereco", addressNumber);
            json.put("complemento", complement);
            json.put("ds_cidade", city);
            json.put("iduf", stateCode);
            json.put("obs", notes);
            json.put("envia_json", sendJson);
            json.put("envia_pdf", sendPdf);
            json.put("envio_configurado", sendConfigured);
            json.put("envia_empresa", sendCompany);
            json.put("envia_remetente", sendSender);
            json.put("email_alternativo", alternateEmail);
            json.put("email_representada", representedEmail);
            json.put("campos_adic_json", customFieldsJson);
            json.put("end_web", webSite);
            json.put("skype", skype);
            json.put("facebook", facebook);
            json.put("cod_usuario", userCode);
            json.put("sidag", legacyAgentGroupTag);
            json.put("sidat", legacyAgentTag);
            json.put("_rev", syncHash);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Looks only for the full-size photo (no _m suffix) and returns null when that file does not
     * exist.
     */
    public Drawable loadPhoto()
    {
        String photoPath = formatPhotoPath(customerId, "%s/%d.jpg");
        File photoFile = new File(photoPath);
        if (photoFile.exists())
        {
            return Drawable.createFromPath(photoFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Candidates go through two nested firstNonEmpty calls in this order: trimmed tradeName,
     * trimmed name, then the localized representada string, a space and representedName. Because
     * trim is called on them, tradeName and name must be non-null.
     */
    public String getDisplayName()
    {
        return AppUtils.firstNonEmpty(tradeName.trim(), AppUtils.firstNonEmpty(name.trim(), VMApp.getResString(R.string.representada) + " " + representedName));
    }

    @Deprecated
    public boolean hasLegacyAgentId() { return !TextUtils.isEmpty(legacyAgentId); }

    /**
     * Builds a fresh map on each call, so a caller may change it. Keys are the JSON names used by
     * toJson, and values are maximum lengths, from 2 for iduf up to 1000 for obs.
     */
    public Map<String, Integer> getFieldLimits()
    {
        HashMap<String, Integer> maxLengths = new HashMap<>();
        maxLengths.put("nome", 255);
        maxLengths.put("email", 255);
        maxLengths.put("nome_usu", 255);
        maxLengths.put("nome_fantasia", 255);
        maxLengths.put("cnpj_cpf", 20);
        maxLengths.put("inscricao_est", 50);
        maxLengths.put("fone", 15);
        maxLengths.put("fone2", 15);
        maxLengths.put("fax", 15);
        maxLengths.put("cep", 15);
        maxLengths.put("endereco", 255);
        maxLengths.put("bairro", 255);
        maxLengths.put("nro_endereco", 15);
        maxLengths.put("complemento", 255);
        maxLengths.put("ds_cidade", 255);
        maxLengths.put("iduf", 2);
        maxLengths.put("obs", 1000);
        maxLengths.put("email_alternativo", 255);
        maxLengths.put("email_representada", 255);
        maxLengths.put("end_web", 255);
        maxLengths.put("skype", 255);
        maxLengths.put("facebook", 255);
        maxLengths.put("cod_usuario", 100);
        return maxLengths;
    }

    /**
     * Each field read here is overwritten with the AppUtils2 result for its key. The ids, the
     * sidag/sidat tags, userName, the send flags and every other field not read here keep their
     * current values.
     */
    public void fromJson(JSONObject json, boolean coreMode)
    {
        String nomeSetor = AppUtils2.optString(json, "ds_area");
        agentGroupId = AppUtils2.optInt(json, "idag");
        agentId = AppUtils2.optInt(json, "idat");
        messageId = AppUtils2.optInt(json, "message_id");
        syncFlag = AppUtils2.optInt(json, "proc_status");
        processMessage = AppUtils2.optString(json, "proc_status");
        syncCode = AppUtils2.optString(json, "cod_sinc");
        email = AppUtils2.optString(json, "email");
        logoPath = AppUtils2.optString(json, "caminho_logo");
        logoMiniPath = AppUtils2.optString(json, "caminho_logo_mini");
        name = AppUtils2.optString(json, "nome");
        tradeName = AppUtils2.optString(json, "nome_fantasia");
        // An empty nome is replaced by the ds_area value; tradeName plays no part in this
        // fallback.
        if (name.equals(""))
        {
            name = nomeSetor;
        }
        docType = AppUtils2.optString(json, "tipo_doc");
        docNumber = AppUtils2.optString(json, "cnpj_cpf");
        stateRegistration = AppUtils2.optString(json, "inscricao_est");
        phone = AppUtils2.optString(json, "fone");
        phone2 = AppUtils2.optString(json, "fone2");
        fax = AppUtils2.optString(json, "fax");
        zipCode = AppUtils2.optString(json, "cep");
        address = AppUtils2.optString(json, "endereco");
        district = AppUtils2.optString(json, "bairro");
        addressNumber = AppUtils2.optString(json, "nro_endereco");
        complement = AppUtils2.optString(json, "complemento");
        city = AppUtils2.optString(json, "ds_cidade");
        stateCode = AppUtils2.optString(json, "iduf");
        notes = AppUtils2.optString(json, "obs");
        webSite = AppUtils2.optString(json, "end_web");
        skype = AppUtils2.optString(json, "skype");
        facebook = AppUtils2.optString(json, "facebook");
        syncFlag = AppUtils2.optInt(json, "proc_status");
        processMessage = AppUtils2.optString(json, "proc_msg");
        // serverRevision changes only in coreMode; otherwise it keeps its earlier value.
        if (coreMode)
        {
            serverRevision = AppUtils2.optString(json, "_rev");
        }
    }
}
