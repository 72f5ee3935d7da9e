/*
 * Click handler that moves the FinanView22HeaderNav period back to today and then saves it; the
 * reset must come first so the stored period is the new one.
 */
package app.core.period;

import android.view.View;

import com.lannotro.vendas.finan.FinanView22HeaderNav;

public class HeaderNavListener implements View.OnClickListener {
    public final FinanView22HeaderNav.NavClickListener holder;

    public HeaderNavListener(FinanView22HeaderNav.NavClickListener navClickListener) {
        this.holder = navClickListener;
    }

    @Override
    public void onClick(View v) {
        this.holder.nav.getPeriod().resetToToday();
        this.holder.nav.savePeriod();
    }
}
