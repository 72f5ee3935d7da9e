/*
 * Follows the reminder chain from boot. With one title due today, the boot receiver must queue an
 * InitVMService job, the service's work must set alarms for at least three receivers, and firing
 * the titles alarm must post notification 7000 naming the client. A second test checks that
 * scheduling the daily alarm with its flag off removes the alarm that the same call with the flag
 * on set.
 */
package com.lannotro.vendas.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.lannotro.services.InitVMService;
import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.reminder.AlarmScheduler;
import com.lannotro.vendas.reminder.AlarmTitulosReceiver;
import com.lannotro.vendas.reminder.StartAlarmOnBoot;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import app.sales.db.BillTitle;
import app.sales.db.Company2;
import app.sales.db.DatabaseHelper;
import app.util.AppDate;

/** Reminders set at boot: StartAlarmOnBoot queues InitVMService, which sets the daily alarms; the titles alert fires. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @Test
    public void bootSchedulesTheDailyAlarmsAndTheTitlesAlertShowsTodaysDueTitle() throws Exception {
        MainActivity main = AppStart.start();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        Company2 client = new Company2();
        client.name = "Mercado Boa Vista";
        db.saveCompany(client);
        BillTitle title = new BillTitle();
        title.companyId = client.companyId;
        title.dueDate = AppDate.today();
        title.totalValue = 150;
        title.balance = 150;
        title.number = "100-1";
        // A title due today with an open balance, linked to the client through the companyId read
        // after saveCompany.
        db.saveTitulo(title);

        // boot: the receiver queues the start-up job
        JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears jobs queued at start-up, so only the boot receiver's job can satisfy the check
        // below.
        jobs.cancelAll();
        // The receiver is called directly with a boot intent; no broadcast is sent.
        new StartAlarmOnBoot().onReceive(main, new Intent(Intent.ACTION_BOOT_COMPLETED));
        boolean queued = false;
        for (JobInfo job : jobs.getAllPendingJobs())
            queued |= InitVMService.class.getName().equals(job.getService().getClassName());
        assertTrue(queued);

        // the job's work sets the alarms
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Clears alarms set during start-up, so every alarm found below comes from this service
        // run.
        Shadows.shadowOf(am).getScheduledAlarms().clear();
        // Builds and creates the service, then runs its work directly on the test thread.
        Robolectric.buildService(InitVMService.class).create().get().onHandleWork(new Intent());
        Set<String> receivers = new HashSet<>();
        ShadowAlarmManager.ScheduledAlarm titles = null;
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms()) {
            // Skips alarms that have no PendingIntent to read a target from.
            if (a.operation == null) continue;
            String name = Shadows.shadowOf(a.operation).getSavedIntent().getComponent().getClassName();
            // The simple class name of the target receiver, e.g. "a.b.QuestReceiver" gives
            // "QuestReceiver".
            receivers.add(name.substring(name.lastIndexOf('.') + 1));
            if (name.equals(AlarmTitulosReceiver.class.getName())) titles = a;
        }
        // The set is the assertion message, so a failure lists the receivers that were found.
        assertTrue(receivers.toString(), receivers.contains("AvisoFimLicencaReceiver"));
        assertTrue(receivers.toString(), receivers.contains("QuestReceiver"));
        assertNotNull(receivers.toString(), titles);

        // the titles alert lists today's due title
        titles.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(7000);
        assertNotNull(n);
        // The client's name must appear upper-cased in the expanded text.
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("MERCADO BOA VISTA"));
        // The notification must carry exactly one action button.
        assertEquals(1, n.actions.length);
    }

    @Test
    public void turningTheDailyReminderOffCancelsItsAlarm() {
        MainActivity main = AppStart.start();
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        Shadows.shadowOf(am).getScheduledAlarms().clear();

        // Both calls pass the same time arguments, so the only difference is the on/off flag.
        AlarmScheduler.scheduleAlarm(main, true, 8, 0, 0, 5);
        assertEquals(1, Shadows.shadowOf(am).getScheduledAlarms().size());
        AlarmScheduler.scheduleAlarm(main, false, 8, 0, 0, 5);

        // The off call must cancel the alarm the on call set, leaving none scheduled.
        assertTrue(Shadows.shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
