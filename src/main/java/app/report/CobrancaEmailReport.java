/*
 * Produces a collection report in two forms. getText builds a plain-text statement through
 * ReceiptBuilder2 and wraps it in triple backticks. getPdf draws a letter into an in-memory PDF
 * through CollectionLetterPdf. Both write a header, then one row per BillTitle, then a closing
 * section. getSpreadsheet returns null, so no spreadsheet form is offered.
 */
package app.report;

import android.content.Context;

import app.listener.CobrancaData;
import app.listener.ReportSource;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstCobrancaEmailFragment;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;

public class CobrancaEmailReport implements ReportSource {

	public final HomeLstCobrancaEmailFragment fragment;
	public final CobrancaData dados;
	public final Context context;

	public CobrancaEmailReport(HomeLstCobrancaEmailFragment fragment, CobrancaData dados, Context context) {
		this.fragment = fragment;
		this.dados = dados;
		this.context = context;

	}

	@Override
	public StringBuilder getText() {
		// The builder gets the data, the number 28 and the title. If any step below throws, the
		// error is printed and whatever was rendered up to that point is still returned.
		ReceiptBuilder2 billBuilder = new ReceiptBuilder2(dados, 28, getTitle());
		try {
			billBuilder.addContactInfo();
			billBuilder.addPrintDate();
			billBuilder.buildGreeting();
			Iterator<BillTitle> itens = billBuilder.statement.titles.iterator();
			while (itens.hasNext()) {
				BillTitle dup = itens.next();
				billBuilder.addInstallmentRow(dup);
			}
			billBuilder.buildSummary();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rendered lines are joined with no separator, so any line breaks must already be inside
		// the rendered strings.
		StringBuilder sb = new StringBuilder("```");
		for (String line : billBuilder.receipt.render()) {
			sb.append(line);
		}
		sb.append("```");
		return sb;
	}

	@Override
	public String getTitle() {
		return VMApp.getResourceString(R.string.cobranca);
	}

	@Override
	public String getFileName() {
		return VMApp.getResourceString(R.string.rel_cobranca);
	}

	@Override
	public ByteArrayOutputStream getPdf() {
		final DatabaseHelper dbHelper = DatabaseHelper.getInstance(fragment.getApplicationContext());
		CollectionLetterPdf pdf = new CollectionLetterPdf();
		Context context = this.context;
		CobrancaData collection = dados;
		VMApp app = (VMApp) fragment.getApplication();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One config object is used as both the logo source and the customer.
		pdf.logoSource = pdf.customer = AppUtils.getConfig(context);
		pdf.collection = collection;
		pdf.dbHelper = dbHelper;
		pdf.context = context;
		pdf.document = new Document();
		pdf.loadFonts();
		try {
			// The writer is bound to the document before open(), and the metadata is added before
			// open() as well.
			final PdfWriter writer = PdfWriter.getInstance(pdf.document, out);
			pdf.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			pdf.document.addCreationDate();
			pdf.document.addProducer();
			pdf.document.open();

			final PdfContentByte cb = writer.getDirectContent();
			// The header and footer are drawn once, before the rows. nextLine follows each row so
			// that the next row gets a new line position.
			pdf.drawDebtHeader(cb);
			pdf.drawFooter(cb);
			pdf.nextLine();
			final Iterator<BillTitle> itens = collection.titles.iterator();
			while (itens.hasNext()) {
				BillTitle dup = itens.next();
				pdf.drawDuplicataRow(cb, dup);
				pdf.nextLine();
			}
			pdf.drawLetterBody(cb);
			// All drawing has to happen before the document (and with it the writer) is closed.
			pdf.document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an exception is thrown, the stream is still returned, and it may be empty or hold
		// part of a PDF.
		return out;
	}

	@Override
	public File getSpreadsheet() {
		return null;
	}

}
