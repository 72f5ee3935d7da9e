/*
 * Drives the visit agenda end to end in Robolectric. An event is stored for the current month, and
 * the agenda fragment's month action opens the event list activity. That list's print action must
 * then start a viewer for a PDF whose first page holds the event's description. The PDF is located
 * afterwards as the newest .pdf file in the app's shared directory.
 */
package com.lannotro.vendas.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import com.lannotro.vendas.drawer.ListaEventos;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.Wait;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;

import app.report.AgendaFragment;
import app.util.AppUtils;

/** The visit agenda PDF: agenda tab → the month's event list → print. */
@RunWith(RobolectricTestRunner.class)
public class VisitAgendaPdfTest {

    @Test
    public void theMonthsVisitsPrintToAPdf() throws Exception {
        MainActivity main = AppStart.start();
        Calendar day = Calendar.getInstance();
        // Day 1 of the current month keeps the event inside the month the event list shows,
        // whatever day the test runs.
        day.set(Calendar.DAY_OF_MONTH, 1);
        Agenda.addEvent(main, "Visita ao cliente", day, "10:30", "11:00");

        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(3);
        // Idling the main looper lets the tab switch commit its fragment, so frame_container holds
        // the AgendaFragment cast on the next line.
        ShadowLooper.idleMainLooper();
        AgendaFragment agenda = (AgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.action_evento_mes));
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        ListaEventos list = AppStart.open(ListaEventos.class, open);
        Wait.until(() -> list.eventAdapter.getCount() > 0);
        assertEquals("Visita ao cliente", list.eventAdapter.getItem(0).description);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_imprimir_eventos));
        // The viewer may be started from the activity or from the application context, so both are
        // only peeked, without consuming them; the next lines then take the intent from whichever
        // one holds it.
        Wait.until(() -> Shadows.shadowOf(list.getApplication()).peekNextStartedActivity() != null
                || Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Intent view = Shadows.shadowOf(list).getNextStartedActivity();
        if (view == null) view = Shadows.shadowOf(list.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("application/pdf", view.getType());

        File pdf = null;
        for (File f : AppUtils.getSharedDir().listFiles())
            if (f.getName().endsWith(".pdf") && (pdf == null || f.lastModified() >= pdf.lastModified())) pdf = f;
        assertNotNull(pdf);
        PdfReader reader = new PdfReader(pdf.getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        // The extracted text is the failure message, so a mismatch shows what the page actually
        // held.
        assertTrue(text, text.contains("Visita ao cliente"));
    }
}
