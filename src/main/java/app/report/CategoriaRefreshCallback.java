/*
 * Reloads the category entries when its callback fires, clearing the AccountLoader cache first so
 * the reload does not reuse cached account data.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstLancSinteticoCategor;

import app.listener.ErrorListener;
import app.core.period.AccountLoader;

public class CategoriaRefreshCallback implements ErrorListener {
    public final HomeLstLancSinteticoCategor categoria;

    public CategoriaRefreshCallback(HomeLstLancSinteticoCategor categoria) {
        this.categoria = categoria;
    }

    @Override
    public void onError(Object o) {
        AccountLoader.clearCache();
        this.categoria.loadLancamentos();
    }
}
