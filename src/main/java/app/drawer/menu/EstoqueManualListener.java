/*
 * Guards the drawer entry for HomeESEstoqueFragment with two checks on
 * PERM_ENTRADA_SAIDA_MANUAL_ESTOQUE before starting it as an activity. A failed
 * CommonUtils.isNotRecognized shows the acesso_bloqueado text. A failed Permissions.isNotAllowed
 * shows acesso_bloqueado_site. Each alert ends the click without navigating.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeESEstoqueFragment;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.Permissions;

public class EstoqueManualListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public EstoqueManualListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isNotRecognized("PERM_ENTRADA_SAIDA_MANUAL_ESTOQUE")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado));
            return;
        }
        // This check is reached only when the key is recognized, so a blocked tap shows exactly
        // one of the two alerts.
        if (Permissions.isNotAllowed("PERM_ENTRADA_SAIDA_MANUAL_ESTOQUE")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado_site));
            return;
        }

        Intent intent = new Intent(owner.getAppContext(), HomeESEstoqueFragment.class);
        owner.activity.startActivity(intent);
    }
}
