/*
 * Writes a cash-flow statement as a PDF using the com.lowagie iText API. writePdf stores the
 * inputs, sorts the adjustments by date and opens the document. It then draws the company header
 * with the opening balance, the column headers, one row per adjustment and finally the totals.
 * balance, totalCredit, totalDebit and itemCount are instance state that writeEntry changes and
 * writeTotals reads. The header must therefore be drawn before any entry, and the totals after the
 * last one. Row placement relies on yPosition and nextLine from BaseReport.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.sales.db.Adjustment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

public class CashFlowReport extends BaseReport {

    /**
     * Incremented at the start of every writeEntry call, so rows whose drawing throws are still
     * counted.
     */
    public int itemCount = 0;
    public List<Adjustment> items;
    public BigDecimal totalCredit;
    /**
     * Both totals start at zero. totalCredit, declared first without a value, gets zero through
     * this chained assignment.
     */
    public BigDecimal totalDebit = totalCredit = BigDecimal.ZERO;
    /**
     * Starts as the opening balance passed to writePdf, and writeEntry turns it into the running
     * balance.
     */
    public BigDecimal balance;
    public List<Conta> accounts;

    public void writePdf(final Context context,
            final File file,
            final List<Adjustment> items,
            final DatabaseHelper dbHelper,
            final double balance,
            final List<Conta> accounts) {

        this.items = items;
        this.context = context;
        this.balance = BigDecimal.valueOf(balance);
        this.accounts = accounts;

        document = new Document();
        loadFonts();

        // Sorts the caller's list in place, ascending by the adjustment date in milliseconds.
        // Collections.sort is stable, so entries on the same instant keep their given order.
        Collections.sort(items, new Comparator<Adjustment>() {
            @Override
            public int compare(final Adjustment p1, final Adjustment p2) {
                return (p1.amount.date.getTime() < p2.amount.date.getTime() ? -1
                        : (p1.amount.date.getTime() == p2.amount.date.getTime() ? 0 : 1));
            }
        });

        PdfWriter writer = null;

        try {
            // The document has to be open before direct-content drawing. The finally block closes
            // the document and then the writer even after a failure. Errors are only printed, so a
            // partly written file can remain.
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.addAuthor(VMApp.getResString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            document.addProducer();
            document.open();

            final PdfContentByte cb = writer.getDirectContent();
            writeHeader(cb);
            writeColumnHeaders(cb);
            nextLine();

            for (final Adjustment item : items) {
                writeEntry(cb, item);
                nextLine();
            }
            writeTotals(cb);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * An enabled item counts as a credit and adds its ratio to the balance; any other item is a
     * debit and subtracts it. For example, an opening balance of 100 with a credit of 30 gives
     * 130, and a following debit of 50 gives 80, which is what the last column shows. The amount
     * goes to x 520 (receber) or x 460 (pagar), matching the column headers.
     */
    public final void writeEntry(final PdfContentByte cb, final Adjustment item) {

        try {
            ++itemCount;

            if (item.enabled) {
                totalCredit = totalCredit.add(BigDecimal.valueOf(item.ratio));
                balance = balance.add(BigDecimal.valueOf(item.ratio));
            } else {
                totalDebit = totalDebit.add(BigDecimal.valueOf(item.ratio));
                balance = balance.subtract(BigDecimal.valueOf(item.ratio));
            }
            drawTextDefault(cb, 30, yPosition, item.amount.format(), 1, 8);

            drawTextDefault(cb, 68, yPosition, item.note, 0, 8);
            drawTextDefault(cb, 140, yPosition, AppUtils.padAndTrim(item.description, 30), 0, 8);

            drawTextDefault(cb, 380, yPosition, item.code, 1, 8);
            drawTextDefault(cb, item.enabled ? 520 : 460, yPosition, AppUtils.formatDecimal(item.ratio),
                    2, 8);
            drawTextDefault(cb, 580, yPosition, AppUtils.formatDecimal(balance.doubleValue()), 2, 8);

        } catch (final Exception e) {
        }
    }

    public void writeTotals(final PdfContentByte cb) {

        // A separator line, then the item count as a plural string. On the same row come the debit
        // total, the credit total and the closing balance under their columns, and the app name
        // follows on a new line.
        drawText(cb, 10, advanceYByInt(0), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        final float qtyY = nextLine();
        final int qty = itemCount;
        drawText(cb, 10, qtyY,
                VMApp.getQuantityString2(R.plurals.qtde_itens, qty, qty), 0, 8,
                fontBold);

        drawText(cb, 460, advanceYByInt(0), AppUtils.formatDecimal(totalDebit.doubleValue()),
                2, 8, fontBold);
        drawText(cb, 520, advanceYByInt(0), AppUtils.formatDecimal(totalCredit.doubleValue()),
                2, 8, fontBold);
        drawText(cb, 580, advanceYByInt(0), AppUtils.formatDecimal(balance.doubleValue()),
                2, 8, fontBold);

        drawTextDefault(cb, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    /**
     * Company name, address, district line and contacts come from AppUtils.getConfig and are drawn
     * at x 306, followed by the report title and a timestamp. It runs before any writeEntry, so
     * the balance printed here is still the opening value.
     */
    public final void writeHeader(final PdfContentByte cb) {
        try {

            final Customer customer = AppUtils.getConfig(context);

            drawText(cb, 306, yPosition, customer.name, 1, 10, fontBold);
            drawText(cb, 306, nextLine(), customer.address + VMApp.getResString(R.string.nro) + customer.addressNumber, 1, 10, fontBold);
            drawText(cb, 306, nextLine(),
                    String.format(VMApp.getResString(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode),
                    1, 10, fontBold);

            drawText(cb, 306, nextLine(),
                    String.format(VMApp.getResString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email),
                    1, 10, fontBold);

            drawText(cb, 306, nextLine(), VMApp.getResString(R.string.relatorio_de_fluxo_de_caixa), 1,
                    11, fontBold);

            final float dateY = advanceYByInt(0);
            String now = "";
            try {
                // In Android's DateFormat, "kk" gives the hour as 1 to 24. If formatting fails,
                // the timestamp is left empty.
                now = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
            } catch (final Exception e) {
            }
            drawText(cb, 10, dateY, now, 0, 8, fontRegular);

            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

            final float balanceY = nextLine();
            // The opening-balance label lists the account names separated by commas, followed by
            // the "parcelas" string. With no accounts, only that last string appears.
            final List<String> bankAccounts = new ArrayList<String>();
            for (final Conta conta : accounts) {
                bankAccounts.add(conta.nome);
            }
            bankAccounts.add(VMApp.getResString(R.string.parcelas));
            drawText(cb, 580, balanceY,
                    String.format(VMApp.getResString(R.string.saldo_anterior_s_s),
                            TextUtils.join(",", bankAccounts),
                            AppUtils.formatDecimal(balance.doubleValue())),
                    2, 8, fontBold);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The x positions here (30, 68, 140, 380, 460, 520, 580) are the same ones writeEntry and
     * writeTotals use, so the values fall under their headers.
     */
    public final void writeColumnHeaders(final PdfContentByte cb) {

        try {
            drawText(cb, 30, nextLine(), VMApp.getResString(R.string.data), 1, 8, fontRegular);

            drawText(cb, 68, advanceYByInt(0), VMApp.getResString(R.string.documento), 0, 8, fontRegular);
            drawText(cb, 140, advanceYByInt(0), VMApp.getResString(R.string.descricao), 0, 8, fontRegular);

            drawText(cb, 380, advanceYByInt(0), VMApp.getResString(R.string.origem), 1, 8, fontRegular);

            drawText(cb, 460, advanceYByInt(0), VMApp.getResString(R.string.pagar), 2, 8, fontRegular);
            drawText(cb, 520, advanceYByInt(0), VMApp.getResString(R.string.receber), 2, 8, fontRegular);
            drawText(cb, 580, advanceYByInt(0), VMApp.getResString(R.string.saldo), 2, 8, fontRegular);

            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
