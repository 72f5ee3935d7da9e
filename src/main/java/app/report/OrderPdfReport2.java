/*
 * Draws a delivery report for a load onto an iText canvas: a company header, per-order headers,
 * item rows and totals, and a closing summary. Each row starts with nextLine(), whose return value
 * is the first cell's y; later cells on the same row read yPosition. drawItemRow accumulates the
 * counters that drawTotals and drawSummary print. Most drawing errors are printed and swallowed,
 * so a bad row does not stop the document.
 */
package app.report;

import android.content.Context;

import app.sales.db.CargaItem;
import app.sales.db.ConfigEntry;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

public class OrderPdfReport2 extends BaseReport {

    /**
     * Every draw call writes to this canvas. The constructor does not set it, so it must be
     * assigned before any draw method runs.
     */
    public PdfContentByte canvas;
    /**
     * Sum of item quantities, printed as volumes by drawTotals.
     */
    public double totalAmount;
    /**
     * Number of rows drawn, printed with the item plural in drawTotals.
     */
    public int rowCount;
    /**
     * Holds the same sum as totalAmount; drawSummary prints this one.
     */
    public double totalVolumes;
    /**
     * Holds the same count as rowCount; drawSummary prints this one.
     */
    public int itemCount;
    /**
     * drawSummary prints this value as currency.
     */
    public double totalValue;
    public DatabaseHelper database;
    public ByteArrayOutputStream outputStream;
    /**
     * The load whose code appears in the company header title.
     */
    public final ConfigEntry delivery;

    /**
     * drawSummary uses its size as the sales count.
     */
    public final List<CargaItem> items;

    /**
     * The counters start at zero, and the company config, a new Document and the fonts are set up.
     * No writer is bound here, and canvas stays unset.
     */
    public OrderPdfReport2(Context context, ConfigEntry delivery, List<CargaItem> items, DatabaseHelper database, VMApp app) {

        this.totalAmount = 0.0;
        this.rowCount = 0;
        this.totalVolumes = 0.0;
        this.itemCount = 0;
        this.totalValue = 0.0;
        this.database = database;
        this.context = context;
        this.items = items;
        this.delivery = delivery;
        AppUtils.getQuantityDecimals();
        AppUtils.getPriceDecimals();
        this.logoSource = AppUtils.getConfig(this.context);
        this.document = new Document();
        this.loadFonts();
    }

    public final void drawOrderHeader(Order2 order) {

        try {

            // Missing related records are loaded from the database and cached on the order, so
            // later calls reuse them.
            if (order.company == null) {
                order.company = this.database.getEmpresa(order.companyId);
            }

            if (order.spareCompany == null) {
                order.spareCompany = this.database.getEmpresa2(order.companyTransportId);
            }

            if (order.charge == null) {
                order.charge = this.database.loadCharge(order.chargeId);
            }

            if (order.paymentTerms == null) {
                order.paymentTerms = this.database.loadCondPagto(order.paymentTermsId);
            }

            // The company line is cut to 27 characters with an ellipsis; the cells after it share
            // the same y.
            this.drawText(this.canvas, 10.0F, this.nextLine(), AppUtils.truncateWithEllipsis(order.getCompany().fullAddress(), 27), 0, 11, this.fontBold);
            // isOrderTypePending picks the pedido_s format, otherwise orcamento_s is used; either
            // one receives orderNumber.
            String format = order.isOrderTypePending() ? VMApp.getResourceString(R.string.pedido_s) : VMApp.getResourceString(R.string.orcamento_s);
            this.drawText(this.canvas, 190.0F, this.yPosition, String.format(format, order.orderNumber), 0, 11, this.fontBold);
            StringBuilder text = new StringBuilder();
            text.append(VMApp.getResourceString(R.string.data2));
            text.append(order.orderDate.toDdMmYyyy());
            this.drawText(this.canvas, 270.0F, this.yPosition, text.toString(), 0, 11, this.fontBold);
            // Charge and payment terms share one cell as "charge/terms", with the terms cut to 25
            // characters.
            this.drawText(this.canvas, 580.0F, this.yPosition, order.charge.description.trim() + "/" + AppUtils.truncateWithEllipsis(order.paymentTerms.description.trim(), 25), 2, 11, this.fontBold);
            // The address line is drawn only when the company has an address. It joins the number,
            // district, city and state with their labels.
            if (!order.getCompany().address.isEmpty()) {
                text = new StringBuilder();
                text.append(VMApp.getResourceString(R.string.endereco1));
                text.append(order.getCompany().address);
                text.append(this.context.getString(R.string.nro));
                text.append(order.company.addressNumber);
                text.append(" ");
                text.append(this.context.getString(R.string.bairro1));
                text.append(order.company.district);
                text.append("-");
                text.append(this.context.getString(R.string.cidade1));
                text.append(order.company.cityName);
                text.append(" - ");
                text.append(order.company.stateCode);
                this.drawTextDefault(this.canvas, 10.0F, this.nextLine(), text.toString(), 0, 11);
            }

            // The contact line is drawn only when a phone exists. The format receives phone, email
            // and fax in that order.
            if (!order.getCompany().phone.isEmpty()) {
                format = this.context.getString(R.string.rel_fones_email);
                String phone = order.getCompany().phone;
                String email = order.getCompany().email;
                String fax = order.getCompany().fax;
                this.drawTextDefault(this.canvas, 10.0F, this.nextLine(), String.format(format, phone, email, fax), 0, this.fontSize);
            }
        } catch (Exception exception) {
            // A failure prints the trace and leaves in place whatever lines were already drawn.
            exception.printStackTrace();
        }
    }

