/*
 * Builds a plain-text loading report as a Receipt of a given width. addLoadingInfo writes the
 * title block, addHeader writes column titles laid out like the item rows, addItem appends one
 * item row and adds its price to totalVolume, and addTotal prints the item count and that running
 * sum. Because addTotal reads totalVolume, it must run after every addItem call it should include.
 * addItem and addLoadingInfo print and swallow their exceptions, so a failure there ends only that
 * call.
 */
package app.report;

import android.text.TextUtils;
import android.text.format.DateFormat;

import app.ui.AppHelpers;
import app.sales.db.AppConfig;
import app.sales.db.ConfigEntry;
import app.sales.db.Customer;
import app.sales.db.LineItem;
import app.print.receipt.Alignment;
import app.print.receipt.NumberItem;
import app.print.receipt.Receipt;
import app.print.receipt.ReceiptItem;
import app.print.receipt.ReceiptLine;
import app.print.receipt.SeparatorItem;
import app.print.receipt.TextItem;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import static app.print.receipt.Alignment.CENTER;
import static app.print.receipt.Alignment.LEFT;
import static app.print.receipt.Alignment.RIGHT;

public class LoadingReport {

	public final Receipt lines;
	public final List<LineItem> items;
	/**
	 * Running sum of item.price over addItem calls; it starts at 0 and nothing here resets it, so
	 * one instance covers one report.
	 */
	public double totalVolume = 0;
	public final boolean free;
	public final ConfigEntry loading;

	/**
	 * The width becomes the receipt's line width, and addTotal reuses it as the width of the total
	 * line; items is read only for its size.
	 */
	public LoadingReport(ConfigEntry loading, List items,
                         int width) {
		lines = new Receipt();
		lines.width = width;
		this.loading = loading;
		this.items = items;
		// The license flag is read once here, so a later change does not affect rows added by this
		// instance.
		free = AppConfig.isFreeLicense();
	}

	public final void addItem(LineItem item) {
		try {
			// The sum is updated before the row is built, so if building the row throws, that
			// price is still counted in the total.
			this.totalVolume += item.price;
			ReceiptLine line = new ReceiptLine(lines);
			// The price fills the first column; the gaps of two, two and one spaces below must
			// match those in addHeader for the columns to line up.
			ReceiptItem quantity = new NumberItem(0, item.price, LEFT, 0, -1);
			quantity.receipt = line.receipt;
			line.items.add(quantity);
			ReceiptItem gap1 = new TextItem(-1, "  ", LEFT, 0);
			gap1.receipt = line.receipt;
			line.items.add(gap1);
			ReceiptItem unit = new TextItem(-1, item.unit, LEFT, 0);
			unit.receipt = line.receipt;
			line.items.add(unit);
			ReceiptItem gap2 = new TextItem(-1, "  ", LEFT, 0);
			gap2.receipt = line.receipt;
			line.items.add(gap2);
			ReceiptItem code = new TextItem(-1, item.code, LEFT, 0);
			code.receipt = line.receipt;
			line.items.add(code);
			ReceiptItem gap3 = new TextItem(-1, " ", LEFT, 0);
			gap3.receipt = line.receipt;
			line.items.add(gap3);
			ReceiptItem description = new TextItem(-1, item.description.toUpperCase(), LEFT, 0);
			description.receipt = line.receipt;
			line.items.add(description);
			// The notice is added three times after every item row, not once per report, so n
			// items in the free license give 3n notice lines.
			if (free) {
				for (int i = 0; i < 3; i++) {
					lines.addItem(new TextItem(-1, VMApp.getResourceString(R.string.versao_free),
							CENTER, 0));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void addTotal() {
		AppHelpers.addEmptyItem(lines);
		// The count is the size of the list passed to the constructor, not the number of addItem
		// calls, so the two can differ; Locale.US fixes how the numeric arguments are formatted.
		lines.addItem(new TextItem(lines.width, String.format(Locale.US,
                VMApp.getResourceString(R.string.d_itens_s_vols),
				items.size(),
				AppUtils.formatWithPattern(totalVolume, "0.#####")),
				RIGHT, 0));
		AppHelpers.addEmptyItem(lines);
		lines.addItem(new TextItem(0, VMApp.getAppName(), CENTER, 0));
		AppHelpers.addEmptyItem(lines);
	}

	public final void addHeader() {
		ReceiptLine line = new ReceiptLine(lines);
		ReceiptItem quantity = new TextItem(0, VMApp.getResourceString(R.string.qtd), LEFT, 0);
		quantity.receipt = line.receipt;
		line.items.add(quantity);
		ReceiptItem gap1 = new TextItem(-1, "  ", LEFT, 0);
		gap1.receipt = line.receipt;
		line.items.add(gap1);
		ReceiptItem unit = new TextItem(-1, VMApp.getResourceString(R.string.un1), LEFT, 0);
		unit.receipt = line.receipt;
		line.items.add(unit);
		ReceiptItem gap2 = new TextItem(-1, "  ", LEFT, 0);
		gap2.receipt = line.receipt;
		line.items.add(gap2);
		ReceiptItem code = new TextItem(-1, VMApp.getResourceString(R.string.codigo1), LEFT, 0);
		code.receipt = line.receipt;
		line.items.add(code);
		ReceiptItem gap3 = new TextItem(-1, " ", LEFT, 0);
		gap3.receipt = line.receipt;
		line.items.add(gap3);
		ReceiptItem description = new TextItem(-1, VMApp.getResourceString(R.string.descricao2), LEFT, 0);
		description.receipt = line.receipt;
		line.items.add(description);
		lines.addItem(new SeparatorItem());
	}

	public final void addLoadingInfo() {
		final Alignment la = LEFT;
		try {
			// If any call in this block throws, the catch ends it, so lines already added stay and
			// the later ones are missing.
			Customer config = AppUtils.getConfig(VMApp.instance.getApplicationContext());
			lines
					.addItem(new TextItem(0, VMApp.getResourceString(R.string.relatorio_de_carregamento1),
							CENTER, 0));
			lines.addItem(new TextItem(0, loading.code, CENTER, 0));
			lines.addItem(new TextItem(0, config.name, CENTER, 0));
			// Seller, phone and email lines appear only when the value is non-empty;
			// TextUtils.isEmpty treats null and "" alike.
			if (!TextUtils.isEmpty(config.userName))
				lines.addItem(new TextItem(0,
						VMApp.getResourceString(R.string.vend) + config.userName, la, 0));
			if (!TextUtils.isEmpty(config.phone))
				lines.addItem(new TextItem(0,
						VMApp.getResourceString(R.string.fone) + config.phone, la, 0));
			if (!TextUtils.isEmpty(config.email))
				lines.addItem(new TextItem(0, String.format("%s%s", VMApp.getResourceString(R.string.email),
						config.email), la, 0));
			String label = VMApp.getResourceString(R.string.data2);
			String date = "";
			try {
				// In Android's DateFormat, kk is the hour from 1 to 24, so midnight prints as 24.
				date = DateFormat.format("dd/MM/yyyy kk:mm:ss", new Date()).toString();
			} catch (Exception e) {
				// data fica vazia se a formatação falhar
			}
			lines.addItem(new TextItem(0, label + date,
					la, 0));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
