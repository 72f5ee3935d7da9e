/*
 * Report source for the settlements list. It supplies a spreadsheet file, a PDF stream, a title
 * and a file name built from the same list, context and type. The title comes from the context's
 * activity title, and both the file name and the spreadsheet header are derived from it. No
 * plain-text form is provided.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import app.listener.ReportSource;
import app.export.order.ReceivableReport2;
import app.sales.db.DatabaseHelper;
import app.util.AppUtils;
import app.util.FileConstants;

import com.lannotro.vendas.drawer.HomeLstBaixasFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ReportFileBuilder implements ReportSource {
    public final Context context;
    public final List lista;
    public final String type;
    public final HomeLstBaixasFragment fragment;

    public ReportFileBuilder(HomeLstBaixasFragment homeLstBaixasFragment, Context context, List list, String type) {
        this.fragment = homeLstBaixasFragment;
        this.context = context;
        this.lista = list;
        this.type = type;
    }

    @Override
    public File getSpreadsheet() {
        ReceivableReport2 report;
        // If creating the temp file fails, null is returned. If writing fails after creation, the
        // file is still returned with whatever was written.
        File tempFile = null;
        try {
            tempFile = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            report = new ReceivableReport2(this.lista, tempFile, getTitle());
            report.writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    @Override
    public String getTitle() {
        // The context must be an Activity; any other Context makes this cast throw.
        return ((Activity) this.context).getTitle().toString();
    }

    @Override
    public String getFileName() {
        // The trailing underscore separates the title from the random part that createTempFile
        // adds to the prefix.
        return AppUtils.sanitizeFileName(getTitle()) + "_";
    }

    /**
     * type must not be null; the flag passed is true only when type equals "R".
     */
    @Override
    public ByteArrayOutputStream getPdf() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context);
        PagamentosPdfBuilder pagamentosPdfBuilder = new PagamentosPdfBuilder();
        pagamentosPdfBuilder.filterLabels = this.fragment.filterLabels;
        return pagamentosPdfBuilder.generatePdf(this.context, this.lista, databaseHelper, this.type.equals("R"));
    }

    @Override
    public StringBuilder getText() {
        // No text form of this report exists; callers receive null.
        return null;
    }

}
