/*
 * Registers a customer company with the remote billing API and issues boleto charges for its bill
 * titles, reporting outcomes through the shared errorCode and errorMessage fields instead of
 * exceptions. createCustomer or findCustomer store the remote customer id through
 * setCompanyAsaasId, while buildPaymentJson reads the id back from the id_asaas column of the
 * empresas table, so one of them should succeed before createPayment. validatePayment screens a
 * title locally and returns a code. handleBoletoResponse records the charge on the title, saves it
 * and downloads the slip PDF.
 */
package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.Prefs;
import app.sms.ApiClient;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.FileConstants;

public class AsaasBoletoService {

	public Company2 customer;
	public PaymentMethod paymentMethod;
	public Context context;
	public List<BillTitle> invoices;
	public final String[] baseUrls = {
			app.net.ConnectionConfig.boletoBase(),
			app.net.ConnectionConfig.boletoBase()
	};
	public Map<String, String> headers;
	public final ApiClient httpClient = new ApiClient();
	public DatabaseHelper dbHelper;
	/**
	 * Outcome of the last remote call: 0 success, 220 for HTTP 401, 50 when the reply lacks the
	 * expected fields, 60 for any exception, 5 when the charge exists but its PDF did not
	 * download.
	 */
	public int errorCode;
	/**
	 * Set only on code 50 paths and never cleared, so it may still hold text from an earlier
	 * failure.
	 */
	public String errorMessage;

	public AsaasBoletoService(Context _context, List<BillTitle> _invoices, Company2 _customer, PaymentMethod _paymentMethod) {

		context = _context;
		invoices = _invoices;

		customer = _customer;
		paymentMethod = _paymentMethod;
	}

	public class ErrorItem {

		public String message = "";
	}

	public final String customersUrl() {

		StringBuilder sb = new StringBuilder();
		// always the production host
		String baseUrl = baseUrls[1];
		return AppHelpers.appendTwo(sb, baseUrl, "/api/v3/customers");
	}

	public final boolean createCustomer(DatabaseHelper db) {

		// A non-empty syncCode counts as already registered: returns true with no request and
		// leaves errorCode as it was.
		if (!customer.syncCode.equals("")) {
			return true;
		}

		try {

			Uri apiUri = Uri.parse(customersUrl());
			Uri.Builder uriBuilder = apiUri.buildUpon();
			String requestUrl = uriBuilder.build().toString();
			JSONObject postData = buildCustomerJson(customer);
			int timeout = 10000;
			ApiClient.HttpResponse response = httpClient.post(requestUrl, timeout, postData.toString(), headers);

			if (response.status == 401) { // not authorized
				errorCode = 220;
				return false;
			}

			JSONObject responseJson = new JSONObject(response.body);

			// Success is judged only by an id field in the reply; any other parsed body becomes
			// code 50 with a fixed message.
			boolean ok = responseJson.has("id");
			String id = "";
			String errorText = "";

			if (ok) id = responseJson.optString("id");
			else errorText = "Erro ao cadastrar o cliente no Asaas";

			if (ok) {
				db.setCompanyAsaasId(customer.companyId, id);
				errorCode = 0;
				return true;

			} else {

				errorCode = 50;
				errorMessage = errorText;
				return false;
			}

		} catch (Exception e) {

			errorCode = 60;
			return false;
		}
	}

	public final boolean findCustomer(DatabaseHelper db) {

		try {

			Uri apiUri = Uri.parse(customersUrl());
			Uri.Builder uriBuilder = apiUri.buildUpon();
			uriBuilder.appendQueryParameter("cpfCnpj", AppUtils.keepDigits(customer.taxId));
			String requestUrl = uriBuilder.build().toString();
			int timeout = 10000;
			JSONObject responseJson = httpClient.getJson(requestUrl, timeout, headers);

			if (responseJson == null) {

				errorCode = 50;
				return false;

			} else if (handleCustomerSearch(db, responseJson)) {

				errorCode = 0;
				return true;

			} else {

				errorCode = 50;
				return false;
			}

		} catch (Exception e) {

			errorCode = 60;
			return false;
		}
	}

