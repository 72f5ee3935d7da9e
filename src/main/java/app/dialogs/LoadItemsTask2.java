/*
 * Sets each event's company from the database. It then posts the adapter update through
 * runOnUiThread, because an adapter must be changed on the UI thread. The events are changed in
 * place. An exception during the lookups is printed and the adapter is not filled.
 */
package app.dialogs;

import app.sales.db.DatabaseHelper;
import app.sales.ui.OrderState;

public class LoadItemsTask2 implements Runnable {

    public final EventPickerDialog loader;

    public LoadItemsTask2(EventPickerDialog l) {
        this.loader = l;
    }

    @Override
    public void run() {
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(loader.activity);
            for (OrderState n : loader.events) {
                n.company = db.getEmpresa(n.companyId);
            }

            loader.activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    loader.adapter.addAll(loader.events);
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
