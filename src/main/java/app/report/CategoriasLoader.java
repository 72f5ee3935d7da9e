/*
 * Background task that reads the categories from the database, then replaces the activity's
 * adapter contents with them; a failure only prints the stack trace.
 */
package app.report;

import com.lannotro.vendas.drawer.HomeLstCategoriasActivity;

import java.util.ArrayList;

import app.sales.db.DatabaseHelper;

public class CategoriasLoader implements Runnable {
	
	public final HomeLstCategoriasActivity hola;

	public CategoriasLoader(HomeLstCategoriasActivity hola) {
		this.hola = hola;
	}

	@Override
	public void run() {
		try {
			DatabaseHelper dh = DatabaseHelper.getInstance(hola.getApplicationContext());
			final ArrayList categories = dh.getCategories(false);
			// The query runs off the UI thread, and only the adapter update is posted back, since
			// adapter changes belong on the UI thread.
			hola.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hola.categoriasAdapter.clear();
					hola.categoriasAdapter.addAll(categories);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
