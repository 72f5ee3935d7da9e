/*
 * Validates a customer and bill title for boleto issue and sends one title as a JSON POST to
 * PagSeguro. It records the outcome in the numeric statusCode and errorMessage fields. The caller
 * is expected to call validate first and go on only when it returns 0, since sendBoleto itself
 * checks nothing. sendBoleto builds the body with buildPayload and posts it, then passes the
 * parsed reply to handleResponse. On success handleResponse stores the boleto code, download link,
 * barcode and local PDF path on the title, saves it through DatabaseHelper and downloads the PDF.
 */
package app.dialogs;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import app.sms.ApiClient;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FileConstants;

/**
 * Geracao de boleto na API do PagSeguro
 */
public class BoletoRequest {

	public Context context;
	public List<BillTitle> invoices;
	public String apiKey;
	public String endpointUrl;
	public Map<String, String> headers;
	public String sessionId;
	public String reference = "";
	public String description = "";

	/** Mensagem de erro */
	public String errorMessage;

	/** Codigo de retorno da requisicao
	 * 0 - Ok (boleto gerado sem problemas)
	 * 5 - Boleto gerado, mas o PDF nao foi baixado
	 * 20 - CPF (ou CNPJ) em branco 
	 * 25 - Doc invalido 
	 * 30 - Nome em branco 
	 * 31 - Nome sem sobrenome 
	 * 35 - Titulo vencido 
	 * 36 - Valor menor que R$ 6,00 
	 * 37 - Valor maior que R$ 1.000.000,00 
	 * 100 - Cliente nulo
	 * 110 - Titulo nulo 
	 * 120 - E-mail invalido 
	 * 125 - E-mail muito extenso 
	 * 130 - DDD do telefone invalido 
	 * 140 - Telefone invalido 
	 * 150 - CPF (ou CNPJ) inserido em tipo de documento diferente 
	 * 220 - Token ou Chave invalidos 
	 * 50 - Error retornado pelo PagSeguro 
	 * 60 - Erro desconhecido
	 */
	public int statusCode;

	public final String[] stateCodes = { "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB", "PE", "PI",
		"PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO", "EX" };

	public Company2 customer;

	public PaymentMethod paymentMethod;

	public BoletoRequest(Context context, List<BillTitle> invoices, Company2 customer, PaymentMethod paymentMethod, String reference, String description, boolean sandbox) {
		this.context = context;
		this.invoices = invoices;
		this.reference = reference;
		this.description = description;
		this.customer = customer;
		this.paymentMethod = paymentMethod;
	}

	/**
	 * Returns true only when PagSeguro returned at least one boleto, even if the PDF download then
	 * failed (statusCode 5). An HTTP 401 maps to 220. Any exception, including a null field in the
	 * payload or a non-JSON body, maps to 60.
	 */
	public final boolean sendBoleto(BillTitle invoice, DatabaseHelper dbHelper) {
		try {
			ApiClient client = new ApiClient();

			JSONObject jsonRequest = buildPayload(invoice);
			// The timeout is 10 * 1000 = 10000 ms. endpointUrl and headers are not set by the
			// constructor, so they must be assigned before this call.
			ApiClient.HttpResponse response = client.post(endpointUrl, 10 * 1000, jsonRequest.toString(), headers);

			if (response.status == 401) {
				statusCode = 220;
				return false;
			}
			JSONObject result = new JSONObject(response.body);
			// This is reset before handleResponse so that a success reads 0 unless the download
			// step downgrades it to 5.
			statusCode = 0;
			if (handleResponse(invoice, client, dbHelper, result)) {
				return true;
			}
			statusCode = 50; // PagSeguro error
			return false;

		} catch (Exception e) {
			statusCode = 60;
			return false;
		}
	}

