package app.export.order;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import java.io.File;

/**
 * Base report that puts a version line in the sheet before the data rows. The version value
 * defaults to "1".
 */
public class VersionReport extends CursorReport {

    public String version = "1";

    public VersionReport(File path, String user, String cfop) {
        super(path, user);
    }

    @Override
    public void writeHeader() {
        // Writes the version label and the version number in the current row
        i.p.l_2 format = new i.p.l_2(i.p.l_2.p, 10, i.p.l_2.r, false);
        i.p.k_2 writer = new i.p.k_2(format);
        String text = VMApp.getResourceString(R.string.versao1);
        try {
            writer.w(i.n.a.d);
        } catch (i.p.p_2 e) {
        }
        f.e.b.b.j.b.v1(sheet, 0, rowIndex, text, writer);
        f.e.b.b.j.b.v1(sheet, 1, rowIndex, version, writer);
        rowIndex++;
    }
}
