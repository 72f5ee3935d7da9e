/*
 * Callback that receives a loaded list of CustomField records.
 */
package app.listener;

import app.sales.db.CustomField;

import java.util.List;

public interface ListListener {
    void onListLoaded(List<CustomField> items);
}