	/**
	 * The title's due date is first truncated to midnight. If it falls on today, it is pushed one
	 * day forward on the title object itself, so the caller's BillTitle is changed. For example, a
	 * title due today at 15:00 is sent with tomorrow's date.
	 */
	public final JSONObject buildPayload(BillTitle title) throws JSONException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(title.dueDate.date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Date startOfCalendar = cal.getTime();
		Date today = AppDate.startOfToday();

		if (startOfCalendar.getTime() == today.getTime()) {
			title.dueDate.addDays(1);
		}

		// Locale.US and the pattern give a dot decimal separator and no grouping, so a balance of
		// 1234.5 is sent as "1234.50".
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		df.applyPattern("##0.00");

		JSONObject jsonRequest = new JSONObject();
		jsonRequest.put("reference", stripNonAscii(reference));
		jsonRequest.put("firstDueDate", title.dueDate.toDateString());
		jsonRequest.put("numberOfPayments", "1");
		jsonRequest.put("periodicity", "monthly");
		jsonRequest.put("amount", df.format(title.balance));
		jsonRequest.put("instructions", AppUtils.truncate("juros de 1% ao dia e mora de 5,00", 100));

		// An empty description falls back to the title number. Both values are cut to 100
		// characters after non-ASCII removal.
		String strDesc = description.equals("") ? title.number : description;
		jsonRequest.put("description", AppUtils.truncate(stripNonAscii(strDesc), 100));

		JSONObject customer = new JSONObject();
		jsonRequest.put("customer", customer);
		customer.put("name", AppUtils.truncate(stripNonAscii(this.customer.name), 50));
		customer.put("email", stripNonAscii(this.customer.email));

		JSONObject phone = new JSONObject();
		customer.put("phone", phone);

		// The area code comes from the digits of customer.street with a "0" prefix removed.
		// validate applies the same derivation and requires exactly 2 digits.
		String strAreaCode = AppUtils.removePrefix(AppUtils.keepDigits(this.customer.street), "0");
		phone.put("areaCode", strAreaCode);
		phone.put("number", AppUtils.keepDigits(this.customer.phone));

		JSONObject document = new JSONObject();
		customer.put("document", document);
		document.put("type", this.customer.docType);
		document.put("value", AppUtils.keepDigits(this.customer.taxId));
		return jsonRequest;
	}

	/**
	 * Drops every character outside 0x00–0x7F and then trims, so "João " becomes "Joo". A null
	 * argument throws, which sendBoleto turns into 60.
	 */
	public final String stripNonAscii(String s) {
		s = s.replaceAll("[^\\x00-\\x7F]", "");
		return s.trim();
	}

	/**
	 * When the reply has no boletos, every error message is joined with a line separator after
	 * each. Only the first boleto is used. Its payment link has "print" replaced by "download_pdf"
	 * to get the PDF URL.
	 */
	public final boolean handleResponse(BillTitle invoice, ApiClient client, DatabaseHelper dbHelper, JSONObject result) throws JSONException {
		PagSeguroResponse psResult = new PagSeguroResponse(result);
		if (!psResult.success) {
			statusCode = 50;
			errorMessage = "";
			for (PagSeguroResponse.ResponseError e : psResult.errors) {
				errorMessage += e.message + FileConstants.LINE_SEPARATOR;
			}
			return false;
		}
		if (psResult.boletos.size() == 0) {
			statusCode = 50;
			errorMessage = "Sem boletos no retorno do PagSeguro.";
			return false;
		}
		invoice.cancelReason = psResult.getBoleto(0).code;
		invoice.extraG = psResult.getBoleto(0).paymentLink.replace("print", "download_pdf");
		invoice.extraH = psResult.getBoleto(0).barcode;
		invoice.paidDate.date = new Date();

		File f = new File(AppUtils.getSharedDir(), "boleto-pagseg-" + invoice.cancelReason + FileConstants.DOT_PDF);
		invoice.extraI = f.getAbsolutePath();
		// The title is saved before the download, so the boleto data and planned file path persist
		// even if the PDF never arrives.
		dbHelper.updateTituloBoleto(invoice);
		boolean downloadOk = PdfDownloadTask.download(client, invoice.extraG, f);

		if (!downloadOk) {
			statusCode = 5;
		}
		return true;
	}

