/*
 * Shows the active profile's customers whose birthdays fall in a chosen month-day range, and lets
 * the user share a greeting, schedule reminders, edit the message template or print a report.
 * onCreate builds the month navigator and list, then loadBirthdays runs LoadEventsTask, which
 * queries the database off the UI thread and fills BirthdayAdapter in onResult. Month buttons, the
 * menu filters and the label refresh all change the shared startDate/endDate fields and then call
 * loadBirthdays again. UpdateCalendarTask and the print action read whatever the adapter currently
 * holds, so they act on the last loaded range.
 */
package com.lannotro.vendas.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotro.vendas.CircleImageView;
import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui2.DateFilterDialog;
import app.ui2.DateRangeListener;
import app.sales.db.AppConfig;
import app.sales.db.DatabaseHelper;
import app.sales.db.Company2;
import app.sales.db.Prefs;
import app.sales.db.Customer;
import app.dialogs.AlertBuilder;
import app.dialogs.CompanyHistDialog;
import app.dialogs.ConfirmCheckDialog;
import app.dialogs.TagHolderDialog;
import app.core.period.MonthPeriod;
import app.report.AniversarioProgressListener;
import app.report.BirthdayComparator;
import app.report.BirthdayMessageSaver;
import app.report.BirthdayRefreshClickListener;
import app.report.BirthdayReportTask;
import app.report.CreditRepository;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.BirthdayDate;
import app.util.FileConstants;
import app.ui.AppHelpers;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import tasks.BackgroundTask;
import tasks.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HomeLstAniversariosActivity extends AppCompatActivity {

	/**
	 * Caches a row's child views; it is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public ImageView avatarView;
		public TextView codeView;
		public TextView nameView;
		public TextView dateView;
		public View shareButton;
	}

	/**
	 * One list row. dayKey is the month-day number from toMonthDayKey, and dateText is the label
	 * shown in the row.
	 */
	public class BirthdayItem {
		public Company2 company = null;
		public int dayKey = 0;
		public String dateText = "";
	} // end BirthdayItem

	/**
	 * settings is read once, at construction, and every share message built from this adapter uses
	 * it.
	 */
	public class BirthdayAdapter extends ArrayAdapter<BirthdayItem> {

		public final Context context;
		public Customer settings;

		public BirthdayAdapter(Context ctx) {
			super(ctx, 0);
			context = ctx;
			settings = AppUtils.getCurrentConfig();
		}

		@Override
		public View getView(int i, View view, ViewGroup container) {
			final BirthdayItem item = getItem(i);
			// A null item returns the incoming view unchanged, which may itself be null.
			if (item == null)
				return view;

			final ViewHolder holder;
			// Rows are inflated only when there is no recycled view; otherwise the holder comes
			// back from the tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_aniv, container, false);

				holder = new ViewHolder();
				holder.avatarView = (CircleImageView) view
						.findViewById(R.id.img_aniv_badge_cliente);
				holder.codeView = view.findViewById(R.id.txt_aniv_cod);
				holder.nameView = view.findViewById(R.id.txt_aniv_nome);
				holder.dateView = view.findViewById(R.id.aniv_data);
				holder.shareButton = view.findViewById(R.id.btn_share);

				view.setTag(holder);

			} else
				holder = (ViewHolder) view.getTag();

			RequestCreator request = Picasso.get()
					.load(Company2.mediaFile(item.company.companyId));
			request.placeholder(R.drawable.img_avatar_vazio);
			request.into(holder.avatarView, null);
			// Listeners are set again on every bind because recycled rows must point at the item
			// now in this position.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast holds because onCreate builds the adapter with the activity itself
					// as its context.
					CompanyHistDialog dialog = new CompanyHistDialog(
							(Activity) context, item.company.companyId, null);
					dialog.dialog.show();
				}
			});

			holder.codeView.setText(item.company.reference);
			holder.nameView
					.setText(item.company.displayNameTrade());
			holder.dateView.setText(item.dateText);
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Context ctx = context;
					Company2 company = item.company;
					String email = company.email;

					String messageText = CreditRepository
							.buildBirthdayMessage(settings, company);

					// Sends plain text through a chooser, with the customer's e-mail as the single
					// recipient and an empty subject.
					Intent mailer = new Intent();
					mailer.setType("text/plain");
					mailer.setAction(Intent.ACTION_SEND);
					mailer.putExtra(Intent.EXTRA_SUBJECT, "");
					mailer.putExtra(Intent.EXTRA_TEXT, messageText);
					mailer.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
					ctx.startActivity(Intent.createChooser(mailer,
							ctx.getString(R.string.compartilhar)));

				}
			});

			return view;
		}

	}

	/**
	 * startDay and endDay must be set before the task runs; loadBirthdays does this.
	 */
	public class LoadEventsTask extends BackgroundTask {

		public AppDate startDay;
		public AppDate endDay;

		// Builds an MMDD key so birthdays can be compared regardless of year
		public int toMonthDayKey(String isoDate) {
			int result = 1;

			try {
				final String s = AppUtils.padAndTrim(isoDate.split("T")[0],
						10);
				final String[] ss = s.split("-");
				result = Integer.parseInt(AppUtils.padWith(
						AppUtils.truncate(ss[1], 2), '0', 2)
						+ AppUtils.padWith(
								AppUtils.truncate(ss[2], 2), '0', 2));

			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			return result;
		}

		@Override
		public Object runInBackground() {

			// Keys ignore the year, so a range crossing New Year (for example 1220 to 110) can
			// match no row, because start is greater than end.
			final int startDayKey = toMonthDayKey(startDay.toDateString());
			final int endDayKey = toMonthDayKey(endDay.toDateString());

			DatabaseHelper db = DatabaseHelper
					.getInstance(VMApp.instance
							.getApplicationContext());
			SQLiteDatabase dbx = db.getReadableDatabase();
			ArrayList<BirthdayItem> result = new ArrayList<>();
			// Rows with a birth date shorter than ten characters are excluded in SQL, before any
			// parsing.
			String query = "select * from empresas where idperfil = ? and "
					+ " length(dt_aniv) >= 10";
			String balanceId = String.valueOf(AppUtils.getActiveProfileId());
			Cursor cursor = dbx.rawQuery(query, new String[] { balanceId });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						final String isoDate = cursor.getString(cursor
								.getColumnIndex("dt_aniv"));

						BirthdayItem item = new BirthdayItem();
						// The key is computed for every row, but the full record is read only for
						// rows inside the range.
						final int dayKey = toMonthDayKey(isoDate);
						item.dayKey = dayKey;
						if (dayKey >= startDayKey && dayKey <= endDayKey) {
							item.company = AppHelpers.readRecord(cursor,
									"idempresa", db);
							final String expr = item.company.observation;
							BirthdayDate d = BirthdayDate.fromIsoDate(expr);
							// The displayed date is parsed from the record's observation value,
							// not from the dt_aniv column used for filtering.
							item.dateText = d.toDisplayString();
							result.add(item);
						}

					} while (cursor.moveToNext());
				}
				// Sorting happens before the cursor closes. If the cursor is null, the task
				// returns an empty list.
				Collections.sort(result, new BirthdayComparator(this));
				cursor.close();
			}
			return result;
		}

		@Override
		public void onResult(Object result) {
			@SuppressWarnings("unchecked")
			List<BirthdayItem> ev = (List<BirthdayItem>) result;
			// The previous contents are replaced, not merged, and the empty-data label shows only
			// when nothing was found.
			adapter.clear();
			adapter.addAll(ev);
			adapter.notifyDataSetChanged();
			View view = findViewById(R.id.txt_sem_dados);
			view.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
					: View.GONE);
		}

		@Override
		public void onProgress(Object pr) {
		}
	} // end LoadEventsTask

	/**
	 * dlg must be assigned by the caller for progress and the final message to appear.
	 */
	public class UpdateCalendarTask extends BackgroundTask {

		public ProgressDialog dlg;

		@Override
		public Object runInBackground() {

			Boolean result = Boolean.TRUE;
			// Progress is published as i + 1, so after the last item it equals the adapter count.
			for (int i = 0; i < adapter.getCount(); i++) {

				BirthdayItem item = adapter.getItem(i);
				if (item == null)
					continue;

				BirthdayDate d = BirthdayDate
						.fromIsoDate(item.company.observation);
				Company2 c = item.company;

				if (c != null) {
					d.scheduleAnniversaryReminder(c);
					publishProgress(i + 1);

					// Cancel process ?
					if (cancelled) {
						result = Boolean.FALSE;
						break;
					}
				}

			} // end for

			return result;
		}

		@Override
		public void onResult(Object result) {
			ProgressDialog dlg = this.dlg;
			if (dlg == null)
				return;

			dlg.cancel();
			// The result message is shown only if the dialog has an owner activity.
			Activity activity = dlg.getOwnerActivity();
			if (activity != null)
				AppUtils.showMessage(activity,
						VMApp.resString(
								(Boolean) result ? R.string.agenda_atualizada
										: R.string.processo_cancelado1));
		}

		@Override
		public void onProgress(Object prog) {
			ProgressDialog dlg = this.dlg;
			if (dlg != null)
				dlg.setProgress((Integer) prog);
		}

	} // end UpdateCalendarTask

	/**
	 * Shares the navigator with the activity; each step re-derives the date range from it and
	 * reloads.
	 */
	public class MonthNavigationListener implements View.OnClickListener {
        public final HomeLstAniversariosActivity activity = HomeLstAniversariosActivity.this;

		public void refreshView() {

			monthLabel.setText(navigator.formatLabel());
			// startDate and endDate are reassigned from the navigator, replacing whatever range
			// the menu filters set.
			startDate = navigator.getStartDate();
			endDate = navigator.getEndDate();
			loadBirthdays();
		}

		@Override
		public void onClick(View view) {

			// Any click from a view other than prevButton moves forward.
			if (view == prevButton)
				navigator.previous();
			else
				navigator.next();

			refreshView();
		}
	}

	public ListView eventsList;
	public BirthdayAdapter adapter;
	public View prevButton;
	public View nextButton;
	public TextView monthLabel;
	public MonthPeriod navigator;

	public AppDate startDate;
	public AppDate endDate;

	public MonthNavigationListener monthListener = new MonthNavigationListener();

	/**
	 * A free license shows an alert and loads nothing. Otherwise a new task is made for each call
	 * with the current range objects.
	 */
	public void loadBirthdays() {

		if (AppConfig.isFreeLicense()) {
			AlertBuilder alert = new AlertBuilder(this);
			alert.dialog.show();
			return;
		}

		LoadEventsTask task = new LoadEventsTask();
		task.startDay = startDate;
		task.endDay = endDate;
		new TaskRunner.Worker().execute(task);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_lst_aniversarios);

		Bundle extras = getIntent().getExtras();
		// Starts from the current time unless the launching intent carries "timeinmillis".
		long timeinmillis = Calendar.getInstance().getTimeInMillis();
		if (extras != null && extras.containsKey("timeinmillis"))
			timeinmillis = extras.getLong("timeinmillis", 0);

		prevButton = findViewById(R.id.img_mes_left);
		monthLabel = findViewById(R.id.txt_mes);
		nextButton = findViewById(R.id.img_mes_right);

		adapter = new BirthdayAdapter(this);
		eventsList = findViewById(R.id.lvEventos);
		eventsList.setAdapter(adapter);

		// The navigator is seeded from that time, and its range becomes the initial filter.
		navigator = new MonthPeriod(timeinmillis, 2);
		startDate = navigator.getStartDate();
		endDate = navigator.getEndDate();

		prevButton.setOnClickListener(monthListener);
		nextButton.setOnClickListener(monthListener);
		monthLabel.setText(navigator.formatLabel());

		// Clicking the month label triggers the refresh listener, which wraps monthListener.
		View.OnClickListener refresh = new BirthdayRefreshClickListener(monthListener);
		monthLabel.setOnClickListener(refresh);

		loadBirthdays(); // Initial load

	} // end onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Add items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_lst_aniver, menu);

		return true;

	} // end onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_mudar_msg_aniv:

			String defaultTemplate = CreditRepository.defaultTemplate;
			// The saved template is used if there is one; otherwise the built-in default is used,
			// and it is also handed to the dialog.
			String template = Prefs.getString("modelo_msg_aniversario", defaultTemplate);
			String title = VMApp.resString(R.string.titulo_dialog_aniversario);
			// The placeholder names are joined into a legend so the user can see which tags the
			// template accepts.
			String legend = TextUtils.join(FileConstants.LIST_SEPARATOR, CreditRepository.placeholders);

			TagHolderDialog dlg = new TagHolderDialog(this, title, template,
					defaultTemplate, legend, 500,
					new BirthdayMessageSaver(this));

			dlg.show();

			return true;

		case R.id.action_incluir_agenda:

			// The confirmation hides its check box but requires it; on submit,
			// AniversarioProgressListener handles the reminder update.
			ConfirmCheckDialog cfg = new ConfirmCheckDialog(this);
			String ev = VMApp.resString(R.string.deseja_atualizar_a_agenda_deste_app_para_receber_notificacoes_dos_aniversarios_dos_clientes);
			cfg.messageView.setText(ev);
			cfg.setSubmitEnabled(true);
			cfg.submitButton.setText(getString(android.R.string.ok));
			cfg.setCheckVisible(false);
			cfg.setChecked(false);
			cfg.setRequireCheck(true);
			cfg.submitCallback = new AniversarioProgressListener(this);
			cfg.dialog.show();
			return true;

		case R.id.action_filto_dt_aniv_hoje:

			// Both ends become the start of today, so the key range is a single day, such as 307
			// to 307.
			startDate.date = AppDate.startOfToday();
			endDate.date = AppDate.startOfToday();
			loadBirthdays();
			return true;

		case R.id.action_filto_dt_aniv_ex:

			DateFilterDialog dlg1 = new DateFilterDialog(this);
			String sub = getString(R.string.filtro);
			dlg1.dialog.setTitle(sub);
			dlg1.setDateRange(startDate.date, endDate.date);
			dlg1.dateRangeListener = new DateRangeListener() {
				@Override
				public void onDateRangeChanged(View view, Date startDt, Date endDt) {

					@SuppressWarnings("deprecation")
					int year1 = startDt.getYear();
					int year2 = endDt.getYear();

					// Both dates must share a year because keys drop the year. Ranges like March
					// to May still work within one year.
					if (year1 != year2) {
						String msg = VMApp.resString(R.string.as_datas_devem_ser_do_mesmo_ano);
						AppUtils.showMessage(HomeLstAniversariosActivity.this, msg);

					} else {

						// The existing Date objects are changed in place, so the task reads the
						// new range through the same AppDate fields.
						startDate.date.setTime(startDt.getTime());
						endDate.date.setTime(endDt.getTime());
						loadBirthdays();
					}
				}
			};

			dlg1.dialog.show();
			return true;

		case R.id.action_imprimir_anivers: {

			// Snapshots the rows currently shown and hands them, with a temp PDF in the shared
			// directory, to the report task. If the file cannot be created, the error is printed
			// and no report starts.
			List<BirthdayItem> vals = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++)
				vals.add(adapter.getItem(i));
			try {
				File file = File.createTempFile(FileConstants.TMP, FileConstants.DOT_PDF,
						AppUtils.getSharedDir());
				new TaskRunner.Worker().execute(new BirthdayReportTask(this, file, vals));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}

		} // end switch

		// Unmatched menu ids are also reported as handled.
		return true;

	} // end onOptionsItemSelected

} // end HomeLstAniversariosActivity
