package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.drawer.HomeLstVendasPorProdutoFragment;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class SyntheticProductSalesClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public SyntheticProductSalesClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {

        // Two gates in order, both on the same key: isNotRecognized first, then
        // Permissions.isNotAllowed. Each shows a different blocked message, and the synthetic
        // product-sales screen opens only when neither blocks.
        if(CommonUtils.isNotRecognized("PERM_RELAT_PRODUTOS_VENDIDOS_SINTET")){
            AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
        }else{
            if(Permissions.isNotAllowed("PERM_RELAT_PRODUTOS_VENDIDOS_SINTET")){
                AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
            }else{
                Intent toLstVendProduto = new Intent(host.getAppContext(), HomeLstVendasPorProdutoFragment.class);
                host.activity.startActivity(toLstVendProduto);
            }
        }
    }
}
