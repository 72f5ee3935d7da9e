/*
 * Builds a shipment loading report as a PDF on top of BaseReport. The constructor sets the
 * context, the company data from the app config, the Document and the fonts, but not pdf, which
 * must be assigned before any draw method is called. A report is drawn by drawItemsHeader, then
 * drawTableHeader, then drawItemRow for each item, and drawCompanyHeader last, because the rows
 * accumulate itemCount and totalVolume that the closing lines print. All methods write at the
 * shared yPosition.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.LineItem;
import app.util.AppUtils;

public class ShipmentReport extends BaseReport {
    public com.lowagie.text.pdf.PdfContentByte pdf;
    public ByteArrayOutputStream outputStream;
    public final List<LineItem> items;
    public final ConfigEntry shipment;
    /**
     * Sum of the price field of every item passed to drawItemRow; drawCompanyHeader prints it with
     * the pattern "#.##".
     */
    public double totalVolume = 0;
    /**
     * Incremented once per drawItemRow call.
     */
    public int itemCount = 0;

    public ShipmentReport(Context context, ConfigEntry se, List<LineItem> items, DatabaseHelper dbHelper, VMApp app) {
        this.context = context;
        this.items = items;
        this.shipment = se;
        AppUtils.getQuantityDecimals();
        AppUtils.getPriceDecimals();

        // The header's company data comes from the app config, not from the shipment entry.
        this.customer = AppUtils.getConfig(this.context);

        this.document = new com.lowagie.text.Document();

        loadFonts();
    }

    public final void drawItemsHeader() {
        try {
            // This value is used as the x position of the company lines: logoHeight + 20 when
            // outlined, otherwise 10.
            int firstPartialHeight = isOutlined() ? logoHeight + 20 : 10;
            String name = AppUtils.firstNonEmpty(customer.name, VMApp.getResourceString(R.string.nome_da_empresa_nao_definido));
            drawText(this.pdf, firstPartialHeight, nextLine(), name, 0, 12, fontBold);

            // Tracks how much of the logo height the text lines have not yet covered, starting
            // after the name line. For example, logoWidth 60 and lineHeight 10 with all three
            // later lines drawn leave 60 - 10 - 30 = 20.
            int remainingHeight = logoWidth - lineHeight;

            String doc = "";
            // The document line is built only when a number exists; with a number but no type or
            // registration, it is just the number followed by a space.
            if (!customer.docNumber.isEmpty()) {
                doc += customer.docType.equals("") ? "" : customer.docType + ": ";
                doc += customer.docNumber.equals("") ? "" : customer.docNumber;
                doc += " ";
                doc += customer.stateRegistration.equals("") ? "" : VMApp.getResourceString(R.string.ie1) + customer.stateRegistration;
            }
            if (!doc.equals("")) {
                drawTextDefault(pdf, firstPartialHeight, nextLine(), doc, 0, fontSize);
                remainingHeight -= lineHeight;
            }

            String addr = "";
            // The address and contact lines are skipped when the street or the first phone is
            // empty, and a skipped line leaves remainingHeight unchanged.
            if (!customer.address.isEmpty()) {
                addr = VMApp.getResourceString(R.string.endereco1) + customer.address;
                addr = addr + context.getString(R.string.nro) + customer.addressNumber + " ";
                addr = addr + context.getString(R.string.bairro1) + customer.district + "-" + context.getString(R.string.cidade1) + customer.city + "-" + customer.stateCode;

                drawTextDefault(pdf, firstPartialHeight, nextLine(), addr, 0, fontSize);
                remainingHeight -= lineHeight;
            }

            String contatos = "";
            if (!customer.phone.isEmpty()) {
                contatos = String.format(context.getString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email);
                drawTextDefault(pdf, firstPartialHeight, nextLine(), contatos, 0, fontSize);
                remainingHeight -= lineHeight;
            }

            // When outlined, the part of the logo height not used by text is skipped before the
            // title, e.g. the 20 from the example above.
            if (isOutlined()) {
                advanceYByInt(remainingHeight);
            }


            // A further 5-point gap separates the company block from the title.
            advanceYByInt(5);

            String rel = VMApp.getResourceString(R.string.relatorio_de_carregamento1) + " - " + shipment.code;
            // The title carries the shipment code and is drawn with alignment 1 at x 306.
            drawText(pdf, 612 / 2, nextLine(), rel, 1, fontSize, fontBold);

            // Obter a data e hora atuais
            Date currentDate = new Date();

            // Formatar a data e hora atuais como uma string
            String dateString = "";
            try {
                // If formatting throws, an empty string is drawn instead.
                dateString = DateFormat.format("dd/MM/yyyy kk:mm:ss", currentDate).toString();
            } catch (Exception ignored) {
            }

            // Drawn at yPosition without advancing, so the date shares the title's line at the
            // left edge.
            drawText(pdf, 10, yPosition, dateString, 0, fontSize, fontRegular);
            // A rule of 119 dashes at size 8 closes the header.
            drawText(pdf, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void drawCompanyHeader() {
        nextLine();
        // Reads itemCount and totalVolume, so this must run after all rows; called before them,
        // both show zero. Both totals share one line, at x 10 and x 100.
        drawText(pdf, 10.0F, yPosition, String.format(VMApp.getResourceString(R.string.s_itens), itemCount), 0, fontSize, fontBold);
        drawText(pdf, 100.0F, yPosition, String.format(VMApp.getResourceString(R.string.s_volumes), AppUtils.formatWithPattern(totalVolume, "#.##")), 0, fontSize, fontBold);
        drawTextDefault(pdf, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void drawItemRow(LineItem item) {
        // Moves down first, then every column draws at the new yPosition.
        nextLine();
        try {
            // The totals are updated before drawing, so a row whose drawing throws is still
            // counted.
            totalVolume += item.price;
            itemCount++;

            // Right-aligned (alignment 2) at x 70 under the quantity heading from drawTableHeader;
            // the pattern "#,####0.####" shows up to four decimals.
            drawText(pdf, 70f, yPosition, AppUtils.formatWithPattern(item.price, "#,####0.####"), 2, fontSize, fontRegular);
            // The unit is padded or cut to 10 characters before the code column at x 150.
            drawText(pdf, 80f, yPosition, AppUtils.padAndTrim(item.unit, 10), 0, fontSize, fontRegular);
            drawText(pdf, 150f, yPosition, item.code, 0, fontSize, fontRegular);
            drawText(pdf, 220f, yPosition, item.description, 0, fontSize, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawTableHeader() {
        try {
            nextLine();
            // Uses the same x positions and alignments as drawItemRow, so each heading sits over
            // its column: 70 right-aligned, then 80, 150 and 220.
            drawText(pdf, 70, yPosition, context.getString(R.string.qtde), 2, fontSize, fontRegular);
            drawText(pdf, 80, yPosition, context.getString(R.string.res_unid), 0, fontSize, fontRegular);
            drawText(pdf, 150, yPosition, context.getString(R.string.rel_codigo), 0, fontSize, fontRegular);
            drawText(pdf, 220, yPosition, context.getString(R.string.descricao), 0, fontSize, fontRegular);

            drawText(pdf, 10, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
