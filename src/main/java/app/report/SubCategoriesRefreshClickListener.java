/*
 * Advances the subcategory screen's period to the next one and asks the navigation holder to
 * refresh it.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLancSubCategoriasActivity;

public class SubCategoriesRefreshClickListener implements View.OnClickListener {

    public final HomeLancSubCategoriasActivity.PeriodoNavListener holder;

    public SubCategoriesRefreshClickListener(HomeLancSubCategoriasActivity.PeriodoNavListener holder) {
        this.holder = holder;
    }

    /**
     * next() runs before refreshPeriodo, so the refresh works on the period that was just
     * advanced.
     */
    @Override
    public void onClick(View v) {
        // passa o próximo periodo
        holder.owner.periodo.next();
        // atualiza o periodo
        holder.refreshPeriodo();
    }
}
