/*
 * Supplies a titled list of rows to the report sharing flow as a spreadsheet only; the text and
 * PDF outputs return null. PriceTierReport writes the rows into a temporary .xls file in the
 * shared directory.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeCurbaABCActivity;

import app.export.order.PriceTierReport;
import app.listener.ReportSource;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ListReportFileSource implements ReportSource {
    public final String title;
    public final List rows;

    public ListReportFileSource(HomeCurbaABCActivity homeCurbaABCActivity, String title, List list) {
        this.title = title;
        this.rows = list;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getFileName() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppUtils.sanitizeFileName(this.title));
        // File.createTempFile puts generated digits after this prefix, so the file is named from
        // the sanitized title, an underscore, digits and .xls.
        sb.append("_");
        return sb.toString();
    }

    @Override
    public StringBuilder getText() {
        return null;
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        return null;
    }

    @Override
    public File getSpreadsheet() {
        File file = null;
        try {
            file = File.createTempFile(getFileName(), FileConstants.DOT_XLS, AppUtils.getSharedDir());
            new PriceTierReport(this.rows, file, this.title).writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
