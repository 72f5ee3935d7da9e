/*
 * Lays out a commissions report page: a company header from the config record, the filter lines,
 * column headings, one row per Balance, and a footer with the count and totals. printItemRow adds
 * each row's amounts into the running totals that printFooter prints, so every row must be drawn
 * before the footer. The counters are never reset here, so one instance serves one report. All
 * drawing uses the shared yPosition, which nextLine() advances, and the x positions used by the
 * headings must match those used by the rows.
 */
package app.report;

import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.Locale;

import app.sales.db.Balance;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.util.AppUtils;
import com.lowagie.text.pdf.PdfContentByte;

public class ComissoesPdfSection extends BaseReport {
	
	/**
	 * Running totals filled by printItemRow and read by printFooter. They start at zero and
	 * nothing in this class resets them.
	 */
	public int itemCount = 0;
	public double totalPaid = 0;
	public double totalInterest = 0;
	public double totalFine = 0;
	public double totalCharges = 0;
	public double totalCommission = 0;
	/**
	 * Used only to load a row's missing title or company record. If it is null when a record is
	 * missing, the exception is caught in printItemRow, and that row is skipped before anything is
	 * counted.
	 */
	public DatabaseHelper dataStore;

	/**
	 * Counts the row and adds its amounts to the totals, then draws up to ten cells at fixed x
	 * positions on the current yPosition. It does not advance the line, so the caller must call
	 * nextLine() between rows. Because totals are added before drawing, a row that fails partway
	 * through drawing is still counted in the footer.
	 */
	public final void printItemRow(PdfContentByte content, Balance b) {
		try {
			PaymentSettlement item = b.item;
			
			// Missing records are fetched once and stored on the settlement object, so drawing the
			// same object again skips the lookup. The title record is loaded with the settlement's
			// customerId.
			if (item.titleRecord == null)
				item.titleRecord = dataStore.loadTitulo(item.customerId);
			
			if (item.relatedRecord == null)
				item.relatedRecord = dataStore.getEmpresa(item.companyId);

			itemCount++;
			
			totalPaid += item.settledAmount;
			totalInterest += item.interestAmount;
			totalFine += item.fineAmount;
			totalCharges += item.otherChargesAmount;
			// The commission comes from the Balance, not from the settlement. computeValue is
			// called again for the cell at x 580.
			totalCommission += b.computeValue();

			drawTextDefault(content, 10, yPosition, item.titleRecord.number, 0,
					7);
			drawTextDefault(content, 80, yPosition, item.titleRecord.issuedOn.format(), 1,
					7);
			drawTextDefault(content, 150, yPosition, AppUtils.formatDecimal(item.titleRecord.totalValue), 2,
					7);
			drawTextDefault(content, 180, yPosition,
					item.titleRecord.dueDate.format(), 1, 7);
			// The company cell joins the short reference and the display name through the s_s3
			// format, then padAndTrim fits it to 25 characters before it is drawn at x 220.
			String company = String.format(Locale.US, VMApp.getResourceString(R.string.s_s3), item.relatedRecord.shortReference(),
					item.relatedRecord.displayNameSimple());
			drawTextDefault(content, 220, yPosition, AppUtils.padAndTrim(company, 25), 0, 7);

			// Only a positive value is drawn, so the surcharge cell stays empty when computeTotal
			// returns zero or less.
			double tax = item.computeTotal();
			if (tax > 0) {
				drawTextDefault(content, 365, yPosition, AppUtils.formatDecimal(tax), 2, 7);
			}
			
			drawTextDefault(content, 420, yPosition, AppUtils.formatDecimal(item.titleRecord.balance), 2, 7);
			drawTextDefault(content, 450, yPosition,
					item.settlementDate.format(), 1, 7);
			drawTextDefault(content, 520, yPosition, AppUtils.formatDecimal(item.settledAmount), 2, 7);
			
			drawTextDefault(content, 580, yPosition, AppUtils.formatDecimal(b.computeValue()), 2, 7);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects yPosition to sit just after the last row. It draws a rule, then the pluralised item
	 * count and the totals under the surcharge, paid and commission columns, using the same x
	 * values as the rows. The app name goes on the next line.
	 */
	public void printFooter(PdfContentByte content) {
		drawText(content, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
		nextLine();

		drawText(content, 10, yPosition, VMApp.getQuantityString2(R.plurals.qtde_itens, itemCount,
				itemCount), 0, 8, fontBold);
		// The surcharge total sums three counters, e.g. interest 2.50 + fine 1.00 + charges 0 =
		// 3.50.
		drawText(content, 365, yPosition, AppUtils.formatDecimal(totalInterest + totalFine + totalCharges), 2,
				8, fontBold);
		drawText(content, 520, yPosition, AppUtils.formatDecimal(totalPaid), 2, 8, fontBold);
		drawText(content, 580, yPosition, AppUtils.formatDecimal(totalCommission), 2, 8, fontBold);

		drawTextDefault(content, 10, nextLine(), VMApp.getAppName(), 0, 8);
	}

	/**
	 * Draws the company name, address, district/city/state and contact lines at x 306, with each
	 * later line placed by nextLine(), then the report title, a timestamp, a rule and the filter
	 * block.
	 */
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
			drawText(content, 306, nextLine(),
					VMApp.getResourceString(R.string.title_activity_lst_comissoes_pagamentos), 1, 11, fontBold);

			// If DateFormat.format throws, the timestamp stays empty and the rest of the header is
			// still drawn.
			String timestamp = "";
			Date date = new Date();
			try {
				CharSequence format = DateFormat.format("dd/MM/yyyy kk:mm:ss", date);
				timestamp = format.toString();
			} catch (Exception e) {
			}
			
			// Drawn on the same line as the title, since yPosition has not been advanced since the
			// title.
			drawText(content, 10, yPosition, timestamp, 0, 8, fontRegular);
			drawText(content, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			
			// Three label lines (filter, payment date, customer) are followed by two value lines
			// at x 85. The first value is filtro_desde and filtro_ate joined through the s_s
			// format, and the second is the nome field.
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
	 * Starts on a fresh line and ends with a rule, leaving yPosition on that rule, so the caller
	 * advances before the first row. The x positions here must stay in step with printItemRow.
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
			drawText(content, 520, yPosition, VMApp.getResourceString(R.string.vlr_pago), 2, 7, fontRegular);
			drawText(content, 580, yPosition, VMApp.getResourceString(R.string.vlr_comissao), 2, 7, fontRegular);

			drawText(content, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
