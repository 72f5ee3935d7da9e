package app.report;

import com.lannotro.vendas.drawer.FinanTitulosEfetuadosPendentesActivity;

import app.listener.ProgressMarker;

import java.util.List;

/**
 * Holds the pending-titles activity and a raw list of records as a ProgressMarker; it declares no
 * methods of its own.
 */
public class PendingTitlesCallback implements ProgressMarker {
    public final FinanTitulosEfetuadosPendentesActivity activity;
    public final List titles;

    public PendingTitlesCallback(FinanTitulosEfetuadosPendentesActivity activity, List records) {
        this.activity = activity;
        this.titles = records;
    }
}
