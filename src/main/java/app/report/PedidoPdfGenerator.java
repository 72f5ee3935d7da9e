/*
 * Renders one order as a PDF into an in-memory byte stream. renderPdf sets the shared state
 * (order, database, context, fonts, config and two preferences), fills in each item's product,
 * grades and brand, and sorts the items. It then draws from the top down: drawHeader,
 * drawCustomerBox, drawItemsHeader, one drawOrderItemRow per item and drawOrderTotals. Every draw
 * method works from the inherited yPosition cursor, which nextLine and advanceYByInt move, so they
 * must run in that order. drawOrderItemRow adds to itemCount, totalQuantidade and totalValor, and
 * drawOrderTotals prints them.
 */
package app.report;

import android.content.Context;
import android.text.format.DateFormat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.sales.db.Brand;
import app.sales.db.Company2;
import app.sales.db.Customer;
import app.sales.db.DatabaseHelper;
import app.sales.db.Order2;
import app.sales.db.OrderItem3;
import app.sales.db.Prefs;
import app.sales.db.Product;
import app.sales.db.Seller;
import app.util.AppUtils;
import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

public class PedidoPdfGenerator extends BaseReportPrinter {
   /**
    * These are running totals fed by drawOrderItemRow. renderPdf zeroes them before drawing so
    * that a reused generator does not carry sums over from an earlier order.
    */
   public int itemCount = 0;
   public double totalQuantidade = 0.0D;
   public double totalValor = 0.0D;

