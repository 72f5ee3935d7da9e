/*
 * Deletes the "registros" rows whose names the user checked in a list dialog, limited to the
 * logged-in user and the database's current profile, then closes the dialog.
 */
package app.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;

import androidx.fragment.app.FragmentActivity;

import app.sales.db.DatabaseHelper;
import app.util.AppUtils;

public class ClearSelectedRecordsListener implements DialogInterface.OnClickListener {
   public final PedidoListFragment host;
   public final String[] names;

   public ClearSelectedRecordsListener(PedidoListFragment host, String[] names) {
      this.host = host;
      this.names = names;
   }

   public void onClick(DialogInterface dialog, int which) {
      // The checked-positions array maps list positions to flags and can hold false entries for
      // items that were unchecked, so each entry's value is tested below.
      SparseBooleanArray items = ((AlertDialog)dialog).getListView().getCheckedItemPositions();

      for(int index = 0; index < items.size(); ++index) {
         if (items.valueAt(index)) {
            // keyAt gives the list position, which indexes names, so names must line up with the
            // dialog's items.
            String nome = this.names[items.keyAt(index)];
            FragmentActivity activity = this.host.getActivity();
            long idUsuario = AppUtils.getLoggedUserId(activity);
            DatabaseHelper db = DatabaseHelper.getInstance(activity);
            SQLiteDatabase sql = db.getWritableDatabase();
            sql.delete("registros", "nome = ? and idusuario = ? and idperfil = ?", new String[]{nome, String.valueOf(idUsuario), String.valueOf(db.profileId)});
         }
      }

      dialog.dismiss();
   }
}
