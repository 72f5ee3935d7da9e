/*
 * Reads a bank statement from doc, which the caller must set before any read method runs, and
 * fills summary. readTransactions turns each STMTTRN into a Payment2 and matches it against local
 * financial entries to pick a category. readBalance stores the ledger balance and its as-of date.
 * Transactions are appended to summary.payments, so repeated calls add them again.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;

import app.sales.db.DatabaseHelper;
import app.sales.db.Payment2;
import app.sales.db.Transaction;
import app.sales.db.Invoice2;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * OFX file parser.
 */
public class OfxParser {

    public Invoice2 summary = new Invoice2();
    public Document doc;

    public final Date parseDate(String s) {
        try {
            Calendar cal = AppDate.today().toCalendar();
            // Reads the first eight characters as year, month and day, so any trailing time or
            // zone text is ignored. Other calendar fields keep the values from AppDate.today().
            // Text shorter than eight characters makes substring throw, which returns the current
            // time.
            cal.set(Calendar.YEAR, AppUtils.parseIntOrNull(s.substring(0, 4)));
            // Calendar months are zero-based, so "03" is stored as 2.
            cal.set(Calendar.MONTH, AppUtils.parseIntOrNull(s.substring(4, 6)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, AppUtils.parseIntOrNull(s.substring(6, 8)));
            Date d = cal.getTime();
            return d;
        } catch (Exception e) {
            return new Date();
        }
    }

    public final String getTagText(Element root, String tagName) {
        // Returns the first direct text child of the first matching descendant, or an empty string
        // when there is none.
        Node node = root.getElementsByTagName(tagName).item(0);
        if (node != null) {
            if (node.hasChildNodes()) {
                node = node.getFirstChild();
                while (node != null) {
                    if (node.getNodeType() == Node.TEXT_NODE) {
                        return node.getNodeValue();
                    } else
                        node = node.getNextSibling();
                }
            }
        }
        return "";
    }

    public final void readBankAccounts() {
        NodeList nodes = doc.getElementsByTagName("BANKACCTFROM");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            getTagText(element, "BANKID");
            getTagText(element, "BRANCHID");
            getTagText(element, "ACCTID");
        }
    }

    public final void readTransactions() {
        NodeList nodes = doc.getElementsByTagName("STMTTRN");
        // The helper is fetched once, while a readable database and a query run for each
        // transaction.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Payment2 transaction = new Payment2();
            transaction.type = getTagText(element, "TRNTYPE");
            // Statement values land in Payment2 fields by this mapping: posting date in amount,
            // TRNAMT in rate, FITID in memo, and MEMO in reference.
            transaction.amount = AppDate.fromDate(parseDate(getTagText(element, "DTPOSTED")));
            transaction.rate = AppUtils.parseDoubleOrNull(getTagText(element, "TRNAMT"));
            transaction.memo = getTagText(element, "FITID");
            transaction.reference = getTagText(element, "MEMO");
            // Look up an entry that was already imported with the same FITID
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("contas_lanc", new String[]{"idlanc"}, "fitid=?",
                    new String[]{transaction.memo}, null, null, null, null);
            Transaction categ = null;
            // Only the first matching row is used, and the cursor is always closed once it was
            // returned.
            if (cursor != null) {
                if (cursor.moveToFirst())
                    categ = dbHelper.findFinancialEntry(cursor.getLong(0));
                cursor.close();
            }
            // A row in contas_lanc with this FITID marks the transaction as paid and reuses that
            // entry's category. Otherwise a category is taken from a similar earlier transaction,
            // found by the MEMO text and by credit or debit, but only when its record id is
            // positive.
            transaction.paid = (categ != null);
            if (transaction.paid)
                transaction.product = dbHelper.getFinancialCategory(categ.sequence);
            else {
                long similarId = CommonUtils.findSimilarTransaction(transaction.reference, transaction.isCredit()).recordId;
                if (similarId > 0)
                    transaction.product = dbHelper.getFinancialCategory(similarId);
            }
            summary.payments.add(transaction);
        }
    }

    public final void readBalance() {
        // A LEDGERBAL element must exist. The balance amount goes to summary.amount and its as-of
        // date goes to summary.balance.
        Element element = (Element) doc.getElementsByTagName("LEDGERBAL").item(0);
        String sBal = getTagText(element, "BALAMT");
        String sDateAsOf = getTagText(element, "DTASOF");
        summary.amount = AppUtils.parseDoubleOrNull(sBal);
        summary.balance = AppDate.fromDate(parseDate(sDateAsOf));
    }

}