   /**
    * Draws one item across seven columns at yPosition and moves to the next line. Quantity, count
    * and gross value are added before any cell is drawn, so a row that throws midway still counts.
    */
   public final void drawOrderItemRow(PdfContentByte content, OrderItem3 item, int index) {
      // alternating row background
      Color rowColor = index % 2 == 0 ? this.evenRowColor : oddRowColor;

      try {
         this.totalQuantidade += item.quantity;
         ++this.itemCount;
         this.totalValor += item.grossValue;
         // Each cell spans yPosition to yPosition + rowHeight. X ranges: code 10–85, description
         // 90–320, unit 320–340, quantity 340–410, unit price 410–470, blank 470–525, total
         // 525–580.
         int rowY = this.yPosition;
         this.drawAlignedCell(content, 10.0D, this.rowHeight + rowY, 85.0D, rowY, item.material.reference, this.regularFont, this.fontSize, 0, rowColor);
         String brandText = "";
         // With showTotals, which comes from the imprimir_marca_produto_na_venda preference, the
         // brand cached in renderPdf is appended in brackets using firstNonEmpty of its name and
         // reference: description Bolt with brand Alpha prints as Bolt (Alpha).
         if (this.showTotals) {
            Brand brand = this.cache.get(item.material.brandId);
            brandText = String.format(" (%s)", AppUtils.firstNonEmpty(brand.name, brand.reference));
         }

         String description = item.material.description + brandText;
         rowY = this.yPosition;
         this.drawAlignedCell(content, 90.0D, this.rowHeight + rowY, 320.0D, rowY, description, this.regularFont, this.fontSize, 0, rowColor);
         rowY = this.yPosition;
         this.drawAlignedCell(content, 320.0D, this.rowHeight + rowY, 340.0D, rowY, AppUtils.padAndTrim(item.material.unitId, 10), this.regularFont, this.fontSize, 0, rowColor);
         rowY = this.yPosition;
         // Quantity is formatted with fontSize2 as its decimal count, set in renderPdf from
         // maxDecimalPlaces. Numeric cells pass alignment 2, the code the header uses for
         // right-aligned lines, and text cells pass 0.
         this.drawAlignedCell(content, 340.0D, this.rowHeight + rowY, 410.0D, rowY, AppUtils.formatNumber(item.quantity, this.fontSize2), this.regularFont, this.fontSize, 2, rowColor);
         rowY = this.yPosition;
         this.drawAlignedCell(content, 410.0D, this.rowHeight + rowY, 470.0D, rowY, AppUtils.formatDecimal(item.unitPrice), this.regularFont, this.fontSize, 2, rowColor);
         rowY = this.yPosition;
         this.drawAlignedCell(content, 470.0D, this.rowHeight + rowY, 525.0D, rowY, "", this.regularFont, this.fontSize, 2, rowColor);
         rowY = this.yPosition;
         this.drawAlignedCell(content, 525.0D, this.rowHeight + rowY, 580.0D, rowY, AppUtils.formatDecimal(item.totalValue), this.regularFont, this.fontSize, 2, rowColor);
         // nextLine runs only when every cell has been drawn; if a cell throws, the cursor is not
         // advanced and the next item is drawn at the same position.
         this.nextLine();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the closing block under the last row: a grey rule, the item count at the left,
    * totalValor at x 470 and the order's grossValue at 580. Below come an optional surcharge line,
    * the freight line and a boxed grand total. The notes label goes back up to notesY, which is
    * recorded before those lines are drawn, so it sits beside them rather than under the box, and
    * the app name follows the notes.
    */
   public void drawOrderTotals(PdfContentByte content) {
      content.setGrayStroke(0.3F);
      // The rule is drawn grey at 0.3, offset 9 from yPosition, and the stroke is then reset to 0
      // for the text that follows.
      content.moveTo(7.0F, this.yPosition + 9);
      content.lineTo(this.getRightLimit(), this.yPosition + 9);
      content.stroke();
      content.setGrayStroke(0.0F);
      float countY = this.advanceYByInt(0);
      int count = this.itemCount;
      this.drawText(content, 10.0F, countY, VMApp.getQuantityString2(R.plurals.qtde_itens, count, count), 0, this.fontSize - 1, this.regularFont);
      this.drawText(content, 470.0F, this.yPosition, AppUtils.formatDecimal(this.totalValor), 2, this.fontSize, this.boldFont);
      this.drawText(content, 580.0F, this.yPosition, AppUtils.formatDecimal(this.pedido.grossValue), 2, this.fontSize, this.boldFont);
      int notesY = this.advanceYByInt(15);
      // Only a positive surchargeValue adds a line, showing surchargePercent formatted with the
      // pattern 0.## and the value. Zero or less adds nothing, and yPosition does not move for it.
      if (this.pedido.surchargeValue > 0.0D) {
         this.drawTextDefault(content, 580.0F, this.advanceYByInt(15),
                 String.format(this.context.getString(R.string.rel_acrescimo), AppUtils.formatWithPattern(this.pedido.surchargePercent, "0.##"),
                 AppUtils.formatDecimal(this.pedido.surchargeValue)), 2, this.fontSize);
      }

      this.drawText(content, 580.0F, this.nextLine(), this.context.getString(R.string.rel_vlr_frete) + AppUtils.formatDecimal(this.pedido.freightValue), 2, this.fontSize, this.regularFont);
      // Java evaluates the arguments left to right, so advanceYByInt(15) moves yPosition before
      // yPosition - 20 is read; the box runs from the new position to 20 less.
      this.drawBoxedCell(content, 470.0D, this.advanceYByInt(15), 580.0D, this.yPosition - 20, this.context.getString(R.string.total1) + AppUtils.formatCurrency(this.pedido.totalValue), this.boldFont, this.fontSize + 2);
      float notesLabelY = notesY;
      this.drawText(content, 10.0F, notesLabelY, VMApp.stringOf(R.string.observacao), 0, this.fontSize, this.regularFont);
      // yPosition then moves by whatever measureTextOffset returns for the notes drawn from x 10
      // with 500, so the app name at size 8 is placed after them.
      this.advanceYByFloat(this.measureTextOffset(content, 10.0F, notesLabelY, 500.0F, this.pedido.notes));
      this.drawTextDefault(content, 10.0F, this.yPosition, VMApp.getAppName(), 0, 8);
   }

   /**
    * Draws the customer and company block: a bordered rectangle fixed at x 7, y 660, 90 high, then
    * eight rows reserved with nextLine. The left column puts labels at x 10 and values at 80, and
    * the right column puts labels at 340 and values at 400. The order's company, carrier company,
    * charge and payment terms are loaded on first use and stored on the order. Any exception is
    * printed and ends the block, and the lines already drawn stay.
    */
   public final void drawCustomerBox(PdfContentByte content) {
      try {
         content.setLineWidth(0.8F);
         content.setGrayStroke(0.3F);
         content.rectangle(7.0F, 660.0F, this.getRightLimit() - 7, 90.0F);
         content.stroke();
         content.setGrayStroke(0.0F);
         // All eight row positions are taken up front so both columns can reuse them; emailY gets
         // a label only in the right column.
         int razaoY = this.nextLine();
         int cnpjY = this.nextLine();
         int ieY = this.nextLine();
         int emailY = this.nextLine();
         int emissaoY = this.nextLine();
         int validadeY = this.nextLine();
         int tipoFreteY = this.nextLine();
         int transportadoraY = this.nextLine();
         this.drawTextLine(content, 10.0F, razaoY, this.context.getString(R.string.rel_racao_social_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, cnpjY, this.context.getString(R.string.rel_cnpj_cfp_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, ieY, this.context.getString(R.string.rel_ie_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, emissaoY, this.context.getString(R.string.rel_emissao_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, validadeY, this.context.getString(R.string.rel_validade), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, tipoFreteY, this.context.getString(R.string.rel_tipo_frete), this.fontSize, this.regularFont);
         this.drawTextLine(content, 10.0F, transportadoraY, this.context.getString(R.string.rel_transportadora), this.fontSize, this.regularFont);
         Order2 order = this.pedido;
         if (order.company == null) {
            order.company = this.database.getEmpresa(order.companyId);
         }

         order = this.pedido;
         if (order.spareCompany == null) {
            order.spareCompany = this.database.getEmpresa2(order.companyTransportId);
         }

         order = this.pedido;
         if (order.charge == null) {
            order.charge = this.database.loadCharge(order.chargeId);
         }

         order = this.pedido;
         if (order.paymentTerms == null) {
            order.paymentTerms = this.database.loadCondPagto(order.paymentTermsId);
         }

         Customer customerInfo = this.customer;
         this.drawTextLine(content, 80.0F, razaoY, AppUtils.firstNonEmpty(customerInfo.name, customerInfo.tradeName), this.fontSize, this.boldFont);
         this.drawTextLine(content, 80.0F, cnpjY, this.customer.docNumber, this.fontSize, this.regularFont);
         this.drawTextLine(content, 80.0F, ieY, this.customer.stateRegistration, this.fontSize, this.regularFont);
         this.drawTextLine(content, 80.0F, emissaoY, this.pedido.orderDate.toDisplayString(), this.fontSize, this.regularFont);
         String validity = "";
         // Validity is shown only when getValidityDays() is positive and the order type is open:
         // 15 gives 15 followed by the dia_s text. Otherwise the value is blank.
         if (AppUtils.getValidityDays() > 0 && this.pedido.isOrderTypeOpen()) {
            validity = AppUtils.getValidityDays() + VMApp.stringOf(R.string.dia_s);
         }

         this.drawTextLine(content, 80.0F, validadeY, validity, this.fontSize, this.regularFont);
         String freightText;
         // Freight type C prints the cif text; any other value prints fob.
         if (this.pedido.freightType.equals("C")) {
            freightText = VMApp.stringOf(R.string.cif);
         } else {
            freightText = VMApp.stringOf(R.string.fob);
         }

         this.drawTextLine(content, 80.0F, tipoFreteY, freightText, this.fontSize, this.regularFont);
         Company2 carrier = this.pedido.spareCompany;
         String carrierName;
         if (carrier == null) {
            carrierName = "";
         } else {
            carrierName = carrier.name;
         }

         this.drawTextLine(content, 80.0F, transportadoraY, carrierName, this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, razaoY, this.context.getString(R.string.rel_cliente_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, cnpjY, this.context.getString(R.string.rel_cidade_3), this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, ieY, this.context.getString(R.string.rel_solicitante), this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, emailY, this.context.getString(R.string.rel_email_2), this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, emissaoY, this.context.getString(R.string.rel_cond_pagto), this.fontSize, this.regularFont);
         this.drawTextLine(content, 340.0F, validadeY, this.context.getString(R.string.rel_forma_cob_2), this.fontSize, this.regularFont);
         order = this.pedido;
         if (order.company == null) {
            order.company = this.database.getEmpresa(order.companyId);
         }

         order = this.pedido;
         if (order.charge == null) {
            order.charge = this.database.loadCharge(order.chargeId);
         }

         order = this.pedido;
         if (order.paymentTerms == null) {
            order.paymentTerms = this.database.loadCondPagto(order.paymentTermsId);
         }

         // If the company is still null after loading, an empty Company2 is stored on the order
         // before the right-column values are drawn.
         order = this.pedido;
         if (order.company == null) {
            order.company = new Company2();
         }

         // The firstNonEmpty of name and trade name is fitted to 35 characters by padAndTrim; the
         // next row joins the city and state code with a dash.
         this.drawTextLine(content, 400.0F, razaoY, AppUtils.padAndTrim(AppUtils.firstNonEmpty(this.pedido.getCompany().name, this.pedido.getCompany().tradeName), 35), this.fontSize, this.boldFont);
         this.drawTextLine(content, 400.0F, cnpjY, this.pedido.getCompany().cityName + " - " + this.pedido.getCompany().stateCode, this.fontSize, this.regularFont);
         // The value of this right-column row is left empty.
         this.drawTextLine(content, 400.0F, ieY, "", this.fontSize, this.regularFont);
         this.drawTextLine(content, 400.0F, emailY, this.pedido.getCompany().email, this.fontSize, this.regularFont);
         this.drawTextLine(content, 400.0F, emissaoY, this.pedido.paymentTerms.description, this.fontSize, this.regularFont);
         this.drawTextLine(content, 400.0F, validadeY, this.pedido.charge.description, this.fontSize, this.regularFont);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The title is centred at half of getRightLimit(). After the labels, a rule is drawn 4 below
    * yPosition, from x 7 to getRightLimit().
    */
   public final void drawItemsHeader(PdfContentByte content) {
      try {
         this.advanceYByInt(30);
         this.drawText(content, this.getRightLimit() / 2, this.yPosition, VMApp.stringOf(R.string.escopo_de_fornecimento), 1, this.fontSize + 2, this.boldFont);
         this.advanceYByInt(15);
         float headerY = this.nextLine();
         this.drawText(content, 10.0F, headerY, this.context.getString(R.string.rel_codigo), 0, this.fontSize, this.regularFont);
         this.drawText(content, 85.0F, headerY, this.context.getString(R.string.descricao), 0, this.fontSize, this.regularFont);
         // This extra label at 320 is drawn only when showSignature is set; renderPdf reads that
         // flag from the exibir_codigo_barras_pedido preference.
         if (this.showSignature) {
            this.drawTextDefault(content, 320.0F, headerY, VMApp.stringOf(R.string.cod_barras), 2, this.fontSize);
         }

         this.drawText(content, 340.0F, headerY, this.context.getString(R.string.res_unid), 0, this.fontSize, this.regularFont);
         // Numeric labels use alignment 2 at 410, 470 and 580, the right edges of the quantity,
         // unit price and total cells in drawOrderItemRow.
         this.drawText(content, 410.0F, headerY, this.context.getString(R.string.qtde), 2, this.fontSize, this.regularFont);
         this.drawText(content, 470.0F, headerY, this.context.getString(R.string.vlr_unit), 2, this.fontSize, this.regularFont);
         this.drawText(content, 580.0F, headerY, this.context.getString(R.string.vlr_total), 2, this.fontSize, this.regularFont);
         this.advanceYByInt(7);
         content.setGrayStroke(0.3F);
         content.moveTo(7.0F, this.yPosition + 4);
         content.lineTo(this.getRightLimit(), this.yPosition + 4);
         content.stroke();
         content.setGrayStroke(0.0F);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the top block, each line taken with nextLine: the seller's name in bold at size 12,
    * then the configured alias, both phones and the email. A centred title and the print date at
    * size fontSize - 2 follow. A sellerId of 0 builds a Seller from the config's userName instead
    * of loading one from the database, and the result is stored on the order.
    */
   @Override
   public void drawHeader(PdfContentByte content) {
      try {
         Order2 order = this.pedido;
         long sellerId = order.sellerId;
         if (sellerId == 0L) {
            order.seller = new Seller(this.customer.userName);
         } else {
            order.seller = this.database.loadSellerById(sellerId);
         }

         // Seller and contact lines are right-aligned at getRightLimit().
         this.drawText(content, this.getRightLimit(), this.nextLine(), this.pedido.getSeller().fullName(), 2, 12, this.boldFont);
         this.drawTextDefault(content, this.getRightLimit(), this.nextLine(), this.customer.alias, 2, this.fontSize);
         this.drawTextDefault(content, this.getRightLimit(), this.nextLine(), this.customer.phone + " " + this.customer.phone2, 2, this.fontSize);
         this.drawTextDefault(content, this.getRightLimit(), this.nextLine(), this.customer.email, 2, this.fontSize);
         this.advanceYByInt(15);
         float titleY = this.nextLine();
         String title;
         // Pending orders get the rel_pedido_n_2 title and all other types get
         // rel_proposta_comercial_2; both are formatted with orderNumber.
         if (this.pedido.isOrderTypePending()) {
            title = String.format(this.context.getString(R.string.rel_pedido_n_2), this.pedido.orderNumber);
         } else {
            title = String.format(this.context.getString(R.string.rel_proposta_comercial_2), this.pedido.orderNumber);
         }

         this.drawText(content, this.getRightLimit() / 2, titleY, title, 1, this.fontSize + 2, this.boldFont);
         float dateX = this.getRightLimit();
         float dateY = this.advanceYByInt(0);
         Date now = new Date();
         String printDate = "";

         try {
            // If formatting fails, the date is printed as an empty string.
            printDate = DateFormat.format("dd/MM/yyyy kk:mm:ss", now).toString();
         } catch (Exception e) {
         }

         this.drawText(content, dateX, dateY, printDate, 2, this.fontSize - 2, this.regularFont);
         this.nextLine();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the stream even when rendering fails: any exception is printed, and the stream holds
    * whatever was written, possibly nothing.
    */
   @Override
   public ByteArrayOutputStream renderPdf(Context context, Order2 pedido, DatabaseHelper database, VMApp app) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      this.pedido = pedido;
      this.database = database;
      this.context = context;
      // A new Document, the fonts and the config object from AppUtils.getConfig are set up for
      // each call and reach every draw method through fields.
      this.document = new Document();
      this.loadFonts();
      this.customer = AppUtils.getConfig(this.context);
      int rowIndex = 0;
      // Two preferences, both false by default, control the extra header label (showSignature) and
      // the brand suffix with its brand loading (showTotals).
      this.showSignature = Prefs.getBoolean("exibir_codigo_barras_pedido", false);
      this.showTotals = Prefs.getBoolean("imprimir_marca_produto_na_venda", false);

      try {
         PdfWriter pdfWriter = PdfWriter.getInstance(this.document, stream);
         this.document.addAuthor(context.getString(R.string.cliente));
         this.document.addCreationDate();
         this.document.addProducer();
         this.document.addTitle(context.getString(R.string.pedido_n_1) + pedido.orderNumber);
         this.document.open();
         PdfContentByte contentByte = pdfWriter.getDirectContent();
         this.drawImage();
         List<OrderItem3> items = database.loadOrderItems(pedido.orderId);

         // Each item gets its product if it has none, gets its grades only when the product has
         // active status and, with showTotals, gets its brand cached once per brandId. A brand
         // that is not found becomes a new Brand named with the sem_marca text, so later rows
         // still find an entry.
         for (OrderItem3 item : items) {
            if (item.material == null) {
               item.material = database.getProduct(item.materialId);
            }

            Product product = item.material;
            if (product != null && product.isActiveStatus()) {
               item.grades = database.getPedidoGrades(item.itemId);
            }

            Product brandProduct = item.material;
            if (brandProduct != null && this.showTotals && !this.cache.containsKey(brandProduct.brandId)) {
               Brand brand = database.getMarca(item.material.brandId);
               if (brand == null) {
                  brand = new Brand();
                  brand.name = VMApp.stringOf(R.string.sem_marca);
               }

               this.cache.put(item.material.brandId, brand);
            }
         }

         // With forceRender, this.pedido is set to pedido.copy() and resetTotals runs on that copy
         // with the loaded items; maxDecimalPlaces below still reads the argument pedido.
         if (this.forceRender) {
            Order2.OrderUtil.resetTotals(this.pedido = pedido.copy(), items);
         }

         // fontSize2 takes maxDecimalPlaces for the items and the quantity-decimal setting and is
         // used as the quantity's decimal count; spacing takes the price-decimal setting.
         this.fontSize2 = pedido.maxDecimalPlaces(items, AppUtils.getQuantityDecimals());
         this.spacing = AppUtils.getPriceDecimals();
         final int sortOrder = AppUtils.getReportItemOrder();
         // 1: sequence, 2: reference, 3: description, 4: numeric reference
         Collections.sort(items, new Comparator<OrderItem3>() {
            @Override
            public int compare(OrderItem3 first, OrderItem3 second) {
               int result = 0;
               if (sortOrder == 1) {
                  // A sortOrder outside 1 to 4 returns 0 for every pair, and because
                  // Collections.sort is stable the loaded order is kept.
                  result = first.sequence - second.sequence;
               } else if (sortOrder == 2) {
                  result = first.material.reference.compareToIgnoreCase(second.material.reference);
               } else if (sortOrder == 3) {
                  result = first.material.description.compareToIgnoreCase(second.material.description);
               } else if (sortOrder == 4) {
                  // The long difference is reduced to -1, 0 or 1 instead of being cast to int,
                  // which could wrap for large values. References 12 and 3 give 9, so 3 sorts
                  // first, whereas sortOrder 2 compares the text and puts 12 first.
                  long difference = AppUtils.toLong(first.material.reference) - AppUtils.toLong(second.material.reference);
                  int sign = 1;
                  if (difference < 0L) {
                     sign = -1;
                  } else if (difference <= 0L) {
                     sign = 0;
                  }

                  result = sign;
               }

               return result;
            }
         });

         this.itemCount = 0;
         this.totalQuantidade = 0.0D;
         this.totalValor = 0.0D;
         this.drawHeader(contentByte);
         this.drawCustomerBox(contentByte);
         this.drawItemsHeader(contentByte);
         this.advanceYByInt(7);

         // rowIndex starts at 0, so the first row uses evenRowColor.
         for (OrderItem3 item : items) {
            this.drawOrderItemRow(contentByte, item, rowIndex);
            ++rowIndex;
         }

         this.drawOrderTotals(contentByte);
         this.document.close();
         pdfWriter.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return stream;
   }
}
