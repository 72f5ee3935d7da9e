/*
 * Toggles one shortcut in the owner's adapter. If the key is already present, the shortcut is
 * removed by key; otherwise the item is added. A short toast then reports the result.
 */
package app.drawer.menu;

import android.view.View;
import android.widget.Toast;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

public class ShortcutToggleClickListener implements View.OnClickListener {

	public final ShortcutItem item;
	public ShortcutToggleClickListener(ShortcutItem item) {
		this.item=item;

	}

	@Override
	public void onClick(View v) {
		if(item==null)return;
		if(item.owner.adapter.contains(item.key)){
			if(item.key!=null){
				item.owner.adapter.shortcuts.remove(item.key);
			}
		}else{
			item.owner.adapter.add(item);
		}

		// The added or removed message depends on whether shortcuts holds the key after the
		// change, not on which branch ran.
		Toast.makeText(VMApp.instance.getApplicationContext(), VMApp.getStringResource((item.owner.adapter.shortcuts.containsKey(item.key) )? R.string.atalho_adicionado_a_tela_inicial : R.string.atalho_removido_da_tela_inicial),
				Toast.LENGTH_SHORT).show();
	}

}
