/*
 * Dialog button handler that closes the entry fragment by calling its finish, whichever button
 * index is reported.
 */
package app.report;

import android.content.DialogInterface;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;

public class FinishFragmentListener implements DialogInterface.OnClickListener {
    public final HomeEntradaNFeFragment fragment;

    public FinishFragmentListener(HomeEntradaNFeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.finish();
    }
}
