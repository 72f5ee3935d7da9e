/*
 * Prepares, without showing, an alert dialog that lists sending details. Each map in the given
 * list becomes one row, and the caller shows the dialog through builder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lannotro.vendas.global.R;

import java.util.List;
import java.util.Map;

/**
 * Builds a list dialog with the sending details.
 */

public class ListDialog2 {

    public final AlertDialog.Builder builder;

    public ListDialog2(Activity activity, List<Map<String, Object>> listaMapsEnvio) {
        builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View v = inflater.inflate(R.layout.activity_list_dialog, null);
        builder.setView(v);
        // A null listener makes the cancel button simply close the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        ListView lvListDialog = (ListView) v.findViewById(R.id.lvListDialog);
        // The keys msg_envio, dh_envio and icon are matched by position to the message text, date
        // text and icon image of each row.
        SimpleAdapter adapter = new SimpleAdapter(
                activity,
                listaMapsEnvio,
                R.layout.row_list_envio_dest_dialog,
                new String[]{"msg_envio", "dh_envio", "icon"},
                new int[]{R.id.txt_msg_envio, R.id.txt_dh_envio, R.id.img_icon});

        lvListDialog.setAdapter(adapter);
    }

}
