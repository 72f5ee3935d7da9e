/*
 * Writes a birthday list to a PDF file. writeDocument stores its inputs in fields and opens an
 * iText document bound to the output file. It then draws the header, the column headings, one row
 * per item and a footer at absolute positions on the direct content. The vertical position is the
 * inherited yPosition, which nextLine advances, so the draw calls must run in this order. The
 * document and the writer are closed in finally even when drawing fails.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppDate;
import app.util.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class BirthdayReportWriter extends BaseReport {

	public List<HomeLstAniversariosActivity.BirthdayItem> items;

	public AppDate startDate;

	public AppDate endDate;

	/**
	 * items must not be null, because the row loop and the footer count both read it; startDate
	 * and endDate must be set for the range line in the header.
	 */
	public void writeDocument(Context context, File outputFile, List<HomeLstAniversariosActivity.BirthdayItem> items, AppDate startDate, AppDate endDate, DatabaseHelper db, VMApp app) {
		this.context = context;
		this.items = items;
		this.startDate = startDate;
		this.endDate = endDate;

		// A new Document is made on every call, and the fonts are loaded before any text is drawn.
		document = new Document();
		loadFonts();

		PdfWriter writer = null;
		try {
			writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));

			document.addAuthor(context.getString(R.string.cliente));
			document.addCreationDate();
			document.addProducer();
			document.open();

			// Text goes straight onto the page content rather than through document elements, so
			// the layout depends only on the x and y values passed below.
			PdfContentByte content = writer.getDirectContent();
			writeHeader(content);
			writeColumnHeaders(content);

			for (HomeLstAniversariosActivity.BirthdayItem item : items) {
				writeRow(content, item);
			}

			writeFooter(content);

		} catch (Exception e) {

		} finally {
			if (document != null) {
				document.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Each row first moves down one line, then prints code, name and date at x 10, 60 and 350,
	 * padded or cut to 50, 50 and 70 characters; an exception is printed and stops the remaining
	 * fields of that row.
	 */
	public final void writeRow(PdfContentByte content, HomeLstAniversariosActivity.BirthdayItem item) {
		nextLine();
		try {
			drawTextDefault(content, 10.0F, yPosition, AppUtils.padAndTrim(item.company.reference, 50), 0, 8);
			drawTextDefault(content, 60.0F, yPosition, AppUtils.padAndTrim(item.company.name, 50), 0, 8);
			drawTextDefault(content, 350.0F, yPosition, AppUtils.padAndTrim(item.dateText, 70), 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a rule of 119 dashes, then the pluralised item count in bold, then the app name; each
	 * goes on a new line because nextLine's return value is used as the y.
	 */
	public void writeFooter(PdfContentByte content) {
		nextLine();
		drawText(content, 10.0F, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
		drawText(content, 10.0F, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, items.size(), items.size()), 0, 8, fontBold);
		drawTextDefault(content, 10.0F, nextLine(), VMApp.getAppName(), 0, 8);
	}

	/**
	 * The title lines use x 306 with alignment 1 and start at the current yPosition; the date
	 * range at the end reuses the report title's yPosition, so it sits on that line at x 10 in
	 * size 8 regular text.
	 */
	public final void writeHeader(PdfContentByte content) {
		try {
			// The company block at the top comes from AppUtils.getConfig and not from the birthday
			// items.
			Customer customer = AppUtils.getConfig(context);
			drawText(content, 306.0F, yPosition, customer.name, 1, 10, fontBold);
			drawText(content, 306.0F, nextLine(), customer.address + context.getString(R.string.nro) + customer.addressNumber, 1, 10, fontBold);
			drawText(content, 306.0F, nextLine(), context.getString(R.string.bairro1) + customer.district + "-" + context.getString(R.string.cidade1) + customer.city + "-" + customer.stateCode, 1, 10, fontBold);
			drawText(content, 306.0F, nextLine(), String.format(context.getString(R.string.rel_fones_email), customer.phone, customer.phone2, customer.email), 1, 10, fontBold);
			drawText(content, 306.0F, nextLine(), VMApp.getResString(R.string.relatorio_de_aniversarios), 1, 11, fontBold);
			drawText(content, 10.0F, yPosition, String.format(VMApp.getResString(R.string.s_ate_s), startDate.toDdMmYyyy(), endDate.toDdMmYyyy()), 0, 8, fontRegular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Frames the heading labels between two dashed rules, each on its own line; the rules use the
	 * inherited fontSize and the labels use size 8.
	 */
	public final void writeColumnHeaders(PdfContentByte content) {
		try {
			drawText(content, 10.0F, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
			drawText(content, 10.0F, nextLine(), VMApp.getResString(R.string.codigo), 0, 8, fontRegular);
			drawText(content, 60.0F, yPosition, VMApp.getResString(R.string.nome), 0, 8, fontRegular);
			drawText(content, 350.0F, yPosition, VMApp.getResString(R.string.aniversario), 0, 8, fontRegular);
			drawText(content, 10.0F, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
