/*
 * Runs the app's startup chores once per enqueued job. It schedules the daily license check, the
 * 36-hour quest alarm, the daily backup, the NotifNaoLidasWorker work and the AlarmTitulosReceiver
 * daily alert, opens a warning screen when storage is low, initializes Maps and generates the
 * current year's recurrences. The steps run in order inside one try block, so an exception in any
 * step skips every later step while the schedules already made stay in place.
 */
package com.lannotro.services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.lannotro.backup.google.BackupScheduleIntent;
import com.lannotro.backup.google.GDriveBackupScheduleReceiver;
import com.lannotro.vendas.download.AvisoSemEspacoActivity;
import com.lannotro.vendas.reminder.AlarmTitulosReceiver;
import com.lannotro.vendas.reminder.AvisoFimLicencaReceiver;
import com.lannotro.vendas.reminder.QuestReceiver;
import com.lannotro.vendas.widget.NotifNaoLidasWorker;

import app.util.AppUtils;
import app.util.RecurrenceGenerator;

import java.util.Calendar;

/**
 * Initialization Service - runs the startup scheduling and checks, then stops itself.
 */
public class InitVMService extends JobIntentService {

	/** Extra flags of the enqueue intent (StartAlarmOnBoot, MainActivity): none. */
	public static final int defaultFlags = 0;

	/**
	 * Handle initialization work.
	 */
	@Override
	public void onHandleWork(Intent intent) {
		try {
			// Start timing for initialization
			AppUtils.startTiming("InitVMService", "InitVMService");

			// Schedule daily check for license expiration
			AvisoFimLicencaReceiver.scheduleNextCheck(Calendar.getInstance().getTimeInMillis(), 86400000L);

			// Set up 36-hour alarm for quest system
			QuestReceiver.scheduleAlarm(Calendar.getInstance().getTimeInMillis(), 1000L * 60 * 60 * 36);

			// Check available storage space
			if (AppUtils.getFreeSpaceKb() < 500) {
				// The activity is started from a service, which has no task of its own, so
				// FLAG_ACTIVITY_NEW_TASK is needed.
				Intent intentSemEspaco = new Intent(this, AvisoSemEspacoActivity.class);
				intentSemEspaco.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentSemEspaco);
			}

			// Cancel old backup schedules and reschedule
			BackupScheduleIntent.cancelBackupAlarm(getApplicationContext());
			GDriveBackupScheduleReceiver.scheduleDailyBackup();

			com.google.android.gms.maps.MapsInitializer.initialize(getApplicationContext());

			getApplicationContext();
			NotifNaoLidasWorker.scheduleWork(getApplicationContext());
			AlarmTitulosReceiver.scheduleDailyAlert(getApplicationContext());

			RecurrenceGenerator.generateForCurrentYear();

			// Log total initialization time
			AppUtils.logTiming("InitVMService");

		} catch (Exception e) {
			// Failures are only printed; the method still reaches stopSelf.
			e.printStackTrace();
		}

		// Service completes all initialization work and exits
		stopSelf();
	}
}
