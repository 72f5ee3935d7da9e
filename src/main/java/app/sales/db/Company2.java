/*
 * Holds one company row from the "empresas" table as public mutable fields, with static helpers
 * that load it through DatabaseHelper and locate its image files in the contacts directory. Two
 * serializers turn the fields into a LengthLimitedJson whose caps come from fieldLimits. The newer
 * serializer first makes sure the record has a sync key and stores any new key in the database
 * before building the payload. The remaining methods derive display names, address strings,
 * visibility and status flags from the same fields.
 */
package app.sales.db;

import android.database.Cursor;
import android.view.View;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.FileConstants;
import app.util.LengthLimitedJson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Company2 {
    // Columns read and written by DatabaseHelper.
    public String archived = "";

	public Double updatedAt = 0.0;
	/**
	 * Flag fields here hold one-character values such as "S" or "N", and fieldLimits caps the
	 * matching JSON keys at length 1.
	 */
	public String blocked = "N";
	public String alertMessage = "";
	public String typeEmployer = "";
	public String typeSupplier = "";
	public String typeCarrier = "";
	public String typeSeller = "";
	public String typeEmployee = "";
	/**
	 * isActive treats both "S" and an empty string as active.
	 */
	public String active = "S";
	public String statusCode = "N";
	
	
	public String observation = "";
	/**
	 * A pair of zeros means no location is recorded; see hasLocation.
	 */
	public double gpsLat = 0.0, gpsLng = 0.0;
	
	@Deprecated
	public String legacySid = "";
	
	@Deprecated
	public String legacySidCompany = "";
	
	@Deprecated
	public String legacyRev = "";
	
	public String sellerUid = "";
	public long priceTableId = 0;
	public long paymentTermsId = 0;
	public long chargeId = 0;
	public String syncCode = "";
	public double creditLimit = 0.0, openCreditWeb = 0.0;
	/**
	 * Zero, the default, means the company is not linked to a web record.
	 */
	public int webCompanyId = 0;
	public String revisionWeb = "";
	public String syncKey = "";
	
	public long companyId;
	/** Marcado na lista de seleção múltipla; não é coluna. */
	public boolean selected;
	public String tradeName = "", name = "";
	public String buyerName = "";
	public long profileId = 0;
	public String reference = "";
	public String docType = "";
	public String taxId = "";
	public String stateRegistration = "";
	public String street = "";
	public String phone = "";
	public String phoneAlt = "";
	public String phone2 = "";
	public String notes = "", financialNotes = "";
	public String fax = "";
	public String zipCode = "", address = "", district = "", addressNumber = "", complement = "", cityName = "", stateCode = "";
	public String buyerEmail = "";
	public String buyerPhone = "";
	public String email = "", website = "", skype = "", facebook = "";
	/**
	 * These two start as null, unlike the other strings. org.json's put drops the key for a null
	 * value, so the serializers omit them until they are set.
	 */
	public String whatsappId, contactId;
	public int buyerContactId, cityId, addressId;

	
	public Company2() {}
	
	/**
	 * Returns whatever getEmpresa returns, which may be null; loadOrNew exists to guard that case.
	 */
	public static Company2 load(long cid) {
	return DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getEmpresa(cid);
}

	/**
	 * Both image files live in the contacts directory and are named from the id. For id 42 the
	 * cache file is "42" plus the DOT_JPG suffix, and the media file adds "_m" before the suffix.
	 */
	public static File cacheFile(long cid) { return new File(AppUtils.getContactsDir(), cid + FileConstants.DOT_JPG); }
	public static File mediaFile(long cid) { return new File(AppUtils.getContactsDir(), cid + "_m" + FileConstants.DOT_JPG); }
	
	/**
	 * Never returns null. A missing id yields a blank instance whose companyId is 0.
	 */
	public static Company2 loadOrNew(final long cid) {
		final Company2 cli = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getEmpresa(cid);
		return cli != null ? cli : new Company2();
	}
	
	public File cacheFile() { return cacheFile(companyId); }

	
	/**
	 * Requires an active profile with a positive localId and throws AssertionError otherwise. The
	 * lookup is scoped to that profile, so the same web id under another profile is not found.
	 * When no row matches, it returns an unsaved placeholder with companyId 0 and both names set
	 * to a "not available locally" text, so callers always get an object.
	 */
	public static Company2 findByWebId(int webcompanyid) {
		Company2 c = null;
		DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
		Profile profile = AppUtils.getActiveProfile();
		if (profile.localId <= 0)
			throw new AssertionError("Nenhum perfil definido.");
		Cursor cursor = db.getReadableDatabase().query("empresas", new String[] { "idempresa" },
				"idempresa_web=? and idperfil=?", new String[] { String.valueOf(webcompanyid), String.valueOf(profile.localId) }, null, null, null, null);
		if (cursor != null) {
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				c = AppHelpers.readRecord(cursor, "idempresa", db);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		if (c == null) {
			c = new Company2();
			c.name = "Indisponível local";
			c.tradeName = "Indisponível local";
		}
		return c;
	}

	public File mediaFile() { return mediaFile(companyId); }
	
	/**
	 * Differs from fullAddressLabeled only in the "nro." prefix before the number and the missing
	 * spaces after the labels. Empty fields still leave their separators and parentheses in the
	 * output.
	 */
	public String fullAddress() {
		return String.format("%s, nro.%s. (%s) - Bairro:%s Cidade:%s - %s", address, addressNumber, complement, district, cityName, stateCode);
	}
	
	public String fullAddressLabeled() {
		return String.format("%s, %s. (%s) - Bairro: %s Cidade: %s - %s", address, addressNumber, complement, district, cityName, stateCode);
	}
	
	public boolean isLinkedToWeb() {
		return webCompanyId > 0;
	}
	
	public int visibility() {
		// The view is shown only when a legacy company sid exists and the cached app flag is set.
		// If either is missing, it returns GONE, which frees the space.
		final boolean visible = legacySidCompany.length() > 0 && AppUtils.isCachedFlagSet();
		return visible ? View.VISIBLE : View.GONE;
	}
	
	@Deprecated
	public JSONObject toJson(final DatabaseHelper db) {
		LengthLimitedJson json = new LengthLimitedJson();
		json.maxLengths = fieldLimits();
		try {
			json.put("referencia", reference);
			json.put("idperfil", profileId);
			json.put("nome", name);
			json.put("nome_fantasia", tradeName);
			json.put("tipo_doc", docType);
			json.put("cnpj_cpf", taxId);
			json.put("inscricao_est", stateRegistration);
			json.put("fone", phone);
			json.put("fone2", phone2);
			json.put("fax", fax);
			json.put("idendereco", addressId);
			json.put("cep", zipCode);
			json.put("endereco", address);
			json.put("bairro", district);
			json.put("nro_endereco", addressNumber);
			json.put("complemento", complement);
			json.put("idcidade", cityId);
			json.put("ds_cidade", cityName);
			json.put("iduf", stateCode);
			json.put("idcontato_comprador", buyerContactId);
			json.put("email_comprador", buyerEmail);
			json.put("fone_comprador", buyerPhone);
			json.put("contato_comprador", buyerName);
			json.put("obs", notes);
			json.put("obs_financeiras", financialNotes);
			json.put("email", email);
			json.put("end_web", website);
			json.put("skype", skype);
			json.put("facebook", facebook);
			json.put("whatsappid", whatsappId);
			json.put("contact_id", contactId);
			json.put("bloqueado", blocked);
			json.put("msg_alerta", alertMessage);
			json.put("tipo_emp", typeEmployer);
			json.put("tipo_emp_for", typeSupplier);
			json.put("tipo_emp_tra", typeCarrier);
			json.put("tipo_emp_vend", typeSeller);
			json.put("tipo_emp_func", typeEmployee);
			json.put("gps_lat", gpsLat);
			json.put("gps_lng", gpsLng);
			json.put("ativo", active);
			json.put("sidag", legacySid);
			json.put("sidempresa", legacySidCompany);
			json.put("_rev", legacyRev);
			json.put("idempresa_web", webCompanyId);
			json.put("_rev_web", revisionWeb);
			json.put("uid_vend", sellerUid);
			
			final PriceTable tb = db.getTabPreco(priceTableId);
			// Sent only when the price table id resolves to a table. This legacy format sends the
			// table's legacyRevision.
			if (tb != null)
				json.put("sidtabpreco", tb.legacyRevision);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Builds the current sync payload. Unlike toJson, it sends revisionWeb under "_rev", adds
	 * "cod_sinc", omits the legacy sid keys and sends the price table's tableCode.
	 */
	public JSONObject toSyncJson() {
		LengthLimitedJson json = new LengthLimitedJson();
		json.maxLengths = fieldLimits();
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance);
			// The key is created once and written to the database right away, so later calls reuse
			// it instead of issuing a new UUID on each sync.
			if (syncKey.equals("")) {
				syncKey = AppUtils.randomUuid();
				db.updateCodSinc("empresas", "idempresa", companyId, syncKey);
			}
			json.put("referencia", reference);
			json.put("idperfil", profileId);
			json.put("nome", name);
			json.put("nome_fantasia", tradeName);
			json.put("tipo_doc", docType);
			json.put("cnpj_cpf", taxId);
			json.put("inscricao_est", stateRegistration);
			json.put("fone", phone);
			json.put("fone2", phone2);
			json.put("fax", fax);
			json.put("idendereco", addressId);
			json.put("cep", zipCode);
			json.put("endereco", address);
			json.put("bairro", district);
			json.put("nro_endereco", addressNumber);
			json.put("complemento", complement);
			json.put("idcidade", cityId);
			json.put("ds_cidade", cityName);
			json.put("iduf", stateCode);
			json.put("idcontato_comprador", buyerContactId);
			json.put("email_comprador", buyerEmail);
			json.put("fone_comprador", buyerPhone);
			json.put("contato_comprador", buyerName);
			json.put("obs", notes);
			json.put("obs_financeiras", financialNotes);
			json.put("email", email);
			json.put("end_web", website);
			json.put("skype", skype);
			json.put("facebook", facebook);
			json.put("whatsappid", whatsappId);
			json.put("contact_id", contactId);
			json.put("bloqueado", blocked);
			json.put("msg_alerta", alertMessage);
			json.put("tipo_emp", typeEmployer);
			json.put("tipo_emp_for", typeSupplier);
			json.put("tipo_emp_tra", typeCarrier);
			json.put("tipo_emp_vend", typeSeller);
			json.put("tipo_emp_func", typeEmployee);
			json.put("gps_lat", gpsLat);
			json.put("gps_lng", gpsLng);
			json.put("ativo", active);
			json.put("idempresa_web", webCompanyId);
			json.put("_rev", revisionWeb);
			json.put("cod_sinc", syncKey);
			json.put("uid_vend", sellerUid);
			
			final PriceTable tb = db.getTabPreco(priceTableId);
			if (tb != null)
				json.put("sidtabpreco", tb.tableCode);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String displayName() {
		return street + phone;
	}
	
	/**
	 * Leaves every other field at its default and marks the company as a carrier through
	 * typeCarrier.
	 */
	public Company2(final int id, final String name) {
		this.companyId = id;
		this.name = name;
		this.typeCarrier = "S";
	}

	public boolean hasLocation() {
		// Both coordinates must be zero for this to return false. For example, lat 0 with lng 12.5
		// still counts as a location.
		return gpsLat != 0 || gpsLng != 0;
	}

	public String displayNameTrade() {
		// Prefers the trimmed trade name, falls back to the trimmed name, and uses the "not
		// defined" string resource if both are empty. tradeDisplayName checks the same fields in
		// the opposite order.
		return AppUtils.firstNonEmpty(tradeName.trim(), AppUtils.firstNonEmpty(name.trim(), VMApp.getStringRes(R.string.nao_definido)));
	}
	
	public String displayNameSimple() {
		return AppUtils.firstNonEmpty(name.trim(), VMApp.getStringRes(R.string.nao_definido));
	}

	public String tradeDisplayName() {
		return AppUtils.firstNonEmpty(name.trim(), AppUtils.firstNonEmpty(tradeName.trim(), VMApp.getStringRes(R.string.nao_definido)));	
	}
	
	public String shortReference() {
		// Passes a limit of 10 to AppUtils.truncate.
		return AppUtils.truncate(reference, 10);
	}

	public boolean isActive() {
		return active.equals("S") || active.equals("");
	}
	
	public boolean isOtherDocType() {
		// Matches only the exact, case-sensitive text "Outro".
		return docType.equals("Outro");
	}
	
	/**
	 * Builds a new map on each call, keyed by JSON key rather than by field name. Keys with no
	 * entry, such as "idperfil", the gps values and the numeric ids, get no cap. "_rev" is capped
	 * at 100 in both payloads, even though each one fills it from a different field.
	 */
	public Map<String, Integer> fieldLimits() {
		HashMap<String, Integer> fields = new HashMap<>();
		fields.put("referencia", 100);
		fields.put("_rev", 100);
		fields.put("nome", 255);
		fields.put("nome_fantasia", 255);
		fields.put("cnpj_cpf", 20);
		fields.put("inscricao_est", 50);
		fields.put("fone", 15);
		fields.put("fone2", 15);
		fields.put("fax", 15);
		fields.put("cep", 15);
		fields.put("endereco", 255);
		fields.put("bairro", 255);
		fields.put("nro_endereco", 15);
		fields.put("complemento", 255);
		fields.put("ds_cidade", 255);
		fields.put("iduf", 2);
		fields.put("email_comprador", 255);
		fields.put("fone_comprador", 15);
		fields.put("contato_comprador", 200);
		fields.put("obs", 1000);
		fields.put("obs_financeiras", 1000);
		fields.put("email", 255);
		fields.put("end_web", 255);
		fields.put("skype", 255);
		fields.put("facebook", 255);
		fields.put("whatsappid", 100);
		fields.put("contact_id", 100);
		fields.put("bloqueado", 1);
		fields.put("msg_alerta", 2000);
		fields.put("tipo_emp", 1);
		fields.put("tipo_emp_for", 1);
		fields.put("tipo_emp_func", 1);
		fields.put("tipo_emp_tra", 1);
		fields.put("tipo_emp_vend", 1);
		return fields;
	}

}
