/*
 * Holds a birthday as year, month and day numbers, parses it from an ISO date-time string, shows
 * it as day plus month name, and keeps a birthday reminder per company in the event store.
 * Scheduling collects the company's events of type "A", works out the next occurrence, deletes
 * those with another date and cancels their alarms, then saves a new event starting at 08:00. It
 * reloads that event by id and sets a wake-up alarm, plus an earlier one when a notification lead
 * time is set.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.common.CommonUtils;
import app.sales.db.Company2;
import app.sales.db.EventType;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.lannotro.vendas.reminder.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayDate {

    public int day;
    public int month;
    public int year;
    public Company2 person;

    /**
     * All-zero fields mean no birthday; toDisplayString detects this through their sum.
     */
    public BirthdayDate() {
        this.day = 0;
        this.month = 0;
        this.year = 0;
    }

    public BirthdayDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Parses a full ISO date-time string (yyyy-MM-ddTHH:mm:ss). Only date part is used. */
    public static BirthdayDate fromIsoDate(String s) {
        // Only the part before "T" is used; with at least three dash-separated fields they become
        // year, month and day, otherwise an all-zero date comes back, and a non-numeric field
        // makes Integer.parseInt throw.
        if ((s = AppUtils.padAndTrim(s.split("T")[0], 10)).split("-").length > 2) {
            String year = AppUtils.padWith(AppUtils.truncate(s.split("-")[0], 4), '0', 4);
            String month = AppUtils.padWith(AppUtils.truncate(s.split("-")[1], 2), '0', 2);
            String day = AppUtils.padWith(AppUtils.truncate(s.split("-")[2], 2), '0', 2);
            return new BirthdayDate(
                    Integer.parseInt(year),
                    Integer.parseInt(month),
                    Integer.parseInt(day));
        }
        return new BirthdayDate();
    }

    /** Returns a display string like "15 fev", or "Nenhum" if no birthday is set. */
    public String toDisplayString() {
        String string;
        try {
            if ((this.year + this.month + this.day) == 0) {
                string = VMApp.stringOf(R.string.nenhum);
            } else {
                // Month is read as 1-based, so month 2 picks index 1 of the month-name array;
                // month 0 with a nonzero day goes out of bounds and the catch returns an empty
                // string.
                String month = VMApp.instance.getApplicationContext().getResources().getStringArray(R.array.item_month)[this.month - 1];
                string = String.format("%s %s", this.day, month);
            }
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    public void scheduleAnniversaryReminder(Company2 person) {

        Context context = VMApp.instance.getApplicationContext();
        final EventStore store = new EventStore(context);
        final long companyId = person.companyId;
        final List<OrderState> companyEvents = store.getEventsByCompany(companyId);
        List<OrderState> birthdayEvents = new ArrayList<>();
        EventType birthdayType = store.findOrCreateType("A");

        for (OrderState event : companyEvents) {
            // Birthday events are the ones whose type id equals that of the type found or created
            // under code "A".
            if (event.typeId == birthdayType.id) {
                birthdayEvents.add(event);
            }
        }

        // Next occurrence of the birthday
        Calendar c = Calendar.getInstance();
        // Starts from the current moment and swaps in day and month, so the year is the current
        // one and the time of day stays the current time.
        c.set(Calendar.DAY_OF_MONTH, this.day);
        c.set(Calendar.MONTH, this.month - 1); // Java calendar starts month at 0

        // Ignore the hour
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // A date already behind the reference moment moves to the next year, so c holds the next
        // occurrence.
        if (now.getTimeInMillis() > c.getTimeInMillis()) {
            c.add(Calendar.YEAR, 1);
        }
        // Remove birthday events whose date no longer matches
        for (OrderState event : birthdayEvents) {
            // Only birthday events whose stored millis equal c's exactly are kept; every other one
            // is deleted and its alarm cancelled.
            if (event.timeRange.date.getTime() != c.getTimeInMillis()) {
                store.deleteEvent(event.id);
                CommonUtils.cancelAlarm(event.id);
            }
        }

        Date date = c.getTime();
        OrderState event = new OrderState();
        event.timeRange.setMillis(date.getTime());
        event.typeId = store.findOrCreateType("A").id;
        event.reasonId = store.findOrCreateReason("N").id;
        event.statusId = store.findOrCreateStatus("A").statusId;
        // Later split on ':' into hour 8 and minute 0 for the alarm time.
        event.startTime = "08:00";
        event.companyId = person.companyId;
        event.description = String.format(
                VMApp.stringOf(R.string.aniversario_de_s),
                person.displayNameTrade());

        store.saveEvent(event);
        // The id is read after saving and used from here on.
        long id = event.id;

        Context ctx = VMApp.instance.getApplicationContext();
        // Reloads the saved event by its new id; if it is not found, no alarm is set.
        OrderState event2 = new EventStore(ctx).getEvent(id);
        if (event2 != null) {
            Calendar now2 = Calendar.getInstance();
            AlarmManager ALARM_MANAGER = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(ctx, AlarmReceiver.class);
            intent.putExtra("idev", id);
            // A distinct action and request code per event id keep each event's PendingIntent
            // separate, so one event's alarm does not replace another's.
            intent.setAction(String.valueOf(id));
            PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, (int) id, intent, 0);
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(event2.timeRange.date.getTime());
            int hour;
            try {
                // A start time that fails to parse falls back to hour 0; the minute below does the
                // same.
                hour = Integer.parseInt(event2.startTime.split(":")[0]);
            } catch (Exception e) {
                hour = 0;
            }
            alarm.set(Calendar.HOUR_OF_DAY, hour);
            int minute;
            try {
                minute = Integer.parseInt(event2.startTime.split(":")[1]);
            } catch (Exception e) {
                minute = 0;
            }
            alarm.set(Calendar.MINUTE, minute);
            alarm.set(Calendar.SECOND, 0);
            alarm.set(Calendar.MILLISECOND, 0);
            // Any earlier alarm for this id is cancelled before the new one is set.
            CommonUtils.cancelAlarm(id);
            // An alarm time that has already passed moves one year ahead.
            if (alarm.getTimeInMillis() < System.currentTimeMillis()) {
                alarm.add(Calendar.YEAR, 1);
            }
            try {
                ALARM_MANAGER.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), alarmIntent);
            } catch (Exception e) {
                // If setting the alarm throws, the method stops here and no lead-time alarm is
                // set.
                return;
            }
            int barekDuration = CommonUtils.getNotificationLeadTime();
            if (barekDuration > 0) {
                // The lead time is subtracted in milliseconds, e.g. 3600000 turns an 08:00 alarm
                // into 07:00; it is scheduled only while that time is still ahead.
                alarm.setTimeInMillis(alarm.getTimeInMillis() - barekDuration);
                if (alarm.getTimeInMillis() > now2.getTimeInMillis()) {
                    CommonUtils.cancelAlarm(event2.id);
                    CommonUtils.scheduleAlarm(true, alarm, event2.id);
                }
            }
        }
    }
}
