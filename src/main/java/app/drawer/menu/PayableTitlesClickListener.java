/*
 * Gates the payable-titles drawer entry behind two checks on one permission key. When either check
 * blocks, it shows an alert built from the host's string resources. Otherwise it opens the titles
 * screen with the "tipo" extra set to "P".
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class PayableTitlesClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public PayableTitlesClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

        // Same two-step gate as receivables: isNotRecognized, then Permissions.isNotAllowed, on the
        // same key. Each step shows its own blocked message.
        if(CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_PAGAR")){
            // This first alert uses acesso_bloqueado; the inner branch uses acesso_bloqueado_site,
            // so the user can tell which check refused.
            AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
        }else{
            if(Permissions.isNotAllowed("PERM_RELAT_TITULOS_PAGAR")){
                AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
            }else{

				Intent toLstTitulos=new Intent(host.getAppContext(), HomeLstTitulosFragment.class);
				// ReceivableTitlesClickListener opens this same screen with "R"; this value is the
				// only difference between the two intents.
				toLstTitulos.putExtra("tipo", "P");
				host.activity.startActivity(toLstTitulos);


            }
        }
	}

}
