/*
 * Builds a receipt-style report of orders grouped by customer and can render it as a fenced
 * Markdown block. The constructor buckets orders by customer in first-seen order. build then
 * appends the title and issuer details, a timestamp, column headers, a header plus rows for each
 * customer, and the totals, all to the same Receipt. toMarkdown renders only what has been added
 * so far.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.Order;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class ReportBuilder2 {
    /**
     * Read once at construction. When true, every item row is followed by three free-version
     * notice lines.
     */
    public final boolean freeVersion;
    public final Receipt document;
    /**
     * The LinkedHashMap keeps customers in the order their first order appears. Grouping relies on
     * Company2's equals and hashCode.
     */
    public final Map<Company2, List<Order>> itemsByAccount;
    public final String title;

    public ReportBuilder2(List itens, int uiWidth, String title) {
        this.document = new Receipt();
        this.document.width = uiWidth;
        this.title = title;
        freeVersion = AppConfig.isFreeLicense();
        itemsByAccount = new LinkedHashMap();
        // The raw list is cast to orders, so any other element type fails here with a
        // ClassCastException.
        for (Order item : (List<Order>)itens) {
            if (itemsByAccount.containsKey(item.customer) == false) {
                itemsByAccount.put(item.customer, new ArrayList());
            }
            itemsByAccount.get(item.customer).add(item);
        }
    }

    public void build() {
        try {
            addCompanyInfo();
            addDateLine();
            addHeaders();

            for (Company2 account : itemsByAccount.keySet()) {

                addGroupHeader(account);

                for (Order transaction: itemsByAccount.get(account)) {
                    addItemRow(transaction);
                }

            }
            addTotals();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void addTotals() {
        document.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(document);
        int count = 0;
        for (Company2 account : itemsByAccount.keySet()) {
            // The count covers orders across all customers; buckets of 2 and 3 orders give 5.
            count += itemsByAccount.get(account).size();
        }
        String total = String.format(Locale.US, VMApp.getResourceString(R.string.d), count);
        ReceiptItem item = new TextItem(0, total, Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);

        total = VMApp.getResourceString(R.string.vl_total);
        item = new TextItem(5, total, Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);

        BigDecimal genTotal = BigDecimal.ZERO;
        for (Company2 account : itemsByAccount.keySet()) {
            for (Order transaction : itemsByAccount.get(account)) {
                // Summing in BigDecimal keeps the running total exact. Taxes 0.1 and 0.2 add to
                // exactly 0.3 before conversion back to double, where plain double addition gives
                // 0.30000000000000004.
                genTotal = genTotal.add(BigDecimal.valueOf(transaction.tax));
            }
        }

        item = new NumberItem(document.width, genTotal.doubleValue(), Alignment.RIGHT, 0, 2);
        item.receipt = line.receipt;
        line.items.add(item);

        AppHelpers.addEmptyItem(document);
        total = VMApp.getAppName();
        document.addItem(new TextItem(0, total , Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(document);
    }

    public final void addHeaders() {
        document.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(document);
        String header = VMApp.getResourceString(R.string.cliente3);
        // The customer header gets its own line. The date and value headers on the next line sit
        // at position 10 and the right edge, matching each row's date and amount columns.
        ReceiptItem item = new TextItem(-1, header, Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);

        line = new ReceiptLine(document);
        header = VMApp.getResourceString(R.string.nro4);;
        item = new TextItem(0, header, Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);
        header = VMApp.getResourceString(R.string.data1);
        item = new TextItem(10, header, Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);
        header = VMApp.getResourceString(R.string.valor3);
        item = new TextItem(document.width, header, Alignment.RIGHT, 0);
        item.receipt = line.receipt;
        line.items.add(item);
    }

    public final void addGroupHeader(Company2 account) {
        document.addItem(new SeparatorItem());

        ReceiptLine line = new ReceiptLine(document);
        ReceiptItem item = new TextItem(-1, account.displayNameSimple().toUpperCase(), Alignment.LEFT, 0);
        item.receipt = line.receipt;
        line.items.add(item);
    }

    public final void addCompanyInfo() {
        try {
            // Issuer data comes from the app configuration. Phone and email lines appear only when
            // non-empty, and a failure skips the rest of this block without stopping the report.
            Customer emitente = AppUtils.getConfig(VMApp.instance.getApplicationContext());
            document.addItem(new TextItem(0, this.title , Alignment.CENTER, 0));
            document.addItem(new TextItem(0, emitente.name , Alignment.CENTER, 0));

            if (!TextUtils.isEmpty(emitente.phone)) {
                document.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + emitente.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(emitente.email)) {
                document.addItem(new TextItem(0, VMApp.getResourceString(R.string.email) + emitente.email, Alignment.LEFT, 0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void addDateLine() {
        try {
            String strData = "";
            // If formatting fails, the timestamp stays empty, but the date label line is still
            // added.
            try {
                strData = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
            }
            String line1 = String.format(VMApp.getResourceString(R.string.s_s7), VMApp.getResourceString(R.string.data2), strData);
            document.addItem(new TextItem(0, line1, Alignment.LEFT, 0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public final void addItemRow(Order transaction) {
		try {
			ReceiptLine line = new ReceiptLine(document);

			// The row shows customerCode first, then the date in the localized day-month pattern,
			// then tax right-aligned with two decimals.
			String title = transaction.customerCode;
            ReceiptItem item = new TextItem(-1, title, Alignment.LEFT, 0);
            item.receipt = line.receipt;
            line.items.add(item);

			item = new TextItem(10, transaction.date.formatWith(VMApp.getResourceString(R.string.dd_mmm)), Alignment.LEFT, 0);
			item.receipt = line.receipt;
			line.items.add(item);
			item = new NumberItem(document.width, transaction.tax, Alignment.RIGHT, 0, 2);
			item.receipt = line.receipt;
			line.items.add(item);
			// With the free license, a report of four orders carries twelve centered notices.
			if (freeVersion) {
				for (int i = 0; i < 3; i++) {
					String text = VMApp.getResourceString(R.string.versao_free);
					document.addItem(new TextItem(0, text, Alignment.CENTER, 0));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


    public StringBuilder toMarkdown() {
        // Rendered lines are appended exactly as returned, with no separator added, between
        // opening and closing triple backticks.
        final StringBuilder builder = AppHelpers.newBuilderOf("```");

        for (String line: document.render()) {
            builder.append(line);
        }

        builder.append("```");
        return builder;
    }
}
