/*
 * Guards the drawer entry for HomeLstClientesSemVendas with two checks on
 * PERM_RELAT_CLIENTES_SEM_VENDAS before starting that screen. A failed CommonUtils.isNotRecognized
 * shows the acesso_bloqueado text. A failed Permissions.isNotAllowed shows acesso_bloqueado_site.
 * Each alert ends the click without navigating.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstClientesSemVendas;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.Permissions;

public class ClientesSemVendasListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public ClientesSemVendasListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isNotRecognized("PERM_RELAT_CLIENTES_SEM_VENDAS")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado));
            return;
        }
        // This check is reached only when the key is recognized, so a blocked tap shows exactly
        // one of the two alerts.
        if (Permissions.isNotAllowed("PERM_RELAT_CLIENTES_SEM_VENDAS")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado_site));
            return;
        }

        Intent intent = new Intent(owner.getAppContext(), HomeLstClientesSemVendas.class);
        owner.activity.startActivity(intent);
    }
}
