/*
 * Orders products by description, ignoring case. The owning task passed to the constructor is
 * neither kept nor used.
 */
package app.report;

import app.sales.db.Product;
import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import java.util.Comparator;

public class NameComparator implements Comparator<Product> {

	public NameComparator(HomeLstProdutosActivity.ReportProdutosTask owner) {
	}

	@Override
	public int compare(Product p1, Product p2) {
		return p1.description.compareToIgnoreCase(p2.description);
	}

}
