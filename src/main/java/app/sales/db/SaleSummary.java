package app.sales.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents summarized information on a sale.
 */
public class SaleSummary {
    public String code = "";
    public double total = 0;
    /**
     * Starts as an empty list, so a new summary never holds null here.
     */
    public List<Transaction> items = new ArrayList<>();

    public SaleSummary() {

    }
}
