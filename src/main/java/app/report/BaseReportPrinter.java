/*
 * Shared base for the order PDF renderers. A factory picks one of four subclasses from a model
 * code, and each subclass implements renderPdf while reusing the header, signature and
 * line-advance helpers here. Vertical layout runs through yPosition: nextLine and advanceYByInt
 * move it down and reset it to getPageTop on a new page, and every drawing helper draws at the y
 * they return. pedido, database and the inherited logoSource, context and document must be set
 * before drawHeader or drawSignatures runs, because both dereference them.
 */
package app.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.widget.AssinaturaView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;

public abstract class BaseReportPrinter extends BaseReport {
    public int fontSize2 = 2;
    public int spacing = 2;
    /**
     * When true, advanceYByInt starts a new page only below pageStart instead of below 20;
     * nextLine keeps the fixed limit of 20 either way.
     */
    public boolean compact = false;
    public boolean showSignature = false;
    public boolean showTotals = false;
    public boolean showLogo = false;
    public Map<Long, Brand> cache = new HashMap();
    public int pageCount = 0;
    public int pageStart = 0;
    /**
     * Set from ReportRequest.fullReport before renderPdf is called.
     */
    public boolean forceRender;
    /**
     * Order whose type and number drawHeader prints and whose sidBase image drawSignatures places,
     * so it must be non-null before either call.
     */
    public Order2 pedido;
    public DatabaseHelper database;

    /**
     * Maps the model code to a renderer. Codes 1, 3 and 5 and any unrecognized value fall to
     * OrderReport, and a null modelo makes the String switch throw NullPointerException.
     */
    public static BaseReportPrinter createRenderer(String modelo) {
        BaseReportPrinter printer;
        switch (modelo) {
            case "6":
                printer = new PedidoPdfGenerator();
                break;
            case "4":
                printer = new OrderPdfReport();
                break;
            case "2":
                printer = new SaleOrderPdf();
                break;
            case "1":
            case "3":
            case "5":
            default:
                printer = new OrderReport();
                break;
        }
        return printer;
    }

