/*
 * Click handler that hides the price-table activity's options panel with
 * setOptionsPanelVisible(false), whichever view was clicked.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeLstTabPrecosItensActivity;

public class TabPrecosClickListener implements View.OnClickListener {

    public final HomeLstTabPrecosItensActivity activity;

    public TabPrecosClickListener(HomeLstTabPrecosItensActivity homeLstTabPrecosItensActivity) {
        this.activity = homeLstTabPrecosItensActivity;
    }


    @Override
    public void onClick(View v) {
        activity.setOptionsPanelVisible(false);
    }

}
