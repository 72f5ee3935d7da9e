/*
 * Builds an order report as a PDF in memory. renderPdf loads the order's items and fills in their
 * products, lot grades and brand cache. It sorts them by a configured field and sizes optional
 * item thumbnails. It then draws the header, client block, installments, item table and totals
 * once per configured copy. Every drawing method shares the inherited cursor yPosition (moved by
 * nextLine and advanceYByInt), the fonts and the order in pedido, so they must run in the order
 * renderPdf calls them; drawTotals also reads the static totals that Order2.OrderUtil.collect
 * fills in.
 */
package app.report;

import android.content.Context;

import app.sales.db.Attachment;
import app.sales.db.BillTitle;
import app.sales.db.Brand;
import app.sales.db.DatabaseHelper;
import app.sales.db.Grade;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.PriceTable;
import app.sales.db.Prefs;
import app.sales.db.Seller;
import app.util.AppUtils;
import app.util.DecimalMath;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class OrderReport extends BaseReportPrinter 
{
	// CONSTANTS
	
	private static final int	IMG_WIDTH 			= 0;
	private static final int	IMG_HEIGHT			= 1;
	
	// FIELDS
	
	public int					rowHeight;

	/**
	 * Running sum of material volume times quantity for every drawn item; it starts at 0 in the
	 * constructor and is not reset inside renderPdf's copy loop, so with 2 copies each item adds
	 * twice.
	 */
	public double				total;

	public OrderReport()
	{
		super();
		
		// rowHeight is the minimum vertical advance per item row; it starts at the inherited
		// lineHeight and grows to the thumbnail box height when the compact image layout is
		// chosen.
		rowHeight = lineHeight;
		total = 0.0D;
	}

	@Override
	public ByteArrayOutputStream renderPdf(Context context, Order2 pedido, DatabaseHelper dao, VMApp vm)
	{
		// The PDF is written into this buffer, which is returned even when an exception is caught
		// below.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// These fields are set before anything is drawn because every helper reads them instead of
		// taking parameters.
		this.pedido = pedido;
		this.database = dao;
		this.context = context;

		this.document = new Document();
		
		// Fonts must be loaded before the first drawText call.
		loadFonts();
		
		int bandDraw = AppUtils.highlightColor;
		
		// With copies of 0 or less the copy loop never runs and only the metadata and the
		// drawImage output are written.
		int copies = Prefs.getIntDefault("nro_copias_pedido", 1);

		logoSource = AppUtils.getConfig(this.context);

		// The preference keys differ from the field names: below, showSignature controls the
		// barcode column, showTotals the brand suffix and brand cache, and showLogo the per-unit
		// price note.
		showSignature = Prefs.getBoolean("exibir_codigo_barras_pedido", false);

		showTotals = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);

		showLogo = Prefs.getBoolean("imprimir_preco_unid", true);

		PdfWriter pdf = null;
		try
		{
			// The writer must be bound to the document and stream before document.open, and the
			// metadata is added before open.
			pdf = PdfWriter.getInstance(document, out);
			
			document.addAuthor(context.getString(R.string.cliente));
			document.addCreationDate();
			document.addProducer();
			document.addTitle(	context.getString(R.string.pedido_n_1) + pedido.orderNumber);
			document.open();
			
			PdfContentByte canvas = pdf.getDirectContent();

			// drawImage runs once, before the copy loop, not once per copy.
			drawImage();
				
			List<OrderItem3> items = database.loadOrderItems(pedido.orderId);

			// collect fills the static totals read by drawTotals (item count, totalValue,
			// totalQty) and sets the collected flag; without this call drawTotals throws
			// AssertionError.
			Order2.OrderUtil.collect(items);
			
			for (OrderItem3 item : items)
			{
				if (item.material == null)
				{
					item.material = database.getProduct(item.materialId);
				}
				
				// Grades load only for products whose status is active, and drawLots later runs
				// only for items whose grade list is non-empty.
				if (item.material != null && item.material.isActiveStatus())
				{
					item.grades = database.getPedidoGrades(item.itemId);
				}
				
				if (item.material != null)
				{
					if (showTotals)
					{
						// The cache is keyed by brandId so each brand is queried once; a brand
						// that is not found is replaced by a placeholder named with the no-brand
						// string, so drawItem can read marca.name for every cached id.
						if (!cache.containsKey(item.material.brandId))
						{
							Brand brand = database.getMarca(item.material.brandId);
							
							if (brand == null)
							{
								brand = new Brand();
								brand.name = VMApp.getResourceString(R.string.sem_marca);
							}
							cache.put(item.material.brandId, brand);
						}
					}
				}
			}
			
			// With forceRender the totals are reset on a copy, so the stored order is left
			// unchanged while the report prints the reset values; forceRender also hides unit
			// price notes, installments and the totals quantity.
			if (forceRender)
			{
				Order2 copia = pedido.copy();
				
				Order2.OrderUtil.resetTotals(copia, items);
				
				this.pedido = copia;
			}
			
			// fontSize2 is used below as the number of decimals for quantities, and spacing as the
			// number of decimals for unit prices.
			fontSize2 = pedido.maxDecimalPlaces(items, AppUtils.getQuantityDecimals());
			
			spacing = AppUtils.getPriceDecimals();
			
			// Sort keys: 1 sequence, 2 reference ignoring case, 3 description ignoring case, 4
			// reference parsed as a number; for any other value compare returns 0, and since
			// Collections.sort is stable the load order is kept.
			final int sortField = AppUtils.getReportItemOrder();
			
			Collections.sort(items, new Comparator<OrderItem3>()
			{
				public int compare(OrderItem3 x, OrderItem3 y)
				{
					
					int result = 0;
					
					switch (sortField)
					{
					case 1:
						result = x.sequence - y.sequence;
						break;
					case 2:
						result = x.material.reference.compareToIgnoreCase(y.material.reference);
						break;
					case 3:
						result = x.material.description.compareToIgnoreCase(y.material.description);
						break;
					case 4:
						// Numeric order puts "9" before "10", unlike case 2; the sign of the long
						// difference is used instead of casting it to int, because a difference of
						// 5000000000 would change sign when cast.
						long xr = AppUtils.parseLongOrNull(x.material.reference);
						long yr = AppUtils.parseLongOrNull(y.material.reference);
						long dif = xr - yr;
						result = dif < 0 ? -1 : dif > 0 ? 1 : 0;
						break;
					}
					
					return result;
				}
			});
			
			// verifica se algum item do pedido tem imagem associada
			
			boolean imagesExist = false;
			
			for (OrderItem3 item : items)
			{
				if (item.material != null)
				{
					// A positive material timestamp marks an attached image; one such item is
					// enough to switch on the image layout.
					if (item.material.timestamp > 0L)
					{
						imagesExist = true;
						break;
					}
				}
			}
			
			if (imagesExist)
			{
				try
				{
					// The model is "WxH": "-1x-1" selects a default 50x50 box in compact layout,
					// and any other pair is compact only when both parts are positive, so "0x0"
					// keeps the text-only layout; a parse error is ignored and leaves the earlier
					// values.
					String size = AppUtils.getImageModel();
					String[] dims = size.split("x");
					
					pageCount = Integer.parseInt(dims[IMG_WIDTH]);
					pageStart = Integer.parseInt(dims[IMG_HEIGHT]);
					
					if (pageCount == -1 && pageStart == -1)
					{
						pageCount = 50;
						pageStart = 50;
						compact = true;
					}
					else
					{
						compact = pageCount > 0 && pageStart > 0;
					}
					
					// In compact layout every row is at least as tall as the image box.
					if (compact)
					{
						rowHeight = pageStart;
					}
				}
				catch (Exception e)
				{
					
				}
			}
			
			// Each copy redraws the whole report from the current cursor; the cursor is not reset
			// between copies.
			for (int copia = 0; copia < copies; copia++)
			{
				drawHeader(canvas);
			
				drawClientInfo(canvas);
				
				drawInstallments(canvas);

				drawItemHeader(canvas);
				
				// Leaves a blank line between the column headings and the first item.
				nextLine();
				
				for (OrderItem3 item : items)
				{
					// imprime item
					
					drawItem(document, canvas, item);
					
					if (item.grades != null && item.grades.size() > 0)
					{
						drawLots(canvas, item);
					}
				}
				
				// imprime totais
				
				drawTotals(canvas);
				
				// Two blank lines separate one copy from the next.
				nextLine();
				
				nextLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing the document finishes the PDF into out; document is assigned before the try,
			// so this branch always runs.
			if (document != null)
			{
				document.close();
			}

			if (pdf != null)
			{
				pdf.close();
			}
		}
		
		return out;
	}
	
	public final void drawItemHeader(PdfContentByte canvas)
	{
		try
		{
			// A rule of 119 dashes; the same rule frames the installment block and the totals.
			drawText(canvas,  10f, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
			
			int line = nextLine();
			
			// In compact layout the thumbnail fills the left column, so code and description share
			// one heading placed at box width + 10 margin + 5 gap; with the default 50 that is 65,
			// the same x as the separate description heading.
			if (compact)
			{
				drawText(canvas, pageCount + 10 + 5, line, context.getString(R.string.rel_codigo) + "/" + context.getString(R.string.descricao), 0, fontSize, fontRegular);
			}
			else
			{
				drawText(canvas,  10f, line, context.getString(R.string.rel_codigo), 0, fontSize, fontRegular);
				drawText(canvas,  65f, line, context.getString(R.string.descricao), 0, fontSize, fontRegular);
			}
			
			// The barcode heading at 320 only appears with showSignature, which is also when
			// drawItem narrows the description from 320 to 260 wide.
			if (showSignature)
			{
				drawTextDefault(canvas, 320f, line, VMApp.getResourceString(R.string.cod_barras), 2, fontSize);
			}
			
			// These x positions match the value columns in drawItem and drawTotals, so headings
			// line up with the numbers.
			drawText(canvas, 340f, line, context.getString(R.string.res_unid), 1, fontSize, fontRegular);
			drawText(canvas, 410f, line, context.getString(R.string.qtde), 2, fontSize, fontRegular);
			drawText(canvas, 470f, line, context.getString(R.string.vlr_unit), 2, fontSize, fontRegular);
			drawText(canvas, 525f, line, context.getString(R.string.desconto), 2, fontSize, fontRegular);
			drawText(canvas, 580f, line, context.getString(R.string.vlr_total), 2, fontSize, fontRegular);

			drawText(canvas,  10f, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void drawItem(Document document, PdfContentByte canvas, OrderItem3 item)
	{
		try
		{
			total += item.material.volume * item.quantity;
			
			if (item.material.timestamp > 0L)
			{
				// The thumbnail path is derived from the timestamp; a missing file or a load
				// failure is ignored and the row is drawn without an image.
				String file = Attachment.thumbnailPathFor(item.material.timestamp);
				
				if (new File(file).exists())
				{
					try
					{
						Image image = Image.getInstance(file);
						// scaleToFit keeps the aspect ratio within the pageCount by pageStart box,
						// and the image is centred in it; a 50x50 box holding a 50x30 image gives
						// x = 0 + 10 and y = yPosition - rowHeight + 10 + 10, with integer
						// division dropping odd halves.
						image.scaleToFit(pageCount, pageStart);
						
						int pageWidth = (int) image.getScaledWidth();
						int pageHeight = (int) image.getScaledHeight();
						
						float x = (pageCount - pageWidth) / 2;
						float y = (yPosition - rowHeight) + (pageStart - pageHeight) / 2;
						
						x += 10;
						y += 10;
						
						image.setAbsolutePosition(x, y);

						document.add(image);
					}
					catch (Exception e)
					{
						
					}
				}
			}
			
			String brand = "";
			
			if (showTotals)
			{
				Brand marca = cache.get(item.material.brandId);
				
				// firstNonEmpty uses the brand reference when its name is empty.
				brand = String.format(" (%s)", AppUtils.firstNonEmpty(marca.name, marca.reference));
			}
			
			String price = "";
			
			// A positive height gives the unit price, but a positive volume overrides it with
			// salePrice / volume to 2 places, for example 12 / 4 = 3.00; nothing is printed when
			// the result is not positive.
			if (showLogo && !forceRender)
			{
				if (item.material != null)
				{
					StringBuffer priceBuf = new StringBuffer();
					
					double price1 = 0.0D;
					
					if (item.material.height > 0.0D)
					{
						price1 = item.material.height;
					}
					
					if (item.material.volume > 0.0D)
					{
						price1 = DecimalMath.divide(item.salePrice, item.material.volume, 2);
					}
					
					if (price1 > 0.0D)
					{
						priceBuf.append("(").append(VMApp.getResourceString(R.string.preco_unid)).append(" ").append(AppUtils.formatCurrency(price1)).append(")");
					}
					
					price = priceBuf.toString();
				}
			}
			
			String description = null;
			
			// In compact layout the code column is taken by the image, so the reference is
			// prefixed to the description; otherwise it is drawn alone at x 10.
			if (compact)
			{
				description = item.material.reference + " " + item.material.description + brand + price;
			}
			else
			{
				drawTextDefault(canvas, 10f, yPosition, item.material.reference, 0, fontSize);
				description = item.material.description + brand + price;
			}
			
			int descX = compact ? pageCount + 10 + 5 : 65;
			// The description narrows from 320 to 260 when the barcode column at 320 is shown.
			int descWidth = showSignature ? 260 : 320;
			int descY = yPosition;
			
			// verifica se a descricao cabe em uma linha
			
			while (fitsInPage(createParagraph(description, 0, fontSize, fontRegular), canvas, descX, descY, descWidth, yPosition + lineHeight - 2, true))
			{
				descY -= lineHeight;
			}
			
			fitsInPage(createParagraph(description, 0, fontSize, fontRegular), canvas, descX, descY, descWidth, yPosition + lineHeight - 2, false);
			
			// True when the description needed more than one line.
			boolean isHeightChanged = yPosition > descY;
			
			if (showSignature)
			{
				drawTextDefault(canvas, 320f, yPosition, AppUtils.padAndTrim(item.material.barcode, 20), 2, fontSize);
			}
						
			drawTextDefault(canvas, 340f, yPosition, AppUtils.padAndTrim(item.material.unitId, 10), 1, fontSize);
			
			drawTextDefault(canvas, 410f, yPosition, AppUtils.formatNumber(item.quantity, fontSize2), 2, fontSize);
			
			drawTextDefault(canvas, 470f, yPosition, AppUtils.formatNumber(item.unitPrice, spacing), 2, fontSize);
			
			// The discount column shows the percentage, and only when a discount value is
			// positive.
			if (item.discountValue > 0.0D)
			{
				drawTextDefault(canvas, 525f, yPosition, String.format("%s%%", AppUtils.formatWithPattern(item.discountPercent, "0.##")), 2, fontSize);
			}
			
			drawTextDefault(canvas, 580f, yPosition, AppUtils.formatDecimal(item.totalValue), 2, fontSize);

			// A single line gives max(0, lineHeight) = lineHeight; with lineHeight 10 and two
			// lines, descY = yPosition - 10 and the advance is 10 + 6 = 16, and rowHeight raises
			// either one when larger.
			int max = Math.max(yPosition - (isHeightChanged ? descY - 6 : descY), lineHeight);
			
			advanceYByInt(Math.max(max, rowHeight));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void drawLots(PdfContentByte canvas, OrderItem3 item)
	{
		try
		{
			// Uses the same test-then-draw wrap as drawItem, 340 wide at x 65, and then advances
			// past the lines used plus 10; any failure is ignored.
			int y = yPosition;
			
			String lots = Grade.joinItems(item.grades);
			
			// verifica se a descricao cabe em uma linha
			
			while (fitsInPage(createParagraph(lots, 0, fontSize, fontRegular), canvas, 65, y, 340, yPosition + lineHeight, true))
			{
				y -= lineHeight;
			} 
			
			fitsInPage(createParagraph(lots, 0, fontSize, fontRegular), canvas, 65, y, 340, yPosition + lineHeight, false);

			y -= 10;

			advanceYByInt(yPosition - y);
		}
		catch (Exception e)
		{
			
		}
	}
	
	public final void drawInstallments(PdfContentByte canvas)
	{
		// The section is skipped with forceRender, when its preference is off, or when the order
		// has no bills.
		if (forceRender)
		{
			return;
		}
		
		try
		{
			if (!Prefs.getBoolean("imprimir_parcelas_venda", true))
			{
				return;
			}
			
			ArrayList<BillTitle> bills = database.listTitulosByPedido(pedido.orderId);
			
			if (bills.size() == 0)
			{
				return;
			}
			
			drawText(canvas, 10f, nextLine(), AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
			
			int line = nextLine();

			// The headings repeat for three columns 200 apart, matching x = col * 200 + 10 below.
			drawInstallmentHeader(canvas, 10, line);
			drawInstallmentHeader(canvas, 210, line);
			drawInstallmentHeader(canvas, 410, line);
			
			int col = 0;
			
			for (int i = 0; i < bills.size(); i++)
			{
				// Every third bill starts a new line; for example bill index 4 lands on the second
				// line in column 1 at x 210.
				if (i % 3 == 0)
				{
					line = nextLine();
					col = 0;
				}
				
				BillTitle bill = bills.get(i);
				int x = col * 200 + 10;
				
				drawText(canvas, x, line, bill.number, 0, fontSize, fontBold);
				drawText(canvas, x + 80, line, bill.dueDate.toDateString(), 1, fontSize, fontBold);
				drawText(canvas, x + 170, line, AppUtils.formatDecimal(bill.totalValue), 2, fontSize, fontBold);
				
				col++;
			}
		}
		catch (Exception e)
		{

		}
	}
	
	public final void drawInstallmentHeader(PdfContentByte canvas, int x, int y)
	{
		float line = y;
		
		drawText(canvas, x, line, VMApp.getResourceString(R.string.numero), 0, fontSize, fontRegular);
		drawText(canvas, x + 80, line, VMApp.getResourceString(R.string.vencimento), 1, fontSize, fontRegular);
		drawText(canvas, x + 170, line, VMApp.getResourceString(R.string.valor1), 2, fontSize, fontRegular);
	}
	
	public final void drawClientInfo(PdfContentByte canvas)
	{
		try
		{
			// All ten lines are reserved first so that column 2, drawn later at x 410, reuses the
			// same y values as column 1.
			int l1 = nextLine();
			int l2 = nextLine();
			int l3 = nextLine();
			int l4 = nextLine();
			int l5 = nextLine();
			int l6 = nextLine();
			int l7 = nextLine();
			int l8 = nextLine();
			int l9 = nextLine();
			int l10 = nextLine();
			
			// coluna 1 labels
			
			drawTextLine(canvas, 10f, l1, context.getString(R.string.rel_racao_social_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l2, context.getString(R.string.rel_nome_fantasia_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l3, context.getString(R.string.rel_fone_email_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l4, context.getString(R.string.rel_logradouro_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l5, context.getString(R.string.rel_complemento_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l6, context.getString(R.string.rel_bairro_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l7, context.getString(R.string.rel_localidade_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l8, context.getString(R.string.rel_vendedor_2), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l9, context.getString(R.string.rel_transportadora), fontSize, fontRegular);
			drawTextLine(canvas, 10f, l10, context.getString(R.string.Observacoes_dois_pontos), fontSize, fontRegular);
			
			// coluna 1 campos
				
			if (pedido.company == null)
			{
				pedido.company = database.getEmpresa(pedido.companyId);
			}
			
			if (pedido.spareCompany == null)
			{
				pedido.spareCompany = database.getEmpresa2(pedido.companyTransportId);
			}
			
			if (pedido.charge == null)
			{
				pedido.charge = database.loadCharge(pedido.chargeId);
			}
			
			if (pedido.paymentTerms == null)
			{
				pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
			}
			
			if (pedido.company != null)
			{
				drawTextLine(canvas, 80f, l1, String.format(Locale.US, VMApp.getResourceString(R.string.s_s6), pedido.getCompany().shortReference(), pedido.getCompany().displayNameSimple()), fontSize, fontBold);
				drawTextLine(canvas, 80f, l2, pedido.getCompany().tradeName, fontSize, fontRegular);
				drawTextLine(canvas, 80f, l3, String.format(VMApp.getResourceString(R.string.s_s_s), pedido.getCompany().phone, pedido.getCompany().phone2, pedido.getCompany().email), fontSize, fontRegular);
				drawTextLine(canvas, 80f, l4, pedido.getCompany().address + VMApp.getResourceString(R.string.n1) + pedido.getCompany().addressNumber, fontSize, fontRegular);
				drawTextLine(canvas, 80f, l5, pedido.getCompany().complement, fontSize, fontRegular);
				drawTextLine(canvas, 80f, l6, pedido.getCompany().district, fontSize, fontRegular);
				drawTextLine(canvas, 80f, l7, pedido.getCompany().cityName + " - " + pedido.getCompany().stateCode, fontSize, fontRegular);
			}
			
			// A seller id of 0 builds a seller from the configured user name instead of querying
			// the database.
			if (pedido.sellerId == 0L)
			{
				pedido.seller = new Seller(logoSource.userName);
			}
			else
			{
				pedido.seller = database.loadSellerById(pedido.sellerId);
			}
			
			drawTextLine(canvas, 80f, l8, pedido.getSeller().fullName(), fontSize, fontRegular);

			drawTextLine(canvas, 80f, l9, pedido.spareCompany == null ? "" : pedido.spareCompany.name, fontSize, fontRegular);
			
			// The notes are laid out from line l9 between x 80 and 410, and the returned offset
			// moves the cursor so the next section starts below them.
			float offset = measureTextOffset(canvas, 80f, l9, 410f, pedido.notes);
			
			advanceYByFloat(offset);
			
			// coluna 2 labels
			
			drawTextLine(canvas, 410f, l1, context.getString(R.string.rel_cep_2), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l2, context.getString(R.string.rel_cnpj_cfp_2), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l3, context.getString(R.string.rel_rg_ie_2), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l4, context.getString(R.string.rel_emissao_2), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l5, context.getString(R.string.rel_forma_cob_2), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l6, context.getString(R.string.rel_cond_pagto), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l7, context.getString(R.string.rel_tipo_frete), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l8, context.getString(R.string.rel_ordem_compra), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l9, context.getString(R.string.rel_dt_entrega), fontSize, fontRegular);
			drawTextLine(canvas, 410f, l10, context.getString(R.string.rel_tab_preco), fontSize, fontRegular);

			// coluna 2 campos
			
			if (pedido.company == null)
			{
				pedido.company = database.getEmpresa(pedido.companyId);
			}
			
			if (pedido.charge == null)
			{
				pedido.charge = database.loadCharge(pedido.chargeId);
			}
			
			if (pedido.paymentTerms == null)
			{
				pedido.paymentTerms = database.loadCondPagto(pedido.paymentTermsId);
			}
			
			if (pedido.company != null)
			{
				drawTextLine(canvas, 475f, l1, pedido.getCompany().zipCode, fontSize, fontRegular);
				drawTextLine(canvas, 475f, l2, pedido.getCompany().taxId, fontSize, fontRegular);
				drawTextLine(canvas, 475f, l3, pedido.getCompany().stateRegistration, fontSize, fontRegular);
			}
			
			drawTextLine(canvas, 475f, l4, pedido.orderDate.toDateString(), fontSize, fontRegular);
			drawTextLine(canvas, 475f, l5, pedido.charge.description, fontSize, fontRegular);
			drawTextLine(canvas, 475f, l6, pedido.paymentTerms.description, fontSize, fontRegular);
			// Freight type "C" prints the CIF string, and any other value prints FOB.
			drawTextLine(canvas, 475f, l7, pedido.freightType.equals("C") ? VMApp.getResourceString(R.string.cif) : VMApp.getResourceString(R.string.fob), fontSize, fontRegular);
			drawTextLine(canvas, 475f, l8, pedido.purchaseOrderNumber, fontSize, fontRegular);
			drawTextLine(canvas, 475f, l9, pedido.deliveryDate.toDateString(), fontSize, fontRegular);
			
			// The price table line appears only for a positive id, and a table that is not found
			// prints as empty.
			if (pedido.priceTableId > 0L)
			{
				PriceTable tabela = database.getTabPreco(pedido.priceTableId);
				drawTextLine(canvas, 475f, l10, tabela == null ? "" : tabela.description, fontSize, fontRegular);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void drawTotals(PdfContentByte canvas)
	{
		// The rule is drawn at the current cursor without advancing, so it sits on the line after
		// the last item or lot.
		drawText(canvas, 10f, yPosition, AppUtils.repeat("-", 119), 0, fontSize, fontRegular);
		
		// The item count, weights, volumes and units all share the line reached by this nextLine.
		drawText(canvas, 10f, nextLine(), VMApp.getQuantityString2(R.plurals.qtde_itens, Order2.OrderUtil.getItemCount(), Order2.OrderUtil.getItemCount()), 0, fontSize, fontBold);
		
		drawText(canvas, 80f, yPosition, String.format(VMApp.getResourceString(R.string.peso_liq_s), AppUtils.formatWithPattern(pedido.netWeight, "#.###")), 0, fontSize, fontBold);
		drawText(canvas, 180f, yPosition, String.format(VMApp.getResourceString(R.string.peso_bruto_s), AppUtils.formatWithPattern(pedido.grossWeight, "#.###")), 0, fontSize, fontBold);
		
		// AssertionError is an Error, so renderPdf's catch of Exception does not stop it; the
		// finally block closes the document and the error reaches the caller.
		if (!Order2.OrderUtil.collected)
		{
			throw new AssertionError("Pedido.Util not collected.");
		}
		
		drawText(canvas, 270f, yPosition, String.format(VMApp.getResourceString(R.string.volumes_s), AppUtils.formatWithPattern(Order2.OrderUtil.totalValue, "#.##")), 0, fontSize, fontBold);
		drawText(canvas, 350f, yPosition, String.format(VMApp.getResourceString(R.string.total_unid_s), AppUtils.formatWithPattern(pedido.unitQuantity, "#.##")), 0, fontSize, fontBold);
		
		double totalQty;
		
		// Under forceRender the quantity column of the totals prints zero.
		if (forceRender)
		{
			totalQty = 0.0D;
		}
		else
		{
			if (!Order2.OrderUtil.collected)
			{
				throw new AssertionError("Pedido.Util not collected.");
			}
			
			totalQty = Order2.OrderUtil.totalQty;
		}
		
		drawText(canvas, 470f, yPosition, AppUtils.formatDecimal(totalQty), 2, fontSize, fontBold);
		drawText(canvas, 525f, yPosition, AppUtils.formatDecimal(pedido.unitDiscountValue), 2, fontSize, fontBold);
		drawText(canvas, 580f, yPosition, AppUtils.formatDecimal(pedido.grossValue), 2, fontSize, fontBold);
		
		// advanceYByInt returns the new line, which the discount uses at once; the surcharge line
		// is added only when its value is positive.
		float line = advanceYByInt(15);
		drawTextDefault(canvas, 580f, line, String.format(context.getString(R.string.rel_desconto), AppUtils.formatWithPattern(pedido.discountPercent, "0.##"), AppUtils.formatDecimal(pedido.discountValue)), 2, fontSize);
		
		if (pedido.surchargeValue > 0.0D)
		{
			line = advanceYByInt(15);
			drawTextDefault(canvas, 580f, line, String.format(context.getString(R.string.rel_acrescimo), AppUtils.formatWithPattern(pedido.surchargePercent, "0.##"), AppUtils.formatDecimal(pedido.surchargeValue)), 2, fontSize);
		}
		
		drawText(canvas, 580f, nextLine(), context.getString(R.string.rel_vlr_frete) + AppUtils.formatDecimal(pedido.freightValue), 2, fontSize, fontRegular);
		
		// Draw Box with Total Liquido
		
		drawBoxedCell(canvas, 480.0D, advanceYByInt(10), 580.0D, yPosition - 15, context.getString(R.string.total1) + AppUtils.formatCurrency(pedido.totalValue), fontBold, fontSize);
		
		// Signatures come after the totals, and the app name is written at size 8 at the cursor
		// they leave as a footer.
		drawSignatures(canvas);
		
		// rodape
		
		drawTextDefault(canvas, 10f, yPosition, VMApp.getAppName(), 0, 8);
	}
}
