/*
 * Fills the company summary views on the UI thread from the owner's histData and the five credit
 * totals, then draws the first chart.
 */
package app.dialogs;

import android.graphics.Color;

import app.sales.db.Company2;
import app.sales.ui.FlexHelper;
import app.util.AppUtils;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowHistResultTask implements Runnable {
    public final double saldoLimiteCredito;
    public final double limiteDeCredito;
    public final double saldoVencido;
    public final double saldoEmAberto;
    public final double totalPedidos;
    public final LoadHistTask loader;

    public ShowHistResultTask(LoadHistTask loadHistTask, double totalPedidos, double saldoEmAberto, double saldoVencido, double limiteDeCredito, double saldoLimiteCredito) {
        this.totalPedidos = totalPedidos;
        this.saldoEmAberto = saldoEmAberto;
        this.saldoVencido = saldoVencido;
        this.limiteDeCredito = limiteDeCredito;
        this.saldoLimiteCredito = saldoLimiteCredito;
        loader = loadHistTask;
    }

    @Override
    public void run() {
        loader.refView.setText(loader.owner.histData.product.reference);
        loader.nameView.setText(loader.owner.histData.product.displayNameTrade());
        // The badge is loaded with Picasso only when a cached file exists for this company id;
        // otherwise the view keeps its layout image.
        File cacheFile = Company2.cacheFile(loader.companyId);
        if (cacheFile.exists()) {
            Picasso.get().load(cacheFile).into(loader.badgeView, null);
        }
        loader.nextApptView.setText(loader.owner.histData.group);
        loader.lastOrderView.setText(loader.owner.histData.brand);
        // quantity both picks the plural form and fills the number; for example, 1 takes the
        // singular day text and 5 the plural.
        loader.lastOrderDaysView.setText(VMApp.resPlural(R.plurals.qtde_dias, loader.owner.histData.quantity, loader.owner.histData.quantity));
        loader.salesValueView.setText(AppUtils.formatCurrency(totalPedidos));
        loader.openValueView.setText(AppUtils.formatCurrency(saldoEmAberto));
        loader.overdueValueView.setText(AppUtils.formatCurrency(saldoVencido));
        loader.creditLimitView.setText(AppUtils.formatCurrency(limiteDeCredito));
        loader.creditBalanceView.setText(AppUtils.formatCurrency(saldoLimiteCredito));
        int defaultColor = FlexHelper.defaultTextColor;
        // saldoVencido * -1 < 0 holds only when the overdue total is above zero: 150.0 gives
        // -150.0, so the field gets the negative border and white text. Zero or a negative total
        // keeps the default look.
        if (saldoVencido * -1 < 0) {
            loader.overdueValueView.setBackgroundResource(R.drawable.border_ui_flex_negativo);
            loader.overdueValueView.setTextColor(Color.WHITE);
        }
        // Shows the full or empty GPS icon depending on whether the company has a stored location.
        loader.gpsImage.setImageResource(loader.owner.histData.product.hasLocation() ? R.drawable.gps_cheio : R.drawable.gps_vazio);
        // Calls checkListener as if the financial button had just been checked, which draws the
        // payment chart without changing the button's state.
        loader.owner.checkListener.onCheckedChanged(loader.finanRadio, true);
    }
}
