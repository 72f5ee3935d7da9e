package app.sales.ui;

/**
 * A simple class to hold textual data and monetary amounts.
 */
public class TotalsItem {
	/**
	 * Fields default to empty text and zero, so none starts null.
	 */
	public String label = "";
	public String note = "";
	public double amount = 0;

	public double discount = 0;
	public double subtotal = 0;
	public double total = 0;
}
