/*
 * On the UI thread, copies the goal's name, progress, motivation, reached amount and target from
 * the activity's account into the header views, then fades in both amount labels.
 */
package com.lannotro.vendas.drawer;

import app.util.AnimationHelper;
import app.util.AppUtils;

public class TotalsUpdater implements Runnable {
    public final TotalsLoader loader;

    public TotalsUpdater(TotalsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.setTitle(loader.activity.account.nome);
        // The percentage is truncated to an int, so 37.9 shows as 37.
        loader.activity.progressBar.setProgress((int) loader.activity.account.getPercentualUsado());
        loader.activity.txtMotivacao.setText(loader.activity.account.motivacao);
        // Both amounts are formatted with zero decimals, so a balance of 250.60 is shown without
        // cents.
        loader.activity.txtAlcancado.setText(AppUtils.formatCurrencyDecimals(loader.activity.account.vlrSaldo, 0));
        loader.activity.txtMeta.setText(AppUtils.formatCurrencyDecimals(loader.activity.account.vlrOrcamento, 0));
        AnimationHelper.fadeIn(loader.hostActivity, loader.activity.txtAlcancado);
        AnimationHelper.fadeIn(loader.hostActivity, loader.activity.txtMeta);
    }
}
