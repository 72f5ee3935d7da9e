package app.drawer.menu;

import android.content.Intent;
import android.view.View;

import app.common.CommonUtils;
import com.lannotro.vendas.SuporteActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.Permissions;
import app.util.AppUtils;

public class OnlineChatClickListener implements View.OnClickListener {

	public final DrawerMenu host;

	public OnlineChatClickListener(DrawerMenu host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// isNotRecognized is checked first, then Permissions.isNotAllowed, both on the same key and
		// each with its own message. The support chat starts only when both pass.
		if(CommonUtils.isNotRecognized("PERM_CHAT_ONLINE")){
			AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado));
		}else{
			if(Permissions.isNotAllowed("PERM_CHAT_ONLINE")){
				AppUtils.showAlert(host.activity, host.getAppContext().getString(R.string.acesso_bloqueado_titulo), host.getAppContext().getString(R.string.acesso_bloqueado_site));
			}else{
				Intent intent=new Intent(host.getAppContext(), SuporteActivity.class);
				host.activity.startActivity(intent);
			}
		}
	}

}