    /**
     * Decodes the Base64 text, re-encodes it as a JPEG at quality 100 in a temp file under the
     * shared dir, and adds that file to the PDF as an iText Image. The image is placed at absolute
     * (x, y) and scaled to fit within width by height, keeping its aspect ratio. An empty string
     * adds nothing.
     */
    public static void addBase64Image(Document pdf, String base64, int x, int y, int width, int height) {
        if (base64.length() != 0) {
            File arquivoImagemTemp = null;
            try {
                arquivoImagemTemp = File.createTempFile(FileConstants.TMP, FileConstants.DOT_JPG, AppUtils.getSharedDir());
                int acceptableByte = AssinaturaView.DEFAULT_ID;
                byte[] data = Base64.decode(base64, 0);
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                FileOutputStream fileOutputStream = new FileOutputStream(arquivoImagemTemp);
                image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
            }
            // The temp file exists as soon as createTempFile succeeds, so a decode failure
            // swallowed above still reaches this block; Image.getInstance then fails on the
            // unreadable file and only the stack trace is printed.
            if (arquivoImagemTemp != null) {
                try {
                    Image pdfImage = Image.getInstance(arquivoImagemTemp.getAbsolutePath());
                    pdfImage.setAbsolutePosition(x, y);
                    pdfImage.scaleToFit(width, height);
                    pdf.add(pdfImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns label followed by value, or "" when value is null or empty, so an absent field drops
     * its label too: concatLabel("-", "X") gives "-X" and concatLabel("-", "") gives "".
     */
    public static String concatLabel(String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            return label + value;
        }
    }

    @Override
    public int nextLine() {
        this.yPosition -= 10;
        if (this.yPosition < 20) {
            this.yPosition = getPageTop();
            this.pageNumber++;
            this.document.newPage();
        }
        return this.yPosition;
    }

    @Override
    public int advanceYByInt(int linhaY) {
        int top = this.compact ? this.pageStart : 20;
        this.yPosition -= linhaY;
        if (this.yPosition < top) {
            this.yPosition = getPageTop();
            this.pageNumber++;
            this.document.newPage();
        }
        return this.yPosition;
    }

    public void drawHeader(PdfContentByte cb) {
        try {
            String nomeDaloja;
            float startX;
            int usedHeight;
            float linhaY;
            String cidadeLine;
            String contatoLine;
            short leftMargin = 10;
            // With an outlined logo, the text column starts 20 units right of logoHeight to clear
            // the logo; otherwise it starts at the left margin.
            if (isOutlined()) {
                startX = (float) (logoHeight + 20);
            } else {
                startX = (float) leftMargin;
            }
            usedHeight = 0;
            linhaY = nextLine();
            // Falls back from name to tradeName and then to a localized placeholder, so a store
            // without a name shows its trade name.
            nomeDaloja = AppUtils.firstNonEmpty(this.logoSource.name, AppUtils.firstNonEmpty(this.logoSource.tradeName, VMApp.resString(R.string.nome_da_empresa_nao_definido)));
            drawText(cb, startX, linhaY, nomeDaloja, 0, 12, this.fontBold);
            // usedHeight starts as the logo space left after the name line and loses lineHeight
            // for each optional line drawn, leaving the gap still beside the logo. With logoWidth
            // 60, lineHeight 10 and three optional lines, it ends at 20.
            usedHeight = this.logoWidth - lineHeight;
            String nextAddressLine;
            // Each optional block is skipped when its leading field is empty, and the other parts
            // of the line drop out one by one through concatLabel.
            if (!this.logoSource.docNumber.isEmpty()) {
                nextAddressLine = "";
                nextAddressLine = nextAddressLine.concat(concatLabel(this.logoSource.docType + ":", this.logoSource.docNumber));
                nextAddressLine = nextAddressLine.concat(concatLabel(VMApp.resString(R.string.ie), this.logoSource.stateRegistration));
                drawTextDefault(cb, startX, nextLine(), nextAddressLine, 0, this.fontSize);
                usedHeight = usedHeight - lineHeight;
            }
            if (!this.logoSource.address.isEmpty()) {
                nextAddressLine = "";
                nextAddressLine = nextAddressLine.concat(concatLabel(VMApp.resString(R.string.endereco1), this.logoSource.address));
                nextAddressLine = nextAddressLine.concat(concatLabel(VMApp.resString(R.string.nro2), this.logoSource.addressNumber));
                nextAddressLine = nextAddressLine.concat(concatLabel(VMApp.resString(R.string.bairro5), this.logoSource.district));
                nextAddressLine = nextAddressLine.concat(concatLabel(VMApp.resString(R.string.compl1), this.logoSource.complement));
                drawTextDefault(cb, startX, nextLine(), nextAddressLine, 0, this.fontSize);
                usedHeight = usedHeight - lineHeight;
            }
            if (!this.logoSource.city.isEmpty()) {
                cidadeLine = "";
                cidadeLine = cidadeLine.concat(concatLabel(VMApp.resString(R.string.cidade1), this.logoSource.city));

                cidadeLine = cidadeLine
                        .concat(concatLabel("-", this.logoSource.stateCode));
                drawTextDefault(cb, startX, nextLine(), cidadeLine, 0, this.fontSize);
                usedHeight -= lineHeight;
            }
            if (!this.logoSource.phone.isEmpty()) {
                contatoLine = context.getString(R.string.rel_fones_email);
                // The resource is a format string with three slots, filled with phone, phone2 and
                // email in that order; the line prints only when phone is non-empty.
                contatoLine = String.format(contatoLine, this.logoSource.phone, this.logoSource.phone2, this.logoSource.email);
                drawTextDefault(cb, startX, nextLine(), contatoLine, 0, this.fontSize);
                usedHeight -= lineHeight;
            }
            // Only an outlined logo needs the leftover usedHeight, so that the next content starts
            // below the logo rather than beside it.
            if (isOutlined()) {
                advanceYByInt(usedHeight);
            }
            advanceYByInt(5);
            // The title format depends on whether the order is pending; both formats take the
            // order number.
            String docTitle = this.pedido.isOrderTypePending() ?
                    context.getString(R.string.rel_pedido_n_2) :
                    context.getString(R.string.rel_orcamento_n_2);
            drawText(cb, 306.0F, nextLine(), String.format(docTitle, this.pedido.orderNumber), 1, this.fontSize, this.fontBold);
            // A zero step returns the current y without moving, so the date drawn below lands on
            // the same line as the title.
            linhaY = advanceYByInt(0);
            Date writeDate = new Date();
            String formattedDate = "";
            try {
                formattedDate = android.text.format.DateFormat.format(
                        "dd/MM/yyyy kk:mm:ss",
                        writeDate
                ).toString();
            } catch (Exception e) {
            }
            drawText(cb, 10.0F, linhaY, formattedDate, 0, this.fontSize, this.fontRegular);
            // A row of 119 dashes at size 8 closes the header as a separator.
            nextAddressLine = AppUtils.repeat("-", 119);
            drawText(cb, 10.0F, nextLine(), nextAddressLine, 0, 8, this.fontRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Places the stored signature for logoSource.customerId above the left line and the order's
     * sidBase image above the right one. It then draws two dash lines at x 240 and 380, with the
     * seller and customer labels on the next line. The images are skipped when both sources are
     * empty, but the lines and labels print in every case.
     */
    public void drawSignatures(PdfContentByte cb) {
        String signatureBase64 = this.database.getUserSignature(this.logoSource.customerId);
        if (!(this.pedido.sidBase.equals("") && signatureBase64.equals(""))) {
            try {
                nextLine();
                if (!signatureBase64.equals("")) {
                    // Images sit 5 units above the current y, so they rest on the dash line drawn
                    // at that same y afterwards.
                    addBase64Image(this.document, signatureBase64, 210, this.yPosition + 5, 300, 40);
                }
                if (!this.pedido.sidBase.equals("")) {
                    addBase64Image(this.document, this.pedido.sidBase, 350, this.yPosition + 5, 300, 40);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        drawText(cb, 240.0F, this.yPosition, AppUtils.repeat("-", 15), 1, this.fontSize, this.fontRegular);
        drawText(cb, 380.0F, this.yPosition, AppUtils.repeat("-", 15), 1, this.fontSize, this.fontRegular);
        nextLine();
        String assinaturaVendedor = this.context.getString(R.string.assinatura_do_vendedor2);
        drawText(cb, 240.0F, this.yPosition, assinaturaVendedor, 1, this.fontSize, this.fontRegular);
        String assinaturaCliente = this.context.getString(R.string.assinatura_do_cliente2);
        drawText(cb, 380.0F, this.yPosition, assinaturaCliente, 1, this.fontSize, this.fontRegular);
    }

    /**
     * Implementations build the whole PDF for one order and return its bytes.
     */
    public abstract ByteArrayOutputStream renderPdf(Context context, Order2 pedido, app.sales.db.DatabaseHelper database, VMApp nav);

    /**
     * Holds what a caller knows about a report and turns it into PDF bytes through build; type
     * uses the same codes as createRenderer.
     */
    public static class ReportRequest {
        public app.sales.db.Order2 pedido;
        public Context context;
        public boolean fullReport;
        public String type = "";

        /**
         * Repeats the createRenderer mapping, so a new model code must be added in both places.
         * forceRender is set before renderPdf runs, and the database passed in is the shared
         * DatabaseHelper instance.
         */
        public ByteArrayOutputStream build() {
            BaseReportPrinter pedidoPrinter;
            switch (type) {
                case "6":
                    pedidoPrinter = new PedidoPdfGenerator();
                    break;
                case "4":
                    pedidoPrinter = new OrderPdfReport();
                    break;
                case "2":
                    pedidoPrinter = new SaleOrderPdf();
                    break;
                case "1":
                case "3":
                case "5":
                default:
                    pedidoPrinter = new OrderReport();
                    break;
            }
            pedidoPrinter.forceRender = fullReport;
            app.sales.db.DatabaseHelper db = app.sales.db.DatabaseHelper.getInstance(this.context);
            return pedidoPrinter.renderPdf(this.context, this.pedido, db, VMApp.instance);
        }
    }
}
