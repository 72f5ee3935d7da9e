/*
 * Worker that AccountSummaryDialog runs on a background thread. It queries balances for the
 * dialog's account, stores them in the shared Conta object and derives the current and projected
 * balances. It then posts the formatted values to the dialog's views on the UI thread. Any
 * exception is only printed, so the views keep their layout values and the progress bar stays
 * visible.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.sales.ui.FlexHelper;
import app.util.AppDate;
import app.util.AppUtils;
import app.util.FinanceQueries;

public class BalanceLoader implements Runnable {
	public final AccountSummaryDialog accountScreen;
	public final Activity activity;
	public final View progressView;

	public BalanceLoader(AccountSummaryDialog accountScreen, Activity activity, View progressView) {
		this.accountScreen = accountScreen;
		this.activity = activity;
		this.progressView = progressView;
	}

	@Override
	public void run() {
		try {
			// vlrLimite and vlrSaldo are overwritten on the shared Conta, and the later sums and
			// the UI post read them back from there.
			this.accountScreen.account.vlrLimite = FinanceQueries.getBalanceUpToDate(this.accountScreen.database, this.accountScreen.account.id, this.accountScreen.accountCallback);
			this.accountScreen.account.vlrSaldo = FinanceQueries.getContaBalanceById(this.accountScreen.database, this.accountScreen.account.id, this.accountScreen.accountCallback);

			List<Long> accountIds = new ArrayList<>();

			accountIds.add(this.accountScreen.account.id);

			AppDate startDate = AppDate.empty();
			Calendar max = Calendar.getInstance();

			// Only the year is changed; month, day and time stay at the current moment, which puts
			// the upper bound far past any entry.
			max.set(Calendar.YEAR, 9999);

			AppDate endDate = new AppDate(max.getTime());

			// Sums all entries of this single account and takes the magnitude, so a negative total
			// still counts as a deduction.
			final double accountSum = Math.abs(FinanceQueries.sumSnoLancamentos(this.accountScreen.database, accountIds, startDate, endDate));
			// balance = vlrLimite + vlrSaldo - accountSum, e.g. 100 + 50 - |-30| = 120.
			// BigDecimal.valueOf goes through each double's decimal string, so the additions do
			// not pick up binary rounding noise.
			final double balance = BigDecimal.valueOf(this.accountScreen.account.vlrLimite)
					.add(BigDecimal.valueOf(this.accountScreen.account.vlrSaldo).subtract(BigDecimal.valueOf(accountSum))).doubleValue();

			double initialBalance = FinanceQueries.getTitulosSaldoByConta(this.accountScreen.database, this.accountScreen.accountService, this.accountScreen.account.id, this.accountScreen.accountCallback);

			// The projected value also adds the open-titles balance: with the numbers above and
			// initialBalance 20, it is 100 + 50 + (20 - 30) = 140.
			this.accountScreen.account.vlrInicial = BigDecimal.valueOf(accountScreen.account.vlrLimite)
					.add(BigDecimal.valueOf(accountScreen.account.vlrSaldo))
					.add(BigDecimal.valueOf(initialBalance)
							.subtract(BigDecimal.valueOf(accountSum)))
					.doubleValue();

			// Views may only be changed on the main thread, so the update is posted through the
			// activity.
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) accountScreen.contentView.findViewById(R.id.txt_vlr_saldo_inicial)).setText(AppUtils.formatCurrency(accountScreen.account.vlrLimite));

					TextView txt_resumo_saldo = accountScreen.contentView.findViewById(R.id.txt_vlr_saldo);
					txt_resumo_saldo.setText(AppUtils.formatCurrency(balance));
					FlexHelper.setValueStyle(txt_resumo_saldo, balance);

					TextView txt_resumo_previsto = accountScreen.contentView.findViewById(R.id.txt_vlr_previsto);
					txt_resumo_previsto.setText(AppUtils.formatCurrency(accountScreen.account.vlrInicial));
					FlexHelper.setValueStyle(txt_resumo_previsto, accountScreen.account.vlrInicial);

					((TextView) accountScreen.contentView.findViewById(R.id.txt_vlr_sonho_alcancado)).setText(AppUtils.formatCurrency(accountSum));

					progressView.setVisibility(View.INVISIBLE);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
