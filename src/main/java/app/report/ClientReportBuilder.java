/*
 * Writes a client list report as a PDF into the given file, using the drawing helpers and the
 * running yPosition inherited from BaseReport. generate creates the document and sets its
 * metadata, then draws the company header, the column headings, one row per client and a footer.
 * It advances a line between each part. itemCount is increased by each row and read by the footer;
 * generate never resets it, so the count keeps growing if one builder is reused.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

// Builds PDF report for client list
public class ClientReportBuilder extends BaseReport {

	/**
	 * The number of rows drawn so far, which is shown in the footer.
	 */
	public int itemCount = 0;

	public void generate(Context ctx, File output, ArrayList<Company2> customers, DatabaseHelper db, final VMApp app) {

		context = ctx;

		document = new Document();
		// Fonts are loaded after the document exists and before anything is drawn.
		loadFonts();

		PdfWriter writer = null;

		try {

			writer = PdfWriter.getInstance(document, new FileOutputStream(output));

			// Set meta info
			document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			document.addCreationDate();
			document.addProducer();
			// iText metadata only takes effect when added before open, so these calls come first.
			document.open();

			// Get content
			PdfContentByte content = writer.getDirectContent();

			// Write to body
			addHeader(content);
			addColumnHeaders(content);
			nextLine();

			for (Company2 cliente : customers) {
				addClientRow(content, cliente);
				nextLine();
			}

			addFooter(content);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing in finally writes out whatever was drawn even if an exception stopped the
			// loop; the document is closed before the writer.
			if (document != null)
				document.close();
			if (writer != null)
				writer.close();
		}
	}

	public final void addClientRow(PdfContentByte cb, Company2 cliente) {

		try {

			// The count goes up before drawing, so a row that throws part-way is still counted in
			// the footer.
			itemCount++;

			// The reference is cut or padded to 5 characters and drawn with alignment 2 at x=35,
			// as its heading is. The other columns use alignment 0 from their own x.
			drawTextDefault(cb, 35, yPosition, AppUtils.padAndTrim(cliente.shortReference(), 5), 2, 8);
			drawTextDefault(cb, 40, yPosition, AppUtils.padAndTrim(cliente.name, 36), 0, 8);
			drawTextDefault(cb, 220, yPosition, AppUtils.padAndTrim(cliente.zipCode, 8), 0, 8);

			// Street and number are joined with a comma, then cut to 34 characters below.
			String endereco = cliente.address + "," + cliente.addressNumber;

			drawTextDefault(cb, 270, yPosition, AppUtils.padAndTrim(endereco, 34), 0, 8);
			drawTextDefault(cb, 440, yPosition, AppUtils.padAndTrim(cliente.district, 7), 0, 8);
			drawTextDefault(cb, 480, yPosition, AppUtils.padAndTrim(cliente.complement, 10), 0, 8);
			drawTextDefault(cb, 535, yPosition, AppUtils.padAndTrim(cliente.cityName, 6), 0, 8);
			drawTextDefault(cb, 570, yPosition, AppUtils.padAndTrim(cliente.stateCode, 2), 0, 8);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addFooter(PdfContentByte cb) {

		// The 119-dash rule matches the separators drawn in the header.
		drawText(cb, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);

		float y = nextLine();

		// The plural form and the number both come from itemCount, so 1 and 3 rows get different
		// wording.
		String plural = VMApp.getQuantityString2(R.plurals.qtde_itens, itemCount, itemCount);
		drawText(cb, 10, y, plural, 0, 8, fontBold);

		drawTextDefault(cb, 10, nextLine(), VMApp.getAppName(), 0, 8);

	}

	public final void addHeader(PdfContentByte cb) {
		try {

			// The issuer's own configuration fills the header lines, which are all drawn with
			// alignment 1 at x=306.
			final Customer config = AppUtils.getConfig(context);

			// Write the title and header info here
			drawText(cb, 306, yPosition, config.name, 1, 10, fontBold);
			drawText(cb, 306, nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, fontBold);
			drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, fontBold);
			drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, fontBold);

			drawText(cb, 306, nextLine(), VMApp.getResourceString(R.string.relatorio_de_clientes), 1, 11, fontBold);

			// Print date time
			float dateY = yPosition;

			// dateY holds the title's line, so the timestamp is drawn at x=10 on the same line as
			// the title.
			Date date = new Date();

			String date2 = "";
			// If formatting fails, the date is left blank instead of ending the header.
			try {
				date2 = DateFormat.format("dd/MM/yyyy kk:mm:ss", date).toString();
			} catch (Exception e) {
			}

			drawText(cb, 10, dateY, date2, 0, 8, fontRegular);
			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			drawTextLine(cb, 10, nextLine(), VMApp.getResourceString(R.string.filtro1), 8, fontRegular);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void addColumnHeaders(PdfContentByte cb) {
		try {

			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

			// Each heading uses the same x and alignment as its value in addClientRow, so the
			// columns line up.
			drawText(cb, 35, nextLine(), VMApp.getResourceString(R.string.ref), 2, 8, fontRegular);
			drawText(cb, 40, yPosition, VMApp.getResourceString(R.string.cliente), 0, 8, fontRegular);
			drawText(cb, 220, yPosition, VMApp.getResourceString(R.string.CEP), 0, 8, fontRegular);
			drawText(cb, 270, yPosition, VMApp.getResourceString(R.string.endereco), 0, 8, fontRegular);
			drawText(cb, 440, yPosition, VMApp.getResourceString(R.string.bairro), 0, 8, fontRegular);
			drawText(cb, 480, yPosition, VMApp.getResourceString(R.string.compl), 0, 8, fontRegular);
			drawText(cb, 535, yPosition, VMApp.getResourceString(R.string.cidade), 0, 8, fontRegular);
			drawText(cb, 570, yPosition, VMApp.getResourceString(R.string.uf2), 0, 8, fontRegular);

			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
