/*
 * Draws collection letters into a PDF with the com.lowagie iText API, using BaseReport's text
 * helpers and its shared vertical cursor yPosition. writePdf opens the document and groups titles
 * by companyId. For each group it builds a CobrancaData, then draws the footer, the debt header,
 * one row per title and the letter body, in that order, on the direct content layer. Each draw
 * method reads or advances yPosition through nextLine and advanceYByInt, so the call order fixes
 * the layout. dbHelper, customer and collection are set in writePdf before any drawing.
 */
package app.report;

import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.listener.CobrancaData;
import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.lowagie.text.pdf.PdfContentByte;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Date;
import java.util.Locale;

public class CollectionLetterPdf extends BaseReport {

	/**
	 * Set by writePdf and used to load a title's company when it is missing.
	 */
	public DatabaseHelper dbHelper;
    /**
     * Letter data for the current client, replaced for each group in writePdf. drawDebtHeader and
     * drawLetterBody read the titles and total from it.
     */
    public CobrancaData collection;

	// desenha a linha de uma duplicata em aberto
	public final void drawDuplicataRow(PdfContentByte cb, BillTitle item) {

		try {
			
			// Fills a missing company lazily. writePdf already does this, so it only matters when
			// this method is called on its own.
			if (item.company == null) {
				item.company = dbHelper.getEmpresa(item.companyId);
			}

			float x, y;
			long dias;

			// Counts days between the due date and now with AppUtils2.daysBetweenCount and prints
			// the value as returned.
			dias = AppUtils2.daysBetweenCount(item.dueDate.date, new Date());

            x = 100; y = yPosition;
			drawTextDefault(cb, x, y, item.number, 2, 8);

            x = 150; y = yPosition;
			drawTextDefault(cb, x, y, item.dueDate.format(), 1, 8);

            x = 250; y = yPosition;
			drawTextDefault(cb, x, y, AppUtils.formatDecimal(item.balance), 2, 8);

            x = 300; y = yPosition;
			drawTextDefault(cb, x, y, String.valueOf(dias), 1, 8);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the total and the closing paragraph below the title rows, moving the cursor down by
	 * two, one or four line heights between blocks. It reads collection.total and the contact
	 * fields of customer, both set in writePdf before drawing.
	 */
	public void drawLetterBody(PdfContentByte cb) {

		float x, y, originalX;
		originalX = 20;
		x = originalX;

        float currentY;

		// Leaves a blank line after the last title row; the total is drawn on the line after it.
		currentY = advanceYByInt(lineHeight * 2);

		x = originalX; y = currentY;
		// Drawn at x 250, the value column, with the same alignment code as the balance values
		// above it.
		drawText(cb, 250, y, VMApp.getResourceString(R.string.total1) + AppUtils.formatCurrency(collection.total), 2, 9, fontBold);

        x = originalX; y = advanceYByInt(lineHeight * 2);
		drawText(cb, x, y, VMApp.getResourceString(R.string.pedimos_que_nos_informe_a_data_da_liquidacao_das_mesmas_pelo), 0, 8, fontRegular);

        y = nextLine();
		// Phone and e-mail come from customer, set from getProfile, not from the titles' company.
		drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.telefone_s_ou_pelo_e_mail_s_para_que),
                customer.phone, customer.email), 0, 8, fontRegular);

        x = originalX; y = nextLine();
		drawText(cb, x, y, VMApp.getResourceString(R.string.possamos_regularizar_nossos_registros_se_o_pagamento_ja_foi_efetuado), 0, 8, fontRegular);

        x = originalX; y = nextLine();
		drawText(cb, x, y, VMApp.getResourceString(R.string.por_favor_aceite_nossos_agradecimentos_e_desconsidere_esta), 0, 8, fontRegular);

        x = originalX; y = advanceYByInt(lineHeight * 4);
		drawText(cb, x, y, VMApp.getResourceString(R.string.desde_ja_agradecemos_sua_colaboracao), 0, 8, fontRegular);

