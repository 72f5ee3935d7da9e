/*
 * Builds a PDF account statement from a list of adjustments. writeStatement sorts the adjustments
 * by date and then draws, in order, the header with the previous balance, the column titles, one
 * row per adjustment and a totals block. The running balance starts at the given last balance and
 * writeRow moves it one row at a time, so the order of rows decides every printed balance.
 * debitTotal, creditTotal, total and count are instance state that is never reset, so each
 * instance serves one statement.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import app.sales.db.Adjustment;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AccountStatementWriter extends BaseReport {
	
	/**
	 * Sum of the amounts of rows whose enabled flag is false; writeTotals prints it in the 460
	 * column.
	 */
	public BigDecimal debitTotal;
	
	/**
	 * Sum of the amounts of rows whose enabled flag is true; writeTotals prints it in the 520
	 * column.
	 */
	public BigDecimal creditTotal;
	
	/**
	 * Running balance. writeStatement seeds it with lastBalance, and each writeRow call moves it
	 * by one row.
	 */
	public BigDecimal total;
	
	public List<Adjustment> items;
	
	public Conta account;
	
	/**
	 * Number of rows passed to writeRow, shown as the item count in writeTotals.
	 */
	public int count;
	
	/**
	 * total is left unset here; writeStatement assigns it before any row is drawn.
	 */
	public AccountStatementWriter() {
		this.count = 0;
		this.debitTotal = BigDecimal.ZERO;
		this.creditTotal = BigDecimal.ZERO;
	}
	
	/**
	 * The caller's list is sorted in place and kept in items. Any exception while writing is
	 * printed, and the finally block still closes the document and writer.
	 */
	public void writeStatement(final Context context, final File file, final List<Adjustment> items, final DatabaseHelper repo, final double lastBalance, final Conta parent) {
		this.items = items;
		final VMApp app = VMApp.instance;
		this.context = context;
		this.total = BigDecimal.valueOf(lastBalance);
		this.account = parent;
		this.document = new Document();
		this.loadFonts();
		// Ascending by the adjustment's amount date, so the running balance follows time order;
		// Collections.sort is stable, so entries with equal times keep their incoming order.
		Collections.sort(items, new Comparator<Adjustment>() {
			@Override
			public int compare(final Adjustment lhs, final Adjustment rhs) {
				// Compares the long millisecond values directly rather than subtracting them, so a
				// large gap cannot overflow an int result.
				return (lhs.amount.date.getTime() < rhs.amount.date.getTime()) ? -1 : ((lhs.amount.date.getTime() == rhs.amount.date.getTime()) ? 0 : 1);
			}
		});
		PdfWriter writer = null;
		try {
			// Author, creation date and producer are set between getInstance and open, since
			// document metadata is written when the document opens.
			writer = PdfWriter.getInstance(this.document, new FileOutputStream(file));
			this.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			this.document.addCreationDate();
			this.document.addProducer();
			this.document.open();
			final PdfContentByte cb = writer.getDirectContent();
			// The header prints the previous balance from total, so it must run before any
			// writeRow changes total.
			this.writeHeader(cb);
			this.writeColumnTitles(cb);
			this.nextLine();
			for (final Adjustment item : items) {
				this.writeRow(cb, item);
				this.nextLine();
			}
			this.writeTotals(cb);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (this.document != null) {
				this.document.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * An enabled item is a credit and is added to the balance; any other item is a debit and is
	 * subtracted. Example: balance 100, enabled ratio 30 gives 130 and creditTotal 30; a disabled
	 * ratio 20 then gives 110 and debitTotal 20.
	 */
	public final void writeRow(final PdfContentByte cb, final Adjustment item) {
		try {
			++this.count;
			if (item.enabled) {
				this.creditTotal = this.creditTotal.add(BigDecimal.valueOf(item.ratio));
				this.total = this.total.add(BigDecimal.valueOf(item.ratio));
			} else {
				this.debitTotal = this.debitTotal.add(BigDecimal.valueOf(item.ratio));
				this.total = this.total.subtract(BigDecimal.valueOf(item.ratio));
			}
			int x = 0;
			// Puts the amount under the receive column (520) for credits or the pay column (460)
			// for debits, matching the titles drawn by writeColumnTitles.
			x = (item.enabled ? 520 : 460);
			this.drawTextDefault(cb, 30.0f, this.yPosition, item.amount.format(), 1, 8);
			this.drawTextDefault(cb, 68.0f, this.yPosition, item.note, 0, 8);
			// The description is passed through padAndTrim with a width of 30, which keeps it
			// clear of the code column at 380.
			this.drawTextDefault(cb, 140.0f, this.yPosition, AppUtils.padAndTrim(item.description, 30), 0, 8);
			this.drawTextDefault(cb, 380.0f, this.yPosition, item.code, 1, 8);
			this.drawTextDefault(cb, (float) x, this.yPosition, AppUtils.formatDecimal(item.ratio), 2, 8);
			// Prints the balance after this row has been applied, so each line shows the balance
			// up to and including itself.
			this.drawTextDefault(cb, 580.0f, this.yPosition, AppUtils.formatDecimal(this.total.doubleValue()), 2, 8);
		} catch (final Exception ex) {}
	}
	
	/**
	 * Draws a rule line, then on a new line the item count with the debit, credit and final
	 * balance totals, each at the same x position as its column, followed by the app name.
	 */
	public void writeTotals(final PdfContentByte cb) {
		this.drawText(cb, 10.0f, this.advanceYByInt(0), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
		// Uses the plural form for count, passing count both as the quantity selector and as the
		// format argument.
		this.drawText(cb, 10.0f, this.nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, this.count, this.count), 0, 8, this.fontBold);
		this.drawText(cb, 460.0f, this.advanceYByInt(0), AppUtils.formatDecimal(this.debitTotal.doubleValue()), 2, 8, this.fontBold);
		this.drawText(cb, 520.0f, this.advanceYByInt(0), AppUtils.formatDecimal(this.creditTotal.doubleValue()), 2, 8, this.fontBold);
		this.drawText(cb, 580.0f, this.advanceYByInt(0), AppUtils.formatDecimal(this.total.doubleValue()), 2, 8, this.fontBold);
		this.drawTextDefault(cb, 10.0f, this.nextLine(), VMApp.getAppName(), 0, 8);
	}
	
	/**
	 * Centres the company details from the stored configuration and the account name at x 306,
	 * then prints the current date and time, a rule line and the previous balance. account must
	 * already be set, because its name is upper-cased here.
	 */
	public final void writeHeader(final PdfContentByte cb) {
		try {
			final Customer config = AppUtils.getConfig(this.context);
			this.drawText(cb, 306.0f, this.yPosition, config.name, 1, 10, this.fontBold);
			this.drawText(cb, 306.0f, this.nextLine(), config.address + VMApp.getResourceString(R.string.nro) + config.addressNumber, 1, 10, this.fontBold);
			this.drawText(cb, 306.0f, this.nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), config.district, config.city, config.stateCode), 1, 10, this.fontBold);
			this.drawText(cb, 306.0f, this.nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email), config.phone, config.phone2, config.email), 1, 10, this.fontBold);
			this.drawText(cb, 306.0f, this.nextLine(), String.format(VMApp.getResourceString(R.string.extrato_de_conta_s), this.account.nome.toUpperCase()), 1, 11, this.fontBold);
			final float y = this.advanceYByInt(0);
			final Date day = new Date();
			String sday = "";
			try {
				// kk is the 1–24 hour field of Android's DateFormat. If formatting throws, an
				// empty date string is drawn instead.
				sday = DateFormat.format("dd/MM/yyyy kk:mm:ss", day).toString();
			} catch (final Exception ex) {}
			this.drawText(cb, 10.0f, y, sday, 0, 8, this.fontRegular);
			this.drawText(cb, 10.0f, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
			// At this point total still equals lastBalance, because no row has been written yet.
			this.drawText(cb, 580.0f, this.nextLine(), VMApp.getResourceString(R.string.saldo_anterior) + AppUtils.formatDecimal(this.total.doubleValue()), 2, 8, this.fontRegular);
		} catch (final Exception ex2) {
			ex2.printStackTrace();
		}
	}
	
	/**
	 * The x positions of the titles match those used by writeRow and writeTotals, so changing one
	 * column means changing all three methods.
	 */
	public final void writeColumnTitles(final PdfContentByte cb) {
		try {
			this.drawText(cb, 30.0f, this.nextLine(), VMApp.getResourceString(R.string.data), 1, 8, this.fontRegular);
			this.drawText(cb, 68.0f, this.advanceYByInt(0), VMApp.getResourceString(R.string.documento), 0, 8, this.fontRegular);
			this.drawText(cb, 140.0f, this.advanceYByInt(0), VMApp.getResourceString(R.string.descricao), 0, 8, this.fontRegular);
			this.drawText(cb, 460.0f, this.advanceYByInt(0), VMApp.getResourceString(R.string.pagar), 2, 8, this.fontRegular);
			this.drawText(cb, 520.0f, this.advanceYByInt(0), VMApp.getResourceString(R.string.receber), 2, 8, this.fontRegular);
			this.drawText(cb, 580.0f, this.advanceYByInt(0), VMApp.getResourceString(R.string.saldo), 2, 8, this.fontRegular);
			this.drawText(cb, 10.0f, this.nextLine(), AppUtils.repeat("-", 119), 0, 8, this.fontRegular);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
}
