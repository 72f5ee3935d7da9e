/*
 * Button handler in the floating menu. It closes the menu, starts the order screen with tipo_ped
 * set to "O", and requests a result through the fragment using request code 456.
 */
package app.report;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;

import com.github.clans.fab.FloatingActionMenu;

public class NewOrderClick implements View.OnClickListener {
    public final PedidoListFragment activity;
    public final FloatingActionMenu menu;

    public NewOrderClick(PedidoListFragment activity, FloatingActionMenu fam) {
        this.activity = activity;
        menu = fam;
    }

    @Override
    public void onClick(View v) {
        menu.close(true);
        Intent intent = AppUtils.createOrderIntent(activity.getActivity());
        intent.putExtra("tipo_ped", "O");
        // Because startActivityForResult is called on the fragment, the result returns to that
        // fragment.
        activity.startActivityForResult(intent, 456);
    }
}
