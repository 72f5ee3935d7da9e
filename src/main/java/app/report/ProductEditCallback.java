/*
 * Implements the StateMarker interface and holds a product edit activity, with no methods of its
 * own.
 */
package app.report;

import app.listener.StateMarker;
import com.lannotro.vendas.drawer.HomeProdutoEdicaoActivity;

public class ProductEditCallback implements StateMarker {
	
	public final HomeProdutoEdicaoActivity activity;
	
	public ProductEditCallback(final HomeProdutoEdicaoActivity activity) {
		this.activity = activity;
	}
}
