/*
 * Supplies a category report for export as a spreadsheet only, since the text and PDF forms return
 * null. The title joins a fixed label, the period's short label and the loader's group,
 * upper-cased, and also seeds the temp file name. getSpreadsheet writes the items into a new temp
 * file in the shared directory through AccountEntryReport.
 */
package app.report;

import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.export.order.AccountEntryReport;
import app.listener.ReportSource;
import app.util.AppUtils;
import app.util.FileConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public final class CategoriesExportSource implements ReportSource {
    public final MonthPeriod store;
    public final AccountLoader config;
    public final List items;

    public CategoriesExportSource(MonthPeriod store, AccountLoader config, List items) {
        this.store = store;
        this.config = config;
        this.items = items;
    }

    @Override
    public StringBuilder getText() {
        return null;
    }

    @Override
    public File getSpreadsheet() {
        File file = null;

        try {
            // createTempFile appends generated characters after the prefix, so the trailing
            // underscore from getFileName keeps them apart from the title.
            file = File.createTempFile(this.getFileName(), FileConstants.EXPORT_EXTENSION, AppUtils.getSharedDir());
            (new AccountEntryReport(this.items, file, this.getTitle())).writeFile();
        } catch (Exception e) {
            // Failures are only printed: the result is null if the file could not be created, or a
            // file whose writing did not finish.
            e.printStackTrace();
        }

        return file;
    }

    @Override
    public String getTitle() {
        // Example: period label Q1 and group loja give CATEGORIAS Q1 LOJA.
        return String.format("%s %s %s", "Categorias", this.store.shortLabel(), this.config.grupo).toUpperCase();
    }

    @Override
    public String getFileName() {
        return AppUtils.sanitizeFileName(this.getTitle()) + "_";
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        return null;
    }


}
