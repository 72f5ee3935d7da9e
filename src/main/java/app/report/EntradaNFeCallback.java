package app.report;

import app.listener.ViewMarker;
import app.sales.db.DocumentItem;

import com.lannotro.vendas.drawer.HomeEntradaNFeFragment;

/**
 * Keeps only the handler and document item passed in; no behaviour is defined here.
 */
public class EntradaNFeCallback implements ViewMarker {
    final public HomeEntradaNFeFragment.NFeItemHandler fragment;
    final public DocumentItem dados;

    public EntradaNFeCallback(HomeEntradaNFeFragment.NFeItemHandler aThis, DocumentItem dados) {
        fragment = aThis;
        this.dados = dados;
    }
}
