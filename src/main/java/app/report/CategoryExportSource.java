/*
 * Exports a list of categories for one month period and account group as a spreadsheet report. The
 * report title and the temp-file prefix are both built from the period's short label and the
 * group. PDF and text forms are not produced and return null.
 */
package app.report;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.export.order.AccountEntryReport;
import app.core.period.AccountLoader;
import app.core.period.MonthPeriod;
import app.listener.ReportSource;
import app.util.FileConstants;
import app.util.AppUtils;

public final class CategoryExportSource implements ReportSource {
    /**
     * company holds the month period and user the account loader; getTitle reads the short label
     * from the first and grupo from the second.
     */
    public final MonthPeriod company;
    public final AccountLoader user;
    public final List categories;

    public CategoryExportSource(final MonthPeriod period,
                                final AccountLoader conta,
                                final List source) {
        company = period;
        user = conta;
        categories = source;
    }

    @Override
    public File getSpreadsheet() {
        // If creating the temp file throws, null is returned; if writing the report throws, the
        // already created file is still returned.
        File file = null;
        try {
            file = File.createTempFile(
                    getFileName(),
                    FileConstants.DOT_XLS,
                    AppUtils.getSharedDir());
            final AccountEntryReport report = new AccountEntryReport(
                    categories, file, getTitle());
            report.writeFile();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public String getTitle() {
        return String.format("%s %s %s",
                "Categorias", company.shortLabel(), user.grupo)
                .toUpperCase();
    }

    @Override
    public String getFileName() {
        // The sanitized title plus an underscore becomes the createTempFile prefix, and a
        // generated part follows it before the spreadsheet extension.
        return AppUtils.sanitizeFileName(getTitle()) + "_";
    }

    @Override
    public ByteArrayOutputStream getPdf() {
        return null;
    }

    @Override
    public StringBuilder getText() {
        return null;
    }
}
