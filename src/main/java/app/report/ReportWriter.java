/*
 * Writes an income and expense statement as a PDF with the lowagie iText library. writeReport
 * stores the list and the three totals, opens a Document on the file, and then draws the header,
 * the column titles, one line per category and a summary. Drawing goes through BaseReport helpers
 * and a y position that nextLine moves down. writeSummary reads fields set by writeReport, so the
 * draw methods rely on writeReport having assigned them first.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import app.sales.db.BudgetCategory;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class ReportWriter extends BaseReport {
    public List<BudgetCategory> movements;
    public double receitas;
    public double despesas;
    public double saldo;

    public void writeReport(Context context, final File file,
                            final List<BudgetCategory> movements, final DatabaseHelper databaseHelper,
                            List<Conta> contas, final double receitas, final double despesas, final double saldo) {
        this.movements = movements;
        VMApp app = VMApp.instance;
        this.context = context;
        this.receitas = receitas;
        this.despesas = despesas;
        this.saldo = saldo;
        PdfWriter writer = null;
        // A fresh Document is made for every call. The fonts are loaded before any text is drawn
        // with them.
        document = new Document();
        loadFonts();
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            document.addProducer();
            // The document must be open before the direct content is fetched and drawn on.
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            writeHeader(cb);
            writeColumnTitles(cb);
            // This nextLine moves down once more after the column titles' separator, so the first
            // category starts on its own line.
            nextLine();
            for (BudgetCategory movement : movements) {
                writeMovement(cb, movement);
                nextLine();
            }
            writeSummary(cb);
        } catch (Exception e) {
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

    public final void writeMovement(PdfContentByte cb, BudgetCategory movement) {
        try {
            int x = 30;
            // The x position indents by level. For level 0, (30 - 15) + 0 gives 15. For level 1 it
            // gives 30, and for level 2 it gives 45.
            drawTextDefault(cb, x = (x - 15) + (movement.level * 15), yPosition, movement.label, 0, 8);
            drawTextDefault(cb, 460, yPosition, AppUtils.formatDecimal(movement.share), 2, 8);
        } catch (Exception e) {
        }
    }

    public void writeSummary(PdfContentByte cb) {
        // The calls with 0 put their text on the line begun by the previous nextLine. This lets
        // several columns share one line.
        drawText(cb, 10, advanceYByInt(0), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        // The item count is both the plural selector and the formatted argument.
        drawText(cb, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, movements.size(), movements.size()), 0, 8, fontBold);
        drawText(cb, 200, nextLine(), VMApp.getResourceString(R.string.receita1), 1, 8, fontRegular);
        drawText(cb, 300, advanceYByInt(0), VMApp.getResourceString(R.string.despesa1), 1, 8, fontRegular);
        drawText(cb, 400, advanceYByInt(0), VMApp.getResourceString(R.string.saldo), 1, 8, fontRegular);
        // The totals are printed with two decimals, under the labels drawn at the same x positions
        // on the line above.
        drawText(cb, 200, nextLine(), AppUtils.formatCurrencyDecimals(receitas, 2), 1, 8, fontBold);
        drawText(cb, 300, advanceYByInt(0), AppUtils.formatCurrencyDecimals(despesas, 2), 1, 8, fontBold);
        drawText(cb, 400, advanceYByInt(0), AppUtils.formatCurrencyDecimals(saldo, 2), 1, 8, fontBold);
        drawTextDefault(cb, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void writeHeader(PdfContentByte cb) {
        try {
            Customer config = AppUtils.getConfig(context);
            drawText(cb, 306, yPosition, config.name, 1, 10, fontBold);
            // The header lines are drawn at x 306 and are built from the stored configuration:
            // name, address with number, district, city and state, and then phones and email.
            drawText(cb, 306, nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, fontBold);
            drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, fontBold);
            drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, fontBold);
            drawText(cb, 306, nextLine(), VMApp.getResourceString(R.string.demonstrativo_receitas_despesas), 1, 11, fontBold);
            float y = advanceYByInt(0);
            Date now = new Date();
            String date = "";
            try {
                // If formatting fails, the date stays empty and the header still prints.
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
            } catch (Exception e) {
            }
            drawText(cb, 10, y, date, 0, 8, fontRegular);
            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeColumnTitles(PdfContentByte cb) {
        try {
            drawText(cb, 30, nextLine(), VMApp.getResourceString(R.string.categoria8), 0, 8, fontRegular);
            drawText(cb, 460, advanceYByInt(0), VMApp.getResourceString(R.string.valor1), 2, 8, fontRegular);
            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
