/*
 * Builds a printable receipt of product sales grouped by customer, with the width and title given
 * by the caller. The constructor groups items by customer in the order each customer first
 * appears, and the add methods then append to the shared Receipt in whatever order the caller
 * invokes them: company info, print date, column headers, a customer header with its item lines,
 * and a summary. Each row is a ReceiptLine created on the document, and every item placed on it
 * gets the line's receipt before it is added.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.print.receipt.Alignment;
import app.print.receipt.BlankItem;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptLine;
import app.print.receipt.ReceiptItem;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.ProductItem;
import app.ui.AppHelpers;
import app.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReceiptBuilder {
    public final Receipt document;
    public final Map<Company2, List<ProductItem>> itemsByCustomer;
    public final String title;
    public final boolean showFreeBanner;
    /**
     * Holds the number of decimals for unit prices; the initial 2 is replaced in the constructor
     * by the configured price decimals.
     */
    public int columns = 2;

    public ReceiptBuilder(List<ProductItem> items, int width, String title) {
        columns = AppUtils.getPriceDecimals();
        document = new Receipt();
        document.width = width;
        this.title = title;
        // When true, every item line is followed by three centred free-version lines.
        showFreeBanner = AppConfig.isFreeLicense();
        // LinkedHashMap keeps customers in first-appearance order; grouping relies on Company2's
        // equals and hashCode, and a null customer forms a group of its own.
        itemsByCustomer = new LinkedHashMap<>();
        for (ProductItem item : items) {
            if (!itemsByCustomer.containsKey(item.customer)) {
                itemsByCustomer.put(item.customer, new ArrayList<ProductItem>());
            }
            itemsByCustomer.get(item.customer).add(item);
        }
    }

    public final void addSummary() {
        document.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(document);
        // The summary line holds the item count, the total label and the total value,
        // right-aligned at the receipt width with 2 decimals.
        ReceiptItem node = new TextItem(0, String.format(Locale.US, VMApp.getResourceString(R.string.d), getTotalItems()), Alignment.LEFT, 0);
        // The item is tied to the line's receipt before being added; the same step repeats for
        // every item on every line below.
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(5, VMApp.getResourceString(R.string.vl_total), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new NumberItem(document.width, getTotalValue(), Alignment.RIGHT, 0, 2);
        node.receipt = line.receipt;
        line.items.add(node);
        // Blank lines above and below frame the centred app name that closes the receipt.
        AppHelpers.addEmptyItem(document);
        document.addItem(new TextItem(0, VMApp.getAppName(), Alignment.CENTER, 0));
        AppHelpers.addEmptyItem(document);
    }

    /**
     * Totaliza o número de itens no comprovante.
     */
    private int getTotalItems() {
        int items = 0;
        // Counts sale rows, not quantities: a customer with 3 sales of 10 units each adds 3.
        for (Company2 key : itemsByCustomer.keySet()) {
            int size = itemsByCustomer.get(key).size();
            items += size;
        }
        return items;
    }

    /**
     * Calcula o valor total de todas as vendas do comprovante.
     */
    private double getTotalValue() {
        // Summing through BigDecimal avoids piling up binary rounding; for example 0.1 plus 0.2
        // totals exactly 0.3 before the conversion back to double.
        BigDecimal sum = BigDecimal.ZERO;
        for (Company2 customer : itemsByCustomer.keySet()) {
            for (ProductItem sale : itemsByCustomer.get(customer)) {
                sum = sum.add(BigDecimal.valueOf(sale.finalValue));
            }
        }
        return sum.doubleValue();
    }

    public final void addColumnHeaders() {
        document.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(document);
        // The header lines follow the layout that addCustomerHeader and addItemLine produce below:
        // customer, code and description, date with order, then quantity, unit price and discount
        // with the value on the right.
        ReceiptItem node = new TextItem(-1, VMApp.getResourceString(R.string.cliente3), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        line = new ReceiptLine(document);
        node = new TextItem(-1, VMApp.getResourceString(R.string.codigo_descricao), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        line = new ReceiptLine(document);
        node = new TextItem(-1, VMApp.getResourceString(R.string.data1), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(14, VMApp.getResourceString(R.string.pedido3), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        line = new ReceiptLine(document);
        node = new TextItem(-1, VMApp.getResourceString(R.string.qtde_un_vl_unit_desc), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
        node = new TextItem(document.width, VMApp.getResourceString(R.string.valor3), Alignment.RIGHT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
    }

    /**
     * Starts one customer's group with a separator and the uppercased simple display name; the
     * caller adds that customer's item lines after it.
     */
    public final void addCustomerHeader(Company2 customer) {
        document.addItem(new SeparatorItem());
        ReceiptLine line = new ReceiptLine(document);
        ReceiptItem node = new TextItem(-1, customer.displayNameSimple().toUpperCase(), Alignment.LEFT, 0);
        node.receipt = line.receipt;
        line.items.add(node);
    }

    public final void addCompanyInfo() {
        try {
            // If loading the config throws, nothing is added at all, not even the title, because
            // the title comes after the lookup.
            final Customer company = AppUtils.getConfig(VMApp.instance.getApplicationContext());
            document.addItem(new TextItem(0, title, Alignment.CENTER, 0));
            document.addItem(new TextItem(0, company.name, Alignment.CENTER, 0));
            // Phone and email lines appear only when they are non-empty.
            if (!TextUtils.isEmpty(company.phone)) {
                document.addItem(new TextItem(0, VMApp.getResourceString(R.string.fone) + company.phone, Alignment.LEFT, 0));
            }
            if (!TextUtils.isEmpty(company.email)) {
                document.addItem(new TextItem(0, VMApp.getResourceString(R.string.email) + company.email, Alignment.LEFT, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addPrintDate() {
        try {
            String label = VMApp.getResourceString(R.string.data2);
            String printDate = "";
            try {
                // If formatting fails, the label is still printed with an empty date.
                printDate = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (Exception ignored) {
            }
            document.addItem(new TextItem(0, label + printDate, Alignment.LEFT, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imprime uma venda no cupom
     */
    public final void addItemLine(final ProductItem item) {
        // Any exception stops this item partway; the lines already added stay in the document, and
        // the blank separator is skipped.
        try {
            ReceiptLine line = new ReceiptLine(document);
            // The first line shows the date in the resource's pattern, uppercased, followed by the
            // order number with a # prefix.
            ReceiptItem node = new TextItem(-1, item.date.formatWith(VMApp.getResourceString(R.string.dd_mmm_yyyy)).toUpperCase(), Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(14, "#" + item.orderNumber, Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            line = new ReceiptLine(document);
            node = new TextItem(-1, item.reference + " " + item.description, Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            line = new ReceiptLine(document);
            node = new NumberItem(-1, item.quantity, Alignment.LEFT, 0, -1);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, " ", Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            // The observation goes on the quantity line, followed by a space, only when it is
            // non-empty.
            if (item.observation.length() > 0) {
                node = new TextItem(-1, item.observation, Alignment.LEFT, 0);
                node.receipt = line.receipt;
                line.items.add(node);
                node = new TextItem(-1, " ", Alignment.LEFT, 0);
                node.receipt = line.receipt;
                line.items.add(node);
            }
            node = new TextItem(-1, VMApp.getResourceString(R.string.x4), Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            node = new TextItem(-1, " ", Alignment.LEFT, 0);
            node.receipt = line.receipt;
            line.items.add(node);
            // The unit price uses the configured price decimals stored in columns.
            node = new NumberItem(-1, item.unitPrice, Alignment.LEFT, 0, columns);
            node.receipt = line.receipt;
            line.items.add(node);
            // The discount percent appears in parentheses with 2 decimals only when it is above
            // zero.
            if (item.discountPercent > 0) {
                node = new TextItem(-1, "(", Alignment.LEFT, 0);
                node.receipt = line.receipt;
                line.items.add(node);
                node = new NumberItem(-1, item.discountPercent, Alignment.LEFT, 0, 2);
                node.receipt = line.receipt;
                line.items.add(node);
                node = new TextItem(-1, ")", Alignment.LEFT, 0);
                node.receipt = line.receipt;
                line.items.add(node);
            }
            // The final value is right-aligned at the receipt width, under the value header, and
            // is the same value that getTotalValue sums.
            node = new NumberItem(document.width, item.finalValue, Alignment.RIGHT, 0, 2);
            node.receipt = line.receipt;
            line.items.add(node);
            if (showFreeBanner) {
                for (int i = 0; i < 3; i++)
                    document.addItem(new TextItem(0, VMApp.getResourceString(R.string.versao_free), Alignment.CENTER, 0));
            }
            // A blank item separates this sale from the next one.
            document.addItem(new BlankItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
