/*
 * Writes a PDF of promissory notes to a file, one note per BillTitle. writePdf sets up the
 * inherited document, fonts and issuer config, opens a PdfWriter on the file and starts a new page
 * before every fifth title. drawInstallment draws one note from the current yPosition downward,
 * using the inherited drawing and spacing helpers. An exception in writePdf ends the whole loop,
 * while one inside drawInstallment is printed and abandons only that note. The document and writer
 * are closed in finally either way.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.CurrencyWords;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

/**
 * Gera PDF com notas promissórias, cinco por página.
 */
public class PromissoryPdfWriter extends BaseReport {
    /**
     * Number of notes per page. With 12 titles, pages start at indices 0, 5 and 10, giving pages
     * of 5, 5 and 2 notes.
     */
    private static final int installmentsPerPage = 5;

    /**
     * Holds the list from the last writePdf call. The drawing loop itself reads the titles
     * parameter.
     */
    public List<BillTitle> installments;

    public void writePdf(Context context, File file, List<BillTitle> titles,
                  DatabaseHelper db, VMApp app) {
        this.installments = titles;
        this.context = context;
        this.document = new Document();
        this.loadFonts();

        // The configured issuer is read once per PDF, and drawInstallment takes its name and
        // document number for the promise text.
        this.logoSource = AppUtils.getConfig(context);
        PdfWriter writer = null;
        try {
            writer = PdfWriter.getInstance(this.document, new FileOutputStream(file));
            // Author, creation date and producer are added before document.open(), which is when
            // iText takes the document metadata.
            this.document.addAuthor(VMApp.getResString(R.string.quard_sistemas_de_informacao));
            this.document.addCreationDate();
            this.document.addProducer();
            this.document.open();

            PdfContentByte cb = writer.getDirectContent();
            for (int t = 0; t < 1; t++) {
                for (int i = 0; i < titles.size(); i++) {
                    BillTitle bt = titles.get(i);
                    // At i = 0, 5, 10 and so on, yPosition goes back to the page top and the page
                    // counter rises before newPage. Each group of five notes is therefore laid out
                    // from the top of its own page.
                    if (i % installmentsPerPage == 0) {
                        this.yPosition = this.getPageTop();
                        this.pageNumber++;
                        this.document.newPage();
                    }
                    this.drawInstallment(cb, bt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The document is closed first and the writer after it, whether or not drawing threw.
            if (this.document != null) {
                this.document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Draws one note in rows. The first row holds number, due date and value, followed by the
     * promise text. Then come the two place fields, issuer name and issue date, tax ID, phones and
     * signature, and the address, and the whole note is framed. Values use the bold font and
     * captions use size 5.
     */
    public final void drawInstallment(PdfContentByte cb, BillTitle installment) {
        try {
            nextLine();
            // Each label is drawn with alignment 2 at x, and its value with alignment 0 five
            // points further right. The pairs are at 50/55, 300/305 and 500/505.
            drawTextDefault(cb, 50.0f, this.yPosition, VMApp.getResString(R.string.nro3), 2, this.fontSize);
            drawText(cb, 55.0f, this.yPosition, installment.number, 0, this.fontSize, this.fontBold);
            drawTextDefault(cb, 300.0f, this.yPosition, VMApp.getResString(R.string.vencimento2), 2, this.fontSize);
            drawText(cb, 305.0f, this.yPosition, installment.dueDate.format(), 0, this.fontSize, this.fontBold);
            drawTextDefault(cb, 500.0f, this.yPosition, VMApp.getResString(R.string.valor), 2, this.fontSize);
            drawText(cb, 505.0f, this.yPosition, AppUtils.formatCurrency(installment.totalValue), 0, this.fontSize, this.fontBold);

            // The resource string needs four %s slots, filled in order with the due date, the
            // upper-cased issuer name, the issuer document number and the amount in words
            // upper-cased.
            String elec = String.format(VMApp.getResString(R.string.em_s_pagarei_por_esta_unica_via_de_nota_promissoria_a_s_cpf_cnpj_s_ou_a_sua_ordem_a_quantia_de_s_em_moeda_corrente_deste_pais),
                    installment.dueDate.format(),
                    this.logoSource.name.toUpperCase(), this.logoSource.docNumber,
                    CurrencyWords.toWords(installment.totalValue).toUpperCase());
            // A 5-point gap that is cast to int and used as the standard spacing between a value
            // row and its rule.
            float txtEndInstallmentInfo = 5;
            advanceYByInt((int) txtEndInstallmentInfo);
            // The offset measured for the promise text, laid out from x 10 to 550, is added to
            // yPosition. The rows after it therefore start below it, with 5 points of space before
            // and after.
            float deltaY = measureTextOffset(cb, 10.0f, this.yPosition, 550.0f, elec);
            advanceYByFloat(deltaY);
            advanceYByInt((int) txtEndInstallmentInfo);

            nextLine();
            Company2 cli = installment.company;
            drawText(cb, 20.0f, this.yPosition, cli.cityName, 0, this.fontSize, this.fontBold);
            drawText(cb, 330.0f, this.yPosition, cli.address, 0, this.fontSize, this.fontBold);
            float lineStart = 20.0f;
            float lineEndLeft = 330.0f;
            advanceYByInt((int) txtEndInstallmentInfo);
            // Each field gets a dashed rule of size-5 characters below it, and its caption is
            // placed 4 points under that rule.
            drawTextDefault(cb, lineStart, this.yPosition, AppUtils.repeat("-", 50), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, AppUtils.repeat("-", 50), 0, 5);

            advanceYByInt(4);
            drawTextDefault(cb, lineStart, this.yPosition, VMApp.getResString(R.string.praca_de_pagamento), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, VMApp.getResString(R.string.local_de_emissao), 0, 5);
            nextLine();
            drawText(cb, lineStart, this.yPosition, cli.name, 0, this.fontSize, this.fontBold);
            drawText(cb, lineEndLeft, this.yPosition,
                    DateFormat.format(VMApp.getResString(R.string.dd_mm_yyyy), new Date()).toString(), 0, this.fontSize,
                    this.fontBold);

            advanceYByInt((int) txtEndInstallmentInfo);
            drawTextDefault(cb, lineStart, this.yPosition, AppUtils.repeat("-", 50), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, AppUtils.repeat("-", 50), 0, 5);

            advanceYByInt(4);
            drawTextDefault(cb, lineStart, this.yPosition, VMApp.getResString(R.string.nome_do_emitente), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, VMApp.getResString(R.string.data_de_emissao), 0, 5);
            nextLine();

            // On this row the tax ID sits at 20 and both phones at 150. lineEndLeft is moved to
            // 150 here and set back to 330 afterwards for the signature column.
            drawText(cb, lineStart, this.yPosition, installment.company.taxId, 0, this.fontSize, this.fontBold);
            lineEndLeft = 150.0f;

            drawText(cb, lineEndLeft, this.yPosition, String.format(VMApp.getResString(R.string.s_s2), installment.company.phone, installment.company.phone2), 0,
                    this.fontSize,
                    this.fontBold);

            lineEndLeft = 330.0f;
            advanceYByInt((int) txtEndInstallmentInfo);
            drawTextDefault(cb, lineStart, this.yPosition, AppUtils.repeat("-", 20), 0, 5);
            drawTextDefault(cb, 150.0f, this.yPosition, AppUtils.repeat("-", 24), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, AppUtils.repeat("-", 50), 0, 5);

            advanceYByInt(4);
            drawTextDefault(cb, lineStart, this.yPosition, VMApp.getResString(R.string.cnpj_cpf_do_emitente), 0, 5);
            drawTextDefault(cb, 150.0f, this.yPosition, VMApp.getResString(R.string.fones), 0, 5);
            drawTextDefault(cb, lineEndLeft, this.yPosition, VMApp.getResString(R.string.assinatura_do_emitente), 0, 5);

            String endereco = String.format(VMApp.getResString(R.string.s_nro_s_bairro_s_cep_s_s), installment.company.address,
                    installment.company.addressNumber,
                    installment.company.district,
                    installment.company.zipCode,
                    installment.company.stateCode);

            // Here nextLine() and advanceYByInt() are passed as the y argument, so each call moves
            // yPosition and supplies the new value in one step.
            drawText(cb, lineStart, nextLine(), endereco, 0, this.fontSize, this.fontBold);

            drawTextDefault(cb, lineStart, advanceYByInt((int) txtEndInstallmentInfo), AppUtils.repeat("-", 120), 0, 5);
            drawTextDefault(cb, lineStart, advanceYByInt(4), VMApp.getResString(R.string.endereco_do_emitente), 0, 5);

            nextLine();
            cb.setLineWidth(1.0f);
            // The frame starts at x 5 and is 580 wide, with height getPageTop() - yPosition. It
            // therefore reaches from the current line up to the page top.
            cb.rectangle(5.0f, this.yPosition,
                    580.0f, this.getPageTop() - this.yPosition);
            cb.stroke();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
