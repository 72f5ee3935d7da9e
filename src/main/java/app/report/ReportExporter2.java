/*
 * Supplies the commission-by-payment report in export formats: a spreadsheet written to a
 * temporary file in the shared directory, and a PDF built in memory by a ComissoesPdfSection.
 * Plain text is not offered, so getText returns null. Title and file name both come from the
 * context's activity title, so the context must be an Activity.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstComisaoPorPagamentos;
import com.lannotro.vendas.global.R;

import app.export.order.ReceivableReport;
import app.listener.ReportSource;
import app.sales.db.Balance;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ReportExporter2 implements ReportSource {
	public final HomeLstComisaoPorPagamentos activityRef;

	public final Context context;

	public final List items;

	public ReportExporter2(HomeLstComisaoPorPagamentos act, Context ctx, List list) {
		this.activityRef = act;
		this.context = ctx;
		this.items = list;
	}

	@Override
	public File getSpreadsheet() {
		File file = null;
		try {
			// createTempFile adds a unique part between the title prefix and the .xls suffix; the
			// result is null only when creating the file throws.
			file = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
			ReceivableReport xlsSheet = new ReceivableReport(items, file, getTitle());
			xlsSheet.writeFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	@Override
	public String getTitle() {
		return ((Activity) context).getTitle().toString();
	}

	@Override
	public String getFileName() {
		// The trailing underscore is part of createTempFile's prefix, which must have at least
		// three characters: a title of "ab" gives "ab_" and works, while a one-letter title gives
		// two characters and is rejected.
		return AppUtils.sanitizeFileName(getTitle()) + "_";
	}

	@Override
	public StringBuilder getText() {
		return null;
	}

	/**
	 * Hands the activity's applied filters to the section, draws the header and column headings,
	 * then each item cast to Balance with a line advance after it, then the footer.
	 */
	@Override
	public ByteArrayOutputStream getPdf() {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		ComissoesPdfSection pdfData = new ComissoesPdfSection();
		pdfData.filterLabels = activityRef.appliedFilters;
		pdfData.dataStore = db;
		pdfData.context = context;
		ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();
		pdfData.document = new Document();
		pdfData.loadFonts();
		try {
			PdfWriter pdfWriter = PdfWriter.getInstance(pdfData.document, pdfStream);
			Document pdfDocument = pdfData.document;
			pdfDocument.addAuthor(VMApp.getResString(R.string.quard_sistemas_de_informacao));
			pdfData.document.addCreationDate();
			pdfData.document.addProducer();
			pdfData.document.open();
			PdfContentByte pdfContent = pdfWriter.getDirectContent();
			pdfData.printHeader(pdfContent);
			pdfData.printColumnHeaders(pdfContent);
			pdfData.nextLine();
			for (Balance item : (List<Balance>) items) {
				pdfData.printItemRow(pdfContent, item);
				pdfData.nextLine();
			}
			pdfData.printFooter(pdfContent);
			// Closing the document finishes the PDF bytes in pdfStream before the stream is
			// returned.
			pdfData.document.close();
			pdfWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pdfStream;
	}
}