	/**
	 * Accepts a list reply only when the data array holds every match (its length equals
	 * totalCount), then takes the first entry's id. For example totalCount 1 with one entry stores
	 * that id and returns true, while totalCount 5 with a page of 2 stores nothing and returns
	 * false without touching errorCode, which findCustomer then sets to 50.
	 */
	public final boolean handleCustomerSearch(DatabaseHelper db, JSONObject jsonObj) throws JSONException {

		boolean ok = jsonObj.has("object");
		String id = "";
		String errorText = "";

		if (ok) {

			int count = jsonObj.optInt("totalCount", 0);
			JSONArray arrayCustomers = jsonObj.getJSONArray("data");

			if (arrayCustomers.length() == count) {

				JSONObject cliente = arrayCustomers.getJSONObject(0);

				if (cliente != null) {
					id = cliente.optString("id");
				}
			}

		} else {

			errorText = "Erro ao consultar o cliente no Asaas";
		}

		if (!ok) {

			errorCode = 50;
			errorMessage = errorText;
			return false;
		}

		if (id.length() > 0) {

			db.setCompanyAsaasId(customer.companyId, id);
			return true;
		}

		return false;
	}

	/**
	 * Every text field goes through sanitize, the name is cut to 60 characters, tax id and postal
	 * code keep only digits, and notificationDisabled is sent as the string "true".
	 */
	public final JSONObject buildCustomerJson(Company2 cust) throws JSONException {

		JSONObject json = new JSONObject();
		json.put("name", AppUtils.truncate(sanitize(cust.name), 60));
		json.put("cpfCnpj", AppUtils.keepDigits(cust.taxId));
		json.put("email", sanitize(cust.email));
		json.put("phone", sanitize(cust.street + cust.phone));
		json.put("mobilePhone", sanitize(cust.phoneAlt + cust.phone2));
		json.put("postalCode", AppUtils.keepDigits(cust.zipCode));
		json.put("address", sanitize(cust.address));
		json.put("addressNumber", sanitize(cust.addressNumber));
		json.put("complement", sanitize(cust.complement));
		json.put("province", sanitize(cust.stateCode));
		json.put("externalReference", sanitize(String.valueOf(cust.companyId)));
		json.put("notificationDisabled", "true");
		return json;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: 100 no customer, 110 no title, 20
	 * tax id without digits, 150 other document type with a non-blank tax id, 25 CPF not 11 digits
	 * or CNPJ not 14, 30 blank name, 35 overdue, 36 balance under 10.0. For example a CPF of
	 * "123.456.789-0" keeps 10 digits and returns 25.
	 */
	public final int validatePayment(BillTitle titulo) {

		if (customer == null) {

			return 100;

		} else if (titulo == null) {

			return 110;

		} else if (AppUtils.keepDigits(customer.taxId).equals("")) {

			return 20;

		} else if (customer.isOtherDocType() && customer.taxId.trim().length() > 0) {

			return 150;

		} else if (!customer.isOtherDocType()) {

			if (customer.docType.equals("CPF") && (AppUtils.keepDigits(customer.taxId).length() != 11)) {

				return 25;

			} else if (customer.docType.equals("CNPJ") && (AppUtils.keepDigits(customer.taxId).length() != 14)) {

				return 25;
			}
		}

		if (customer.name.trim().equals("")) {

			return 30;

		} else if (titulo.isOverdue()) {

			return 35;

		} else if (titulo.balance < 10.0) {

			return 36;
		}

		return 0;  //(ok)
	}

	public final boolean handleBoletoResponse(ApiClient _client, DatabaseHelper _db, JSONObject jsonObj, BillTitle invoice)
			throws JSONException {

		ArrayList<ErrorItem> errorList = new ArrayList<ErrorItem>();
		boolean systemOk = jsonObj.has("id");
		String errorText = "";
		String id = "";
		String url = "";

		if (systemOk) {

			id = jsonObj.optString("id");
			url = jsonObj.optString("bankSlipUrl");

		} else {

			// Each entry of the errors array contributes its description; below they are joined,
			// each followed by a line separator, into errorMessage.
			JSONArray errorArray = jsonObj.optJSONArray("errors");

			for (int i=0; i<errorArray.length(); i++) {
				JSONObject jsonError = errorArray.getJSONObject(i);
				ErrorItem item = new ErrorItem();
				jsonError.optString("code");
				item.message = jsonError.optString("description");
				errorList.add(item);
			}
		}

		if (!systemOk) {

			errorCode = 50;
			for (ErrorItem item : errorList) {
				errorText = errorText.concat(item.message).concat(FileConstants.LINE_SEPARATOR);
			}
			errorMessage = errorText;
			return false;
		}

		// Remote id, slip URL, issue time and planned PDF path are stored on the title and saved
		// before the download, so the record survives a failed download.
		invoice.cancelReason = id;
		invoice.extraG = url;
		invoice.paidDate.date = new Date();
		File file = new File(AppUtils.getSharedDir(), AppHelpers.newBuilderOf("boleto-asaas-").append(invoice.cancelReason).append(FileConstants.PDF_EXTENSION).toString());
		invoice.extraI = file.getAbsolutePath();
		_db.updateTituloBoleto(invoice);
		boolean downloadSuccess = false;

		try {
			new HashMap<String, String>();
			_client.downloadFile(invoice.extraG, file, null);
			downloadSuccess = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Both paths return true; a missing PDF shows only as errorCode 5.
		if (downloadSuccess)
			return true;

		// the boleto was created even though the file could not be downloaded
		errorCode = 5;
		return true;
	}

	/**
	 * Drops every character outside 0 to 127 and then trims, so accented letters vanish: "São
	 * Paulo " becomes "So Paulo".
	 */
	public final String sanitize(String input) {

		return input.replaceAll("[^\\x00-\\x7F]", "").trim();
	}

	public final boolean createPayment(BillTitle invoice) {

		try {

			Uri apiUri = Uri.parse(baseUrls[1] + "/api/v3/payments");
			Uri.Builder uriBuilder = apiUri.buildUpon();
			String requestUrl = uriBuilder.build().toString();
			JSONObject payment = this.buildPaymentJson(invoice);
			int timeout = 10000;
			ApiClient.HttpResponse response = this.httpClient.post(requestUrl, timeout, payment.toString(), headers);

			if (response.status == 401) { // not authorized
				errorCode = 220;
				return false;
			}

			// Reset before handling the reply so that a 5 set for a failed download is what
			// remains on success.
			errorCode = 0;

			// Uses the dbHelper field, as buildPaymentJson does; it must be assigned before
			// createPayment runs.
			if (handleBoletoResponse(httpClient, dbHelper, new JSONObject(response.body), invoice)) {

				return true;

			} else {

				errorCode = 50;
				return false;
			}

		} catch (Exception e) {

			errorCode = 60;
			return false;
		}
	}

	public final JSONObject buildPaymentJson(BillTitle title) throws JSONException {

		// US locale with ##0.00 gives a dot and two decimals without grouping: 1234.5 becomes
		// 1234.50.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		df.applyPattern("##0.00");
		JSONObject json = new JSONObject();
		String customerId = "";

		// The customer id comes from the local table, not the customer field; with no row or a
		// null column an empty id is sent.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		long compId = title.companyId;
		Cursor cursor = db.query(
				"empresas",
				new String[]{"idempresa", "id_asaas"},
				"idempresa=?",
				new String[]{String.valueOf(compId)},
				null, null, null, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {

				String extId = cursor.getString(cursor.getColumnIndex("id_asaas"));

				if (extId != null) {
					customerId = extId;
				}
			}

			cursor.close();
		}

		json.put("customer", customerId);
		json.put("billingType", "BOLETO");
		json.put("dueDate", title.dueDate.toDateString());
		json.put("value", df.format(title.balance));
		json.put("description", AppUtils.truncate(sanitize(title.number), 100));
		json.put("externalReference", String.valueOf(title.number));

		JSONObject obj = new JSONObject();
		json.put("interest", obj);
		// Interest and fine values come from preferences, defaulting to 1.0 and 2.0 when unset.
		double val = Prefs.getDouble("perc_juros_mes", 1.0);
		obj.put("value", val);

		obj = new JSONObject();
		json.put("fine", obj);
		val = Prefs.getDouble("perc_multa", 2.0);
		obj.put("value", val);

		return json;
	}
}
