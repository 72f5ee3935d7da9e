/*
 * Gathers the open installments and the accounts for the installment payment dialog, then hands
 * them to the UI. The database reads and the totals are done on the thread that runs this loader.
 * The list, labels, listener notification and account selection are posted with runOnUiThread. The
 * totals are kept in the host's fields, so the posted runnable reads the values written just
 * before it was posted.
 */
package app.dialogs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.listener.ChangeListener;
import app.sales.db.BillTitle;
import app.sales.db.DatabaseHelper;
import app.sales.db.PaymentTotals;
import app.sales.ui.ContaSpinnerAdapter;
import app.util.AppUtils;

/**
 * Loads the open installments and the accounts into the installment payment dialog.
 */
public class InstallmentsLoader implements java.lang.Runnable {

    public final InstallmentPaymentDialog host;

    public InstallmentsLoader(InstallmentPaymentDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            final DatabaseHelper db = DatabaseHelper.getInstance(host.activity);
            final List<PaymentTotals> items = new ArrayList<PaymentTotals>();
            final List<BillTitle> titles = new ArrayList<BillTitle>();
            // A positive saleId takes precedence, and titles come only from that sale. Zero or
            // negative falls back to the open receivables found by titleId.
            if (host.saleId > 0)
                titles.addAll(db.getTitulosByPedido(host.saleId));
            else
                titles.addAll(db.findOpenReceivables(host.titleId));
            // Sums are kept as BigDecimal and turned into double only once at the end. Each
            // balance goes into exactly one of overdue or not overdue, so those two add up to the
            // total before the conversion.
            BigDecimal totalValue = BigDecimal.ZERO;
            BigDecimal totalOverdue = BigDecimal.ZERO;
            BigDecimal totalNotOverdue = BigDecimal.ZERO;
            for (BillTitle baixa : titles) {
                final PaymentTotals item = new PaymentTotals();
                final BigDecimal value = BigDecimal.valueOf(baixa.balance);
                item.setAmount(value);
                // The due date is copied by its time value into the item's own Date. This requires
                // that Date to already exist, and the item does not share the title's instance.
                item.dueDate.date.setTime(baixa.dueDate.date.getTime());
                item.baixa = baixa;
                items.add(item);
                totalValue = totalValue.add(value);
                if (baixa.isOverdue())
                    totalOverdue = totalOverdue.add(value);
                else
                    totalNotOverdue = totalNotOverdue.add(value);
            }
            host.totalTitlesAmount = totalValue.doubleValue();
            host.overdueAmount = totalOverdue.doubleValue();
            host.notDueAmount = totalNotOverdue.doubleValue();
            // The accounts fill progressIndicator, which is later set as the account spinner's
            // adapter.
            host.progressIndicator.addAll(db.getContas());
            host.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no titles, a message chosen by saleId replaces the list. The adapter is
                    // still cleared and refilled afterwards, which leaves it empty.
                    if (items.size() == 0) {
                        // We don't have any receivables for this client / sale.
                        host.noInstallmentsText.setText(host.saleId > 0 ?
                                VMApp.getStringResource(R.string.a_venda_nao_possui_parcelas_em_aberto) :
                                VMApp.getStringResource(R.string.o_cliente_nao_possui_parcelas_em_aberto));
                        // Show the informational TextView and hide the list.
                        host.noInstallmentsText.setVisibility(View.VISIBLE);
                        host.installmentList.setVisibility(View.GONE);
                    }
                    host.installmentAdapter.clear();
                    host.installmentAdapter.addAll(items);
                    host.totalTitlesText.setText(AppUtils.formatCurrency(host.totalTitlesAmount));
                    host.overdueText.setText(AppUtils.formatCurrency(host.overdueAmount));
                    host.notDueText.setText(AppUtils.formatCurrency(host.notDueAmount));
                    // Only a positive overdue sum changes the label's background; otherwise the
                    // background is left as it was.
                    if (host.overdueAmount > 0.0)
                        host.overdueText.setBackgroundResource(R.color.hint_color);
                    // Refresh the list and notify its change listener.
                    InstallmentPaymentDialog.DownPaymentTracker observer = host.installmentAdapter.downPayment;
                    // The rows are redrawn first, then the listener, if one is set, receives the
                    // tracker.
                    observer.adapter.notifyDataSetChanged();
                    ChangeListener changeListener = observer.adapter.listener;
                    if (changeListener != null)
                        changeListener.onChanged(observer);
                    host.accountSpinner.setAdapter(host.progressIndicator);
                    // Select the account of the first installment, or the first account.
                    Spinner spinner = host.accountSpinner;
                    // Example: the first title has accountId 7 and the account at position 3 has
                    // id 7, so position 3 is selected. With no titles the id stays 0, which
                    // matches only an account whose id is 0; otherwise the loop falls through to
                    // position 0.
                    long accountId = 0L;
                    if (titles.size() > 0)
                        accountId = titles.get(0).accountId;
                    // The adapter read back is progressIndicator, set just above, and the cast
                    // requires it to be a ContaSpinnerAdapter.
                    ArrayAdapter adapter = (ContaSpinnerAdapter) spinner.getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Conta conta = (Conta) adapter.getItem(i);
                        if (conta != null && conta.id == accountId) {
                            spinner.setSelection(i);
                            // Returning ends the posted runnable, so the fallback selection of
                            // position 0 is skipped.
                            return;
                        }
                    }
                    spinner.setSelection(0);
                }
            });
        } catch (Exception e) {
            // Only failures before the post land here, such as the database reads, so nothing on
            // screen changes. Exceptions inside the posted runnable are not caught by this block.
            e.printStackTrace();
        }
    }
}
