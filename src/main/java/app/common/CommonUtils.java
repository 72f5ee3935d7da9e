/*
 * Gathers stateless static helpers that screens call directly. Access checks read the profile's
 * rows in acessos_itens. Reminders go through AlarmManager with one PendingIntent per event. The
 * finance sums build parameterised SQL whose IN lists come from placeholders. Several helpers
 * reach the application context and the database singleton through VMApp.instance, so the
 * application must already be running. Settlement bookings write account entries through
 * DatabaseHelper.saveLancamento, and the catalogue path loads shipping-list items and hands them
 * to PriceTableReport. Most helpers swallow failures and return a neutral value (false, "", 0 or
 * an empty list) instead of throwing.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.reminder.AlarmReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.sales.db.BillTitle;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentSettlement;
import app.sales.db.Permissions;
import app.sales.db.SiteAccessItem;
import app.sales.db.Transaction;
import app.sales.ui.EventStore;
import app.sales.ui.OrderState;
import app.util.AppDate;
import app.util.AppUtils;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.format.CellFormat;
import jxl.write.WritableSheet;

/**
 * Static helpers shared by the whole app: the user's access rules, runtime permissions, search
 * text, bitmaps and files, spreadsheet cells, event reminders, and the account/title sums of the
 * finance screens.
 */
public class CommonUtils {

	/**
	 * Every member is static; the protected constructor stops other packages from creating
	 * instances except through a subclass.
	 */
	protected CommonUtils() {
	}

	// ---------------------------------------------------------------- access rules

