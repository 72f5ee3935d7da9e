/*
 * Deletes the confirmed Flex from the flex table by its id and then tells the adapter's
 * SaveCallback, if one is set, so the list can reload.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.sales.db.DatabaseHelper;
import app.sales.db.Flex;

/**
 * Confirmation handler that deletes the flex row whose idflex equals the Flex's id.
 */
public class FlexDeleteListener implements DialogInterface.OnClickListener
{
	public final FlexAdapter.FlexMenuListener menuListener;
	public final DatabaseHelper db;
	public final Flex flex;

	public FlexDeleteListener(FlexAdapter.FlexMenuListener menuListener, DatabaseHelper db, Flex flex)
	{
		this.menuListener = menuListener;
		this.db = db;
		this.flex = flex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		long flexId = flex.id;
		SQLiteDatabase database = db.getWritableDatabase();
		// setTransactionSuccessful runs only when the delete does not throw, and endTransaction in
		// finally then commits or rolls back. An id that matches no row removes nothing, but the
		// callback still fires.
		database.beginTransaction();
		try
		{
			database.delete("flex", "idflex = ?", new String[]{String.valueOf(flexId)});
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		if (menuListener.adapter.listener != null)
			menuListener.adapter.listener.onSaved();
	}
}
