/*
 * Plain data holder for an invoice amount and balance, with its payments in a list that starts
 * empty.
 */
package app.sales.db;

import java.util.ArrayList;
import java.util.List;

import app.util.AppDate;

public class Invoice2 {
    public double amount;
    public AppDate balance;
    public List<Payment2> payments = new ArrayList<>();
}
