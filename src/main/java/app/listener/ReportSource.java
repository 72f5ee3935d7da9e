package app.listener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A report that ShareOptionsDialog can print, share as text, PDF or spreadsheet.
 */
public interface ReportSource {
    String getTitle();

    /** Prefix of the temporary file; at least three characters. */
    String getFileName();

    StringBuilder getText();

    ByteArrayOutputStream getPdf();

    File getSpreadsheet();
}
