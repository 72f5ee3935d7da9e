/*
 * Forwards change notices from whatever it observes to the activity's changeNotifier and ignores
 * invalidation notices.
 */
package app.report;

import android.database.DataSetObserver;

import com.lannotro.vendas.drawer.HomeLstTransmitirOnlineV2;

public class TransmitirDataObserver extends DataSetObserver {
    public final HomeLstTransmitirOnlineV2 activity;

    public TransmitirDataObserver(HomeLstTransmitirOnlineV2 act) {
        this.activity = act;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.activity.changeNotifier.notifyObservers();
    }

    @Override
    public void onInvalidated() {
    }
}
