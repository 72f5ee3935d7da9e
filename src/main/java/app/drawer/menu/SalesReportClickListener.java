package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.drawer.HomeLstVendasSinteticoFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class SalesReportClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public SalesReportClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

        // Two gates run in order, each with its own blocked message: isNotRecognized first, then
        // Permissions.isNotAllowed, both on the same key. The report opens only when neither blocks.
        if(CommonUtils.isNotRecognized("PERM_RELAT_VENDAS")){
            AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
        }else{
            if(Permissions.isNotAllowed("PERM_RELAT_VENDAS")){
                AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
            }else{
                Intent toLstVendasSintetico = new Intent(host.getAppContext(), HomeLstVendasSinteticoFragment.class);
                host.activity.startActivity(toLstVendasSintetico);
            }
        }
	}

}
