/*
 * Runs DatabaseHelper.clearTable for each name, in list order, on AsyncTask's background thread.
 * It reports the outcome through the Boolean onPostExecute overload, which does nothing unless
 * overridden. getTableNames supplies a list that a caller can pass in.
 */
package app.ui2;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lannotro.vendas.VMApp;

import java.util.ArrayList;
import java.util.List;

import app.sales.db.DatabaseHelper;

/**
 * Erases the current user's rows of the given tables (DatabaseHelper.clearTable) off the main
 * thread; the result is Boolean.TRUE when every table was cleared.
 */
public class ClearDatabaseTask extends AsyncTask<String, Void, Object> {
	public final Activity hostActivity;
	public final List<String> tables;

	public ClearDatabaseTask(Activity activity, List tables) {
		this.hostActivity = activity;
		// Copies each element as its String form, so later changes to the caller's list do not
		// affect the task. A null element becomes "null".
		this.tables = new ArrayList<String>();
		for (Object table : tables) {
			this.tables.add(String.valueOf(table));
		}
	}

	/**
	 * The app's data tables, from the database schema. The SQLite and Android bookkeeping tables
	 * and the tables with the users, their profiles and the licence are left out, so clearing
	 * data never resets who is logged in or the licence state.
	 */
	public static List<String> getTableNames() {
		List<String> names = new ArrayList<String>();
		DatabaseHelper db = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext());
		Cursor cursor = db.getReadableDatabase().rawQuery(
				"select name from sqlite_master where type = 'table' order by name", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				// Prefix matches skip every table whose name begins with usuarios, perfis, licenc
				// or config. The log_backup table is left out as well.
				if (name.startsWith("sqlite_") || name.equals("android_metadata") || name.startsWith("usuarios")
						|| name.startsWith("perfis") || name.startsWith("licenc") || name.startsWith("config")
						|| name.equals("log_backup")) {
					continue;
				}
				names.add(name);
			}
			cursor.close();
		}
		return names;
	}

	@Override
	protected Object doInBackground(String... params) {
		try {
			DatabaseHelper db = DatabaseHelper.getInstance(hostActivity.getApplicationContext());
			for (String table : tables) {
				// The first table that throws ends the loop. Tables cleared before it stay
				// cleared, so FALSE can follow a partial wipe.
				db.clearTable(table);
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Anything that is not a Boolean is passed on as FALSE.
		onPostExecute(result instanceof Boolean ? (Boolean) result : Boolean.FALSE);
	}

	/** The result as a Boolean, for tasks that handle it with this signature. */
	public void onPostExecute(Boolean result) {
	}
}
