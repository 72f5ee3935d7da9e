/*
 * Follows the app's start from a fresh install: the intro whose done button opens the main screen,
 * and the main screen on a first and second start. On those starts it checks the drawer groups,
 * the start tab, the scheduled job and the alarms it arms, and the trial licence banner. It also
 * covers the bottom tabs and the drawer header actions. shownTab() idles the looper and returns
 * the resumed fragment in the main container. title() reads a dialog's title and is shared with
 * the other tests of this package.
 */
package com.lannotro.vendas.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannotro.backup.google.GDriveConfigurarActivity;
import com.lannotro.intro.CustomIntro;
import com.lannotro.vendas.WebViewActivity;
import com.lannotro.vendas.drawer.HomeUsuarioEdicaoActivity;
import com.lannotro.services.InitVMService;
import com.lannotro.vendas.ComprarGlobalActivity;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.pedido.LoginActivity;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.drawer.menu.MenuGroup;
import app.report.AgendaFragment;
import app.report.FinanFragment;
import app.report.FinanceFragment;
import app.report.NotificationsFragment;
import app.report.PedidoListFragment;
import app.report.StartFragment;
import app.sales.db.AppConfig;
import app.util.AppUtils;

/** The start: the intro of a fresh install, then the main screen with its drawer, tabs and licence banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @Test
    public void freshInstallShowsTheIntroWhoseDoneOpensTheMainScreen() {
        AppStart.host();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On a fresh install the login screen's next activity is the intro, not the main screen.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        CustomIntro intro = AppStart.open(CustomIntro.class, next);
        // The pager id is looked up by name at runtime rather than through R.
        androidx.viewpager.widget.ViewPager pager = intro.findViewById(intro.getResources()
                .getIdentifier("view_pager", "id", intro.getPackageName()));
        // The intro has three pages, so index 2 below is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.texts(pager), Screens.texts(pager).contains(intro.getString(R.string.controle_de_financas_e_vendas)));
        // Moving to the last page is what makes the done button show with its "done" text.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        TextView done = intro.findViewById(R.id.done);
        assertEquals(intro.getString(R.string.feito), done.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // Done must both finish the intro and start the main screen.
        assertTrue(intro.isFinishing());
        Intent main = Shadows.shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppStart.open(MainActivity.class, main);
    }

    @Test
    public void mainScreenShowsItsDrawerGroupsStartTabAndTrialOnTheFirstAndSecondStart() {
        MainActivity first = AppStart.start();
        assertMainScreen(first);

        List<String> jobs = new ArrayList<>();
        // Each pending job is recorded as "id class" so the check can match id and service
        // together.
        for (JobInfo job : ((JobScheduler) first.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            jobs.add(job.getId() + " " + job.getService().getClassName());
        }
        // Job 3 must be the one running InitVMService.
        assertTrue(jobs.toString(), jobs.contains("3 " + InitVMService.class.getName()));
        // the job it runs arms the daily and periodic alarms
        Robolectric.buildService(InitVMService.class).create().get().onHandleWork(new Intent());
        List<String> alarms = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(
                (android.app.AlarmManager) first.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
            // An alarm whose intent names a component is recorded by its class, and one without a
            // component by its action.
            alarms.add(fired.getComponent() == null ? fired.getAction() : fired.getComponent().getShortClassName());
        }
        // Sorted so the comparison does not depend on the order the alarms were armed in.
        java.util.Collections.sort(alarms);
        assertEquals(Arrays.asList("com.lannotro.backup.google.GDriveBackupScheduleReceiver",
                "com.lannotro.vendas.reminder.AlarmTitulosReceiver", "com.lannotro.vendas.reminder.AvisoFimLicencaReceiver",
                "com.lannotro.vendas.reminder.QuestReceiver"), alarms);

        // the first run's 45-day trial, shown by the licence banner and its buy button
        assertEquals(45, AppConfig.daysSinceStart());
        assertEquals(first.getString(R.string.avaliacao), ((TextView) first.findViewById(R.id.txt_aviso_versao)).getText().toString());
        View buy = first.findViewById(R.id.btn_comprar);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent purchase = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(ComprarGlobalActivity.class.getName(), purchase.getComponent().getClassName());
        AppStart.open(ComprarGlobalActivity.class, purchase);

        // A second start through the login goes straight to the main screen, since the intro was
        // already shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity second = AppStart.open(MainActivity.class, next);
        assertMainScreen(second);
        // The trial licence type and its 45 days are kept on the second start.
        assertEquals("T", AppConfig.current().licenseType);
        assertEquals(45, AppConfig.daysSinceStart());
    }

    /**
     * Checks the seven drawer group titles in order, that the expandable list shows the same
     * count, and that the start tab is shown.
     */
    private static void assertMainScreen(MainActivity main) {
        List<String> groups = new ArrayList<>();
        for (MenuGroup g : main.drawerPresenter.sections) groups.add(g.title);
        assertEquals(Arrays.asList("Início", "Comercial", "Relatórios", "Cadastros", "Suporte", "Outras opções", "Versão online"), groups);
        assertEquals(7, main.menuList.getExpandableListAdapter().getGroupCount());
        assertEquals(StartFragment.class, shownTab(main).getClass());
    }

    /**
     * Idles so a pending fragment transaction commits. It then requires a fragment in the
     * container that is resumed, not merely added.
     */
    private static Fragment shownTab(MainActivity main) {
        ShadowLooper.idleMainLooper();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertNotNull(f);
        assertTrue(f.isResumed());
        return f;
    }

    @Test
    public void eachBottomTabOpensItsScreen() {
        MainActivity main = AppStart.start();
        TabHost tabs = main.findViewById(R.id.bottomBar);
        // (Robolectric's TabHost keeps the tabs in itself, not as indicator views.)
        for (int i = 0; i < 5; i++) assertNotNull(Shadows.shadowOf(tabs).getSpecByTag(String.valueOf(i)));
        // The finance tab shows one of two fragments depending on a setting, so the expected class
        // follows the same choice.
        Class<?> finance = AppUtils.isFinancePanelUsed() ? FinanFragment.class : FinanceFragment.class;
        List<Class<?>> expected = Arrays.asList(PedidoListFragment.class, finance, AgendaFragment.class,
                NotificationsFragment.class, StartFragment.class);
        for (int i = 0; i < expected.size(); i++) {
            // Tabs are visited in the order 1, 2, 3, 4 and 0, matching the expected list. For i =
            // 4, (4 + 1) % 5 is tab 0, the start tab, so switching back to it is checked last.
            tabs.setCurrentTab((i + 1) % 5);
            assertEquals(expected.get(i), shownTab(main).getClass());
        }
    }

    @Test
    public void headerActionsOpenTheirDialogsAndScreens() {
        MainActivity main = AppStart.start();
        // The drawer header click must show the represented-company selection dialog.
        main.navDrawer.performClick();
        assertEquals(main.getString(R.string.selecionar_representada), title(Screens.shownDialog()));
        Screens.shownDialog().dismiss();

        // no sellers yet: no seller switch
        assertEquals(View.GONE, main.findViewById(R.id.img_menu_drawer_troca_vennd).getVisibility());

        main.findViewById(R.id.img_menu_drawer_dados_rep).performClick();
        assertEquals(main.getString(R.string.compartilhar_dados), title(Screens.shownDialog()));
        Screens.shownDialog().dismiss();

        main.findViewById(R.id.img_menu_drawer_config).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The user edit screen is started for a result with request code 1004, and receives the
        // configured customer id as the idusuario extra.
        assertEquals(1004, edit.requestCode);
        assertEquals(HomeUsuarioEdicaoActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(AppUtils.getConfig(main).customerId, edit.intent.getLongExtra("idusuario", -1));
        AppStart.open(HomeUsuarioEdicaoActivity.class, edit.intent);

        main.findViewById(R.id.img_menu_drawer_backup).performClick();
        Intent backup = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GDriveConfigurarActivity.class.getName(), backup.getComponent().getClassName());
        AppStart.open(GDriveConfigurarActivity.class, backup);

        main.findViewById(R.id.txt_termos_uso).performClick();
        Intent terms = Shadows.shadowOf(main).getNextStartedActivity();
        // The terms link opens the web view on the bundled terms.html asset, passed as the URL
        // extra.
        assertEquals("file:///android_asset/termos.html", terms.getStringExtra("URL"));
        AppStart.open(WebViewActivity.class, terms);
    }

    /**
     * Returns the text of a dialog's title view. It fails when no dialog is shown, using the same
     * id choice as DrawerEntriesTest.dialogName, and the other start tests use it.
     */
    static String title(android.app.Dialog dialog) {
        assertNotNull("a dialog is shown", dialog);
        View t = dialog.findViewById(dialog instanceof androidx.appcompat.app.AlertDialog
                ? androidx.appcompat.R.id.alertTitle
                : dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        return ((TextView) t).getText().toString();
    }
}
