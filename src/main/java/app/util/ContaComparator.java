/*
 * Orders Conta objects by motivacao ignoring case, and accounts with equal motivacao by ordem
 * ascending; AccountPickerDialog sorts its list with it before labelling the rows.
 */
package app.util;

import com.lannotro.vendas.dao.Conta;

import java.util.Comparator;

public class ContaComparator implements Comparator {
    public ContaComparator(AccountPickerDialog dialog) {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        Conta conta = (Conta) obj;
        Conta conta2 = (Conta) obj2;
        return conta.motivacao.compareToIgnoreCase(conta2.motivacao) == 0 ? conta.ordem - conta2.ordem : conta.motivacao.compareToIgnoreCase(conta2.motivacao);
    }
}
