/*
 * Exercises the agenda through the running main screen. An event added with Agenda.addEvent must
 * appear in the month grid on its day and set an alarm that posts a notification. Saving the
 * status list must keep a status's id, a Monday week start must not shift events, and tapping a
 * greyed cell must open the previous month's day. Tab 3 of the bottom bar is the agenda, whose
 * fragment exposes its CalendarView, and the grid is read as 6 rows of 7 cells after refreshCells.
 */
package com.lannotro.vendas.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TabHost;

import com.lannotro.vendas.drawer.MainActivity;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.reminder.AlarmReceiver;
import com.lannotro.vendas.testing.AppStart;
import com.lannotro.vendas.widget.calendar.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.dialogs.EventStatusDialog;
import app.report.AgendaFragment;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;

/** The agenda: an event added from the drawer's "agendamento" shows in the agenda tab and its reminder fires. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Test
    public void eventAddedFromTheDrawerShowsInTheAgendaAndItsReminderFires() throws Exception {
        MainActivity main = AppStart.start();
        // Tomorrow at the current time of day; the hour and minute are reset later, for the alarm
        // check.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Agenda.addEvent(main, "Visita ao cliente", day, "10:30", "11:00");

        // the agenda tab shows the event on its day
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        AgendaFragment agenda = (AgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        CalendarView calendar = agenda.calendarView;
        // Changes the month shown; refreshCells then reloads the cells' events.
        calendar.setDate(day); // tomorrow may fall in the next month
        calendar.refreshCells();
        OrderState shown = null;
        // Greyed cells of a neighbouring month can carry the same day number, so the last matching
        // event wins; the test only needs one cell on that day to hold the event.
        for (int r = 0; r < 6; r++)
            for (int d = 0; d < 7; d++)
                for (OrderState e : calendar.cells[r][d].events)
                    if (calendar.cells[r][d].dayOfMonth == day.get(Calendar.DAY_OF_MONTH)) shown = e;
        assertNotNull(shown);
        assertEquals("Visita ao cliente", shown.description);

        // its reminder is set for 10:30 that day; firing it posts the notification
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last alarm whose intent targets AlarmReceiver and ignores alarms for other
        // receivers.
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms())
            if (AlarmReceiver.class.getName().equals(Shadows.shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm = a;
        assertNotNull(alarm);
        // The expected trigger time is the event's day at exactly 10:30:00.000 local time, the
        // start hour that was entered.
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), alarm.getTriggerAtMs());
        // Sends the pending intent directly instead of advancing the clock, then lets the main
        // looper run what the send posts.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's notification is expected under id 1.
        Notification n = Shadows.shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals("Visita ao cliente", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void savingTheStatusListKeepsEachStatusCode() {
        MainActivity main = AppStart.start();
        EventStore store = new EventStore(main);
        // findOrCreateStatus returns the existing status for code "A" or creates it, so calling it
        // again after the save shows whether the row kept its id.
        long open = store.findOrCreateStatus("A").statusId;

        // the status list, opened from the event dialog and saved as it is
        new EventStatusDialog(main, null).saveButton.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(open, store.findOrCreateStatus("A").statusId);
    }

    @Test
    public void withMondayAsFirstDayAnEventShowsOnItsOwnDay() {
        MainActivity main = AppStart.start();
        // The value "2" is Calendar.MONDAY, stored as a string.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("firstDayOfWeek", "2").commit();
        Calendar day = Calendar.getInstance();
        // Only the year, month and day are set; the time of day stays the current one.
        day.set(2031, Calendar.MARCH, 12);
        Agenda.addEvent(main, "Visita ao cliente", day, "10:30", "11:00");

        CalendarView calendar = openAgenda(main, day);
        int shownOn = 0;
        for (int r = 0; r < 6; r++)
            for (int d = 0; d < 7; d++)
                if (!calendar.cells[r][d].events.isEmpty()) shownOn = calendar.cells[r][d].dayOfMonth;
        assertEquals(12, shownOn);
    }

    @Test
    public void tappingAGreyedDayOpensThePreviousMonthsDay() {
        MainActivity main = AppStart.start();
        Calendar march = Calendar.getInstance();
        march.set(2031, Calendar.MARCH, 1); // a Saturday: the first row starts with February's last days
        CalendarView calendar = openAgenda(main, march);
        // Cell [0][0] is the first cell of the first row, which holds a February day whenever
        // March 1 is not the first day of the week.
        Rect cell = calendar.cells[0][0].bounds;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the cell's centre make a single tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        // Idles past the double-tap timeout, so a single-tap handler that waits for that timeout
        // has already fired.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);

        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        Calendar tapped = Calendar.getInstance();
        // The expected date is February 2031 with the day number shown in the tapped cell; the
        // dialog title must be that date in the app's format.
        tapped.set(2031, Calendar.FEBRUARY, calendar.cells[0][0].dayOfMonth);
        assertEquals(DateFormat.format(main.getString(R.string.ee_dd_mmm_yyyy), tapped).toString(),
                Shadows.shadowOf(picker).getTitle().toString());
    }

    /** The agenda tab, showing the month of the given day. */
    private static CalendarView openAgenda(MainActivity main, Calendar month) {
        ((TabHost) main.findViewById(R.id.bottomBar)).setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        AgendaFragment agenda = (AgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        CalendarView calendar = agenda.calendarView;
        calendar.setDate(month);
        calendar.refreshCells();
        return calendar;
    }
}
