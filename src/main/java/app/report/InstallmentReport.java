/*
 * Renders a list of bill titles into an in-memory PDF report. generate sets up the document and
 * drives a fixed sequence on one shared content byte: issuer header from the stored configuration,
 * customer header from the first title's company, column header, one row plus settlements per
 * title, column totals and a boxed summary. Each draw step writes at the inherited yPosition and
 * moves on through nextLine or advanceYByInt, so the call order alone sets the layout. Totals are
 * recomputed from items each time they are needed.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.util.AppUtils;
import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InstallmentReport extends BaseReport {
    
    /**
     * Horizontal positions in points. Columns drawn with alignment 2 end at their value, so
     * COL_INSTALLMENT_VALUE 160 is the right edge of the value column, just left of the due date
     * centered at COL_DUE_DATE + 10 = 190.
     */
    private static final float LEFT_MARGIN = 10;
    private static final float COL_DUE_DATE = 180;
    private static final float COL_COMPANY = 230;
    private static final float COL_INSTALLMENT_VALUE = 160;
    private static final float COL_BALANCE = 400;
    private static final float COL_STATUS = 410;
    private static final float COL_SETTLEMENT_DATE = 450;
    private static final float COL_SETTLEMENT_VALUE = 530;
    private static final float COL_PAYMENT_METHOD = 540;

    /**
     * Set by generate and iterated by the total methods and the summary, so those need generate to
     * have run first.
     */
    public List<BillTitle> items;
    public VMApp app;

    /**
     * Returns the buffer even when drawing fails: exceptions are printed, document and writer are
     * closed in finally, and the caller gets whatever was written. An empty list still gives the
     * issuer header, zero totals and a summary with count 0 and the paid status, since the zero
     * balance total is not above zero.
     */
    public ByteArrayOutputStream generate(Context context, List<BillTitle> items, DatabaseHelper databaseHelper) {
        PdfWriter writer = null;
        // Create a buffer to hold the PDF data
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        this.items = items;
        this.app = app;
        this.context = context;
        document = new Document();

        // Runs before any drawing because every draw call passes fontRegular, fontBold or
        // fontSize, and the issuer header reads logoSource.
        loadFonts();

        logoSource = AppUtils.getConfig(this.context);

        try {
            writer = PdfWriter.getInstance(document, outputStream);
            document.addAuthor(context.getString(R.string.cliente));
            document.addCreationDate();
            document.addProducer();
            document.addTitle(VMApp.getResString(R.string.relatorio_resumo_parcelas));
            
            // The document must be open before its direct content is drawn on; all later drawing
            // goes through this single content byte.
            document.open();
            PdfContentByte contentByte = writer.getDirectContent();

            drawImage();
            drawCompanyInfo(contentByte);
            
            BillTitle it;
            
            // Only the first title's company fills the customer header; titles of other companies
            // show theirs only in their own row.
            if (items.size() > 0) {
                it = items.get(0);
                drawCompanyHeader(contentByte, it.company);

                drawTableHeader(contentByte);
                
                for (int i = 0; i < items.size(); i++) {

                    it = items.get(i);

                    drawInstallmentRow(contentByte, it);
                    
                    drawInstallmentDetails(contentByte, it);

                    // A dashed rule 2 points under the current line closes each title; with
                    // several settlements the current line is the subtotal, so the rule falls
                    // under it.
                    int yLine = yPosition - 2;
                    
                    drawLine(contentByte, 10, yLine, 580, yLine);

                    nextLine();
                }
                
            }
            
            // Totals land on the line after the last rule, under the value, balance and paid
            // columns, without advancing; the nextLine after them leaves room before the summary.
            drawTotals(contentByte);
            nextLine();

            drawSummary(contentByte);
            nextLine();

            nextLine();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(document != null)
                document.close();

            if(writer != null) {
                writer.close();
            }
        }
        return outputStream;
    }

    /**
     * Reserves five lines plus two blank ones before drawing anything, so with a null company the
     * labels still appear and the block keeps its height; only the value columns depend on
     * company. Values go at x 105, a second label column at 390 and its values at 470, for the
     * first three lines only.
     */
    public final void drawCompanyHeader(PdfContentByte contentByte, Company2 company) {
        try {
            
            int pos_y = nextLine() ;
            int pos_y2 = nextLine() ;
            int pos_y3 = nextLine() ;
            int pos_y4 = nextLine() ;
            int pos_y5 = nextLine() ;

            nextLine() ;
            nextLine() ;
            
            drawTextLine(contentByte, LEFT_MARGIN, pos_y, context.getString(R.string.rel_racao_social_2), fontSize, fontRegular);
            drawTextLine(contentByte, LEFT_MARGIN, pos_y2, context.getString(R.string.rel_nome_fantasia_2), fontSize, fontRegular);
            drawTextLine(contentByte, LEFT_MARGIN, pos_y3, context.getString(R.string.rel_fone_email_2), fontSize, fontRegular);
            drawTextLine(contentByte, LEFT_MARGIN, pos_y4, context.getString(R.string.rel_logradouro_2), fontSize, fontRegular);
            drawTextLine(contentByte, LEFT_MARGIN, pos_y5, context.getString(R.string.rel_complemento_2), fontSize, fontRegular);
            
            if (company == null) {
                return;
            }

            int COL1 = 105;
            
            drawTextLine(contentByte, COL1, pos_y, AppUtils.padAndTrim(String.format(Locale.US, VMApp.getResString(R.string.s_s6), company.shortReference(), company.displayNameSimple()), 42), fontSize, fontBold);
            drawTextLine(contentByte, COL1, pos_y2, company.tradeName, fontSize, fontRegular);
            drawTextLine(contentByte, COL1, pos_y3, AppUtils.padAndTrim(String.format(VMApp.getResString(R.string.s_s_s), company.phone, company.phone2, company.email), 42), fontSize, fontRegular);
            drawTextLine(contentByte, COL1, pos_y4, company.fullAddress(), fontSize, fontRegular);
            drawTextLine(contentByte, COL1, pos_y5, company.complement, fontSize, fontRegular);
    
            int COL2 = 390;
    
            drawTextLine(contentByte, COL2, pos_y, context.getString(R.string.rel_cep_2), fontSize, fontRegular);
            drawTextLine(contentByte, COL2, pos_y2, context.getString(R.string.rel_cnpj_cfp_2), fontSize, fontRegular);
            drawTextLine(contentByte, COL2, pos_y3, context.getString(R.string.rel_rg_ie_2), fontSize, fontRegular);
            
            int COL3 = 470;
    
            drawTextLine(contentByte, COL3, pos_y, company.zipCode, fontSize, fontRegular);
            drawTextLine(contentByte, COL3, pos_y2, company.taxId, fontSize, fontRegular);
            drawTextLine(contentByte, COL3, pos_y3, company.stateRegistration, fontSize, fontRegular);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the issuer block from logoSource and the report title line. With an outlined logo the
     * text starts logoHeight + 20 points in and the block is padded out through bottomY; otherwise
     * it starts at x 10 and uses only the lines it draws. A null field reaching isEmpty throws,
     * which ends the block early through the outer catch.
     */
    public void drawCompanyInfo(PdfContentByte contentByte) {
        
        try {

            float innerTextLeft = isOutlined() ? logoHeight + 20 : 10 ;
            
            int pos_y = nextLine() ;

            // Nested firstNonEmpty calls try name, then tradeName, then the fixed resource text.
            drawText(contentByte, innerTextLeft, pos_y, AppUtils.firstNonEmpty(logoSource.name, AppUtils.firstNonEmpty(logoSource.tradeName, VMApp.getResString(R.string.nome_da_empresa_nao_definido))), 0, 12, fontBold);
    
            // remaining header height, reduced by every company line drawn
            int bottomY = logoWidth - lineHeight;
            String phrases;
            // Each optional line is drawn only when its leading field is non-empty, and every line
            // drawn takes one nextLine and lowers bottomY by lineHeight.
            if (!logoSource.docNumber.isEmpty()) {
                phrases = "";
                phrases = phrases.concat(BaseReportPrinter.concatLabel(logoSource.docType + ":", logoSource.docNumber));
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.ie), logoSource.stateRegistration));
                drawTextDefault(contentByte, innerTextLeft, nextLine(), phrases, 0, fontSize);
                bottomY = bottomY - lineHeight;
            }
            
            if (!logoSource.address.isEmpty()) {
                phrases = "";
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.endereco1), logoSource.address));
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.nro2), logoSource.addressNumber));
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.bairro5), logoSource.district));
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.compl1), logoSource.complement));
                drawTextDefault(contentByte, innerTextLeft, nextLine(), phrases, 0, fontSize);
                bottomY = bottomY - lineHeight;
            }
            if (!logoSource.city.isEmpty()) {
                phrases = "";
                phrases = phrases.concat(BaseReportPrinter.concatLabel(VMApp.getResString(R.string.cidade1), logoSource.city));
                phrases = phrases.concat(BaseReportPrinter.concatLabel("-", logoSource.stateCode));
                drawTextDefault(contentByte, innerTextLeft, nextLine(), phrases, 0, fontSize);
                bottomY = bottomY - lineHeight;
            }
            
            if (!logoSource.phone.isEmpty()) {
                phrases = context.getString(R.string.rel_fones_email);
                // Only phone decides whether this line appears; phone2 and email are filled in
                // even when empty.
                phrases = String.format(phrases, logoSource.phone, logoSource.phone2, logoSource.email);
                drawTextDefault(contentByte, innerTextLeft, nextLine(), phrases, 0, fontSize);
                bottomY = bottomY - lineHeight;
            }
            // Only outlined mode skips the leftover header height. Example: logoWidth 80,
            // lineHeight 10 and two extra lines drawn give 80 - 10 - 20 = 50.
            if (isOutlined()) {
                advanceYByInt(bottomY);
            }
            
            advanceYByInt(5);
            
            pos_y = nextLine() ;
            
            // Alignment 1 centers the title on x 305.
            drawText(contentByte, 5 + 300, pos_y, VMApp.getResString(R.string.relatorio_resumo_parcelas) , 1, fontSize, fontBold);
    
            String date = "";
            
            // Taken by a zero advance right after the title line, so the timestamp is drawn at the
            // left of that same line.
            float startY = advanceYByInt(0);
    
            Date now = new Date();
            
            try {
    
                // In Android's DateFormat kk is the hour from 1 to 24; if formatting throws, date
                // stays empty and a blank string is drawn.
                date = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
                
            } catch (Exception e) {
                
            }
            
            drawText(contentByte, 10, startY, date , 0, fontSize, fontRegular);
            // 119 dashes at size 8 form the rule under the header; the table header uses the same
            // rule above and below its labels.
            drawText(contentByte, 10, nextLine(), AppUtils.repeat("-", 119) , 0, 8, fontRegular);
    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the column headings between two dashed rules and ends with a blank line, so the first
     * row starts below them. Positions and alignments here must match drawInstallmentRow,
     * drawInstallmentDetails and drawTotals for the figures to sit under their headings.
     */
    public final void drawTableHeader(PdfContentByte contentByte) {

        try {

            int pos_y = nextLine();

            drawText(contentByte, LEFT_MARGIN, pos_y, AppUtils.repeat("-", 119), 0, 8, fontRegular);
    
            pos_y = nextLine();
    
            // The 0, 1 and 2 alignment arguments match PdfContentByte's left, center and right
            // constants; after nextLine, yPosition equals pos_y.
            drawText(contentByte, LEFT_MARGIN, pos_y, VMApp.getResString(R.string.numero) , 0, 7, fontRegular);
            drawText(contentByte, COL_INSTALLMENT_VALUE, yPosition, VMApp.getResString(R.string.vlr_parcela) , 2, 7, fontRegular);
            drawText(contentByte, COL_DUE_DATE + 10, yPosition, VMApp.getResString(R.string.vencimento) , 1, 7, fontRegular);
            drawText(contentByte, COL_COMPANY, yPosition, VMApp.getResString(R.string.cliente) , 0, 7, fontRegular);
            // The surcharge heading is right-aligned 45 points left of the balance column, at x
            // 355.
            drawText(contentByte, COL_BALANCE - 45, yPosition, VMApp.getResString(R.string.acresc1) , 2, 7, fontRegular);
            drawText(contentByte, COL_BALANCE, yPosition, VMApp.getResString(R.string.vlr_saldo) , 2, 7, fontRegular);
            drawText(contentByte, COL_SETTLEMENT_DATE, yPosition, VMApp.getResString(R.string.pagamento) , 0, 7, fontRegular);
            drawText(contentByte, COL_SETTLEMENT_VALUE, yPosition, VMApp.getResString(R.string.vlr_pago) , 2, 7, fontRegular);
            drawText(contentByte, COL_PAYMENT_METHOD, yPosition, VMApp.getResString(R.string.forma_pago), 0, 7, fontRegular);

            pos_y = nextLine();
    
            drawText(contentByte, LEFT_MARGIN, pos_y, AppUtils.repeat("-", 119), 0, 8, fontRegular);
    
            nextLine();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws one title on the current line without advancing, so its settlements share this line. A
     * null company or dueDate throws inside the try, leaving the rest of the row blank while the
     * report goes on.
     */
    public final void drawInstallmentRow(PdfContentByte contentByte, BillTitle item) {

        try {

            drawTextDefault(contentByte, LEFT_MARGIN, yPosition, item.number, 0, 7);
            
            drawTextDefault(contentByte, COL_INSTALLMENT_VALUE, yPosition, AppUtils.formatDecimal(item.totalValue), 2, 7);

            drawTextDefault(contentByte, COL_DUE_DATE + 10, yPosition, item.dueDate.format(), 1, 7);
    
            Company2 company = item.company;

            String companyName = String.format(Locale.US, company.shortReference() + " " + company.displayNameTrade());

            drawTextDefault(contentByte, COL_COMPANY, yPosition, AppUtils.padAndTrim(companyName, 20), 0, 7);

            // Example: balance 25.5 draws the formatted amount right-aligned at x 400 plus a bold
            // status at 410; a balance of 0 or below draws only the status at 410 through
            // drawTextDefault.
            double balance = item.balance;

            if (balance > .0) {
                drawTextDefault(contentByte, COL_BALANCE, yPosition, AppUtils.formatDecimal(balance), 2, 7);
                // Within this branch the balance is above zero, so the condition always selects
                // pendente.
                drawTextLine(contentByte, COL_STATUS, yPosition, VMApp.getResString(!(item.balance > .0) ? R.string.pago2 : R.string.pendente), 7, fontBold);

            } else {

                drawTextDefault(contentByte, COL_STATUS, yPosition, VMApp.getResString(!(balance > .0) ? R.string.pago2 : R.string.pendente), 0, 7);
            }
    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws the three column sums on the current line without moving it; values use the same x and
     * right alignment as the rows above.
     */
    public void drawTotals(PdfContentByte contentByte) {

        drawTextDefault(contentByte, COL_INSTALLMENT_VALUE, yPosition, AppUtils.formatDecimal(getTotalInstallments()), 2, 7);

        drawTextDefault(contentByte, COL_BALANCE, yPosition, AppUtils.formatDecimal(getTotalBalance()), 2, 7);

        drawTextDefault(contentByte, COL_SETTLEMENT_VALUE, yPosition, AppUtils.formatDecimal(getTotalPaid()), 2, 7);
    }
    
    /**
     * Builds the boxed summary: a top position is kept in startY, the title and one label row and
     * one value row are drawn, the open balance sits in a gray cell, and a dark outline is stroked
     * from startY down to just past the values, followed by the app name.
     */
    public void drawSummary(PdfContentByte contentByte) {
        
        advanceYByInt(3);
    
        // The empty loop repeats nextLine while yPosition is below three line heights; it ends
        // only through what nextLine does to yPosition.
        for (int i = lineHeight * 3; yPosition < i; nextLine()) {
        }
    
        int startY = yPosition;
    
        drawText(contentByte, 300, nextLine(), VMApp.getResString(R.string.resumo), 1, fontSize, fontBold);
        
        int topPosition = nextLine();
        int bottomPosition = nextLine();
        int baseX = 100;
        int cellWidth = 100;
        // Five label and value pairs, one per 100-point cell whose center is baseX + cellWidth *
        // i, so x 100, 200, 300, 400 and 500.
        Object[][] summaryCells = new Object[][] {
            { VMApp.getResString(R.string.qtd), String.valueOf(items.size()) },
            { VMApp.getResString(R.string.Total), AppUtils.formatCurrency(getTotalInstallments()) },
            { VMApp.getResString(R.string.pago3), AppUtils.formatCurrency(getTotalPaid()) },
            { VMApp.getResString(R.string.em_aberto2), AppUtils.formatCurrency(getTotalBalance()) },
            { VMApp.getResString(R.string.status), VMApp.getResString(getTotalBalance() > 0.0d ? R.string.pendente : R.string.pago2) }
        };
        for (int i = 0; i < summaryCells.length; i++) {
            String label = String.valueOf(summaryCells[i][0]);
            String value = String.valueOf(summaryCells[i][1]);
            int leftX = baseX + cellWidth * i;
            drawText(contentByte, leftX, topPosition, label, 1, fontSize, fontRegular);
            // Index 3 is the open balance, which gets the gray cell instead of plain bold text.
            if (i != 3) {
                drawText(contentByte, leftX, bottomPosition, value, 1, fontSize, fontBold);
                continue;
            }

            // open balance is drawn centered in a gray filled cell
            double cellTop = topPosition - 2;
            // The cell runs from 2 points under the label line to 2 under the value line, and the
            // swap keeps cellTop above cellBottom. Example: topPosition 100 and yPosition 88 give
            // top 98, bottom 86 and height 12.
            double cellBottom = yPosition - 2;
            boolean normalizedWidth = cellTop > cellBottom;
            if (!normalizedWidth) {
                double swapY = cellTop;
                cellTop = cellBottom;
                cellBottom = swapY;
            }
            double cellHeight = cellTop - cellBottom;
            
            // saveState and restoreState keep the gray fill, line settings and bold font from
            // leaking into later drawing.
            contentByte.saveState();
            contentByte.setLineWidth(1.f);
            contentByte.setLineCap(0);
            contentByte.setColorFill(new Color(192, 192, 192));
            // The 70-point box runs from x 365 to 435, centered on this cell's x of 400.
            contentByte.rectangle(365.0f, (float) cellBottom, 70.0f, (float) cellHeight);
            contentByte.fill();
            contentByte.resetRGBColorFill();

            contentByte.beginText();
            contentByte.setFontAndSize(fontBold, fontSize);
            double textSize = fontSize;
            // Example with fontSize 10 and the cell above: x = (70 - 10) / 2 + 365 + 2 = 397, y =
            // 2 + (12 - 10) / 2 + 86 = 89, with the text centered on that x.
            contentByte.showTextAligned(PdfContentByte.ALIGN_CENTER, value, (float) ((70.0 - textSize) / 2.0 + 365.0) + 2.0F, 2.0F + (float) ((cellHeight - textSize) / 2.0 + cellBottom), 0.0F);
            contentByte.endText();
            contentByte.restoreState();
        }

        advanceYByInt(3);
        // The outline's height is startY - boxTop, so it covers the title, labels and values from
        // the kept position down to the current one.
        int boxTop = yPosition;
        
        contentByte.setLineWidth(1.f);
        contentByte.setColorStroke(Color.DARK_GRAY);
        contentByte.rectangle(10, boxTop, 570, startY - boxTop);
        contentByte.stroke();


        // The app name goes on the line after the box, in size 8.
        drawTextDefault(contentByte, 10, nextLine(), VMApp.getAppName(), 0, 8);
    }

    /**
     * Stroke settings are changed without saveState, so the 0.1 width, dash of 3 and gray stay on
     * the content byte for later strokes until one of them is set again.
     */
    public void drawLine(PdfContentByte contentByte, int startX, int startY, int endX, int endY) {
        contentByte.setLineWidth(.1f);
        contentByte.setLineDash(3.0F);
        contentByte.setColorStroke(Color.GRAY);
        contentByte.moveTo(startX, startY);
        contentByte.lineTo(endX, endY);
        contentByte.stroke();
    }

    /**
     * Sums balance over all titles; an empty list gives 0, which the summary shows as paid.
     */
    public double getTotalBalance() {
        double balance = 0;
        for (BillTitle item : items) {
            balance += item.balance;
        }
        return balance;
    }
    
    /**
     * Example: one title settled with 30 and 20 and another with 15 give 65.
     */
    public double getTotalPaid() {
        double amount = 0;
        for (BillTitle item : items) {
            amount += getPaidAmount(item);
        }
        return amount;
    }
    
    /**
     * Sums settledAmount over the title's settlement list; item.items must not be null.
     */
    public double getPaidAmount(BillTitle item) {
        double amount = 0;
        for (PaymentSettlement detail : item.items) {
            amount += detail.settledAmount;
        }

        return amount;
    }

    public double getTotalInstallments() {
        double total = 0;
        for (BillTitle item : items) {
            total += item.totalValue;
        }
        return total;
    }

    /**
     * Draws each settlement's date, amount and method. With none nothing is drawn; with one it
     * shares the title's line. With several, the first shares the row line, each is followed by
     * nextLine, and a short dashed rule plus the title's paid subtotal in size 6 end the block in
     * the paid column.
     */
    public final void drawInstallmentDetails(PdfContentByte contentByte, BillTitle currentItem) {

        try {
            PaymentSettlement detail;

            if (currentItem.items.size() == 0) {
                return;
            }

            if (currentItem.items.size() == 1) {
                detail = currentItem.items.get(0);
                drawTextDefault(contentByte, COL_SETTLEMENT_DATE, yPosition, detail.settlementDate.format(), 0, 7);

                drawTextDefault(contentByte, COL_SETTLEMENT_VALUE, yPosition, AppUtils.formatDecimal(detail.settledAmount), 2, 7);

                // The method text is the source record's description when one is linked, otherwise
                // paymentMethod, passed through truncate with 7.
                drawTextDefault(contentByte, COL_PAYMENT_METHOD, yPosition, AppUtils.truncate(detail.sourceRecord == null ? detail.paymentMethod : detail.sourceRecord.description, 7), 0, 7);

            } else {

                for (int i = 0; i < currentItem.items.size(); i++) {
                    detail = currentItem.items.get(i);
                    drawTextDefault(contentByte, COL_SETTLEMENT_DATE, yPosition, detail.settlementDate.format(), 0, 7);

                    drawTextDefault(contentByte, COL_SETTLEMENT_VALUE, yPosition, AppUtils.formatDecimal(detail.settledAmount), 2, 7);

                    drawTextDefault(contentByte, COL_PAYMENT_METHOD, yPosition, AppUtils.truncate(detail.sourceRecord == null ? detail.paymentMethod : detail.sourceRecord.description, 7), 0, 7);

                    nextLine();

                }

                // The rule spans x 500 to 530 at lineHeight - 2 above the current y, relative to
                // the line that now takes the subtotal.
                drawLine(contentByte, (int) COL_SETTLEMENT_VALUE - 30, yPosition + lineHeight - 2, (int) COL_SETTLEMENT_VALUE, yPosition + lineHeight - 2);

                drawTextDefault(contentByte, COL_SETTLEMENT_VALUE, yPosition, AppUtils.formatDecimal(getPaidAmount(currentItem)), 2, 6);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
