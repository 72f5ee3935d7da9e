package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;

/**
 * Dialog click listener that passes a positive dialog answer on to the NF-e entry fragment's
 * confirmSave; the button id is ignored.
 */
public class NfeEntradaDialogListener implements DialogInterface.OnClickListener {
    public final HomeEntradaNFeFragment fragment;

    public NfeEntradaDialogListener(HomeEntradaNFeFragment homeEntradaNFeFragment) {
        this.fragment = homeEntradaNFeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.fragment.confirmSave();
    }
}
