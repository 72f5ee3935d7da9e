/*
 * Closes the floating action menu and opens the order screen for a new order of type P, started
 * for a result that comes back to the fragment under request code 456.
 */
package app.report;

import android.content.Intent;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import app.util.AppUtils;

public class NewOrderClickListener implements View.OnClickListener {

    public final PedidoListFragment fragment;
    public final FloatingActionMenu fabMenu;

    public NewOrderClickListener(PedidoListFragment f, FloatingActionMenu fam){
        fragment = f;
        fabMenu = fam;
    }

    @Override
    public void onClick(View v){
        fabMenu.close(true);

        Intent intent = AppUtils.createOrderIntent(fragment.getActivity());
        intent.putExtra("tipo_ped", "P");
        fragment.startActivityForResult(intent, 456);
    }

}
