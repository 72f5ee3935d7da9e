/*
 * Same reset-to-today action as HeaderNavListener, but for FinanView65Header: settings are reset
 * first, then savePreferences stores them, so the saved state holds the reset value.
 */
package app.core.period;

import android.view.View;

import com.lannotro.vendas.finan.FinanView65Header;

public class HeaderNavListener2 implements View.OnClickListener {
    public final FinanView65Header.NavClickListener holder;

    public HeaderNavListener2(FinanView65Header.NavClickListener navClickListener) {
        this.holder = navClickListener;
    }

    @Override
    public void onClick(View v) {
        this.holder.header.getSettings().resetToToday();
        this.holder.header.savePreferences();
    }
}
