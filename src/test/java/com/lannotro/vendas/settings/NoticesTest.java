/*
 * Checks notices in two ways. With one unread notice seeded on the server before each test, the
 * notices tab and NotifActivity both stay empty after a refresh. Separately,
 * FinanceQueries.applyOnlineLicense opens the new-online-version notice only when the licence
 * flags it. The refresh result is read from the toast it shows, polled for because it arrives
 * after background work.
 */
package com.lannotro.vendas.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.lannotro.vendas.NotifActivity;
import com.lannotro.vendas.drawer.AvisoNovaVersaoOnlineActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.start.Screens;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.testing.StandInServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.report.NotificationsFragment;
import app.util.FinanceQueries;

/**
 * The notices tab and NotifActivity. Notices come from the server for the licence's uid, which only an
 * activated licence gives (the licence stand-in refuses): on the trial the refresh brings none.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void seedNotice() throws Exception {
        // One unread notice addressed to "uid-1"; the first test expects it never to appear.
        server.seed("notificacoes", new JSONObject().put("sidnotif", "n1").put("assunto", "Nova versão")
                .put("msg", "Atualize o app").put("para", "uid-1").put("lido", "N")
                .put("dh_cadastro", "2026-12-01T10:00:00Z"));
    }

    @Test
    public void noticesTabAndScreenRefreshWithoutAnActivatedLicenceBringNothing() throws Exception {
        MainActivity main = AppStart.start();
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(4);
        // Tab index 4 holds NotificationsFragment, as the cast below requires; the looper is
        // flushed so the tab's fragment is attached before it is looked up.
        ShadowLooper.idleMainLooper();
        NotificationsFragment tab = (NotificationsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals(0, tab.adapter.getCount());
        assertEquals(View.VISIBLE, tab.emptyView.getVisibility());

        NotifActivity screen = AppStart.open(NotifActivity.class, new Intent(main, NotifActivity.class));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_atualizar_notif));
        // Polls for at most 60 seconds, sleeping 20 ms and flushing the main looper each round, so
        // that a toast posted from background work gets shown before the assertion reads it.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(screen.getString(R.string.processo_finalizado), ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.adapter.getCount());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        // The tab's adapter, loaded earlier, is still empty after the screen's refresh.
        assertTrue(tab.adapter.isEmpty());
    }

    @Test
    public void aLicenceForTheOldOnlineVersionOpensItsNotice() throws Exception {
        MainActivity main = AppStart.start();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
        // The loop just above drains every activity started during app start, so the null check
        // after "N" sees only what applyOnlineLicense launched.
        JSONObject licence = new JSONObject().put("dt_valido_ate", "2030-12-31").put("versao_online_ant", "N");
        FinanceQueries.applyOnlineLicense(licence);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // The same object with the flag set to "S" now launches AvisoNovaVersaoOnlineActivity.
        FinanceQueries.applyOnlineLicense(licence.put("versao_online_ant", "S"));
        ShadowLooper.idleMainLooper();
        Intent notice = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AvisoNovaVersaoOnlineActivity.class.getName(), notice.getComponent().getClassName());
        AvisoNovaVersaoOnlineActivity screen = AppStart.open(AvisoNovaVersaoOnlineActivity.class, notice);
        // Screens.texts gathers the texts under the content view; the expected value is the
        // notice's one line followed by "|".
        assertEquals("Uma nova versão online está disponível|", Screens.texts(screen.findViewById(android.R.id.content)));
    }
}
