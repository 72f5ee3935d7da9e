/*
 * Hides the name column of the sales summary and checks the PDF without it. A sale is saved, and
 * the summary screen's design menu item opens DesignReportActivity. The row labelled with the name
 * string has its checkbox clicked and the layout is saved. The summary's PDF must then keep the
 * 37.50 total but show neither the customer nor the "Cliente" heading.
 */
package com.lannotro.vendas.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.vendas.drawer.DesignReportActivity;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sales.db.DatabaseHelper;

/** "Colunas do relatório": a column hidden on DesignReportActivity is left out of the report's PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReportDesignTest {

    @Test
    public void hiddenColumnIsLeftOutOfThePdf() throws Exception {
        MainActivity main = AppStart.start();
        Reports.sale(DatabaseHelper.getInstance(main));
        HomeLstVendasSinteticoFragment screen = Reports.openFromDrawer(main, HomeLstVendasSinteticoFragment.class);

        shadowOf(screen).clickMenuItem(R.id.action_design_report_vendas_sint);
        // The design screen is started by the menu item and then opened with that same intent, so
        // it gets whatever extras the summary passed.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        DesignReportActivity design = AppStart.open(DesignReportActivity.class, intent);
        ListView columns = design.findViewById(R.id.lvRepDsn);
        for (int i = 0; i < columns.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row, so every row of the list is reached
            // even though none is laid out on screen.
            View row = columns.getAdapter().getView(i, null, columns);
            if (Reports.str(R.string.nome).equals(((TextView) row.findViewById(R.id.txt_report_col_nome)).getText().toString()))
                ((CheckBox) row.findViewById(R.id.chk_report_col_selec)).performClick();
        }
        shadowOf(design).clickMenuItem(R.id.action_save_report);

        String pdf = Reports.pdfText(Reports.share(screen, R.id.action_imprimir_vendas_sint, R.string.visualiar_pdf));
        assertTrue(pdf, pdf.contains("37.50"));
        assertFalse(pdf, pdf.contains(Reports.CUSTOMER) || pdf.contains("Cliente"));
    }
}
