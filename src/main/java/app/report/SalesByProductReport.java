/*
 * Provides the sales-by-product report in three forms from one item list: an .xls file, a text
 * table and a PDF. getPdf turns the fragment's active filters into labelled lines and configures a
 * SalesSummaryReportPdf writer. It then draws the header, column titles, one row per item and the
 * totals into an in-memory stream. Title and file name both come from string resources.
 */
package app.report;

import android.content.Context;

import app.export.order.SalesSummaryReport;
import app.listener.ReportSource;
import app.sales.db.DatabaseHelper;
import app.sales.db.OrderLine;
import app.sales.db.ReportConfigStore;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesByProductReport implements ReportSource {

	public final List items;
	public final Context context;
	public final HomeLstVendasPorProdutoFragment fragment;

	public SalesByProductReport(HomeLstVendasPorProdutoFragment fragment, List items, Context context) {

		this.fragment = fragment;
		this.items = items;
		this.context = context;
	}

	@Override
	public File getSpreadsheet() {

		// On failure the result is null if the temp file could not be created, or the possibly
		// incomplete file if writing failed.
		File file = null;

		try {

			// Creates a temp file in the shared directory, named from the report-name resource
			// plus a random part and the .xls suffix. createTempFile rejects a prefix shorter than
			// three characters.
			file = File.createTempFile(VMApp.getResourceString(R.string.rel_produtos_vendidos_sint), FileConstants.DOT_XLS, AppUtils.getSharedDir());

			new SalesSummaryReport(this.items, file).writeFile();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return file;
	}

	@Override
	public StringBuilder getText() {

		final VMApp app = VMApp.instance;

		final ReportTableBuilder reportBuilder = new ReportTableBuilder(this.items, 28, getTitle());

		// If any step throws, the table built so far is still rendered.
		try {

			reportBuilder.addCompanyHeader();
			reportBuilder.addDateLine();

			reportBuilder.addColumnHeaders();

			for (final Object object : reportBuilder.items) {

				// Every element must be an OrderLine; anything else throws and ends the loop
				// early.
				final OrderLine item = (OrderLine) object;

				reportBuilder.addItemRow(item);
			}

			reportBuilder.addTotalsRow();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Rendered lines are joined without separators and wrapped in triple backticks, so
		// Markdown-aware apps show them as a code block.
		final StringBuilder receiptBuilder = new StringBuilder("```");

		for (final String line : reportBuilder.table.render()) {

			receiptBuilder.append(line);
		}

		receiptBuilder.append("```");

		return receiptBuilder;
	}

	@Override
	public String getTitle() {
		return VMApp.getResourceString(R.string.relatorio_de_vendas_sint);
	}

	@Override
	public String getFileName() {
		return VMApp.getResourceString(R.string.rel_produtos_vendidos_sint);
	}

	@Override
	public ByteArrayOutputStream getPdf() {

		final DatabaseHelper db = DatabaseHelper.getInstance(this.fragment.getApplicationContext());
		final SalesSummaryReportPdf reportWriter = new SalesSummaryReportPdf();
		final Context context = this.context;
		final List itens = this.items;

		ByteArrayOutputStream outputStream = null;
		// LinkedHashMap keeps insertion order, so filters print in the order of the checks below.
		final Map<String, String> filters = new LinkedHashMap<>();

		// Only the start key is checked. Its end value is read alongside, and both are shown as
		// one "start - end" range.
		if (this.fragment.filters.containsKey("DT_PEDIDO_INI")) {

			final AppDate dtInicial = new AppDate(this.fragment.filters.get("DT_PEDIDO_INI"));
			final AppDate dtFinal = new AppDate(this.fragment.filters.get("DT_PEDIDO_FIM"));

			filters.put(this.fragment.getString(R.string.emissao1), String.format("%s - %s", dtInicial.toDdMmYyyy(), dtFinal.toDdMmYyyy()));
		}

		if (this.fragment.filters.containsKey("DT_ENTREGA_INI")) {

			final AppDate dtInicial = new AppDate(this.fragment.filters.get("DT_ENTREGA_INI"));
			final AppDate dtFinal = new AppDate(this.fragment.filters.get("DT_ENTREGA_FIM"));

			filters.put(this.fragment.getString(R.string.entrega1), String.format("%s - %s", dtInicial.toDdMmYyyy(), dtFinal.toDdMmYyyy()));
		}

		if (this.fragment.filters.containsKey("idempresa")) {
			// Values are trimmed, and keys absent from the fragment's filters are left out.
			filters.put(VMApp.getResourceString(R.string.Cliente_dois_pontos), this.fragment.filters.get("idempresa").trim());
		}

		if (this.fragment.filters.containsKey("referencia")) {
			filters.put(VMApp.getResourceString(R.string.produto), this.fragment.filters.get("referencia").trim());
		}

		if (this.fragment.filters.containsKey("ds_mat")) {
			filters.put(VMApp.getResourceString(R.string.desc_produto), this.fragment.filters.get("ds_mat").trim());
		}

		if (this.fragment.filters.containsKey("tipo")) {
			filters.put(VMApp.getResourceString(R.string.tipo_produto), this.fragment.filters.get("tipo").trim());
		}

		if (this.fragment.filters.containsKey("ds_cat")) {
			filters.put(VMApp.getResourceString(R.string.categoria), this.fragment.filters.get("ds_cat").trim());
		}

		if (this.fragment.filters.containsKey("ds_classif")) {
			filters.put(VMApp.getResourceString(R.string.classificacao), this.fragment.filters.get("ds_classif").trim());
		}

		if (this.fragment.filters.containsKey("ds_marca")) {
			filters.put(VMApp.getResourceString(R.string.marca1), this.fragment.filters.get("ds_marca").trim());
		}

		final boolean showProfit = this.fragment.showProfit;

		reportWriter.itens = itens;
		reportWriter.filtros = filters;
		reportWriter.context = context;
		reportWriter.showProfit = showProfit;

		// The stream is created before the try. The method therefore returns it even when PDF
		// writing fails, possibly empty or only partly written.
		outputStream = new ByteArrayOutputStream();

		// The document must exist before PdfWriter.getInstance binds it to the stream.
		reportWriter.document = new Document();

		reportWriter.loadFonts();

		reportWriter.empresaInfo = new ReportConfigStore(context);
		reportWriter.empresaInfo.loadFieldsFromJson("4");

		try {

			final PdfWriter writer = PdfWriter.getInstance(reportWriter.document, outputStream);

			// iText metadata must be added before open to reach the document info.
			reportWriter.document.addAuthor(VMApp.getResourceString(R.string.quard_sistemas_de_informacao));
			reportWriter.document.addCreationDate();
			reportWriter.document.addProducer();
			reportWriter.document.open();

			final PdfContentByte content = writer.getDirectContent();

			reportWriter.writeReportHeaderAndFilters(content);

			reportWriter.writeColumnHeaders(content);

			// The rows come from the same item list the writer was given.
			for (final Object object : itens) {

				final OrderLine item = (OrderLine) object;

				reportWriter.writeItemRow(content, item);
			}

			reportWriter.writeTotals(content);
			reportWriter.document.close();
			writer.close();

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return outputStream;
	}
}
