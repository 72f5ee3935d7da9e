/*
 * Checks that the Excel export and the spreadsheet import agree. The first test exports the
 * customers and finds clientes.xls among the files attached to the share chooser. It then renames
 * the customer and imports the same file through a file picker result, which must restore the
 * exported name. The second test writes a small sheet by hand and checks which import type the
 * importer's dialog names. confirm() answers each confirmation and waits for the work it starts.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lannotro.vendas.ExportarExcelActivity;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.importar.ImportarCadastrosActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** "Exportar para Excel" writes the customers' workbook, and "Importar planilhas" reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ExcelRoundTripTest {

    @Test
    public void exportedCustomersAreImportedBack() throws Exception {
        MainActivity main = AppStart.start();
        // Storage permissions are granted first so neither the export nor the import stops to ask
        // for them.
        shadowOf(VMApp.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DatabaseHelper dh = DatabaseHelper.getInstance(main);
        Company2 c = Reports.customer(dh, Reports.CUSTOMER);

        ExportarExcelActivity export = Reports.openFromDrawer(main, ExportarExcelActivity.class);
        // Started activities are cleared so the next one read below is the chooser the export
        // opens.
        shadowOf(VMApp.instance).clearNextStartedActivities();
        export.clickExportar(null);
        confirm();
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser wraps the send intent, whose EXTRA_STREAM lists every file the export
        // attached.
        ArrayList<Uri> streams = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File workbook = null;
        for (Uri u : streams)
            if (u.getLastPathSegment().equals("clientes.xls")) workbook = Reports.fileOf(u);
        assertTrue(Reports.xlsText(workbook).contains(Reports.CUSTOMER));

        // The customer is renamed, so only the import can bring the exported name back.
        c.name = "Renomeado";
        dh.saveCompany(c);

        ImportarCadastrosActivity importer = Reports.openFromDrawer(main, ImportarCadastrosActivity.class);
        // The import asks for a file with ACTION_GET_CONTENT. The result handed back carries the
        // exported workbook's file Uri as the picked content.
        importer.clickImportarXls(null);
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(workbook)));
        // Reading the file happens before its confirmation dialog appears. The test therefore
        // settles, confirms and settles again before the database is read.
        Reports.settle();
        confirm();
        Reports.settle();
        assertEquals(Reports.CUSTOMER, dh.getEmpresa(c.companyId).name);
    }

    @Test
    public void aTaggedPriceTableSheetWithAShortThirdHeaderIsRecognised() throws Exception {
        MainActivity main = AppStart.start();
        shadowOf(VMApp.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File xls = new File(main.getCacheDir(), "tabela.xls");
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet sheet = book.createSheet("Tabela", 0);
        // The sheet has a header row and one data row. The first header carries the tag in
        // parentheses and the third is the short "Vlr".
        String[][] rows = {{"Código (3TP)", "Descrição", "Vlr", "Tab", "Nome tab"}, {"P1", "Caneta", "2.5", "T1", "Varejo"}};
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) sheet.addCell(new Label(c, r, rows[r][c]));
        // The workbook must be written and closed before the importer opens the file.
        book.write();
        book.close();

        ImportarCadastrosActivity importer = Reports.openFromDrawer(main, ImportarCadastrosActivity.class);
        importer.clickImportarXls(null);
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(xls)));
        Reports.settle();
        // The dialog's title must be the upper-cased label of import type 5.
        assertEquals(importer.getImportTypeLabel(5).toUpperCase(),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    /** Answers "yes" to the confirmation shown last and lets the task it starts finish. */
    private static void confirm() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The confirmation may be an AndroidX or a framework AlertDialog, and each has its own
        // getButton. Any other dialog type fails with a ClassCastException.
        if (d instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two settle rounds leave time for the task the confirmation starts and for what that task
        // posts back to the main thread.
        Reports.settle();
        Reports.settle();
    }
}
