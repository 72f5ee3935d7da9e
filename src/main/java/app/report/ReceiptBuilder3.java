/*
 * Builds payment receipts as a PDF held in memory. buildReceipts draws the same receipt once for
 * each configured copy (2 by default) through addReceiptPage. addReceiptPage totals the given
 * settlements and looks up their installment and order numbers. It then lays out the payer, the
 * amount in words, the reference, an optional open balance, notes, the issuer, a signature image
 * and the borders, moving the shared yPosition as it goes. ReceiptTask runs this on a background
 * thread behind a progress dialog, first loading the full company onto the first settlement. It
 * then passes the stream and requestCode to this builder's listener.
 */
package app.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.StreamWriterListener;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Prefs;
import app.util.AppUtils;
import app.util.CurrencyWords;
import app.util.FileConstants;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gera os recibos em PDF
 */
public class ReceiptBuilder3 extends BaseReport {

    /**
     * Passed back to the listener together with the PDF, so the caller can match the result to its
     * request.
     */
    public int requestCode;
    public StreamWriterListener listener;
    /**
     * Set by buildReceipts and read by addReceiptPage for the title and order lookups.
     */
    public DatabaseHelper db;

    public ByteArrayOutputStream buildReceipts(Context context, List<PaymentSettlement> receipts, DatabaseHelper db, VMApp app) {

        // The stream is returned even if generation fails, so it may be empty or hold only part of
        // the PDF.
        ByteArrayOutputStream fos = new ByteArrayOutputStream();

        // Guarda instancia do BD
        this.db = db;
        this.context = context;

        // Cria o documento PDF
        document = new Document();

        // Carrega as fontes padroes
        loadFonts();

        PdfWriter writer = null;

        try {

            // Cria o recibo em PDF
            writer = PdfWriter.getInstance(document, fos);

            // Inicia o arquivo
            document.addCreationDate();
            document.addProducer();
            document.open();

            // Obtem o conteudo : para escrita do relatorio
            PdfContentByte content = writer.getDirectContent();

            int cor = AppUtils.highlightColor;
            // The number of copies comes from preferences, 2 by default, and each pass redraws the
            // whole receipt.
            int qtde = Prefs.getIntDefault("nro_copias_recibo", 2);

            // Imprime
            for (int i = 0; i < qtde; i++) {

                nextLine();
                // The yPosition at the start of this copy is passed as bottomY; the border
                // rectangle later spans from it to the final position.
                addReceiptPage(content, receipts, yPosition, i);
                // Two extra line advances separate one copy from the next.
                nextLine();
                nextLine();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (document != null) {
                document.close();
            }

            if (writer != null) {
                writer.close();
            }
        }

        return fos;
    }

    // Imprime um recibo
    public final void addReceiptPage(PdfContentByte cb, List<PaymentSettlement> receipts, int bottomY, int copiesPrinted) {

        Customer config = AppUtils.getConfig(context);

        try {

            // Logo
            final File file = Customer.getThumbFile(config.customerId);
            // The logo is optional: a missing file or an image error just leaves it out.
            if (file.exists()) {

                try {

                    Image logo = Image.getInstance(file.getAbsolutePath());
                    // The lower-left corner is set at x=285, 40 units below the current line, and
                    // the image is then scaled to fit 40x40.
                    logo.setAbsolutePosition(285, yPosition - 40);
                    logo.scaleToFit(40, 40);
                    document.add(logo);

                } catch (Exception ex2) {
                }
            }

            // Prepara parcelas
            List<String> parcelas = new ArrayList<>();
            List<String> afdocs = new ArrayList<>();

            // Summed as BigDecimal from each settledAmount, so for example 10.1 + 20.2 gives
            // exactly 30.3 before it turns back into a double for display.
            BigDecimal total = BigDecimal.ZERO;

            for (PaymentSettlement v : receipts) {

                total = total.add(BigDecimal.valueOf(v.settledAmount));

                // The title is loaded by customerId and the order by userId, and both are kept on
                // the settlement. The two lists hold distinct numbers in the order they were first
                // seen.
                v.titleRecord = db.loadTitulo(v.customerId);
                if (v.titleRecord != null && !parcelas.contains(v.titleRecord.number)) {
                    parcelas.add(v.titleRecord.number);
                }

                v.baseRecord = db.get_Pedido(v.userId);
                if (v.baseRecord != null && !afdocs.contains(v.baseRecord.orderNumber)) {
                    afdocs.add(v.baseRecord.orderNumber);
                }
            }

            // Header and party details come only from the first settlement. An empty list throws
            // here, and the catch skips the rest of the page.
            PaymentSettlement recibo = receipts.get(0);

            nextLine();

            //  Cabecalho
            drawText(cb, 10, yPosition, String.format(Locale.US, VMApp.getResourceString(R.string.recibo_nº_d), recibo.extraId), 0, 13, fontBold);
            drawText(cb, 580, yPosition, VMApp.getResourceString(R.string.valor) + AppUtils.formatCurrency(total.doubleValue()), 2, 13, fontBold);

            nextLine();
            nextLine();
            nextLine();
            nextLine();

            // Below, the first settlement's title decides between the "received from" and "paid
            // to" labels; a null title throws and ends this page.
            advanceYByInt(6);

            // Recebi de valor
            drawTextDefault(cb, 20, yPosition, recibo.titleRecord.isReceivable() ? VMApp.getResourceString(R.string.recebi_de) : VMApp.getResourceString(R.string.pago_a), 0, fontSize);
            // relatedRecord of the first settlement is filled by ReceiptTask from companyId, so a
            // direct call to buildReceipts must set it first.
            drawText(cb, 85, yPosition, recibo.relatedRecord.name, 0, fontSize, fontBold);
            drawTextDefault(cb, 380, yPosition, VMApp.getResourceString(R.string.cnpj_cpf), 0, fontSize);
            drawText(cb, 435, yPosition, recibo.relatedRecord.taxId, 0, fontSize, fontBold);

            // Endereco
            nextLine();

            String endereco = String.format(VMApp.getResourceString(R.string.s_nº_s), recibo.relatedRecord.address, recibo.relatedRecord.addressNumber);
            String cidade = String.format(VMApp.getResourceString(R.string.s_s2), recibo.relatedRecord.cityName, recibo.relatedRecord.stateCode);

            drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.endereco1), 0, fontSize);
            drawText(cb, 85, yPosition, endereco, 0, fontSize, fontBold);
            drawTextDefault(cb, 380, yPosition, VMApp.getResourceString(R.string.cidade_uf), 0, fontSize);
            drawText(cb, 435, yPosition, cidade, 0, fontSize, fontBold);

            // A quantia de
            nextLine();
            drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.a_quantidade), 0, fontSize);

            // The uppercased amount in words is followed by 183 dashes to fill the space between
            // x=85 and x=580. The returned offset moves yPosition past the wrapped text.
            String amountInWords = CurrencyWords.toWords(total.doubleValue());

            float offset = measureTextOffset(cb, 85, yPosition + 12, 580, amountInWords.toUpperCase() + AppUtils.repeat("-", 183));
            advanceYByFloat(offset);

            // Referente
            drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.referente_a), 0, fontSize);

            // Without order numbers only the installments are listed; otherwise orders and
            // installments are shown, each joined with FileConstants.SEPARATOR.
            if (afdocs.size() == 0) {

                String installmentsText = String.format(VMApp.getResourceString(R.string.parcela_s), TextUtils.join(FileConstants.SEPARATOR, parcelas));
                drawTextDefault(cb, 85, yPosition, installmentsText, 0, fontSize);

            } else {

                String installmentsText = String.format(VMApp.getResourceString(R.string.pedido_s_parcela_s), TextUtils.join(FileConstants.SEPARATOR, afdocs), TextUtils.join(FileConstants.SEPARATOR, parcelas));
                drawTextDefault(cb, 85, yPosition, installmentsText, 0, fontSize);
            }

            // The open-balance line is off by default and turned on by preference.
            if (Prefs.getBoolean("exibir_total_em_aberto_recibo", false)) {

                nextLine();

                CreditRepository repository = new CreditRepository(context);
                double totalEmAberto = repository.getOpenBalance(recibo.relatedRecord.companyId);

                // Only an exact 0.0 prints the "no open values" message; any other amount is
                // formatted as currency.
                if (totalEmAberto == 0.0d) {
                    drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.sem_valores_em_aberto), 0, fontSize);
                } else {
                    String openTotalText = String.format(VMApp.getResourceString(R.string.total_em_aberto_s), AppUtils.formatCurrency(totalEmAberto));
                    drawTextDefault(cb, 20, yPosition, openTotalText, 0, fontSize);
                }
            }

            // Observacoes
            drawTextDefault(cb, 20, nextLine(), VMApp.getResourceString(R.string.obs_recibo), 0, fontSize);
            // The notes wrap inside the same 85–580 box as the amount, and the returned offset
            // moves yPosition below them.
            float offset2 = measureTextOffset(cb, 85, yPosition + 12, 580, recibo.paymentDescription);
            advanceYByFloat(offset2);
            nextLine();

            // A full-width divider; y4 keeps its height as the top of the vertical split line
            // drawn later.
            cb.setLineWidth(1f);
            cb.moveTo(5, yPosition);
            cb.lineTo(585, yPosition);
            cb.stroke();

            int y4 = yPosition;

            nextLine();

            // Emitente
            drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.emitente), 0, fontSize);
            // The date uses a localized pattern and is prefixed with the issuer's city in upper
            // case.
            String d = DateFormat.format(VMApp.getResourceString(R.string.eeee_dd_mmmm_yyyy), recibo.settlementDate.date).toString();
            d = String.format(VMApp.getResourceString(R.string.s_s4), config.city.toUpperCase(), d);
            drawTextDefault(cb, 315, yPosition, d, 0, fontSize);
            nextLine();
            drawText(cb, 20, yPosition, config.name, 0, fontSize, fontBold);
            nextLine();
            drawTextDefault(cb, 20, yPosition, config.tradeName, 0, fontSize);
            nextLine();
            nextLine();
            drawTextDefault(cb, 20, yPosition, VMApp.getResourceString(R.string.endereco), 0, fontSize);

            String issuerAddress = String.format(VMApp.getResourceString(R.string.s_nº_s), config.address, config.addressNumber);
            String issuerCity = String.format(VMApp.getResourceString(R.string.s_s_s1), config.city, config.stateCode, config.docNumber);

            // Imprime a linha de assinatura

            nextLine();
            drawTextDefault(cb, 20, yPosition, issuerAddress, 0, fontSize);
            // y5 keeps the height of the issuer address line, where the signature rule from x=340
            // to 540 is drawn.
            int y5 = yPosition;

            nextLine();
            drawTextDefault(cb, 20, yPosition, issuerCity, 0, fontSize);

            // Adiciona a imagem da assinatura
            BaseReportPrinter.addBase64Image(document, recibo.comment, 400, yPosition + 15, 300, 40);

            cb.setLineWidth(1f);
            cb.moveTo(340, y5);
            cb.lineTo(540, y5);
            cb.stroke();

            drawTextDefault(cb, 440, yPosition, VMApp.getResourceString(R.string.assinatura), 1, fontSize);

            nextLine();

            // A vertical line at x=305 runs from the divider down to the current line and splits
            // the lower section into two halves.
            cb.setLineWidth(1f);
            cb.moveTo(305, y4);
            cb.lineTo(305, yPosition);
            cb.stroke();

            cb.setLineWidth(1f);
            int y = yPosition;
            // The border runs from the current y to the copy's starting y and is 580 wide,
            // starting at x=5.
            cb.rectangle(5, y, 580, bottomY - y);
            cb.stroke();

            nextLine();

            // Escreve tipo de copia
            String vias = copiesPrinted == 0 ? VMApp.getResourceString(R.string.s1ra_via) : VMApp.getResourceString(R.string.s2da_via);
            // Copy index 0 gets the first-copy label and every other index the second-copy label,
            // so a third copy also reads as second.
            drawTextDefault(cb, 580, yPosition, vias, 2, 7);

            drawTextDefault(cb, 10, yPosition, VMApp.getAppName(), 0, 8);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tarefa que gera os recibos em segundo plano
     */
    public class ReceiptTask extends AsyncTask<Void, Void, ByteArrayOutputStream> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        public ProgressDialog progressDialog;
        public List<PaymentSettlement> receipts;

        public ReceiptTask(List<PaymentSettlement> receipts) {
            this.receipts = receipts;
        }

        // Execute the request in the background
        @Override
        public ByteArrayOutputStream doInBackground(Void... params) {
            // Executa a tarefa
            ByteArrayOutputStream file = null;
            try {
                // context is the outer builder's field and must be an Activity, because it is cast
                // to one below.
                final DatabaseHelper db = DatabaseHelper.getInstance(context);

                // Carrega dados completos do cliente
                final long empresaId = receipts.get(0).companyId;
                final Company2 empresa = db.getEmpresa(empresaId);

                // Only the first settlement gets the full company record, and that is the record
                // addReceiptPage reads.
                receipts.get(0).relatedRecord = empresa;

                // Gera os recibos
                ReceiptBuilder3 receiptBuilder2 = new ReceiptBuilder3();
                file = receiptBuilder2.buildReceipts(context, receipts, db, (VMApp) ((Activity) context).getApplication());

            } catch (Exception ex) {
                Log.d("error", ex.toString());
            }
            // Null when an exception occurred, and this null is still handed to the listener.
            return file;
        }

        @Override
        public void onPreExecute() {
            // context must be set on the outer builder before execute, or the dialog cannot be
            // shown.
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.favor_aguarde));
        }

        @Override
        public void onPostExecute(ByteArrayOutputStream file) {

            if (listener != null) {
                listener.writeTo(file, requestCode);
            }

            // The dialog is dismissed only after the listener has received the result.
            progressDialog.dismiss();
        }
    }
}
