/*
 * Pairs a view with the BudgetCategory it shows.
 */
package app.sales.db;

import android.view.View;

public class ProductHolder {
    public View view;
    public BudgetCategory product;

}
