/*
 * Registers or cancels a daily repeating alarm that delivers an event id to AlarmReceiver.
 * scheduleAlarm does the work and can be called statically. The activity form reads the hour and
 * minute from default preferences, with 08:00 as the fallback. It then cancels and re-registers
 * the alarm for the id in its extras and closes itself at once.
 */
package com.lannotro.vendas.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppHelpers;

import java.util.Calendar;

public class AlarmScheduler extends AppCompatActivity {

    public static void scheduleAlarm(Context ctx, boolean isActive, int alarmHours, int alarmMinutes, int alarmSeconds, long alarmId) {
        Context context = ctx.getApplicationContext();
        if(isActive) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.putExtra("idev", alarmId);
            // The action makes each event id a distinct PendingIntent even though all use request
            // code 0. The idev extra does not count when matching, and AlarmReceiver reads the id
            // from the action.
            myIntent.setAction(String.valueOf(alarmId));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

            Calendar calendar = AppHelpers.calendarWithFields(Calendar.SECOND, alarmSeconds, Calendar.MILLISECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, alarmHours);
            calendar.set(Calendar.MINUTE, alarmMinutes);

            // If the time has already passed today, for example 08:00 when it is 10:30, the first
            // trigger moves to 08:00 tomorrow and then repeats daily.
            if(calendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis())
                calendar.add(Calendar.HOUR, 24);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.setAction(String.valueOf(alarmId));
            // Cancellation finds the alarm by the same component, action and request code; the
            // different flags and the missing extra do not affect the match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
    
    public int alarmHours, alarmMinutes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an idev extra the id stays 0.
        Long idf = 0L;
        Bundle extra = getIntent().getExtras();
        if (extra != null) idf = extra.getLong("idev");

        alarmHours = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("preference_alarm_hours", 8);
        alarmMinutes = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("preference_alarm_minutes", 0);

        // Cancelling first clears any alarm already set for this id before the new one is
        // registered.
        scheduleAlarm(this, false, alarmHours, alarmMinutes, 0, idf);
        scheduleAlarm(this, true, alarmHours, alarmMinutes, 0, idf);

        finish();
    }
}
