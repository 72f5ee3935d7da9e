/*
 * Base for reports whose header is a single version line. writeHeader puts a bold Arial label from
 * string resources in column 0 and the version field, default "1", in column 1 of the current row.
 * It then advances rowIndex so later rows start below.
 */
package app.export.order;

import app.common.CommonUtils;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;

import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

public abstract class VersionReport extends CursorReport {

    public String version = "1";

    public VersionReport(File path, String user, String cfop) {
        super(path, user);
    }

    @Override
    public void writeHeader() {
        // Writes the version label and the version number in the current row
        WritableFont format = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false);
        WritableCellFormat cellFormat = new WritableCellFormat(format);
        String text = VMApp.getResourceString(R.string.versao1);
        try {
            cellFormat.setAlignment(jxl.format.Alignment.LEFT);
        } catch (WriteException e) {
        }
        CommonUtils.trySendStringWithListener(sheet, 0, rowIndex, text, cellFormat);
        CommonUtils.trySendStringWithListener(sheet, 1, rowIndex, version, cellFormat);
        // Advancing rowIndex keeps the header row to itself, so rows written afterwards start on
        // the next line.
        rowIndex++;
    }
}
