/*
 * Writes a commission report as a PDF file. generate opens a document on the output file and
 * draws, in order, the company header and filters, the column titles, one row per sale and a
 * totals footer. Each step moves down through the yPosition inherited from BaseReport. Each row
 * adds to a running item count and two totals, which the footer then prints. Errors while writing
 * are printed and swallowed, and the document and writer are closed in the finally block.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Sale;
import app.util.AppUtils;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class CommissionReportWriter extends BaseReport {
	/**
	 * These running counters are filled by writeOrderRow and read by writeFooter. generate never
	 * resets them, so reusing an instance would carry totals over into the next report.
	 */
	public int itemCount = 0;
	public double totalAmount = 0.0D;
	public double totalCommission = 0.0D;
	public DatabaseHelper database;
	
	public void generate(Context context, File outputFile, ArrayList<Sale> sales, DatabaseHelper database, VMApp window) {
		this.database = database;
		this.context = context;
		this.document = new Document();
		// Fonts are loaded before any drawing because the draw calls below use fontRegular and
		// fontBold.
		this.loadFonts();
		PdfWriter writer = null;

		try {
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			writer = PdfWriter.getInstance(this.document, outputStream);
			this.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			this.document.addCreationDate();
			this.document.addProducer();
			this.document.open();
			PdfContentByte content = writer.getDirectContent();
			// The order matters: the header and titles advance yPosition, and the extra nextLine
			// leaves a gap before the first row.
			this.writeHeader(content);
			this.writeColumnTitles(content);
			this.nextLine();
			Iterator iterator = sales.iterator();

			while(iterator.hasNext()) {
				Sale sale = (Sale)iterator.next();
				this.writeOrderRow(content, sale);
				this.nextLine();
			}

			this.writeFooter(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the document completes the PDF output to the stream; the writer is closed
			// after it.
			if (this.document != null) {
				this.document.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Draws one sale row at the current yPosition. When the sale has no order object, one is
	 * looked up by the sale id through getEmpresa; if that lookup gives null, the client column
	 * stays blank. The counter is raised before drawing, so a row that fails partway still counts.
	 * discountValue goes into totalAmount and the sale-value column, and freightValue goes into
	 * totalCommission and the commission column.
	 */
	public final void writeOrderRow(PdfContentByte content, Sale sale) {
		try {
			if (sale.order == null) {
				sale.order = this.database.getEmpresa(sale.id);
			}

			++this.itemCount;
			this.totalAmount += sale.discountValue;
			this.totalCommission += sale.freightValue;
			this.drawTextDefault(content, 25.0F, this.yPosition, sale.status, 1, 8);
			this.drawTextDefault(content, 40.0F, this.yPosition, sale.total.toDateString(), 0, 8);
			if (sale.order != null) {
				// The client text is "reference-name" passed through padAndTrim with width 17; the
				// note and code columns use widths 10 and 40.
				this.drawTextDefault(content, 95.0F, this.yPosition, AppUtils.padAndTrim(String.format(Locale.US, "%s-%s", sale.order.shortReference(), sale.order.name), 17), 0, 8);
			}

			this.drawTextDefault(content, 190.0F, this.yPosition, AppUtils.padAndTrim(sale.note, 10), 0, 8);
			this.drawTextDefault(content, 240.0F, this.yPosition, AppUtils.padAndTrim(sale.code, 40), 0, 8);
			this.drawTextDefault(content, 480.0F, this.yPosition, AppUtils.formatDecimal(sale.discountValue), 2, 8);
			// taxValue is formatted with the pattern "#.##" and followed by a percent sign.
			this.drawTextDefault(content, 520.0F, this.yPosition, AppUtils.formatWithPattern(sale.taxValue, "#.##") + "%", 2, 8);
			this.drawTextDefault(content, 580.0F, this.yPosition, AppUtils.formatDecimal(sale.freightValue), 2, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws a separator, then the item count using a plural resource. The two totals go on that
	 * same line, at the x positions of the value and commission titles. The app name goes on the
	 * following line.
	 */
	public void writeFooter(PdfContentByte content) {
		this.drawText(content, 10.0F, this.yPosition, AppUtils.repeat("-", 119), 0, 8, 
		this.fontRegular);
		float lineY = this.nextLine();
		int count = this.itemCount;
		this.drawText(content, 10.0F, lineY, VMApp.getQuantityString2(R.plurals.qtde_itens, count, count), 0, 8, this.fontBold);
		this.drawText(content, 480.0F, this.yPosition, AppUtils.formatDecimal(this.totalAmount), 2, 8, this.fontBold);
		this.drawText(content, 580.0F, this.yPosition, AppUtils.formatDecimal(this.totalCommission), 2, 8, this.fontBold);
		this.drawTextDefault(content, 10.0F, this.nextLine(), VMApp.getAppName(), 0, 8);
	}

	/**
	 * Draws the company name, address, district/city/state and phones/email from the stored
	 * config, each on its own line, then the report title. A timestamp goes on the left of the
	 * title line, followed by a separator, the filter label and the filter values.
	 */
	public final void writeHeader(PdfContentByte content) {
		try {
			Customer config = AppUtils.getConfig(this.context);
			this.drawText(content, 306.0F, this.yPosition, config.name, 1, 10, this.fontBold);
			this.drawText(content, 306.0F, this.nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, this.fontBold);
			this.drawText(content, 306.0F, this.nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, this.fontBold);
			this.drawText(content, 306.0F, this.nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, this.fontBold);
			this.drawText(content, 306.0F, this.nextLine(), VMApp.getResourceString(R.string.relatorio_de_comissoes_por_produto), 1, 11, this.fontBold);
			String date = "";
			Date now = new Date();

			try {
				// If date formatting fails, the timestamp stays empty and the rest of the header
				// is still drawn.
				date = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
			} catch (Exception ignored) {}
			this.drawText(content, 10.0F, this.yPosition, date, 0, 8, this.fontRegular);
			this.drawText(content, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
			this.drawTextLine(content, 10.0F, this.nextLine(), VMApp.getResourceString(R.string.filtro1), 8, this.fontRegular);

			// filterValues comes from BaseReport; empty entries are skipped so no blank lines
			// appear.
			for (String line : this.filterValues) {
				if (!TextUtils.isEmpty(line)) {
					this.drawTextLine(content, 10.0F, this.nextLine(), line, 8, this.fontRegular);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The titles share one line between two separators and use the same x positions that
	 * writeOrderRow uses for each row.
	 */
	public final void writeColumnTitles(PdfContentByte content) {
		try {
			this.drawText(content, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
			this.drawText(content, 25.0F, this.nextLine(), VMApp.getResourceString(R.string.pedido), 1, 8, this.fontRegular);
			this.drawText(content, 40.0F, this.yPosition, VMApp.getResourceString(R.string.emissao_2), 0, 8, this.fontRegular);
			this.drawText(content, 95.0F, this.yPosition, VMApp.getResourceString(R.string.cliente), 0, 8, this.fontRegular);
			this.drawText(content, 190.0F, this.yPosition, VMApp.getResourceString(R.string.codigo), 0, 8, this.fontRegular);
			this.drawText(content, 240.0F, this.yPosition, VMApp.getResourceString(R.string.produto), 0, 8, this.fontRegular);
			this.drawText(content, 480.0F, this.yPosition, VMApp.getResourceString(R.string.vlr_venda), 2, 8, this.fontRegular);
			this.drawText(content, 520.0F, this.yPosition, VMApp.getResourceString(R.string.res_com), 2, 8, this.fontRegular);
			this.drawText(content, 580.0F, this.yPosition, VMApp.getResourceString(R.string.comissao), 2, 8, this.fontRegular);
			this.drawText(content, 10.0F, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
