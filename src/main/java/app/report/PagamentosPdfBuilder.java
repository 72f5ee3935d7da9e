/*
 * Builds a payments report PDF in memory. generatePdf stores its inputs, opens a PDF Document on a
 * ByteArrayOutputStream, then draws a header, column headings, one row per settlement and a footer
 * with the count and totals. The received flag only chooses between the received-payments and
 * payments-made titles. Rows feed running totals that the footer reads, and all drawing uses the
 * shared yPosition advanced by nextLine(). Any exception during the build is printed, and the
 * stream is still returned, possibly empty or partial.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentMethod;
import app.sales.db.PaymentSettlement;
import app.util.AppUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

public class PagamentosPdfBuilder extends BaseReport {
	
	public int itemCount = 0;
	public double totalPaid = 0;
	public double totalInterest = 0;
	public double totalFine = 0;
	public double totalCharges = 0;
	public DatabaseHelper dataStore;
	public boolean received;

	/**
	 * context, dataStore and received are set first because printHeader and printItemRow read
	 * them. The counters are not reset, so a second call on the same instance with three more
	 * settlements would report the first list's count plus three.
	 */
	public ByteArrayOutputStream generatePdf(Context ctx, List<PaymentSettlement> list, DatabaseHelper ds,
			boolean pagRecebidos) {
		this.received = pagRecebidos;
		this.dataStore = ds;
		this.context = ctx;
		
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		document = new Document();
		// Runs before any drawing that uses fontRegular or fontBold.
		loadFonts();
		
		try {
			PdfWriter writer = PdfWriter.getInstance(document, byteStream);
			// Metadata is added before open(), because the PDF library takes document info only
			// before the document is opened.
			document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			document.addCreationDate();
			document.addProducer();
			document.open();
			
			PdfContentByte content = writer.getDirectContent();

			printHeader(content);
			
			printColumnHeaders(content);
			// printColumnHeaders leaves yPosition on its closing rule, so this step moves to the
			// first row's line. Each row then advances after it is drawn.
			nextLine();

			// With an empty list no rows are drawn, and the footer shows a zero count and zero
			// totals.
			for (PaymentSettlement pag : list) {
				printItemRow(content, pag);
				nextLine();
			}

			printFooter(content);

			// Closing the document writes the pages into byteStream. A stream returned before this
			// point would hold an incomplete PDF.
			document.close();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteStream;
	}

	/**
	 * Uses the same record loading and accumulation as the commission report: missing records are
	 * cached on the item, and totals are added before drawing, so a row that fails while drawing
	 * still counts. The paid amount goes at x 530, and the payment method cell at x 540 replaces
	 * the commission cell.
	 */
	public final void printItemRow(PdfContentByte content, PaymentSettlement item) {
		
		try {
			if (item.titleRecord == null)
				item.titleRecord = dataStore.loadTitulo(item.customerId);

			if (item.relatedRecord == null)
				item.relatedRecord = dataStore.getEmpresa(item.companyId);

			itemCount++;
			
			totalPaid += item.settledAmount;
			totalInterest += item.interestAmount;
			totalFine += item.fineAmount;
			totalCharges += item.otherChargesAmount;

			drawTextDefault(content, 10, yPosition, item.titleRecord.number, 0,
					7);
			drawTextDefault(content, 80, yPosition, item.titleRecord.issuedOn.format(), 1,
					7);
			drawTextDefault(content, 150, yPosition, AppUtils.formatDecimal(item.titleRecord.totalValue), 2,
					7);
			drawTextDefault(content, 180, yPosition,
					item.titleRecord.dueDate.format(), 1, 7);
			String company = String.format(Locale.US, VMApp.getResourceString(R.string.s_s3), item.relatedRecord.shortReference(),
					item.relatedRecord.displayNameSimple());
			drawTextDefault(content, 220, yPosition, AppUtils.padAndTrim(company, 25), 0, 7);

			// Only a positive value is drawn, so the surcharge cell stays blank when computeTotal
			// returns zero or less.
			double tax = item.computeTotal();
			if (tax > 0) {
				drawTextDefault(content, 365, yPosition, AppUtils.formatDecimal(tax), 2, 7);
			}
			
			drawTextDefault(content, 420, yPosition, AppUtils.formatDecimal(item.titleRecord.balance), 2, 7);
			drawTextDefault(content, 450, yPosition,
					item.settlementDate.format(), 1, 7);
			drawTextDefault(content, 530, yPosition, AppUtils.formatDecimal(item.settledAmount), 2, 7);
			
			// Uses the linked PaymentMethod's description when there is one, otherwise the
			// settlement's paymentMethod field. The text is then passed through AppUtils.truncate
			// with length 7.
			PaymentMethod src = item.sourceRecord;
			drawTextDefault(content, 540, yPosition,
					AppUtils.truncate(src != null ? src.description : item.paymentMethod, 7) , 0, 7);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Draws a rule, then the count and totals aligned with the surcharge column (interest + fine +
	 * charges, e.g. 1.20 + 0.80 + 0 = 2.00) and the paid column at x 530. The app name goes on the
	 * next line.
	 */
	public void printFooter(PdfContentByte content) {
		drawText(content, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
		nextLine();

		drawText(content, 10, yPosition, VMApp.getQuantityString2(R.plurals.qtde_itens, itemCount,
				itemCount), 0, 8, fontBold);
		drawText(content, 365, yPosition, AppUtils.formatDecimal(totalInterest + totalFine + totalCharges), 2,
				8, fontBold);
		drawText(content, 530, yPosition, AppUtils.formatDecimal(totalPaid), 2, 8, fontBold);
		
		drawTextDefault(content, 10, nextLine(), VMApp.getAppName(), 0, 8);
	}

	public final void printHeader(PdfContentByte content) {
		
		try {
			Customer customer = AppUtils.getConfig(context);
			drawText(content, 306, yPosition, customer.name, 1, 10, fontBold);
			drawText(content, 306, nextLine(), String.format("%s%s%s", customer.address,
					VMApp.getResourceString(R.string.nro), customer.addressNumber), 1, 10, fontBold);
			drawText(content, 306, nextLine(),
					String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s),
						customer.district, customer.city, customer.stateCode), 1, 10, fontBold);
			drawText(content, 306, nextLine(),
					String.format(VMApp.getResourceString(R.string.rel_fones_email),
						customer.phone, customer.phone2, customer.email), 1, 10, fontBold);
			// This title is the only place where the received flag changes the output.
			drawText(content, 306, nextLine(), (received ?
				VMApp.getResourceString(R.string.relatorio_de_pagamentos_recebidos) :
				VMApp.getResourceString(R.string.relatorio_de_pagamentos_efetuados)), 1, 11,
				fontBold);

			// A formatting failure leaves the timestamp empty without stopping the header.
			String timestamp = "";
			Date date = new Date();
			try {
				CharSequence format = DateFormat.format("dd/MM/yyyy kk:mm:ss", date);
				timestamp = format.toString();
			} catch (Exception e) {
			}

			drawText(content, 10, yPosition, timestamp, 0, 8, fontRegular);
			drawText(content, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			
			drawTextLine(content, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);
			drawTextLine(content, 10, nextLine(), VMApp.getResourceString(R.string.data_pagamento), 8, fontRegular);
			drawTextLine(content, 10, nextLine(), VMApp.getResourceString(R.string.Cliente_dois_pontos), 8, fontRegular);
			drawTextLine(content, 85, nextLine(), String.format(Locale.US, VMApp.getResourceString(R.string.s_s), 
					getField("filtro_desde"), getField("filtro_ate")), 8, fontRegular);
			drawTextLine(content, 85, nextLine(), getField("nome"), 8, fontRegular);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must keep the same x positions as printItemRow, including paid at 530 and payment method at
	 * 540. It ends on a rule, and the caller advances before the first row.
	 */
	public final void printColumnHeaders(PdfContentByte content) {

		try {
			drawText(content, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			drawText(content, 10, nextLine(), VMApp.getResourceString(R.string.numero), 0, 7, fontRegular);
			drawText(content, 80, yPosition, VMApp.getResourceString(R.string.emissao_2), 1, 7, fontRegular);
			drawText(content, 150, yPosition, VMApp.getResourceString(R.string.vlr_parcela), 2, 7, fontRegular);
			drawText(content, 180, yPosition, VMApp.getResourceString(R.string.vencimento), 1, 7, fontRegular);
			drawText(content, 220, yPosition, VMApp.getResourceString(R.string.cliente), 0, 7, fontRegular);
			drawText(content, 365, yPosition, VMApp.getResourceString(R.string.acresc1), 2, 7, fontRegular);
			drawText(content, 420, yPosition, VMApp.getResourceString(R.string.vlr_saldo), 2, 7, fontRegular);
			drawText(content, 450, yPosition, VMApp.getResourceString(R.string.pagamento), 1, 7, fontRegular);
			drawText(content, 530, yPosition, VMApp.getResourceString(R.string.vlr_pago), 2, 7, fontRegular);
			drawText(content, 540, yPosition, VMApp.getResourceString(R.string.forma_pago), 0, 7, fontRegular);

			drawText(content, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
