/*
 * Draws a stock-movement PDF report using BaseReport's text helpers and its shared yPosition.
 * addHeader writes the company details from the app config, the report title, the print date and
 * the filter labels. addColumnHeaders writes a header row between dashed rules. addItemRow draws
 * one SaleItem at the current yPosition and does not advance it, so callers move to the next line
 * between rows. addFooter ends the report with a rule, an item count taken from itens and the app
 * name.
 */
package app.report;

import android.text.format.DateFormat;

import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.SaleItem;
import app.util.AppUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MovimentoEstoqueReport extends BaseReport {

	public DatabaseHelper dbHelper;
	public List<SaleItem> itens;
	/**
	 * Caches Company2 lookups by product id, so each id is read from the database at most once for
	 * the life of this report object.
	 */
	public Map<Long, Company2> contaCache = new Hashtable<Long, Company2>();

	public final void addItemRow(PdfContentByte cb, SaleItem item) {
		try {
			// Only items that have no customer get one filled in. The lookup result is stored on
			// the item, so a later call for the same item skips the cache.
			if (item.customer == null) {
				if (! contaCache.containsKey(item.productId)) {
					// Hashtable rejects null values, so if getEmpresa returns null this put
					// throws, and the catch below skips the row.
					contaCache.put(item.productId, dbHelper.getEmpresa(item.productId));
				}
				item.customer = contaCache.get(item.productId);
			}
			// The x positions here match the ones in addColumnHeaders, so a column must be moved
			// in both places together.
			drawTextDefault(cb, 60, yPosition, item.date.toDateTimeString(), 1, 8);
			// A lineNumber of zero or more prints the e string, and a negative one prints the s
			// string; for example, -1 gives s.
			drawTextDefault(cb, 115, yPosition,
					item.lineNumber >= 0 ? VMApp.getResourceString(R.string.e) : VMApp.getResourceString(R.string.s), 1, 8);
			drawTextDefault(cb, 165, yPosition, AppUtils.formatWithPattern(item.discount, "#.###"), 2, 8);
			drawTextDefault(cb, 205, yPosition, AppUtils.formatWithPattern(item.total, "#.###"), 2, 8);
			drawTextDefault(cb, 220, yPosition, AppUtils.padAndTrim(item.product.reference, 10), 0, 8);
			drawTextDefault(cb, 270, yPosition, AppUtils.padAndTrim(item.reference, 15), 0, 8);
			drawTextDefault(cb, 350, yPosition, AppUtils.padAndTrim(item.description, 10), 0, 8);
			drawTextDefault(cb, 400, yPosition, item.note, 0, 8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addFooter(PdfContentByte cb) {
		drawText(cb, 10, yPosition, AppUtils.repeat("-", 119), 0, 8, fontRegular);
		// nextLine() advances the line, and its result is the y used here. The count is the size
		// of itens, used both to choose the plural form and as the format argument.
		drawText(cb, 10, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, itens.size(), itens.size()),
				0, 8, fontBold);
		drawTextDefault(cb, 10, nextLine(), VMApp.getAppName(), 0, 8);
	}

	public final void addHeader(PdfContentByte cb) {
		try {
			final Customer cfg = AppUtils.getConfig(context);
			drawText(cb, 306, yPosition, cfg.name, 1, 10, fontBold);
			drawText(cb, 306, nextLine(), cfg.address + VMApp.getResourceString(R.string.nro) + cfg.addressNumber, 1, 10,
					fontBold);
			drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s),
					cfg.district, cfg.city, cfg.stateCode), 1, 10, fontBold);
			drawText(cb, 306, nextLine(), String.format(VMApp.getResourceString(R.string.rel_fones_email),
					cfg.phone, cfg.phone2, cfg.email), 1, 10, fontBold);

			drawText(cb, 306, nextLine(), VMApp.getResourceString(R.string.relatorio_movimento_de_estoque), 1, 11, fontBold);

			// y is read right after the title line is drawn, so the print date goes on the same
			// line as the title.
			float y = yPosition;
			String date = "";
			try {
				// If formatting fails, date stays empty and an empty string is drawn.
				date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
			} catch (Exception e) {
				
			}
			drawText(cb, 10, y, date, 0, 8, fontRegular);

			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			// Only the filter labels are written; no filter values are drawn next to them.
			drawTextLine(cb, 10, nextLine(), VMApp.getResourceString(R.string.filtro), 8, fontRegular);
			drawTextLine(cb, 10, nextLine(), VMApp.getResourceString(R.string.data_desde_ate), 8, fontRegular);
			drawTextLine(cb, 10, nextLine(), VMApp.getResourceString(R.string.empresa1), 8, fontRegular);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void addColumnHeaders(PdfContentByte cb) {
		try {
			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
			drawText(cb, 60, nextLine(), VMApp.getResourceString(R.string.data), 1, 8, fontRegular);
			drawText(cb, 115, yPosition, VMApp.getResourceString(R.string.e_s), 1, 8, fontRegular);
			drawText(cb, 165, yPosition, VMApp.getResourceString(R.string.qtde), 2, 8, fontRegular);
			drawText(cb, 205, yPosition, VMApp.getResourceString(R.string.Estoque), 2, 8, fontRegular);
			drawText(cb, 220, yPosition, VMApp.getResourceString(R.string.codigo), 0, 8, fontRegular);
			drawText(cb, 270, yPosition, VMApp.getResourceString(R.string.produto), 0, 8, fontRegular);
			drawText(cb, 350, yPosition, VMApp.getResourceString(R.string.cliente), 0, 8, fontRegular);
			drawText(cb, 400, yPosition, VMApp.getResourceString(R.string.res_obs), 0, 8, fontRegular);
			drawText(cb, 10, nextLine(), AppUtils.repeat("-", 119), 0, 8, fontRegular);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
