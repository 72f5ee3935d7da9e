/*
 * Single-method callback that receives a list of Conta records.
 */
package app.util;

import com.lannotro.vendas.dao.Conta;

import java.util.List;

public interface AccountsListener
{
    void onAccountsLoaded(List<Conta> accounts);
}
