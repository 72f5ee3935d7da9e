package app.sales.db;

import java.util.ArrayList;
import java.util.List;

import app.util.AppDate;

/**
 * Extrato lido de um arquivo OFX: os lançamentos (STMTTRN) e o saldo (LEDGERBAL).
 */
public class TransactionSummary {
    /** Lançamentos do extrato, na ordem do arquivo até serem ordenados. */
    public List<Payment2> transactions = new ArrayList<>();
    /** Saldo informado (BALAMT). */
    public double amount;
    /** Data do saldo (DTASOF). */
    public AppDate balance = new AppDate();
}
