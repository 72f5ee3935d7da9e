/*
 * Waits for a boolean result and then opens the account picker for the stored account. It passes
 * the parent dialog's activity and whatever parent.perfilSource.find returns for
 * account.motivacao.
 */
package app.dialogs;

import app.listener.BooleanCallback;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.drawer.HomeReceitasDespesasActivity;

public class AccountOpener implements BooleanCallback {

    public final BaixaTituloDialog parent;
    public final Conta account;

    public AccountOpener(BaixaTituloDialog p, Conta c) {

        parent = p;
        account = c;
    }

    @Override
    public void onResult(Boolean refresh) {

        // The refresh flag is ignored, so every result opens the picker. The picker is handed a
        // ContaSelectListener bound to the same parent dialog.
        HomeReceitasDespesasActivity.showContaPicker(parent.activity,
                parent.perfilSource.find(account.motivacao),
                account,
                new ContaSelectListener(parent));
    }
}
