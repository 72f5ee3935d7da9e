/*
 * Saves a new cargo record from the text typed into a dialog. It fills the columns for an active,
 * quick-access entry owned by the logged-in user, inserts the row with the next id from the
 * "cargas" sequence, updates its revision and reloads the activity's cargo list.
 */
package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.lannotro.vendas.drawer.HomeLstCargasActivity;

import app.sales.db.DatabaseHelper;
import app.ui.AppHelpers;
import app.util.AppUtils;

public class CargoSaveListener implements DialogInterface.OnClickListener {
	
	public final HomeLstCargasActivity activity;
	public final EditText nameField;

	public CargoSaveListener(HomeLstCargasActivity activity, EditText editText) {
		this.activity = activity;
		this.nameField = editText;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		long lastId = AppUtils.getLoggedUserId(this.activity);
		String dsCarga = this.nameField.getText().toString();
		Context context = activity.getApplicationContext();
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		SQLiteDatabase sql = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("ds_carga", dsCarga);
		values.put("ativo", "S");
		values.put("acesso_rapido", "S");
		values.put("ordem", 0);
		AppHelpers.putLongValue(db, lastId, values, "idusuario");
		// idCarga starts at 0, so the insert branch runs: a fresh id is drawn from the sequence
		// and written into the row before it is inserted.
		long idCarga = 0;
		values.put("sidcarga", "");
		values.put("_rev", "");
		if (idCarga == 0L) {
			idCarga = db.nextSequence("cargas", true);
			values.put("idcarga", idCarga);
			sql.insert("cargas", (String)null, values);
	      } else {
	    	  sql.update("cargas", values, "idcarga=?", new String[]{String.valueOf(0L)});
	      }

	      // The revision is updated after the insert, so it applies to the row whose id was just
	      // assigned.
	      db.updateRevision("cargas", "idcarga", idCarga);
	      activity.loadCargas();
	      dialog.dismiss();
    }
}
