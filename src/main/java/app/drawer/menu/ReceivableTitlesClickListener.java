/*
 * Gates the receivable-titles drawer entry behind two checks on one permission key and shows a
 * blocked alert when either refuses. When both pass, it opens the titles screen that
 * PayableTitlesClickListener also uses.
 */
package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.drawer.HomeLstTitulosFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class ReceivableTitlesClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public ReceivableTitlesClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

        // Same two-step gate as the report entries. Each step shows its own blocked message.
        if(CommonUtils.isNotRecognized("PERM_RELAT_TITULOS_RECEBER")){
            AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
        }else{
            if(Permissions.isNotAllowed("PERM_RELAT_TITULOS_RECEBER")){
                AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
            }else{

                Intent toLstTitulos = new Intent(host.getAppContext(), HomeLstTitulosFragment.class);
                // "R" is what sets this intent apart from PayableTitlesClickListener's, which
                // sends "P" to the same HomeLstTitulosFragment screen.
                toLstTitulos.putExtra("tipo", "R");
                host.activity.startActivity(toLstTitulos);


            }
        }
	}

}
