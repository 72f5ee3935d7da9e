/*
 * Runnable that refreshes a CountdownView's day, hour, minute and second fields with the time left
 * until the next local midnight. It reposts itself on the owner's handler every second and never
 * stops itself.
 */
package app.dialogs;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CountdownRunnable implements Runnable {
	public final CountdownView owner;

	public CountdownRunnable(CountdownView countdownView) {
		owner = countdownView;
	}

	@Override
	public void run() {
		// Rescheduling happens before the work, so the countdown keeps ticking even when an update
		// throws.
		owner.handler.postDelayed(this, 1000);
		try {

			// tempo restante ate a proxima meia-noite
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			now.add(Calendar.DATE, 1);

			Date atual = now.getTime();
			Date date = new Date();

			if (date.after(atual)) {
				return;
			}

			// For example, at 22:30:15 the gap to midnight is 1:29:45, shown as 00 days, 01, 29
			// and 45. The days field stays 00 because the gap is under 24 hours.
			long diff = atual.getTime() - date.getTime();

			long days = diff / (24 * 60 * 60 * 1000);
			diff -= days * 24 * 60 * 60 * 1000;

			long hours = diff / (60 * 60 * 1000);
			diff -= hours * 60 * 60 * 1000;

			long minutes = diff / (60 * 1000);
			diff -= minutes * 60 * 1000;

			long seconds = diff / 1000;
			owner.dayText.setText(String.format(Locale.US, "%02d", days));
			owner.hourText.setText(String.format(Locale.US, "%02d", hours));
			owner.minuteText.setText(String.format(Locale.US, "%02d", minutes));
			owner.secondText.setText(String.format(Locale.US, "%02d", seconds));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