    public final void drawSummary() {

        this.nextLine();
        // items.size() is printed as the sales count, beside itemCount and totalVolumes with up to
        // two decimals.
        this.drawText(this.canvas, 10.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.s_vendas), this.items.size()), 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 100.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.s_itens), this.itemCount), 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 200.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.s_volumes), AppUtils.formatWithPattern(this.totalVolumes, "#.##")), 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 300.0F, this.yPosition, AppUtils.formatCurrency(this.totalValue), 0, this.fontSize, this.fontBold);
        // The app name closes the report on its own line at size 8.
        this.drawTextDefault(this.canvas, 10.0F, this.nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void drawCompanyHeader() {

        try {

            // Text starts at x=10, or past the logo plus a 10-unit gap when isOutlined.
            int padding = 10;

            if (this.isOutlined()) {
                padding += this.logoHeight + 10;
            }

            // yOffset starts at logoWidth minus one line and shrinks by lineHeight for each
            // optional line drawn. For example, logoWidth 60 and lineHeight 12 with all three
            // optional lines leave 48 - 36 = 12.
            int yOffset = this.logoWidth - this.lineHeight;
            // Falls back to the name-not-defined text when the configured name is empty.
            String line = AppUtils.firstNonEmpty(this.logoSource.name, VMApp.getResourceString(R.string.nome_da_empresa_nao_definido));

            this.drawText(this.canvas, (float) padding, this.nextLine(), line, 0, 12, this.fontBold);

            if (!this.logoSource.docNumber.isEmpty()) {

                StringBuilder docLine = new StringBuilder();

                // Each part is added only when it is non-empty. For example, docType "X", number
                // "123" and no registration give "X: 123 ".
                docLine.append(this.logoSource.docType.equals("") ? "" : this.logoSource.docType + ": ");
                docLine.append(this.logoSource.docNumber.equals("") ? "" : this.logoSource.docNumber);
                docLine.append(" ");
                docLine.append(this.logoSource.stateRegistration.equals("") ? "" : VMApp.getResourceString(R.string.ie1) + this.logoSource.stateRegistration);

                line = docLine.toString();

                this.drawTextDefault(this.canvas, (float) padding, this.nextLine(), line, 0, this.fontSize);
                yOffset -= this.lineHeight;
            }

            if (!this.logoSource.address.isEmpty()) {

                StringBuilder address = new StringBuilder();
                address.append(VMApp.getResourceString(R.string.endereco1));
                address.append(this.logoSource.address);
                address.append(this.context.getString(R.string.nro));
                address.append(this.logoSource.addressNumber);
                address.append(" ");
                address.append(this.context.getString(R.string.bairro1));
                address.append(this.logoSource.district);
                address.append("-");
                address.append(this.context.getString(R.string.cidade1));
                address.append(this.logoSource.city);
                address.append(" - ");
                address.append(this.logoSource.stateCode);
                line = address.toString();
                this.drawTextDefault(this.canvas, (float) padding, this.nextLine(), line, 0, this.fontSize);
                yOffset -= this.lineHeight;
            }

            if (!this.logoSource.phone.isEmpty()) {

                String format = this.context.getString(R.string.rel_fones_email);
                String phone = this.logoSource.phone;
                String phone2 = this.logoSource.phone2;
                String email = this.logoSource.email;

                line = String.format(format, phone, phone2, email);

                this.drawTextDefault(this.canvas, (float) padding, this.nextLine(), line, 0, this.fontSize);
                yOffset -= this.lineHeight;
            }

            // When outlined, the leftover yOffset is added to the cursor: one lineHeight for each
            // optional line that was skipped.
            if (this.isOutlined()) {
                this.advanceYByInt(yOffset);
            }

            // Five extra units of gap come before the title, which carries the delivery code.
            this.advanceYByInt(5);
            this.drawText(this.canvas, 306.0F, this.nextLine(), VMApp.getResourceString(R.string.relatorio_de_entrega1) + " - " + this.delivery.code, 1, this.fontSize, this.fontBold);

            // dateY keeps the title's row, so the timestamp is drawn on it at the left edge.
            float dateY = this.yPosition;

            final Date date = new Date();
            String dateText = "";

            // If formatting fails, the date cell is drawn empty.
            try {

                dateText = android.text.format.DateFormat.format("dd/MM/yyyy kk:mm:ss", date).toString();

            } catch (Exception exception) {
            }

            this.drawText(this.canvas, 10.0F, dateY, dateText, 0, this.fontSize, this.fontRegular);
            // A rule of 119 dashes at size 8 closes the header.
            this.drawText(this.canvas, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void drawItemRow(OrderItem3 item) {

        // The row advances before the try, so a failed row still takes up its line.
        this.nextLine();

        try {

            // Each item adds its quantity to both volume sums and one to both counts. For example,
            // items of 2.5 and 3 give 5.5 volumes and 2 items.
            this.totalAmount += item.quantity;
            ++this.rowCount;
            this.totalVolumes += item.quantity;
            ++this.itemCount;

            // The x positions match drawColumnHeaders, so values sit under their labels.
            this.drawText(this.canvas, 10.0F, this.yPosition, item.material.reference, 0, this.fontSize, this.fontRegular);

            this.drawText(this.canvas, 110.0F, this.yPosition, AppUtils.formatWithPattern(item.quantity, "#,####0.####"), 2, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 125.0F, this.yPosition, AppUtils.padAndTrim(item.material.description, 50), 0, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 380.0F, this.yPosition, AppUtils.padAndTrim(item.material.unitId, 10), 1, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 450.0F, this.yPosition, AppUtils.formatDecimal(item.unitPrice), 2, this.fontSize, this.fontRegular);

            // The discount cell appears only for a positive discount value. It shows the percent
            // with up to two decimals and the value.
            if (item.discountValue > 0.0) {
                this.drawText(this.canvas, 525.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.s_s1), AppUtils.formatWithPattern(item.discountPercent, "0.##"), AppUtils.formatDecimal(item.discountValue)), 2, this.fontSize, this.fontRegular);
            }

            this.drawText(this.canvas, 580.0F, this.yPosition, AppUtils.formatDecimal(item.totalValue), 2, this.fontSize, this.fontRegular);

        } catch (Exception exception) {
            // The counters are updated before any cell is drawn, so a drawing error still counts
            // the item.
            exception.printStackTrace();
        }
    }

    public void drawTotals(Order2 order) {

        this.drawText(this.canvas, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, this.fontSize, this.fontRegular);

        // Combines the counts accumulated by drawItemRow with the order's own gross, discount,
        // freight and total values.
        String itemsText = VMApp.getQuantityString2(R.plurals.qtde_itens, this.rowCount, this.rowCount);
        this.drawText(this.canvas, 10.0F, this.nextLine(), itemsText, 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 80.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.s_volumes), AppUtils.formatWithPattern(this.totalAmount, "#.##")), 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 160.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.bruto_s), AppUtils.formatDecimal(order.grossValue)), 0, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 350.0F, this.yPosition, String.format(VMApp.getResourceString(R.string.desc_s_s), AppUtils.formatWithPattern(order.discountPercent, "0.##"), AppUtils.formatDecimal(order.discountValue)), 2, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 450.0F, this.yPosition, VMApp.getResourceString(R.string.frete) + AppUtils.formatDecimal(order.freightValue), 2, this.fontSize, this.fontBold);
        this.drawText(this.canvas, 580.0F, this.yPosition, VMApp.getResourceString(R.string.total1) + AppUtils.formatCurrency(order.totalValue), 2, this.fontSize, this.fontBold);
    }

    public final void drawColumnHeaders() {

        try {

            this.nextLine();

            // Uses the same x positions as drawItemRow, followed by a dashed rule.
            this.drawText(this.canvas, 10.0F, this.yPosition, this.context.getString(R.string.rel_codigo), 0, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 110.0F, this.yPosition, this.context.getString(R.string.qtde), 2, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 125.0F, this.yPosition, this.context.getString(R.string.descricao), 0, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 380.0F, this.yPosition, this.context.getString(R.string.res_unid), 1, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 450.0F, this.yPosition, this.context.getString(R.string.vlr_unit), 2, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 525.0F, this.yPosition, this.context.getString(R.string.desconto), 2, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 580.0F, this.yPosition, this.context.getString(R.string.vlr_total), 2, this.fontSize, this.fontRegular);
            this.drawText(this.canvas, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, this.fontSize, this.fontRegular);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
