package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeCartoesActivity;

/**
 * Moves the owner's period one step forward, updates the header text and reloads; both of those
 * read the advanced period.
 */
public class CardsRefreshClickListener implements View.OnClickListener {

    public final HomeCartoesActivity.MonthNavListener holder;

    public CardsRefreshClickListener(HomeCartoesActivity.MonthNavListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // passa o próximo periodo
        holder.owner.period.next();
        // atualiza o texto do periodo no header da janela
        holder.owner.monthText.setText(holder.owner.period.formatLabel());
        // recarrega os dados dentro do periodo selecionado
        holder.owner.reload();
    }
}