	/**
	 * True when the user's access profile does not grant the PERM_* key. The profile's own value
	 * in acessos_itens (synced from the manager's site) decides; a key without a row, or no access
	 * profile set, is not restricted.
	 */
	public static boolean isNotRecognized(String key) {
		// The database singleton carries the current profileId; a value of 0 or less means the
		// user has no access profile, so every key is allowed.
		DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
		if (db.profileId <= 0) {
			return false;
		}
		String value = null;
		// Looks up the value stored for this key and profile; only the first row is read if there
		// are several.
		Cursor cursor = db.getReadableDatabase().query("acessos_itens", new String[]{"valor"},
				"chave=? and idperfil=?", new String[]{key, String.valueOf(db.profileId)}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		if (value == null) {
			return false;
		}
		// Only the exact value "S" grants the key: "N", "s" or an empty string all count as
		// restricted, while a missing row was already treated as allowed above.
		return !"S".equals(value);
	}

	/** True when the user's access profile grants the key (the opposite of isNotRecognized). */
	public static boolean isPaymentMethodEnabled(String key) {
		return !isNotRecognized(key);
	}

	/** View.VISIBLE when the key is granted, View.GONE otherwise. */
	public static int visibilityFor(String key) {
		// Each call runs one database query, so a screen that checks many keys pays one query per
		// key.
		return isNotRecognized(key) ? android.view.View.GONE : android.view.View.VISIBLE;
	}

	// ---------------------------------------------------------------- runtime permissions

	/** True when every one of the Android permissions is granted. */
	public static boolean hasPermissions(Context context, String... permissions) {
		// A null context or permission array counts as granted, and so does an empty array,
		// because the loop then has nothing to reject.
		if (context == null || permissions == null) {
			return true;
		}
		for (String permission : permissions) {
			// Stops at the first permission that is not granted, so the order of the arguments
			// never changes the result.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean isWhatsAppInstalled() {
		return isPackageInstalled("com.whatsapp");
	}

	public static boolean isWhatsAppBusinessInstalled() {
		return isPackageInstalled("com.whatsapp.w4b");
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// getPackageInfo throws when the package is absent; any exception is taken to mean not
			// installed.
			VMApp.instance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- text

	/** Doubles single quotes so the text can sit inside a quoted SQL literal. */
	public static String escapeSql(String text) {
		// For example O'Brien becomes O''Brien, and null gives an empty string; values bound
		// through ? arguments do not need this.
		return text == null ? "" : text.replace("'", "''");
	}

	/**
	 * Strips accents (á → a, ç → c). With upperCase the result is also upper-cased; search
	 * columns are compared in this form.
	 */
	public static String removeAccents(String text, boolean upperCase) {
		if (text == null) {
			return "";
		}
		// NFD decomposition splits a letter such as é into e plus a combining mark, and \p{M}
		// deletes every mark, leaving the base letters.
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		// Locale.ROOT keeps the upper-casing independent of the device language, so the same text
		// always gives the same search key.
		return upperCase ? plain.toUpperCase(Locale.ROOT) : plain;
	}

	/** The file's name without its extension. */
	public static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that starts with a dot, such as .nomedia, whole;
		// report.tar.gz gives report.tar because only the last extension goes.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static int getColorById(int colorRes) {
		return ContextCompat.getColor(VMApp.instance.getApplicationContext(), colorRes);
	}

	// ---------------------------------------------------------------- dialogs

	/** Shows the lines in a scrollable, read-only message box. */
	public static void showMemoDialog(Activity activity, List<String> lines) {
		// Joins the lines with newlines and shows them through the text overload.
		showMemoDialog(activity, TextUtils.join("\n", lines));
	}

	public static void showMemoDialog(Activity activity, String text) {
		// Converts 16 dp to pixels with the screen density, e.g. 32 px at a density of 2.0.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		TextView view = new TextView(activity);
		view.setPadding(pad, pad, pad, pad);
		// Selectable text lets the user copy the message, and the ScrollView keeps long text
		// reachable inside the dialog.
		view.setTextIsSelectable(true);
		view.setText(text);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(view);
		new AlertDialog.Builder(activity).setView(scroll).setPositiveButton(android.R.string.ok, null).show();
	}

	/** Lists the items under a title; a tap is passed to the listener (may be null). */
	public static void showListDialog(Activity activity, List<String> items, String title, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(items.toArray(new String[0]), listener)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	// ---------------------------------------------------------------- bitmaps and files

	/** Decodes the image file scaled down by a power of two to about width × height. */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the image size into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size as long as halving once more still leaves both sides at or above
		// the target. Example: a 4000 × 3000 photo for 1000 × 700 goes to 2, then to 4 (1000 ×
		// 750), and stops there because 4000/8 is below 1000. An image already smaller than the
		// target keeps 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds must be switched off again, or the second decode would also return no
		// bitmap.
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// A multiple of 360 degrees, including 0 and -360, returns the same bitmap object without
		// copying it.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Builds a new rotated bitmap with filtering on; the source bitmap is left untouched and
		// still belongs to the caller.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the bitmap as JPEG; false when it could not be written. */
	public static boolean saveBitmapJpeg(Bitmap bitmap, File file, int quality) {
		if (bitmap == null) {
			return false;
		}
		// try-with-resources closes the stream on success and on failure; compress's result is
		// returned only after the stream is closed.
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Hex MD5 of the file's bytes, or "" when it cannot be read. */
	public static String computeMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			// Reads 8 KB blocks until the end of the stream, and each block updates the digest
			// with only the bytes actually read.
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x writes every byte as two lowercase hex digits, giving a 32-character string
				// for the 16-byte MD5 digest.
				hex.append(String.format(Locale.US, "%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// A missing file, a read error and a missing algorithm all give the same empty string,
			// so callers cannot tell them apart.
			return "";
		}
	}

	public static Uri getFileUri(File file) {
		return AppUtils.getFileUri(file);
	}

	/**
	 * Writes the pages of the PDF files, in order, into one PDF. The pages are copied as they are
	 * (text stays text), through the same PDF library the reports are written with.
	 */
	public static void mergePdfs(List<File> files, File output) throws IOException {
		com.lowagie.text.Document document = new com.lowagie.text.Document();
		try (OutputStream stream = new FileOutputStream(output)) {
			// PdfCopy is attached to the document before open() and copies page content as it is,
			// without redrawing it.
			com.lowagie.text.pdf.PdfCopy copy = new com.lowagie.text.pdf.PdfCopy(document, stream);
			document.open();
			for (File file : files) {
				com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(file.getPath());
				// PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages
				// inclusive.
				for (int i = 1; i <= reader.getNumberOfPages(); i++) {
					copy.addPage(copy.getImportedPage(reader, i));
				}
				// freeReader writes out and drops the copy's references to this reader, so its
				// memory can be released before the next file is opened.
				copy.freeReader(reader);
				reader.close();
			}
			// The document is closed inside the try, so the PDF is finished before
			// try-with-resources closes the file stream.
			document.close();
		} catch (com.lowagie.text.DocumentException e) {
			// DocumentException is wrapped so callers handle one exception type for both I/O and
			// PDF errors.
			throw new IOException(e);
		}
	}

	// ---------------------------------------------------------------- printer

	/** True when a Bluetooth printer is paired (a bonded device of the imaging class). */
	public static boolean findBondedPrinter(Context context) {
		try {
			// From Android 12 on, reading bonded devices needs the BLUETOOTH_CONNECT runtime
			// permission; without it the method answers false rather than calling into the
			// adapter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(context, Manifest.permission.BLUETOOTH_CONNECT)) {
				return false;
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// No adapter (a device without Bluetooth) and Bluetooth switched off both count as no
			// printer.
			if (adapter == null || !adapter.isEnabled()) {
				return false;
			}
			Set<BluetoothDevice> devices = adapter.getBondedDevices();
			if (devices == null) {
				return false;
			}
			for (BluetoothDevice device : devices) {
				if (device.getBluetoothClass() != null
						&& device.getBluetoothClass().getMajorDeviceClass() == android.bluetooth.BluetoothClass.Device.Major.IMAGING) {
					return true;
				}
			}
			// Otherwise any bonded device at all still gives true, and only an empty bond list
			// gives false, so the imaging check never turns a non-empty list into false.
			return !devices.isEmpty();
		} catch (Exception e) {
			// Any exception raised by the Bluetooth calls gives false.
			return false;
		}
	}

	// ---------------------------------------------------------------- spreadsheet cells

	public static void trySendString(WritableSheet sheet, int col, int row, String value) {
		// A null string is written as an empty label, so the cell still exists.
		addCell(sheet, new Label(col, row, value == null ? "" : value));
	}

	public static void trySendStringWithListener(WritableSheet sheet, int col, int row, String value, CellFormat format) {
		addCell(sheet, new Label(col, row, value == null ? "" : value, format));
	}

	public static void trySend(WritableSheet sheet, int col, int row, double value) {
		// Qualified in full because Number alone would resolve to java.lang.Number.
		addCell(sheet, new jxl.write.Number(col, row, value));
	}

	public static void trySendWithListener(WritableSheet sheet, int col, int row, double value, CellFormat format) {
		addCell(sheet, new jxl.write.Number(col, row, value, format));
	}

	public static void trySendWithDate(WritableSheet sheet, int col, int row, Date value, CellFormat format) {
		// A null date becomes an empty text cell, since a DateTime cell needs a value.
		if (value == null) {
			trySendString(sheet, col, row, "");
			return;
		}
		// The cell stores the moment as a spreadsheet date, and the format decides how it is
		// displayed.
		addCell(sheet, new DateTime(col, row, value, format));
	}

	private static void addCell(WritableSheet sheet, WritableCell cell) {
		try {
			// Write errors are printed and dropped, so one bad cell never stops the rest of the
			// export.
			sheet.addCell(cell);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- event reminders

	private static PendingIntent reminderIntent(Context context, long eventId, int flags) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The action is the event id because PendingIntents are matched by intent fields such as
		// the action and not by extras. With request code 0 for every event, the action is what
		// keeps one event's alarm from replacing another's.
		intent.setAction(String.valueOf(eventId));
		// The id also travels as the long extra idev.
		intent.putExtra("idev", eventId);
		// FLAG_IMMUTABLE is added on every call, since Android 12 and later require a mutability
		// flag on PendingIntents.
		return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Cancels the reminder of the agenda event. */
	public static void cancelAlarm(long eventId) {
		Context context = VMApp.instance.getApplicationContext();
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Rebuilding the PendingIntent with the same action and component matches the one the
		// alarm was set with.
		PendingIntent pending = reminderIntent(context, eventId, PendingIntent.FLAG_UPDATE_CURRENT);
		if (manager != null) {
			manager.cancel(pending);
		}
		// Cancelling the PendingIntent as well invalidates it, so it can no longer be sent by
		// anyone who still holds it.
		pending.cancel();
	}

	/**
	 * Sets the reminder of the agenda event at the given moment (RTC_WAKEUP when wakeUp, else RTC),
	 * replacing the one set before for the event.
	 */
	public static void scheduleAlarm(boolean wakeUp, Calendar when, long eventId) {
		Context context = VMApp.instance.getApplicationContext();
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			// An alarm set with a PendingIntent equal to an earlier one replaces that alarm; set()
			// lets the system deliver it inexactly.
			manager.set(wakeUp ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, when.getTimeInMillis(),
					reminderIntent(context, eventId, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * How long before an agenda event its early reminder goes off, in milliseconds (the agenda
	 * setting "lembrete antecipado do evento"; one hour when not set, 0 = none).
	 */
	public static int getNotificationLeadTime() {
		String value = app.sales.db.RegistryStore.readString(
				app.sales.db.RegistryStore.RegistryKey.AGENDA_TEMPO_PRE_NOTIFICACAO, "3600000");
		try {
			// Spaces around the number are ignored. Any non-numeric value gives 0, the same as no
			// early reminder, and values above Integer.MAX_VALUE (about 24.8 days) also fail to
			// parse.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Sets the reminder of the agenda event at its date and start time, if that is still ahead. */
	public static void scheduleReminder(long eventId) {
		Context context = VMApp.instance.getApplicationContext();
		OrderState event = new EventStore(context).getEvent(eventId);
		if (event == null) {
			// An event that no longer exists has its pending reminder removed instead of set.
			cancelAlarm(eventId);
			return;
		}
		scheduleReminder(context, event);
	}

	private static void scheduleReminder(Context context, OrderState event) {
		Calendar when = Calendar.getInstance();
		// Only the date part matters, because the time fields are overwritten below.
		when.setTime(event.timeRange.date);
		int hour = 0, minute = 0;
		try {
			// Expects startTime as H:mm. "14:30" gives 14:30. For "9" the hour is parsed before
			// parts[1] fails, giving 09:00. A null or non-numeric time leaves 00:00.
			String[] parts = event.startTime.split(":");
			hour = Integer.parseInt(parts[0].trim());
			minute = Integer.parseInt(parts[1].trim());
		} catch (Exception ignored) {
			// "00:00" when the time is missing or malformed
		}
		when.set(Calendar.HOUR_OF_DAY, hour);
		when.set(Calendar.MINUTE, minute);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		// A moment at or before now is skipped: nothing is set, and an alarm already set for the
		// event is left in place.
		if (when.getTimeInMillis() <= System.currentTimeMillis()) {
			return;
		}
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			// Always RTC_WAKEUP here, unlike scheduleAlarm, which lets the caller choose.
			manager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
					reminderIntent(context, event.id, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/** Sets again the reminders of all events from today on (after a change or a restore). */
	public static void rescheduleAllReminders(Context context) {
		Context app = context.getApplicationContext();
		Calendar today = Calendar.getInstance();
		// Starting at midnight keeps today's events whose time has not yet passed;
		// scheduleReminder drops the ones already past.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		for (OrderState event : new EventStore(app).getEventsFrom(today)) {
			// Each event reuses the same action-matched PendingIntent, so running this twice
			// replaces alarms rather than doubling them.
			scheduleReminder(app, event);
		}
	}

	// ---------------------------------------------------------------- accounts and titles

	private static String placeholders(List<Long> ids, List<String> args) {
		// Builds one ? per id and appends the id to args in the same order. Example: ids [3, 7]
		// give "?,?" and add "3" and "7". Callers must add their other arguments in the order
		// their ? marks appear in the final SQL. An empty list gives an empty string, which the
		// callers guard against.
		StringBuilder marks = new StringBuilder();
		for (Long id : ids) {
			if (marks.length() > 0) {
				marks.append(',');
			}
			marks.append('?');
			args.add(String.valueOf(id));
		}
		return marks.toString();
	}

	private static double sumQuery(SQLiteDatabase db, String sql, List<String> args) {
		double value = 0;
		// Reads the first column of the first row; when there is no row the result stays 0.
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}
			cursor.close();
		}
		return value;
	}

	/**
	 * Balance of the accounts (credits minus debits, transfers between them left out) of the
	 * entries dated up to and including the date; only reconciled ones when asked.
	 */
	public static double getBalanceForAccounts(SQLiteDatabase db, List<Long> accountIds, boolean reconciledOnly, AppDate upTo) {
		// A null or empty account list answers 0 without running a query.
		if (accountIds == null || accountIds.isEmpty()) {
			return 0;
		}
		List<String> args = new ArrayList<>();
		// Credits (R) add and debits (D) subtract. Any other tipo gives NULL, which sum skips, and
		// ifnull turns no rows into 0. Rows with origem SNO are left out. Example: R 100, D 30 and
		// an SNO credit of 50 give 70.
		String sql = "select ifnull(sum(case l.tipo when 'R' then l.vlr_lanc when 'D' then -l.vlr_lanc end), 0) "
				+ "from contas_lanc l where l.idconta in (" + placeholders(accountIds, args) + ") and l.origem <> 'SNO'";
		if (reconciledOnly) {
			sql += " and l.conciliado = 'S'";
		}
		if (upTo != null) {
			// strftime('%s') turns both dates into Unix seconds, so they compare as numbers; the
			// date argument comes after the IN ids, matching its place in the SQL.
			sql += " and strftime('%s', l.dt_lanc) <= strftime('%s', ?)";
			args.add(upTo.toDateString());
		}
		return sumQuery(db, sql, args);
	}

	/** Balance of one account over all its entries. */
	public static double getAccountBalance(SQLiteDatabase db, long accountId, boolean reconciledOnly) {
		List<Long> ids = new ArrayList<>();
		ids.add(accountId);
		// Passing null as the date skips the date filter.
		return getBalanceForAccounts(db, ids, reconciledOnly, null);
	}

	public static double getAccountBalance(DatabaseHelper db, long accountId, boolean reconciledOnly) {
		return getAccountBalance(db.getReadableDatabase(), accountId, reconciledOnly);
	}

	/** Open balance of the user's titles due up to the date: receivables plus, payables minus. */
	public static double getOpenTitlesTotal(DatabaseHelper db, long userId, AppDate upTo) {
		List<String> args = new ArrayList<>();
		args.add(String.valueOf(userId));
		// upTo is used directly, so it must not be null here.
		args.add(upTo.toDateString());
		return sumQuery(db.getReadableDatabase(),
				"select ifnull(sum(case t.tipo when 'D' then -t.vlr_saldo else t.vlr_saldo end), 0) from titulos t "
						+ "where t.idusuario = ? and t.status = 'AB' and strftime('%s', t.dt_vencim) <= strftime('%s', ?)", args);
	}

	/** The accounts that count in the totals (somar = "S"), in display order. */
	public static List<Conta> getActiveAccounts(DatabaseHelper db) {
		List<Conta> active = new ArrayList<>();
		for (Conta conta : db.getContas()) {
			// Only an exact "N" leaves an account out; a null or any other somar value counts, and
			// the order is whatever getContas returns.
			if (!"N".equals(conta.somar)) {
				active.add(conta);
			}
		}
		return active;
	}

	/** Entries of the accounts dated between start and end, inclusive, oldest first. */
	public static ArrayList<Transaction> getLancamentosBetween(DatabaseHelper db, List<Long> accountIds, AppDate start, AppDate end) {
		ArrayList<Transaction> entries = new ArrayList<>();
		if (accountIds == null || accountIds.isEmpty()) {
			return entries;
		}
		List<String> args = new ArrayList<>();
		String sql = "select l.idlanc from contas_lanc l where l.idconta in (" + placeholders(accountIds, args) + ")"
				+ " and strftime('%s', l.dt_lanc) between strftime('%s', ?) and strftime('%s', ?) order by l.dt_lanc, l.idlanc";
		// The dates are added after the account ids, in the order of their ? marks.
		args.add(start.toDateString());
		args.add(end.toDateString());
		Cursor cursor = db.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each id is loaded through findFinancialEntry, one lookup per row, and ids that
				// load as null are skipped.
				Transaction entry = db.findFinancialEntry(cursor.getLong(0));
				if (entry != null) {
					entries.add(entry);
				}
			}
			cursor.close();
		}
		return entries;
	}

	/** Open titles of the users in the accounts, due between start and end, by due date. */
	public static List<BillTitle> getOpenTitles(DatabaseHelper db, List<Long> userIds, List<Long> accountIds, AppDate start, AppDate end) {
		List<BillTitle> titles = new ArrayList<>();
		List<String> args = new ArrayList<>();
		StringBuilder sql = new StringBuilder("select t.idtitulo from titulos t where t.status = 'AB'");
		// Unlike getLancamentosBetween, a null or empty filter here means no restriction rather
		// than an empty result.
		if (userIds != null && !userIds.isEmpty()) {
			sql.append(" and t.idusuario in (").append(placeholders(userIds, args)).append(')');
		}
		if (accountIds != null && !accountIds.isEmpty()) {
			// The account ids are added after the user ids, matching the order of the two IN
			// clauses.
			sql.append(" and t.idconta in (").append(placeholders(accountIds, args)).append(')');
		}
		sql.append(" and strftime('%s', t.dt_vencim) between strftime('%s', ?) and strftime('%s', ?) order by t.dt_vencim");
		args.add(start.toDateString());
		args.add(end.toDateString());
		Cursor cursor = db.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Titles that loadTitulo cannot load are dropped.
				BillTitle title = db.loadTitulo(cursor.getLong(0));
				if (title != null) {
					titles.add(title);
				}
			}
			cursor.close();
		}
		return titles;
	}

	/**
	 * The category of the latest entry with the same text on the same side (credit/debit), to
	 * suggest it for an imported entry. An empty category (recordId 0) when there is none.
	 */
	public static BudgetCategory findSimilarTransaction(String text, boolean credit) {
		DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
		BudgetCategory found = null;
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select l.idcatfinan from contas_lanc l where l.ds_lanc = ? and l.tipo = ? and l.idcatfinan > 0 order by l.dt_lanc desc, l.idlanc desc limit 1",
				new String[]{text == null ? "" : text, credit ? "R" : "D"});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				found = db.getFinancialCategory(cursor.getLong(0));
			}
			cursor.close();
		}
		// Never returns null: a missing match and a category that fails to load both give a new
		// BudgetCategory.
		return found != null ? found : new BudgetCategory();
	}

	// ---------------------------------------------------------------- settlements

	/**
	 * Books a saved settlement in its account: a credit for a receivable title, a debit for a
	 * payable one, dated on the settlement day and linked to the title and the settlement.
	 */
	public static Transaction createTitleReceipt(DatabaseHelper db, BillTitle title, PaymentSettlement settlement) {
		Transaction entry = new Transaction();
		entry.contaId = settlement.accountId;
		// Receivable titles book a credit (R), and all other titles a debit (D).
		entry.tipo = title.isReceivable() ? "R" : "D";
		entry.codigoTipo = "BXTS";
		entry.valor = settlement.settledAmount;
		// The issue date is today, while dataVencimento takes the settlement date.
		entry.dataEmissao = new AppDate();
		entry.dataVencimento = settlement.settlementDate;
		// The settlement id is stored in updatedTime and the title row id in paidAmountCents.
		entry.updatedTime = settlement.recordId;
		entry.paidAmountCents = title.titleRowId;
		// Uses the title's category id when it has a category, otherwise its syncOrder.
		entry.sequence = title.category != null ? title.category.recordId : title.syncOrder;
		// For title 123 of a company named X the text is "Baixa 123 - X"; without a company name
		// it is "Baixa 123".
		entry.documento = title.company != null && title.company.name != null
				? "Baixa " + title.number + " - " + title.company.name : "Baixa " + title.number;
		entry.observacao = title.number;
		// Saved as confirmed; the same object saveLancamento received is returned.
		entry.confirmado = "S";
		db.saveLancamento(entry);
		return entry;
	}

	/** Removes the account entries booked for the settlement (see createTitleReceipt). */
	public static void deleteBaixaLinks(DatabaseHelper db, long settlementId) {
		// Deletes every entry whose idbaixa equals the id; finding no matching row is not an
		// error.
		db.getWritableDatabase().delete("contas_lanc", "idbaixa = ?", new String[]{String.valueOf(settlementId)});
	}

	/**
	 * When the settlement is paid from another account than the title's, moves the amount: a
	 * debit in the paying account and a credit in the title's account, linked as a transfer.
	 */
	public static void postSettlementTransfer(DatabaseHelper db, Object accounts, BillTitle title, PaymentSettlement settlement, Conta payingAccount, Conta titleAccount) {
		// Nothing is booked when either account is missing or both are the same account.
		if (payingAccount == null || titleAccount == null || payingAccount.id == titleAccount.id) {
			return;
		}
		Transaction out = new Transaction();
		out.contaId = payingAccount.id;
		out.tipo = "D";
		// Both legs use codigoTipo SNO, the same value getBalanceForAccounts leaves out by origem.
		out.codigoTipo = "SNO";
		out.valor = settlement.settledAmount;
		out.dataEmissao = new AppDate();
		out.dataVencimento = settlement.settlementDate;
		out.updatedTime = settlement.recordId;
		out.documento = "Transf. baixa " + title.number;
		out.confirmado = "S";
		db.saveLancamento(out);
		Transaction in = new Transaction();
		in.contaId = titleAccount.id;
		in.tipo = "R";
		in.codigoTipo = "SNO";
		in.valor = settlement.settledAmount;
		// The credit shares the debit's issue date object and its text, so the two legs read
		// alike.
		in.dataEmissao = out.dataEmissao;
		in.dataVencimento = settlement.settlementDate;
		in.updatedTime = settlement.recordId;
		in.documento = out.documento;
		in.confirmado = "S";
		// Both legs carry the same amount, so across the two accounts the transfer nets to zero.
		db.saveLancamento(in);
	}

	// ---------------------------------------------------------------- licence

	/**
	 * Asks the web API for the licence behind a seller's uid. The result's id is 0 only when the
	 * server answered with a licence that is neither refused nor expired and carries uid and token;
	 * data then holds the seller read from it. Any other answer (no reply, refusal, expired,
	 * incomplete) gives a nonzero id and the message in code: there is no local fallback.
	 */
	public static app.jobs.SyncRecord checkLicense(String uid) {
		app.jobs.SyncRecord result = new app.jobs.SyncRecord();
		// The result starts as id 1 with a generic message, which is what callers get when the API
		// gives no reply.
		result.id = 1;
		result.code = "Não foi possível verificar a licença.";
		if (TextUtils.isEmpty(uid)) {
			// An empty uid is answered without a network call, still as id 1.
			result.code = "Vendedor sem licença online.";
			return result;
		}
		org.json.JSONObject reply = new app.sms.ApiClient().checkLicense(uid);
		if (reply == null) {
			return result;
		}
		// Three refusal forms are checked: error true, status "error", or a success field that is
		// false. && binds tighter than ||, so the success test only applies when that field
		// exists.
		if (reply.optBoolean("error", false) || "error".equals(reply.optString("status"))
				|| reply.has("success") && !reply.optBoolean("success")) {
			result.id = 2;
			// The message comes from msg, then from message, then from a fixed text.
			String message = reply.optString("msg", reply.optString("message", ""));
			result.code = TextUtils.isEmpty(message) ? "Licença não reconhecida." : message;
			return result;
		}
		// The licence is read from a nested lic object when there is one, otherwise from the reply
		// itself.
		org.json.JSONObject licence = reply.optJSONObject("lic") != null ? reply.optJSONObject("lic") : reply;
		// Only vencido equal to "S" counts as expired; a missing field defaults to N.
		if (licence.optString("vencido", "N").equals("S")) {
			result.id = 2;
			result.code = "A licença está expirada.";
			return result;
		}
		if (licence.optString("uid", "").isEmpty() || licence.optString("token", "").isEmpty()) {
			result.id = 2;
			result.code = "Não foi possível identificar uid/token.";
			return result;
		}
		// Only this path fills data, with the seller parsed by FinanceQueries.parseLicense,
		// together with id 0 and an empty code.
		result.data = app.util.FinanceQueries.parseLicense(licence);
		result.id = 0;
		result.code = "";
		return result;
	}

	// ---------------------------------------------------------------- shipping lists (catalogues)

	/**
	 * The products of a shipping list (listas_envio_itens) as price-table items, in insertion
	 * order: by the stored price-table item, or else by the product in the list's price table.
	 */
	public static List<app.sales.db.PriceTableItem> getShippingListItems(app.sales.db.ListaEnvio list) {
		DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
		List<app.sales.db.PriceTableItem> items = new ArrayList<>();
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select idmaterial, idtabprecoitem from listas_envio_itens where idle = ? order by idleitem",
				new String[]{String.valueOf(list.id)});
		if (cursor == null) {
			return items;
		}
		try {
			while (cursor.moveToNext()) {
				// NULL columns become 0, so the checks below treat them as absent.
				long productId = cursor.isNull(0) ? 0 : cursor.getLong(0);
				long itemId = cursor.isNull(1) ? 0 : cursor.getLong(1);
				// The stored price-table item wins. The product lookup in the list's table is
				// tried only when that item is missing and both the product id and the table id
				// are positive.
				app.sales.db.PriceTableItem item = itemId > 0 ? db.loadPriceTableItem(itemId) : null;
				if (item == null && productId > 0 && list.priceTableId > 0) {
					item = db.findTabPrecoItem(list.priceTableId, productId);
				}
				if (item != null) {
					// The product is filled in when the item comes without one, so the report
					// always has it.
					if (item.product == null) {
						item.product = db.getProduct(item.productId);
					}
					items.add(item);
				}
			}
		} finally {
			// The finally block closes the cursor even when a lookup throws.
			cursor.close();
		}
		return items;
	}

	/**
	 * Writes the catalogue PDF of a shipping list (its products, with prices, images and stock as
	 * the list says) to a temporary file in the shared directory, and returns the file.
	 */
	public static File generateReport(app.sales.db.ListaEnvio list) throws IOException {
		DatabaseHelper db = DatabaseHelper.getInstanceFromApp();
		List<app.sales.db.PriceTableItem> items = getShippingListItems(list);
		// Without a price table a blank one is made, carrying the list description.
		app.sales.db.PriceTable priceTable = list.priceTableId > 0 ? db.getTabPreco(list.priceTableId) : null;
		if (priceTable == null) {
			priceTable = new app.sales.db.PriceTable();
			priceTable.description = list.description;
		}
		String prefix = app.util.AppUtils.sanitizeFileName("CATALOGO_" + list.description + "_");
		// File.createTempFile rejects prefixes shorter than three characters, so a sanitised
		// prefix that short falls back to CATALOGO_. The file name gets a random part between the
		// prefix and the suffix.
		File file = File.createTempFile(prefix.length() < 3 ? "CATALOGO_" : prefix, app.util.FileConstants.DOT_PDF, app.util.AppUtils.getSharedDir());
		app.report.PriceTableReport report = new app.report.PriceTableReport();
		// Each option is on only for the exact value "S".
		report.showImages = "S".equals(list.withImages);
		report.showValues = "S".equals(list.withPrice);
		report.showStock = "S".equals(list.withStock);
		report.generate(file, items, priceTable);
		return file;
	}

	// ---------------------------------------------------------------- payment terms

	/**
	 * Splits a total into the installments of a payment term. Installment terms ("V") hold the
	 * day offsets from today ("30,60,90"); fixed terms ("F") hold the day of the month, once per
	 * installment ("10,10,10" = day 10 of the next three months). Amounts are rounded to cents,
	 * the rounding difference going to the last installment.
	 */
	public static BillTitle[] createInstallmentsFromTable(Object document, app.sales.db.PaymentTerm term, double total) {
		List<Integer> days = new ArrayList<>();
		if (term != null && term.days != null) {
			// Parts that are not integers are skipped, so "30, x,60" gives two installments.
			for (String part : term.days.split(",")) {
				try {
					days.add(Integer.parseInt(part.trim()));
				} catch (NumberFormatException ignored) {
				}
			}
		}
		if (days.isEmpty()) {
			// With no usable days there is one installment: due today for an installment term, or
			// on day 1 of next month for a fixed term.
			days.add(0);
		}
		int count = days.size();
		// The total is rounded half-up to cents first, so 10.005 becomes 10.01.
		java.math.BigDecimal whole = java.math.BigDecimal.valueOf(total).setScale(2, java.math.RoundingMode.HALF_UP);
		// Each share is cut down, not rounded, to cents, so the shares never add up to more than
		// the total.
		java.math.BigDecimal share = whole.divide(java.math.BigDecimal.valueOf(count), 2, java.math.RoundingMode.DOWN);
		BillTitle[] titles = new BillTitle[count];
		Calendar today = Calendar.getInstance();
		// Due dates count from today's midnight, so the time of day never shifts them.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < count; i++) {
			Calendar due = (Calendar) today.clone();
			if (term != null && term.isFixed()) {
				// Fixed terms move i + 1 months ahead, then set the day, clamped between 1 and the
				// month's length. Example: day 31 in a 30-day month gives day 30, and from January
				// 31 the first installment lands on the last day of February.
				due.add(Calendar.MONTH, i + 1);
				due.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(days.get(i), 1), due.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} else {
				// Installment terms add the offset in days, so 30,60,90 from March 1 give March
				// 31, April 30 and May 30.
				due.add(Calendar.DAY_OF_MONTH, days.get(i));
			}
			BillTitle title = new BillTitle();
			title.installmentNo = i + 1;
			title.installmentTotal = count;
			title.issuedOn = new AppDate(today.getTime());
			title.dueDate = new AppDate(due.getTime());
			// Example: 100 over 3 gives a share of 33.33, and the last installment takes 100.00 -
			// 66.66 = 33.34, so the parts always add up to the rounded total.
			java.math.BigDecimal value = i == count - 1 ? whole.subtract(share.multiply(java.math.BigDecimal.valueOf(count - 1))) : share;
			title.totalValue = value.doubleValue();
			// A new installment starts fully open, with its balance equal to its value.
			title.balance = title.totalValue;
			if (term != null) {
				// Without a term, conditionId keeps its default.
				title.conditionId = term.id;
			}
			titles[i] = title;
		}
		return titles;
	}
}
