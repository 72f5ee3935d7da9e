/*
 * Writes a price table report to a PDF file. generate prepares the document and writer, then draws
 * the optional logo, the company header, the table heading, one row per PriceTableItem and a
 * footer with the item count. Rows move the yPosition cursor downward. Each row first measures the
 * height of its description, reserves the larger of that height and the image frame, then draws
 * code, description, optional stock and optional price in fixed column boxes. showImages,
 * showValues and showStock must be set before generate, and drawTableHeader reads the same flags
 * so the headings match the columns.
 */
package app.report;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Attachment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PriceTable;
import app.sales.db.PriceTableItem;
import app.util.AppUtils;
import java.awt.Color;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PriceTableReport extends BaseReport {
    /**
     * Gap added below every row. Rows with an image also get four times this value as extra
     * height.
     */
    public int rowSpacing = 3;
    public boolean showImages = true;
    public boolean showValues = true;
    public boolean showStock = false;

    /**
     * Decimal places for prices, set in generate to at least 2: a configured 3 stays 3, and 0
     * becomes 2.
     */
    public int decimals;
    public PriceTable priceTable;
    public List<PriceTableItem> items;
    public DatabaseHelper dataStore;
    public VMApp app;

    public void generate(File outputFile, List<PriceTableItem> items, PriceTable priceTable) {
        PdfWriter pdfWriter = null;
        // logoSource starts as Customer.getInstance() so decimals can be read from it before the
        // document opens. It is replaced by AppUtils.getCurrentConfig() just before drawing.
        logoSource = Customer.getInstance();
        this.items = items;
        this.priceTable = priceTable;
        this.app = VMApp.instance;
        this.dataStore = DatabaseHelper.getInstance(app);

        document = new Document();
        loadFonts();

        try {
            pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            document.addAuthor(VMApp.getResString(R.string.quard_sistemas_de_informacao));
            document.addCreationDate();
            document.addProducer();
            decimals = Math.max(logoSource.decimals, 2);
            document.open();

            PdfContentByte canvas = pdfWriter.getDirectContent();
            logoSource = AppUtils.getCurrentConfig();

            drawImage();
            drawCompanyHeader(canvas);
            drawTableHeader(canvas);
            nextLine();
            for (PriceTableItem item : items) {
                drawItem(canvas, item);
            }
            nextLine();
            drawFooter(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
            if (pdfWriter != null) {
                pdfWriter.close();
            }
        }
    }

    public final void drawItem(PdfContentByte canvas, PriceTableItem item) {
        try {
            // The product is looked up by productId only when it is missing and is then cached on
            // the item.
            if (item.product == null) item.product = dataStore.getProduct(item.productId);
            File imageFile = null;
            boolean imageExists = false;
            // Space for the image is reserved only when images are enabled and the file for the
            // product's timestamp exists; otherwise imageSpace stays 0.
            if (showImages) {
                imageFile = Attachment.fileFor(item.product.timestamp);
                imageExists = imageFile.exists();
            }
            int imageSpace = 0;
            if (showImages && imageExists) {
                imageSpace = 40;
            }

            double lineWidth = 0.1f;
            int spacing = 3;
            float lineExtent = 560;
            Paragraph tempTable = createParagraph(item.product.description, 0, fontSize, fontRegular);
            // height the description needs, one line at a time
            int textHeight = 0;
            // Each pass tests a box one lineHeight taller. If fitsInPage returns true at heights 0
            // and 10 and false at 20, with lineHeight 10, textHeight ends at 20.
            try {
                while (true) {
                    int yPos = yPosition;
                    if (!fitsInPage(tempTable, canvas, 140, yPos - textHeight, 450, yPos, true)) {
                        break;
                    }
                    textHeight += lineHeight;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Example: textHeight 20, imageSpace 40 and rowSpacing 3 give 43, and the image adds
            // 12 more, for a total of 55.
            int totalHeight = Math.max(textHeight, imageSpace) + rowSpacing;
            if (imageSpace > 0) totalHeight += (rowSpacing * 4);
            float topY = yPosition - totalHeight;
            getBottomLimit();
            // The row box spans from topY, totalHeight below the cursor, up to bottomY2, which is
            // the cursor itself.
            float bottomY2 = yPosition;

            // Every column shares the same vertical box and has a fixed x range: reference 40–100,
            // description 140–450, stock 420–470 and price 480–560.
            fitsInPage(createParagraph(item.product.reference, 0, fontSize, fontRegular), canvas, 40, (int) topY, 100, (int) bottomY2, false);
            fitsInPage(tempTable, canvas, 140, (int) topY, 450, (int) bottomY2, false);
            if (showStock) {
                fitsInPage(createParagraph(AppUtils.formatNumber(item.product.realStock, logoSource.rank), 2, fontSize, fontRegular), canvas, 420, (int) topY, 470, (int) bottomY2, false);
            }
            if (showValues) {
                fitsInPage(createParagraph(AppUtils.formatCurrencyDecimals(item.unitPrice, decimals), 2, fontSize, fontRegular), canvas, 480, (int) topY, 560, (int) bottomY2, false);
            }

            // A gray 40 by 40 frame is drawn at x 40, rowSpacing above topY.
            if (showImages && imageExists) {
                canvas.setLineDash(0);
                canvas.setColorStroke(Color.GRAY);
                canvas.setLineWidth((float) lineWidth);
                int adjY = ((int) topY) + rowSpacing;
                float frameSize = 40;
                canvas.rectangle(40, adjY, frameSize, frameSize);
                canvas.stroke();

                // If the image cannot be loaded, the failure is swallowed and the stroked frame
                // stays empty.
                try {
                    Image img = Image.getInstance(imageFile.getAbsolutePath());
                    img.scaleToFit(frameSize, frameSize);
                    int w = (int) img.getScaledWidth();
                    int h = (int) img.getScaledHeight();
                    // center the scaled image inside the frame
                    float x = (40 - w) / 2 + 40;
                    // Like x above, this uses integer division: a scaled 40 by 30 image lands at x
                    // 40 and y adjY + 5.
                    float y = adjY + (40 - h) / 2;
                    img.setAbsolutePosition(x, y);
                    document.add(img);
                } catch (Exception e) {}
            }

            // A dashed gray rule from x 40 to 560 at topY separates rows.
            canvas.setLineWidth((float) lineWidth);
            canvas.setLineDash(spacing);
            canvas.setColorStroke(Color.GRAY);
            canvas.moveTo(40, topY);
            canvas.lineTo(lineExtent, topY);
            canvas.stroke();
            // The cursor moves by the row height plus one more rowSpacing; in the example above,
            // 55 + 3 = 58.
            advanceYByFloat(bottomY2 - topY);
            advanceYByInt(rowSpacing);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawFooter(PdfContentByte canvas) {
        // The count uses items.size(), so it includes items whose rows failed to draw.
        drawTextDefault(canvas, 40, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, items.size(), items.size()), 0, 8);
        drawTextDefault(canvas, 40, nextLine(), VMApp.getAppName(), 0, 8);
    }

    public final void drawCompanyHeader(PdfContentByte canvas) {
        try {
            // Header text starts after the logo when isOutlined() is true, otherwise at x 10.
            float headerX = isOutlined() ? logoHeight + 20 : 10;
            float start = headerX;

            // An empty name is replaced by the localized not-defined text. Empty doc type, doc
            // number or state registration values drop their labels. A null field throws, which
            // ends the header early.
            String companyName = logoSource.name.equals("") ? VMApp.getResString(R.string.nome_da_empresa_nao_definido) : logoSource.name;
            drawText(canvas, start, nextLine(), companyName, 0, 12, fontBold);

            String docInfo = logoSource.docType.equals("") ? "" : logoSource.docType + ": ";
            docInfo += logoSource.docNumber.equals("") ? "" : logoSource.docNumber;
            String ieInfo = logoSource.stateRegistration.equals("") ? "" : VMApp.getResString(R.string.ie1) + logoSource.stateRegistration;
            drawTextDefault(canvas, start, nextLine(), docInfo + ' ' + ieInfo, 0, fontSize);

            String addrLabel = VMApp.getResString(R.string.endereco1);
            String nro = VMApp.getResString(R.string.nro);
            String city = VMApp.getResString(R.string.bairro_s_cidade_s_uf_s);
            String fullAddr = addrLabel + logoSource.address + nro + logoSource.addressNumber + ' ' + String.format(city, logoSource.district, logoSource.city, logoSource.stateCode);
            drawTextDefault(canvas, start, nextLine(), fullAddr, 0, fontSize);

            String phoneStr = VMApp.getResString(R.string.rel_fones_email);
            phoneStr = String.format(phoneStr, logoSource.phone, logoSource.phone2, logoSource.email);
            drawTextDefault(canvas, start, nextLine(), phoneStr, 0, fontSize);

            nextLine();
            drawText(canvas, 306, nextLine(), VMApp.getResString(R.string.relatorio_de_tabela_de_precos), 1, 11, fontBold);
            nextLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void drawTableHeader(PdfContentByte canvas) {
        try {
            float baseX = 40;
            float y = nextLine();
            // The first line shows the table code and description. The stock and value headings
            // are gated by showStock and showValues, the same flags that drawItem checks.
            String s = String.format(VMApp.getResString(R.string.tabela_de_preco_s_s), priceTable.tableCode, priceTable.description);
            drawText(canvas, baseX, y, s, 0, 8, fontRegular);
            drawText(canvas, baseX, nextLine(), VMApp.getResString(R.string.codigo), 0, 8, fontRegular);
            drawText(canvas, baseX + 100, yPosition, VMApp.getResString(R.string.produto), 0, 8, fontRegular);
            if (showStock) {
                drawText(canvas, 470, yPosition, VMApp.getResString(R.string.res_estoque1), 2, 8, fontRegular);
            }
            if (showValues) {
                drawText(canvas, 560, yPosition, VMApp.getResString(R.string.valor1), 2, 8, fontRegular);
            }
            drawText(canvas, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
