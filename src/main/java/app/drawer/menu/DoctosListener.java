/*
 * Guards the drawer entry for HomeLstDoctosFragment with two checks on PERM_DOC_ENTRADA_SAIDA
 * before starting it as an activity. A failed CommonUtils.isNotRecognized shows the
 * acesso_bloqueado text. A failed Permissions.isNotAllowed shows acesso_bloqueado_site. Each alert
 * ends the click.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstDoctosFragment;
import com.lannotro.vendas.global.R;

import app.common.CommonUtils;
import app.sales.db.Permissions;

public class DoctosListener implements View.OnClickListener {
    public final DrawerMenu owner;
    public DoctosListener(DrawerMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isNotRecognized("PERM_DOC_ENTRADA_SAIDA")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado));
            return;
        }
        // This check is reached only when the key is recognized, so a blocked tap shows exactly
        // one of the two alerts.
        if (Permissions.isNotAllowed("PERM_DOC_ENTRADA_SAIDA")) {
            app.util.AppUtils.showAlert(owner.activity, owner.getAppContext().getString(R.string.acesso_bloqueado_titulo),
                    owner.getAppContext().getString(R.string.acesso_bloqueado_site));
            return;
        }

        Intent intent = new Intent(owner.getAppContext(), HomeLstDoctosFragment.class);
        owner.activity.startActivity(intent);
    }
}
