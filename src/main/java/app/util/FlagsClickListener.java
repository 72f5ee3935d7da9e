/*
 * On OK of a multi-choice dialog, collects the code of each checked SyncTask.SyncRef, stores their
 * total as the #FLAGS_TABELAS int preference and closes the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import app.jobs.SyncTask;

import java.util.ArrayList;
import java.util.List;

public class FlagsClickListener implements DialogInterface.OnClickListener {
    public final ChoiceDialogConfig config;
    public final List items;

    public FlagsClickListener(ChoiceDialogConfig config, List list) {
        this.config = config;
        this.items = list;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        List<Integer> codes = new ArrayList<>();
        SparseBooleanArray checkedItemPositions = ((AlertDialog) dialogInterface).getListView().getCheckedItemPositions();
        int flags = 0;
        for (int index = 0; index < checkedItemPositions.size(); index++) {
            if (checkedItemPositions.valueAt(index)) {
                // items must line up with the dialog rows, because the checked row position
                // indexes it directly.
                codes.add(((SyncTask.SyncRef) this.items.get(checkedItemPositions.keyAt(index))).code);
            }
        }
        // When the config has no listener nothing is stored, though the dialog still closes. For
        // example, checked codes 1, 4 and 8 store 13.
        if (this.config.listener != null) {
            // the codes of the selected tables are stored as their sum
            for (int code : codes) {
                flags += code;
            }
            AppUtils.putIntPrefAppContext("#FLAGS_TABELAS", flags);
        }
        dialogInterface.dismiss();
    }
}
