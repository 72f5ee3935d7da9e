/*
 * Reloads a send list and counts its destinations off the UI thread, then updates the activity's
 * title and contacts count on the UI thread. It reads and replaces the activity's listConfig
 * field, so that field must already hold the list's id before run is called.
 */
package app.report;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.drawer.HomeListasEnvioConfigActivity;
import com.lannotro.vendas.global.R;

import app.sales.db.DatabaseHelper;
import app.sales.db.ListaEnvioDestino;

import java.util.List;

public class CatalogoLoader implements Runnable {

    public final HomeListasEnvioConfigActivity activity;

    public CatalogoLoader(HomeListasEnvioConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        
        try {
            final DatabaseHelper database = DatabaseHelper.getInstance(activity.getApplicationContext());
            // listConfig is replaced by a fresh database copy looked up by its own id, and every
            // later line reads the reloaded object.
            activity.listConfig = database.getListaEnvio(activity.listConfig.id);

            List<ListaEnvioDestino> result = database.getListaEnvioDestinos(activity.listConfig.id);
            
            // The count is stored on listConfig before the UI update, so updateContactsCount sees
            // the new value.
            activity.listConfig.contactsCount = result.size();
            
            // View changes are posted through runOnUiThread because Android only lets the UI
            // thread touch views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    // change title
                    activity.setTitle(String.format(VMApp.getResString(R.string.catalogo_s), activity.listConfig.description));

                    activity.updateContactsCount();

                }
            });
            
        } catch (Exception ex) {
            // Any failure is only printed, so the title and count stay as they were.
            ex.printStackTrace();
        }
    }
}
