/*
 * Row of the flex table: a seller's allowance with minimum percent, credit value and validity
 * dates. Each instance gets its own new AppDate objects; balance is computed later.
 */
package app.sales.db;

import app.util.AppDate;

/**
 * Verba flex do vendedor (tabela flex).
 */
public class Flex {
    public long id;
    public long userId;
    public String description = "";
    public double minPercent;
    public double creditValue;
    /** Saldo do período calculado pela tela (FlexHelper.calculateFlexTotal); não é coluna. */
    public double balance;
    public AppDate startDate = new AppDate();
    public AppDate endDate = new AppDate();
    public String sid = "";
    public String revision = "";
}
