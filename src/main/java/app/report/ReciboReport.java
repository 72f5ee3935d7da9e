/*
 * Draws one copy of a receipt for a BillTitle onto a PDF page, using BaseReport's shared yPosition
 * and document. The block runs in order: optional logo, then receipt number and amount, then the
 * other party's details. Next come the amount in words, the reference and note, a rule and the
 * issuer block with a signature line. It ends with a vertical divider, a border reaching to
 * heightMid and a copy label chosen by via.
 */
package app.report;

import android.text.format.DateFormat;

import app.sales.db.BillTitle;
import app.sales.db.Customer;
import app.util.AppUtils;
import app.util.CurrencyWords;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.util.Locale;

public class ReciboReport extends BaseReport {

	public final void addBody(PdfContentByte pdf, BillTitle f, int heightMid, int via) {
		final Customer c = AppUtils.getConfig(context);
		try {
			// The logo is the thumbnail file of the configured customer. If it is missing or fails
			// to load, the receipt is drawn without it.
			final File file = Customer.getThumbFile(c.customerId);
			if (file.exists()) {
				try {
					final Image jpg = Image.getInstance(file.getAbsolutePath());
					// The logo is placed at x 285, 40 units from the current line, and scaled to
					// fit a 40 by 40 box.
					jpg.setAbsolutePosition(285, yPosition - 40);
					jpg.scaleToFit(40, 40);
					document.add(jpg);
				} catch (Exception ex) {
					// ignore
				}
				
			}
			nextLine();
			// Locale.US keeps the number in ASCII digits.
			drawText(pdf, 10, yPosition, String.format(Locale.US, "VALE Nº %d", f.number), 0, 13, fontBold);
			drawText(pdf, 580, yPosition, "Valor: " + AppUtils.formatCurrency(f.balance), 2, 13, fontBold);
			nextLine();
			nextLine();
			nextLine();
			nextLine();
			
			advanceYByInt(6);
			// isReceivable picks the wording: money received from the company, or money paid to
			// it.
			drawTextDefault(pdf, 20, yPosition, f.isReceivable() ? "Recebi de:" : "Pago á:", 0, fontSize);
			drawText(pdf, 85, yPosition, f.company.name, 0, fontSize, fontBold);
			drawTextDefault(pdf, 380, yPosition, "CNPJ/CPF:", 0, fontSize);
			drawText(pdf, 435, yPosition, f.company.taxId, 0, fontSize, fontBold);

			nextLine();
			String address = String.format("%s, Nº %s", f.company.address, f.company.addressNumber);
			String cityState = String.format("%s/%s", f.company.cityName, f.company.stateCode);
			drawTextDefault(pdf, 20, yPosition, "Endereço:", 0, fontSize);
			drawText(pdf, 85, yPosition, address, 0, fontSize, fontBold);
			drawTextDefault(pdf, 380, yPosition, "Cidade/UF:", 0, fontSize);
			drawText(pdf, 435, yPosition, cityState, 0, fontSize, fontBold);
			nextLine();
			drawTextDefault(pdf, 20, yPosition, "A quantidade:", 0, fontSize);

			String amountInWords = CurrencyWords.toWords(f.balance).toUpperCase();
			// The words are followed by 183 dashes and measured between x 85 and 580 from 12 above
			// the line. yPosition then moves by the returned offset, so the next label comes after
			// the measured text.
			amountInWords = amountInWords + AppUtils.repeat("-", 183);
			float y0 = yPosition + 12;
			float y2 = measureTextOffset(pdf, 85, y0, 580, amountInWords);
			advanceYByFloat(y2);
			
			drawTextDefault(pdf, 20, yPosition, "Referente a: ", 0, fontSize);
			drawTextDefault(pdf, 85, yPosition, f.number, 0, fontSize);
			drawTextDefault(pdf, 20, nextLine(), "Obs.: ", 0, fontSize);

			// The note goes through the same measuring step, so the following lines start after
			// the note's offset.
			y2 = measureTextOffset(pdf, 85, yPosition + 12, 580, f.note);
			advanceYByFloat(y2);

			nextLine();

			pdf.setLineWidth(1);
			pdf.moveTo(5, yPosition);
			pdf.lineTo(585, yPosition);
			pdf.stroke();

			// y3 keeps the height of this rule, so the divider at x 305 can later run from it to
			// the end of the issuer block.
			int y3 = yPosition;
			nextLine();

			drawTextDefault(pdf, 20, yPosition, "Emitente:", 0, fontSize);
			String dateText = DateFormat.format("EEEE, dd MMMM, yyyy", f.issuedOn.date).toString();
			drawTextDefault(pdf, 315, yPosition, String.format("%s, %s", c.city.toUpperCase(), dateText), 0, fontSize);

			nextLine();
			drawText(pdf, 20, yPosition, c.name, 0, fontSize, fontBold);

			nextLine();
			drawTextDefault(pdf, 20, yPosition, c.tradeName, 0, fontSize);
			nextLine();
			nextLine();
			drawTextDefault(pdf, 20, yPosition, "Endereço", 0, fontSize);
			String issuerAddress = String.format("%s, Nº %s", c.address, c.addressNumber);
			String issuerCity = String.format("%s/%s - %s", c.city, c.stateCode, c.zipCode);
			nextLine();
			drawTextDefault(pdf, 20, yPosition, issuerAddress, 0, fontSize);
			// y4 is the height of the issuer address line. The signature rule from x 340 to 540 is
			// drawn at that height, and its label is drawn at x 440 one line further on.
			int y4 = yPosition;
			nextLine();
			drawTextDefault(pdf, 20, yPosition, issuerCity, 0, fontSize);
			pdf.setLineWidth(1);
			pdf.moveTo(340, y4);
			pdf.lineTo(540, y4);
			pdf.stroke();
			drawTextDefault(pdf, 440, yPosition, "Assinatura", 1, fontSize);

			nextLine();
			pdf.setLineWidth(1);
			pdf.moveTo(305, y3);
			pdf.lineTo(305, yPosition);
			pdf.stroke();

			pdf.setLineWidth(1);
			int y0n = yPosition;
			// The border's height is heightMid minus the current y; for example, a y of 400 with a
			// heightMid of 780 gives a box 380 units tall.
			pdf.rectangle(5, y0n, 580, heightMid - y0n);
			pdf.stroke();

			nextLine();
			// A via of 0 prints the first-copy label, and any other value prints the second-copy
			// label.
			String viaCode = via == 0 ? "1ra. via" : "2da. via";
			drawTextDefault(pdf, 580, yPosition, viaCode, 2, 7);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
