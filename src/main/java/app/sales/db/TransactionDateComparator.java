/*
 * Sorts the entries of an OFX statement by posting date, ascending when order is 0 and descending
 * otherwise.
 */
package app.sales.db;

import java.util.Comparator;
import java.util.Date;

/**
 * Ordena os lançamentos de um extrato OFX pela data (Payment2.amount guarda a data DTPOSTED).
 * order 0: mais antigos primeiro; outro valor: mais recentes primeiro.
 */
public class TransactionDateComparator implements Comparator<Payment2> {
    public final Invoice2 summary;
    public final int order;

    public TransactionDateComparator(Invoice2 summary, int order) {
        this.summary = summary;
        this.order = order;
    }

    @Override
    public int compare(Payment2 a, Payment2 b) {
        int result = Long.compare(timeOf(a), timeOf(b));
        // Long.compare returns only -1, 0 or 1, so negating its result cannot overflow.
        return order == 0 ? result : -result;
    }

    private static long timeOf(Payment2 p) {
        // A null payment, amount or date counts as time 0, so those entries come first in order 0
        // and last otherwise.
        if (p == null || p.amount == null) return 0L;
        Date d = p.amount.date;
        return d == null ? 0L : d.getTime();
    }
}