	/**
	 * Checks run in order and the first failure's code is returned, so a customer with both a bad
	 * email and a blank name gets 120. Any customer whose document type is the other type and
	 * whose taxId has digits gets 150, because the blank case already returned 20.
	 */
	public final int validate(BillTitle invoice) {
		if (customer == null) {
			return 100;
		}
		if (invoice == null) {
			return 110;
		}
		if (!AppUtils.isValidEmail(customer.email)) {
			return 120;
		}
		if (customer.email.trim().length() > 60) {
			return 125;
		}
		String numDoc = AppUtils.keepDigits(customer.taxId);
		if (numDoc.equals("")) {
			return 20;
		}
		if (customer.isOtherDocType() && customer.taxId.trim().length() > 0) {
			return 150;
		}
		// Only CPF (11 digits) and CNPJ (14 digits) have their lengths checked; any other docType
		// passes this step.
		if (!customer.isOtherDocType() && customer.docType.equals("CPF") && AppUtils.keepDigits(customer.taxId).length() != 11) {
			return 25;
		}
		else if (!customer.isOtherDocType() && customer.docType.equals("CNPJ") && AppUtils.keepDigits(customer.taxId).length() != 14) {
			return 25;
		}
		if (customer.name.trim().equals("")) {
			return 30;
		}
		// The name must split on spaces into at least two parts, so "Maria" yields 31 and "Maria
		// Silva" passes.
		if (customer.name.trim().split(FileConstants.SPACE).length <= 1) {
			return 31;
		}
		if (AppUtils.removePrefix(AppUtils.keepDigits(customer.street), "0").length() != 2) {
			return 130;
		}
		if (AppUtils.keepDigits(customer.phone).length() < 8 || AppUtils.keepDigits(customer.phone).length() > 9) {
			return 140;
		}
		if (invoice.isOverdue()) {
			return 35;
		}
		// Accepted balances run from 6 to 1000000 inclusive, so 5.99 gives 36 and 1000000.01 gives
		// 37.
		if (invoice.balance < 6) {
			return 36;
		}
		else if (invoice.balance > 1000000) {
			return 37;
		}
		return 0;
	}

	/**
	 * Parses the reply: the presence of a "boletos" key alone decides success. If neither
	 * "boletos" nor "errors" is present, optJSONArray yields null and the loop throws, which
	 * reaches sendBoleto as 60.
	 */
	public class PagSeguroResponse {
		public final JSONObject json;
		public final List<BoletoItem> boletos = new ArrayList<BoletoItem>();

		public boolean success = false;
		public final List<ResponseError> errors = new ArrayList<ResponseError>();

		public PagSeguroResponse(JSONObject jsonResult) throws JSONException {
			json = jsonResult;
			success = json.has("boletos");
			if (success) {
				JSONArray boletos = json.optJSONArray("boletos");
				for (int i = 0; i < boletos.length(); i++) {
					JSONObject bol = boletos.getJSONObject(i);
					this.boletos.add(new BoletoItem());
					BoletoItem boletoItem = this.boletos.get(this.boletos.size() - 1);
					boletoItem.code = bol.optString("code");
					bol.optString("dueDate");
					boletoItem.paymentLink = bol.optString("paymentLink");
					boletoItem.barcode = bol.optString("barcode");
				}
			}
			else {
				JSONArray errors = json.optJSONArray("errors");
				for (int i = 0; i < errors.length(); i++) {
					JSONObject err = errors.getJSONObject(i);
					ResponseError error = new ResponseError();
					err.optString("code");
					error.message = err.optString("message");
					this.errors.add(error);
				}
			}
		}

		public BoletoItem getBoleto(int i) {
			return this.boletos.get(i);
		}

		public class ResponseError {
			public String message = "";
		}

		public class BoletoItem {
			public String code = "";
			public String paymentLink = "";
			public String barcode = "";
		}
	}

}
