/*
 * Gates the received-payments drawer entry behind two checks on one permission key. When either
 * check blocks, it shows a blocked alert. When both pass, it opens the payments list screen with
 * the "tipo" extra set to "R".
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.drawer.HomeLstBaixasFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class PaymentsReceivedClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public PaymentsReceivedClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

        // Two gates in order, both on the same key: isNotRecognized first, then
        // Permissions.isNotAllowed. Each shows a different blocked message.
        if(CommonUtils.isNotRecognized("PERM_RELAT_PAGTOS_RECEBIDOS")){
            AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
        }else{
            if(Permissions.isNotAllowed("PERM_RELAT_PAGTOS_RECEBIDOS")){
                AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
            }else{
                Intent toLstBaixas = new Intent(host.getAppContext(), HomeLstBaixasFragment.class);
                // "R" is the same extra value ReceivableTitlesClickListener sends, but here it
                // goes to the payments list screen rather than the titles screen.
                toLstBaixas.putExtra("tipo", "R");
                host.activity.startActivity(toLstBaixas);
            }
        }

	}

}
