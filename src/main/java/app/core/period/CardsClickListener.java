/*
 * Click handler for a FinanView115LembretesSlide that opens HomeCartoesActivity with the slide's
 * current account group and period, so the opened screen starts on the same group, navigation mode
 * and time as the slide.
 */
package app.core.period;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeCartoesActivity;
import com.lannotro.vendas.finan.FinanView115LembretesSlide;

public class CardsClickListener implements View.OnClickListener {
    public final FinanView115LembretesSlide.CardsSlide holder;
    public final FinanView115LembretesSlide slide;

    public CardsClickListener(FinanView115LembretesSlide.CardsSlide holder, FinanView115LembretesSlide slide) {
        this.holder = holder;
        this.slide = slide;
    }

    @Override
    public void onClick(View v) {
        AccountLoader currentAccount = slide.dataSource.getAccountLoader();
        // One period object supplies both the navigation mode (periodType) and the timestamp, so
        // the two extras always describe the same period.
        MonthPeriod period = slide.viewModel.getPeriod();
        Intent intent = new Intent(slide.getContext(), HomeCartoesActivity.class);
        intent.putExtra("grupo", currentAccount.grupo);
        intent.putExtra("navmode", period.periodType);
        // As with the birthday handler, the context is cast to Activity and the result comes back
        // under request code 1.
        intent.putExtra("timeinmillis", period.getTimeMillis());
        ((Activity) slide.getContext()).startActivityForResult(intent, 1);
    }
}
