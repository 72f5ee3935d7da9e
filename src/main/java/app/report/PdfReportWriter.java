/*
 * Writes a price-table PDF of products into a file with iText, using the document, fonts, line
 * height and y position inherited from BaseReport. writeReport opens the document, then calls
 * drawImage and draws the company header, the column headings, one row per product and a footer,
 * each step moving the shared y position through nextLine or the advance methods. drawItem first
 * measures the description's height by a simulated layout, then draws reference, description,
 * optional stock, optional price and optional thumbnail into fixed x ranges that drawTableHeader's
 * headings match. The show flags must be set before writeReport to change the output.
 */
package app.report;

import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import java.awt.Color;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

/**
 * Escrevedor do relatório de tabela de preços para PDF
 */
public class PdfReportWriter extends BaseReport {

    /**
     * Gap added to every row's height; a row with a thumbnail also gets four times this value, so
     * 3 gives 12 extra.
     */
    public int spacing = 3;
    public boolean showImages = true;
    public boolean showValue = true;
    public boolean showStock = false;
    public List<Product> products;
    /** The own company profile printed in the header (Customer.getInstance, then the current config). */
    public Customer company;
    /**
     * Holds the decimal places passed to formatCurrencyDecimals for prices; writeReport sets it.
     */
    public int linesPerPage;

