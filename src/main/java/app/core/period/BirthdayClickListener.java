/*
 * Click handler for a FinanView115LembretesSlide that opens HomeLstAniversariosActivity and hands
 * it the slide view model's period, in milliseconds, under the "timeinmillis" extra.
 */
package app.core.period;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannotro.vendas.drawer.HomeLstAniversariosActivity;
import com.lannotro.vendas.finan.FinanView115LembretesSlide;

public class BirthdayClickListener implements View.OnClickListener {
    public final FinanView115LembretesSlide.BirthdaySlide holder;
    public final FinanView115LembretesSlide slide;

    public BirthdayClickListener(FinanView115LembretesSlide.BirthdaySlide holder, FinanView115LembretesSlide slide) {
        this.holder = holder;
        this.slide = slide;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(slide.getContext(), HomeLstAniversariosActivity.class);
        // The slide's context must be an Activity, because it is cast on the next line to start
        // the screen for a result with request code 1; any other context throws
        // ClassCastException.
        intent.putExtra("timeinmillis", slide.viewModel.getPeriod().getTimeMillis());
        ((Activity) slide.getContext()).startActivityForResult(intent, 1);
    }
}
