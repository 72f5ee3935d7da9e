/*
 * Registers a payment charge for one installment with a remote service and records the returned
 * charge on that installment. registerCharge builds a query URL from boletoUrl plus the
 * installment's number, balance and due date, the payer fields, and the fine and interest
 * percentages stored in Prefs. It sends the request through ApiClient and copies the first
 * returned charge into the BillTitle. It then saves the title twice through DatabaseHelper and
 * downloads the charge PDF into the shared directory. Callers read the outcome from the boolean
 * result together with errorCode and errorMessage.
 */
package app.dialogs;

import android.content.Context;
import android.net.Uri;

import app.sales.db.DatabaseHelper;
import app.sales.db.BillTitle;
import app.sales.db.PaymentMethod;
import app.sales.db.ItemList;
import app.sales.db.Prefs;
import app.sms.ApiClient;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoletoRegistrar {

    public final String[] baseUrls = new String[] { app.net.ConnectionConfig.boletoBase(), app.net.ConnectionConfig.boletoBase() };

    public PaymentMethod paymentMethod;

    public List<BillTitle> installments;
    public Map<String, String> headers;
    public int errorCode;
    /**
     * Only the code-50 path writes this, so after any other result it still holds whatever an
     * earlier call left.
     */
    public String errorMessage;

    public String referralToken = "";
    public String boletoUrl = "";
    public String token = "";
    public String payerDocument = "";
    public String payerName = "";
    public Context context;
    public DecimalFormat amountFormat;

    public BoletoRegistrar(Context context, List<BillTitle> installments) {
        this.context = context;
        this.installments = installments;
    }

    /**
     * Results: false with errorCode 50 when the service reports no success (errorMessage holds its
     * text), and false with 60 on any exception. Otherwise true with 0, or true with 5 when the
     * charge was saved but the PDF download failed. amountFormat, boletoUrl, headers and paymentMethod
     * must be set first.
     */
    public boolean registerCharge(BillTitle sale, DatabaseHelper db) {

        try {
            // Uri.Builder percent-encodes every appended value, so spaces or accents in the
            // description or payer name are sent as-is.
            Uri.Builder ub = Uri.parse(boletoUrl).buildUpon()
                    .appendQueryParameter("token", token);
            // Installment number 3 gives the description "PARCELA 3", cut to 400 characters; the
            // payer name is cut to 60.
            ub.appendQueryParameter("description", AppUtils.truncate("PARCELA " + sale.number, 400));
            // The text sent depends entirely on the pattern the caller gave amountFormat, which
            // also formats the fine and interest below.
            ub.appendQueryParameter("amount", amountFormat.format(sale.balance));
            ub.appendQueryParameter("payerName", AppUtils.truncate(payerName, 60));
            ub.appendQueryParameter("payerCpfCnpj", payerDocument);
            ub.appendQueryParameter("dueDate", sale.dueDate.toDateString());
            ub.appendQueryParameter("maxOverdueDays", "90");
            // When the preference keys are unset, the fine defaults to 2 and the monthly interest
            // to 1.
            ub.appendQueryParameter("fine", amountFormat.format(Prefs.getDouble("perc_multa", 2)));
            ub.appendQueryParameter("interest", amountFormat.format(Prefs.getDouble("perc_juros_mes", 1)));
            ub.appendQueryParameter("referralToken", referralToken);

            String url = ub.build().toString();
            ItemList rs = new ItemList();

            ApiClient client = new ApiClient();
            JSONObject json = client.getJson(url, 5000, headers);

            // ItemList is used only as a holder here: expanded carries the success flag and name
            // carries the error text. optBoolean yields false when "success" is absent, so such a
            // response ends with code 50.
            rs.expanded = json.optBoolean("success");
            rs.name = json.optString("errorMessage");

            if(rs.expanded == false) {
                errorCode = 50;
                errorMessage = rs.name;
                return false;
            }

            // A missing "data" object makes getJSONObject throw, and a missing "charges" array
            // leaves charges null so length() throws. Both cases reach the catch and return 60.
            JSONObject data = json.getJSONObject("data");
            JSONArray charges = data.optJSONArray("charges");

            // Each charge becomes an Item, with link stored in description and payNumber stored in
            // unit; only the first item is used below.
            for(int i = 0; i < charges.length(); ++i) {
                JSONObject charge = charges.getJSONObject(i);

                rs.items.add(rs.new Item());
                ItemList.Item item = rs.items.get(rs.items.size() - 1);
                item.code = charge.optString("code");
                charge.optString("dueDate");
                item.description = charge.optString("link");
                item.unit = charge.optString("payNumber");
            }

            // With no charges returned, nothing is saved and the call still returns true with code
            // 0.
            if(rs.items.size() > 0) {

                // The charge code goes to cancelReason, the link to extraG and the pay number to
                // extraH, and paidDate is stamped with the current time.
                sale.cancelReason = rs.getItem(0).code;
                sale.extraG = rs.getItem(0).description;
                sale.extraH = rs.getItem(0).unit;
                sale.paidDate.date = new Date();

                db.updateTituloBoleto(sale);

                // The file is named "boleto-" plus the charge code plus DOT_PDF, so a later
                // registration returning the same code overwrites it.
                File pdfFile = new File(AppUtils.getSharedDir(), "boleto-" + sale.cancelReason + FileConstants.DOT_PDF);
                sale.extraI = pdfFile.getAbsolutePath();
                sale.chargeId = paymentMethod.id;
                // Second save adds the file path and chargeId. Both saves happen before the
                // download, so the record stays even if the download fails. If paymentMethod is null,
                // the first save is already written when the catch returns 60.
                db.updateTituloBoleto(sale);

                // The PDF is fetched from the link just stored in extraG, reusing the same
                // ApiClient.
                boolean ok = PdfDownloadTask.download(client, sale.extraG, pdfFile);

                if(ok == false) {
                    errorCode = 5;
                    return true;
                }
            }

            errorCode = 0;
            return true;
        }
        catch(Exception e) {
            errorCode = 60;
            return false;
        }
    }
}
