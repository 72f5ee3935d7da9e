package app.listener;

import app.sales.db.Company2;

/**
 * Receives the client picked in a client search.
 */
public interface ClientSelectListener {
    void onClientSelected(Company2 company);
}
