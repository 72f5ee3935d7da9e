/*
 * Computes the figures of a monthly financial summary from the database on whatever thread calls
 * run, then posts one UI runnable that writes them into a FinanceSummaryDialog's views. The dialog
 * object supplies the database, source, account and card id sets and the month period. Its root
 * view holds the target text views. Sums are combined through BigDecimal into realized, forecast,
 * result, "nao somados" and dream figures. The loading view is hidden only after every value is
 * written, and if any query throws, nothing is posted.
 */
package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannotro.vendas.global.R;

import app.core.period.MonthPeriod;
import app.sales.db.BudgetCategory;
import app.sales.db.DatabaseHelper;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;
import app.util.FinanceQueries;

import java.math.BigDecimal;
import java.util.Map;

public class FinancialSummaryTask implements Runnable {
    public final FinanceSummaryDialog request;
    public final Activity activity;
    public final View loadingView;

    public FinancialSummaryTask(FinanceSummaryDialog request, Activity activity, View loadingView) {
        this.request = request;
        this.activity = activity;
        this.loadingView = loadingView;
    }

    @Override
    public void run() {
        try {
            // Every figure is a final local because the anonymous UI runnable can only read locals
            // that are final or effectively final.
            final double totalBalance = FinanceQueries.getTotalBalanceWithTitulos(request.database, request.source, request.contaIds, request.period);
            Map<Long, BudgetCategory> categories = app.sales.db.Transaction.categoriesById;
            final double receivedBalance = FinanceQueries.getBalanceForContas(request.database, request.contaIds, "R", request.period);
            final double paidBalance = FinanceQueries.getBalanceForContas(request.database, request.contaIds, "D", request.period);
            // BigDecimal.valueOf uses each double's shortest decimal form, so adding through it
            // avoids binary noise. For example, 0.1 + 0.2 as doubles gives 0.30000000000000004,
            // while this path gives 0.3. Realized is the starting balance plus the R and D
            // balances as returned, with no sign change.
            final double realized = BigDecimal.valueOf(totalBalance).add(BigDecimal.valueOf(receivedBalance)).add(BigDecimal.valueOf(paidBalance)).doubleValue();

            final double forecastReceivable = FinanceQueries.getTitulosSaldoByFilter(request.database, request.source, request.contaIds, "R", request.period);
            final double forecastPayable = FinanceQueries.getTitulosSaldoByFilter(request.database, request.source, request.contaIds, "P", request.period);
            // Card totals are negated, so a card sum of 150.0 enters the forecast as -150.0.
            final double forecastCards = BigDecimal.valueOf(FinanceQueries.sumLancamentosInPeriod(request.database, request.cardIds, request.period)).multiply(BigDecimal.valueOf(-1)).doubleValue();
            // For 1000.0 receivable, -400.0 payable and -150.0 cards the forecast is 450.0.
            // resultBalance then adds it to realized.
            final double forecastBalance = BigDecimal.valueOf(forecastReceivable).add(BigDecimal.valueOf(forecastPayable)).add(BigDecimal.valueOf(forecastCards)).doubleValue();
            final double resultBalance = BigDecimal.valueOf(realized).add(BigDecimal.valueOf(forecastBalance)).doubleValue();

            // The previous-balance query runs up to the end of the month before request.period.
            MonthPeriod previousPeriod = request.period.copy();
            previousPeriod.previous();
            double summedPrevious = FinanceQueries.sumLancamentosUpTo(request.database, request.ids, false, previousPeriod.getEndDate());
            // The empty filter string with the period's start and end dates adds this month's
            // entries to the earlier sum, giving summedBalance.
            double summedFree = FinanceQueries.sumLancamentos(request.database, request.ids, "", request.period.getStartDate(), request.period.getEndDate());
            final double summedBalance = BigDecimal.valueOf(summedPrevious).add(BigDecimal.valueOf(summedFree)).doubleValue();

            final double summedTitulos = FinanceQueries.getTitulosSaldoTotal(request.database, request.source, request.ids, request.period);
            // This sum uses unsummedIds, while the titles and the previous lines use ids. It is
            // negated like the card forecast.
            final double summedCards = BigDecimal.valueOf(FinanceQueries.sumLancamentosInPeriod(request.database, request.unsummedIds, request.period)).multiply(BigDecimal.valueOf(-1)).doubleValue();
            final double unsummedBalance = BigDecimal.valueOf(summedBalance).add(BigDecimal.valueOf(summedTitulos)).add(BigDecimal.valueOf(summedCards)).doubleValue();
            // The dream figure is an all-time sum over dreamIds and does not depend on the period.
            final double dreamBalance = FinanceQueries.sumAllTimeLancamentos(request.database, request.dreamIds);

            // View updates must run on the UI thread. This runnable runs later, so an exception
            // thrown inside it is not caught by the catch below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) request.root.findViewById(R.id.txt_vlr_realizado_inicial)).setText(AppUtils.formatCurrency(totalBalance));
                    ((TextView) request.root.findViewById(R.id.txt_vlr_realizado_receitas)).setText(AppUtils.formatCurrency(receivedBalance));

                    TextView valueText = (TextView) request.root.findViewById(R.id.txt_vlr_realizado_despesas);
                    valueText.setText(AppUtils.formatCurrency(paidBalance));
                    // Detail lines are colored by setTextValueColor, while each section total uses
                    // setValueStyle. The starting balance, receipts, receivable titles,
                    // result-realized, summed balance and dream lines get neither.
                    FlexHelper.setTextValueColor(valueText, paidBalance);

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_realizado_saldo);
                    valueText.setText(AppUtils.formatCurrency(realized));
                    FlexHelper.setValueStyle(valueText, realized);

                    ((TextView) request.root.findViewById(R.id.txt_vlr_previsto_tit_rec)).setText(AppUtils.formatCurrency(forecastReceivable));

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_previsto_tit_pagar);
                    valueText.setText(AppUtils.formatCurrency(forecastPayable));
                    FlexHelper.setTextValueColor(valueText, forecastPayable);

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_previsto_cartoes);
                    valueText.setText(AppUtils.formatCurrency(forecastCards));
                    FlexHelper.setTextValueColor(valueText, forecastCards);

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_previsto_saldo);
                    valueText.setText(AppUtils.formatCurrency(forecastBalance));
                    FlexHelper.setValueStyle(valueText, forecastBalance);

                    ((TextView)request.root.findViewById(R.id.txt_vlr_resultado_realizado)).setText(AppUtils.formatCurrency(realized));
                    valueText = (TextView)request.root.findViewById(R.id.txt_vlr_resultado_previsto);
                    valueText.setText(AppUtils.formatCurrency(forecastBalance));
                    FlexHelper.setTextValueColor(valueText, forecastBalance);
                    valueText = (TextView)request.root.findViewById(R.id.txt_vlr_resultado_saldo);
                    valueText.setText(AppUtils.formatCurrency(resultBalance));
                    FlexHelper.setValueStyle(valueText, resultBalance);

                    ((TextView) request.root.findViewById(R.id.txt_vlr_nao_somados_realizado)).setText(AppUtils.formatCurrency(summedBalance));

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_nao_somados_previsto);
                    valueText.setText(AppUtils.formatCurrency(summedTitulos));
                    FlexHelper.setTextValueColor(valueText, summedTitulos);

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_nao_somados_cartoes);
                    valueText.setText(AppUtils.formatCurrency(summedCards));
                    FlexHelper.setTextValueColor(valueText, summedCards);

                    valueText = (TextView) request.root.findViewById(R.id.txt_vlr_nao_somados_saldo);
                    valueText.setText(AppUtils.formatCurrency(unsummedBalance));
                    FlexHelper.setValueStyle(valueText, unsummedBalance);

                    ((TextView) request.root.findViewById(R.id.txt_vlr_sonho_alcancado)).setText(AppUtils.formatCurrency(dreamBalance));

                    // INVISIBLE hides the loading view but keeps its layout space. It is set last,
                    // so the indicator stays until all values are in place.
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        } catch(Exception e) {
            // A failing query is only printed. No UI update is posted, so the loading view keeps
            // its current visibility.
            e.printStackTrace();
        }
    }
}
