/*
 * Moves the shared period of the month navigation one month forward, relabels the month text and
 * reloads the list, all through the activity held by parentHolder.
 */
package app.report;

import android.view.View;

import com.lannotro.vendas.drawer.HomeContasLancActivity2;

public class ContasLancClickListener implements View.OnClickListener {
    
    public final HomeContasLancActivity2.MonthNavListener parentHolder;

    public ContasLancClickListener(HomeContasLancActivity2.MonthNavListener parentHolder) {
        this.parentHolder = parentHolder;
    }

    /**
     * period.next must run first, because formatLabel and loadLastConta both read the period it
     * advances.
     */
    @Override
    public void onClick(View v) {

        // advance month
        this.parentHolder.activity.period.next();
        
        // change text
        this.parentHolder.activity.monthText.setText(this.parentHolder.activity.period.formatLabel());

        // refresh list
        parentHolder.activity.loadLastConta();
                
    }
    
}