        x = originalX; y = nextLine();
		drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.cordialmente_s), customer.userName), 0, 8, fontRegular);

        x = originalX; y = advanceYByInt(lineHeight * 2);
		drawTextDefault(cb, x, y, VMApp.getAppName(), 0, 8);
	}

	/**
	 * Draws the heading block: profile name, address, district line and report title at x 306 on
	 * successive lines. On the title's line it also prints the current timestamp at x 10 and the
	 * page number at x 542. A rule of 119 dashes follows on the next line.
	 */
	public final void drawFooter(PdfContentByte cb) {
		
		try {
		
			float x, y;
			
			x = 306; y = yPosition;		
			drawText(cb, x, y, customer.name, 1, 10, fontBold);

            x = 306; y = nextLine();
			drawText(cb, x, y, customer.address + VMApp.getResourceString(R.string.nro) + customer.addressNumber, 1, 10, fontBold);

            x = 306; y = nextLine();
			drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.bairro_s_cidade_s_uf_s), customer.district, customer.city, customer.stateCode), 1, 10, fontBold);

            x = 306; y = nextLine();
			drawText(cb, x, y, VMApp.getResourceString(R.string.relatorio_de_cobranca1), 1, 11, fontBold);

			x = 10; y = yPosition;
			Date date = new Date();
			String dtPrevisao = "";
			// If formatting throws, the timestamp stays empty and the footer is still drawn.
			try { dtPrevisao = String.valueOf(DateFormat.format("dd/MM/yyyy kk:mm:ss", date)); } catch (Exception ignored) { }
			drawText(cb, x, y, dtPrevisao, 0, 8, fontRegular);
			
			x = 542; y = yPosition;
			// Locale.US keeps the page number in ASCII digits whatever the device locale.
			drawText(cb, x, y, String.format(Locale.US, VMApp.getResourceString(R.string.pagina_d), pageNumber), 0, 8, fontRegular);
			
			x = 10; y = nextLine();
			drawText(cb, x, y, AppUtils.repeat("-", 119), 0, 8, fontRegular);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the date line, the addressee block, two opening sentences and the column headings. The
	 * addressee is the company of the first title in collection.titles, which writePdf supplies as
	 * a non-empty group sharing one companyId.
	 */
	public final void drawDebtHeader(PdfContentByte cb) {
		
		try {
			
			float x, y;
			
			Company2	empresa;
			empresa = collection.titles.get(0).company;
			Date dateVencto = new Date();
			
			x = 20; y = advanceYByInt(lineHeight * 2);
			// City from the profile, with today's date formatted using the resource pattern in the
			// default locale.
			drawText(cb, x, y, String.format("%s, %s", customer.city, new SimpleDateFormat(VMApp.getResourceString(R.string.dd_mm_yyyy), Locale.getDefault()).format(dateVencto)), 0, 8, fontBold);

			// With no company, the greeting and address lines are skipped but the sentences and
			// headings below are still drawn.
			if (empresa != null) {

                x = 20; y = nextLine();
				drawText(cb, x, y, VMApp.getResourceString(R.string.prezado_a_sr_a), 0, 8, fontRegular);

                x = 100; y = nextLine();
				drawText(cb, x, y, String.format(Locale.US, VMApp.getResourceString(R.string.d_s1), empresa.companyId, empresa.name), 0, 8, fontBold);

				// Each address line is drawn only when at least one of its two parts is non-empty.
				// A skipped line consumes no nextLine, so the following lines close the gap.
				if (!(empresa.address + empresa.addressNumber).equals("")) {
                    x = 100; y = nextLine();
					drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.s_n_s), empresa.address, empresa.addressNumber), 0, 8, fontRegular);
				}
				
				if (!(empresa.district + empresa.zipCode).equals("")) {
                    x = 100; y = nextLine();
					drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.s_cep_s), empresa.district, empresa.zipCode), 0, 8, fontRegular);
				}
				
				if (!(empresa.cityName + empresa.stateCode).equals("")) {
                    x = 100; y = nextLine();
					drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.s_s4), empresa.cityName, empresa.stateCode), 0, 8, fontRegular);
				}
				
			} //fim empresa diferente de nulo

			// An extra nextLine leaves one blank line before the balance sentence.
			y = nextLine(); //linha em branco para dar um espaco

			
			y = nextLine();
			x = 20;
			drawText(cb, x, y, String.format(VMApp.getResourceString(R.string.consta_em_nosso_sistema_um_saldo_em_aberto_no_valor_de_s), AppUtils.formatCurrency(collection.total)), 0, 8, fontRegular);
			
			y = nextLine();
			x = 20;
			drawText(cb, x, y, VMApp.getResourceString(R.string.constatamos_estar_em_aberto_as_duplicatas_abaixo_especificadas), 0, 8, fontRegular);
			
			// Column headings use the same x positions and alignment codes as drawDuplicataRow, so
			// the values line up beneath them.
			x = 100; y = advanceYByInt(lineHeight * 2);
			drawText(cb, x, y, VMApp.getResourceString(R.string.numero), 2, 8, fontRegular);
			
			x = 150; y = yPosition;
			drawText(cb, x, y, VMApp.getResourceString(R.string.vencimento), 1, 8, fontRegular);
			
			x = 250; y = yPosition;
			drawText(cb, x, y, VMApp.getResourceString(R.string.valor1), 2, 8, fontRegular);
			
			x = 300; y = yPosition;
			drawText(cb, x, y, VMApp.getResourceString(R.string.dias1), 1, 8, fontRegular);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Writes one collection letter per client to file: the sender header, the greeting and the
	 * open titles of that client, then the total and the closing text. Titles are grouped by
	 * companyId in the order given; each further client starts on a new page.
	 */
	public void writePdf(Activity activity, File file, List<BillTitle> titles, DatabaseHelper db, com.lannotro.vendas.VMApp app) throws Exception {
		this.context = activity;
		this.dbHelper = db;
		// customer is read by every draw method, so it is set along with the fonts before the
		// document is opened.
		this.customer = getProfile();
		this.document = new Document();
		loadFonts();
		// The writer is attached before document.open. The finally block closes both the document
		// and the writer even when drawing throws.
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		try {
			PdfContentByte cb = writer.getDirectContent();
			// Clients appear in the order of their first title, and their titles need not be
			// adjacent. For example, companyIds 5, 7, 5 give two letters: 5 with two rows, then 7.
			Map<Long, List<BillTitle>> byClient = new LinkedHashMap<>();
			for (BillTitle title : titles) {
				if (!byClient.containsKey(title.companyId)) {
					byClient.put(title.companyId, new ArrayList<BillTitle>());
				}
				// Missing companies are loaded here so drawDebtHeader and companyName can read the
				// first title's company.
				if (title.company == null) {
					title.company = db.getEmpresa(title.companyId);
				}
				byClient.get(title.companyId).add(title);
			}
			boolean first = true;
			for (List<BillTitle> group : byClient.values()) {
				// The first letter uses the page that is already open, and each later client
				// starts with newPage.
				if (!first) {
					newPage();
				}
				first = false;
				collection = new CobrancaData();
				collection.titles = group;
				collection.user = this.customer;
				collection.companyName = group.get(0).company == null ? "" : group.get(0).company.name;
				// getTotal is called before the drawing calls that print collection.total.
				collection.getTotal();
				drawFooter(cb);
				drawDebtHeader(cb);
				for (BillTitle title : group) {
					// The cursor moves down before each row, because drawDuplicataRow draws on the
					// current line without advancing.
					nextLine();
					drawDuplicataRow(cb, title);
				}
				drawLetterBody(cb);
			}
		} finally {
			document.close();
			writer.close();
		}
	}
}
