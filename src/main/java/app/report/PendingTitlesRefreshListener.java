/*
 * Click handler that sets the owning activity's period back to today, shows that period's label in
 * the month text and reloads the pending titles list.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;

public class PendingTitlesRefreshListener implements View.OnClickListener {
    public final FinanTitulosEfetuadosPendentesActivity.MesNavClickListener owner;

    public PendingTitlesRefreshListener(FinanTitulosEfetuadosPendentesActivity.MesNavClickListener mesNavClickListener) {
        this.owner = mesNavClickListener;
    }

    @Override
    public void onClick(View v) {
        // The period is reset before formatLabel and recarregarLista run, so both use today's
        // period.
        this.owner.activity.periodo.resetToToday();
        this.owner.activity.mesLabel.setText(this.owner.activity.periodo.formatLabel());
        this.owner.activity.recarregarLista();
    }
}
