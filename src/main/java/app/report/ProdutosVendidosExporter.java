/*
 * Supplies the sold-products report in three forms from one list of ProductItem entries. It offers
 * a spreadsheet written by SoldProductsReport to a temp file and a text receipt built by
 * ReceiptBuilder inside triple-backtick fences. The third form is a PDF drawn by
 * SalesItemsPdfReport into memory. Each method catches and prints its own exceptions and returns
 * whatever was produced up to that point.
 */
package app.report;

import android.content.Context;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeLstProdutosVendidosFragment;
import com.lannotro.vendas.global.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.export.order.SoldProductsReport;
import app.listener.ReportSource;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.sales.db.ProductItem;
import app.sales.db.ReportConfigStore;
import app.ui.AppHelpers;
import app.util.AppUtils;
import app.util.FileConstants;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfContentByte;

public class ProdutosVendidosExporter implements ReportSource {
   public final HomeLstProdutosVendidosFragment fragment;
   public final List salesList;
   public final Context context;

   public ProdutosVendidosExporter(HomeLstProdutosVendidosFragment fragment, List salesList, Context context) {
      this.fragment = fragment;
      this.salesList = salesList;
      this.context = context;
   }

   @Override
   public File getSpreadsheet() {
      File file = null;

      try {
         // The temp file goes in the shared dir with the report name as its prefix. If creating it
         // fails, null is returned; if writeFile fails, the file is returned with as much as was
         // written.
         file = File.createTempFile(VMApp.stringOf(R.string.rel_produtos_vendidos), FileConstants.SPREADSHEET_SUFFIX, AppUtils.getSharedDir());
         new SoldProductsReport(this.salesList, file).writeFile();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return file;
   }

   @Override
   public StringBuilder getText() {
      List items = this.salesList;
      VMApp app = VMApp.instance;
      String title = this.getTitle();
      ReceiptBuilder receipt = new ReceiptBuilder(items, 28, title);

      try {
         // Summary, column headers and company info come first, then each Company2 key of
         // itemsByCustomer with its items listed under it, then the print date.
         receipt.addSummary();
         receipt.addColumnHeaders();
         receipt.addCompanyInfo();

         for (Company2 company : receipt.itemsByCustomer.keySet()) {
            receipt.addCustomerHeader(company);

            for (ProductItem item : receipt.itemsByCustomer.get(company)) {
               receipt.addItemLine(item);
            }
         }

         receipt.addPrintDate();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The rendered lines are appended as they are between the fences; if adding a section fails,
      // the sections added before it are still rendered.
      StringBuilder builder = AppHelpers.newBuilderOf("```");

      for (String line : receipt.document.render()) {
         builder.append(line);
      }

      return builder.append("```");
   }

   @Override
   public String getTitle() {
      return VMApp.stringOf(R.string.produtos_vendidos_analitico);
   }

   @Override
   public String getFileName() {
      return VMApp.stringOf(R.string.rel_produtos_vendidos);
   }

   @Override
   public ByteArrayOutputStream getPdf() {
      DatabaseHelper.getInstance(this.fragment.getApplicationContext());
      SalesItemsPdfReport report = new SalesItemsPdfReport();
      Context reportContext = this.context;
      List items = this.salesList;
      VMApp application = (VMApp) this.fragment.getApplication();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      report.context = reportContext;
      report.document = new Document();
      report.loadFonts();
      (report.empresaInfo = new ReportConfigStore(reportContext)).loadFieldsFromJson("3");

      try {
         PdfWriter writer = PdfWriter.getInstance(report.document, stream);
         report.document.addAuthor(VMApp.stringOf(R.string.quard_sistemas_de_informacao));
         report.document.addCreationDate();
         report.document.addProducer();
         report.document.open();
         PdfContentByte content = writer.getDirectContent();
         // Drawing runs in this order: header, column titles, one row per item each followed by
         // nextLine, then totals; the document is closed before the writer.
         report.drawHeader(content);
         report.drawColumnTitles(content);
         report.nextLine();

         for (ProductItem item : (List<ProductItem>) items) {
            report.drawItemRow(content, item);
            report.nextLine();
         }

         report.drawTotals(content);
         report.document.close();
         writer.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return stream;
   }
}
