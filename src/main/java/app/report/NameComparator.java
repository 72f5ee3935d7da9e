package app.report;

import app.sales.db.Product;
import com.lannotro.vendas.drawer.HomeLstProdutosActivity;

import java.util.Comparator;

/**
 * Orders products by description, ignoring case. The owner argument is not kept.
 */
public class NameComparator implements Comparator {

	public NameComparator(HomeLstProdutosActivity.ReportProdutosTask owner) {
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		Product p1 = (Product) lhs;
		Product p2 = (Product) rhs;
		return p1.description.compareToIgnoreCase(p2.description);
	}

}
