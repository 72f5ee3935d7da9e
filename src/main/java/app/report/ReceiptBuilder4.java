/*
 * Collects receipt lines in a Receipt model and renders them into a text buffer, repeating the
 * text for extra copies and, when monospace is 1, wrapping it in triple backticks. Print options
 * are read from preferences and the license check once, at construction.
 */
package app.report;

import android.app.Activity;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.print.receipt.Alignment;
import app.print.receipt.Receipt;
import app.print.receipt.TextItem;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.Prefs;
import app.util.AppUtils;
import app.util.FileConstants;

import java.util.List;
import java.util.Locale;

public class ReceiptBuilder4 {
	public DatabaseHelper database;

	public Activity activity;

	public StringBuilder buffer = new StringBuilder();

	public int copies = 1;

	public Order2 sale;

	public Receipt lines = new Receipt();

	public int spacing = 2;

	public int monospace = 0;

	public final boolean printInstallments;

	public final boolean printStub;

	public final boolean showOpenTotal;

	public boolean freeVersion;

	public ReceiptBuilder4() {
		// spacing takes the price decimal count, which replaces its starting value of 2.
		spacing = AppUtils.getPriceDecimals();
		AppUtils.getQuantityDecimals();
		printInstallments = Prefs.getBoolean("imprimir_parcelas_venda_bluetooth", true);
		printStub = Prefs.getBoolean("imprimir_canhoto_vendas_bluetooth", true);
		showOpenTotal = Prefs.getBoolean("exibir_total_em_aberto_recibo", true);
		freeVersion = AppConfig.isFreeLicense();
	}

	/**
	 * Renders the lines once; for copies N it appends N-1 repeats, each after a blank line, a
	 * copy-number line starting at 2 and another blank line, so copies 3 gives the text, copy 2
	 * and copy 3.
	 */
	public StringBuilder buildReceipt() {
		List<String> lines = this.lines.render();
		for (String line : lines) {
			buffer.append(line);
		}
		if (copies > 1) {
			// The snapshot is taken before the loop, so each repeat holds only the first rendering
			// and not the earlier copies.
			String content = buffer.toString();
			for (int i = 1; i < copies; i++) {
				buffer.append(FileConstants.LINE_SEPARATOR);
				buffer.append(String.format(Locale.US, VMApp.getResString(R.string.via_nro_d) + FileConstants.LINE_SEPARATOR, i + 1));
				buffer.append(FileConstants.LINE_SEPARATOR);
				buffer.append(content);
			}
		}
		if (monospace == 1) {
			buffer.insert(0, "```");
			buffer.append("```");
		}
		return buffer;
	}

	public void addFreeVersionBanner() {
		if (freeVersion) {
			this.lines.addItem(new TextItem(0, VMApp.getResString(R.string.versao_free), Alignment.CENTER, 0));
			this.lines.addItem(new TextItem(0, VMApp.getResString(R.string.versao_free), Alignment.CENTER, 0));
			this.lines.addItem(new TextItem(0, VMApp.getResString(R.string.versao_free), Alignment.CENTER, 0));
		}
	}

	// Not available on the base builder: always throws a NullPointerException.
	public void addContent() {
		throw null;
	}
}