    public void writeReport(File file, List<Product> products) {
        this.company = Customer.getInstance();
        this.products = products;
        DatabaseHelper.getInstanceFromApp();
        document = new Document();
        loadFonts();
        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            // The metadata is added before document.open, since iText accepts document info only
            // before the document is opened.
            this.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
            this.document.addCreationDate();
            this.document.addProducer();
            // The decimals come from Customer.getInstance, before company is replaced below; 0 or
            // 1 becomes 2, while 4 stays 4.
            this.linesPerPage = Math.max(company.decimals, 2);
            document.open();

            PdfContentByte cb = writer.getDirectContent();
            // From here the header and rows use the current config instead of the instance read at
            // the start.
            company = AppUtils.getCurrentConfig();
            drawImage();
            drawHeader(cb);
            drawTableHeader(cb);
            nextLine();
            for (Product product : products) {
                drawItem(cb, product);
            }
            nextLine();
            drawFooter(cb);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The document and writer are closed even when drawing fails, so a partly drawn PDF is
            // still finished.
            if (document != null)
                document.close();

            if (writer != null)
                writer.close();
        }
    }

    public final void drawItem(PdfContentByte cb, Product product) {
        try {
            File thumbFile = null;
            boolean imageExists = false;
            if (showImages) {
                thumbFile = Attachment.fileFor(product.timestamp);
                imageExists = thumbFile.exists();
            }
            // A row with a thumbnail reserves 40 units of height; without the file, or with
            // showImages off, the height comes from the text alone.
            int imageSize = showImages && imageExists ? 40 : 0;

            Paragraph table = createParagraph(product.description, 0, fontSize,
                    fontRegular);

            // simula o texto para calcular a altura da linha
            int h = 0;
            // The loop adds lineHeight to h while the simulated call returns true for the box from
            // yPosition - h to yPosition between x 140 and 450; if it throws, h keeps the value it
            // reached.
            try {
                while (fitsInPage(table, cb, 140, yPosition - h, 450, yPosition,
                        true))
                    h += lineHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With spacing 3, a text height of 20 and a thumbnail give max(20, 40) + 3 = 43, plus
            // 12, for 55; the same text without a thumbnail gives 23.
            h = Math.max(h, imageSize) + spacing;
            if (imageSize > 0)
                h += spacing * 4;

            float topY = yPosition - h;
            // bottomY is read after getBottomLimit, so any change that call makes to yPosition
            // applies to this row's band.
            getBottomLimit();
            final float bottomY = yPosition;

            // Every column is drawn into the same band from topY to bottomY: reference in x 40 to
            // 100, description in 140 to 450, and stock and price with alignment 2 in 420 to 470
            // and 480 to 560.
            fitsInPage(createParagraph(product.reference, 0, fontSize,
                    fontRegular), cb, 40, (int) topY,
                    100, (int) bottomY, false);
            fitsInPage(table, cb, 140, (int) topY, 450, (int) bottomY, false);
            if (showStock)
                fitsInPage(
                        createParagraph(
                                AppUtils.formatNumber(product.realStock, company.rank), 2,
                                fontSize, fontRegular), cb, 420, (int) topY, 470,
                        (int) bottomY, false);
            if (showValue)
                fitsInPage(
                        createParagraph(
                                AppUtils.formatCurrencyDecimals(product.salePrice, linesPerPage), 2,
                                fontSize, fontRegular), cb, 480, (int) topY, 560,
                        (int) bottomY, false);

            if (showImages && imageExists) {
                cb.setLineDash(0);
                cb.setColorStroke(Color.GRAY);
                cb.setLineWidth(0.1f);
                // The frame sits spacing above topY, and the scaled image is centered in it by
                // integer division; a scaled width of 30 gives x = 40 + 5 = 45.
                int ty = (int) topY + spacing;
                cb.rectangle(40, ty, 40, 40);
                cb.stroke();
                // An image that cannot be loaded leaves only the empty frame.
                try {
                    final Image image = Image.getInstance(thumbFile.getAbsolutePath());
                    image.scaleToFit(40, 40);
                    final int iw = (int) image.getScaledWidth();
                    final int ih = (int) image.getScaledHeight();
                    float imgX = 40 + ((40 - iw) / 2);
                    float imgY = ty + ((40 - ih) / 2);
                    image.setAbsolutePosition(imgX, imgY);
                    document.add(image);
                } catch (Exception e) {
                }
            }

            cb.setLineWidth(0.1f);
            cb.setLineDash(3);
            cb.setColorStroke(Color.GRAY);
            cb.moveTo(40, topY);
            cb.lineTo(560, topY);
            cb.stroke();

            // The shared y moves by the band height and then by spacing, so the next row starts
            // past this band and its gap.
            advanceYByFloat(bottomY - topY);
            advanceYByInt(spacing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawFooter(PdfContentByte cb) {
        // products.size() both picks the plural form and fills the count in the text.
        int y = nextLine();
        drawTextDefault(
                cb,
                40,
                y,
                VMApp.getQuantityString2(R.plurals.qtde_itens,
                        products.size(), products.size()), 0, 8);
        y = nextLine();
        drawTextDefault(cb, 40, y, VMApp.getAppName(), 0, 8);
    }

    public final void drawHeader(PdfContentByte cb) {
        try {
            String s;
            float start = 10;
            // With isOutlined true, the header text starts at 10 + logoHeight + 10 instead of 10.
            if (isOutlined()) {
                start += logoHeight + 10;
            }
            int y = nextLine();
            drawText(
                    cb,
                    start,
                    y,
                    company.name.equals("") ? VMApp.getResourceString(R.string.nome_da_empresa_nao_definido)
                            : company.name, 0, 12, fontBold);
            y = nextLine();
            // With docType "A", docNumber "1" and an empty state registration this gives "A: 1 ";
            // the registration label is added only when the value is non-empty.
            s = (company.docType.equals("") ? "" : company.docType + ": ")
                    + (company.docNumber.equals("") ? "" : company.docNumber) + " "
                    + (!company.stateRegistration.equals("")
                    ? VMApp.getResourceString(R.string.ie1) + company.stateRegistration : "");
            drawTextDefault(cb, start, y, s, 0, fontSize);
            y = nextLine();
            s = VMApp.getResourceString(R.string.endereco1) + company.address
                    + VMApp.getResourceString(R.string.nro) + company.addressNumber + " "
                    + String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s),
                     company.district, company.city,
                    company.stateCode);
            drawTextDefault(cb, start, y, s, 0, fontSize);
            y = nextLine();
            s = String.format(VMApp.getResourceString(R.string.rel_fones_email),  company.phone,
                    company.phone2, company.email);
            drawTextDefault(cb, start, y, s, 0, fontSize);
            nextLine();
            // The title is drawn at x 306 with alignment 1, and the nextLine calls around it add a
            // blank line before and after.
            drawText(cb, 306, nextLine(),
                    VMApp.getResourceString(R.string.relatorio_de_tabela_de_precos), 1, 11, fontBold);
            nextLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawTableHeader(PdfContentByte cb) {
        try {
            drawText(cb, 40, nextLine(),
                    VMApp.getResourceString(R.string.relatorio_de_tabela_de_produtos), 0, 8, fontRegular);
            // After this nextLine, the other headings reuse yPosition so they share one line;
            // stock and value are drawn with alignment 2 at 470 and 560, the right edges of their
            // row columns.
            drawText(cb, 40, nextLine(), VMApp.getResourceString(R.string.codigo), 0, 8, fontRegular);
            drawText(cb, 140, yPosition, VMApp.getResourceString(R.string.produto), 0, 8, fontRegular);
            if (showStock)
                drawText(cb, 470, yPosition, VMApp.getResourceString(R.string.res_estoque1), 2, 8,
                        fontRegular);
            if (showValue)
                drawText(cb, 560, yPosition, VMApp.getResourceString(R.string.valor1), 2, 8,
                        fontRegular);
            // A row of 119 dashes closes the heading block.
            drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
