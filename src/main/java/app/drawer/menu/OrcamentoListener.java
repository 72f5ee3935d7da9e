/*
 * Opens the order screen from AppUtils.createOrderIntent with tipo_ped set to "O", after two
 * checks on PERM_CAD_ORCAMENTO. CommonUtils.isNotRecognized comes first, then
 * Permissions.isNotAllowed; each has its own alert and an early return.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.Permissions;

public class OrcamentoListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public OrcamentoListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isNotRecognized("PERM_CAD_ORCAMENTO")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado));
            return;
        }
        if (Permissions.isNotAllowed("PERM_CAD_ORCAMENTO")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado_site));
            return;
        }

        Intent intent = app.util.AppUtils.createOrderIntent(owner.getAppContext());
        // VendaListener starts the same intent with "P", so this extra is the only difference
        // between the two drawer entries.
        intent.putExtra("tipo_ped", "O");
        owner.activity.startActivity(intent);

    }
}
