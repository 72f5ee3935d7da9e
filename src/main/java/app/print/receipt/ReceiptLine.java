package app.print.receipt;

import java.util.ArrayList;
import java.util.List;

public class ReceiptLine extends ReceiptNode {

    public List<ReceiptItem> items;

    // CONSTRUTORES

    /**
     * Cria a linha e a associa ao relatório.
     * @param receipt Relatório.
     */
    public ReceiptLine(Receipt receipt) {

        this.items = new ArrayList<>();

        // A null receipt gives a detached line that belongs to no report.
        if (receipt != null) {
            ReceiptLine line = this;
            receipt.lines.add(line);
        }

        this.receipt = receipt;

    }
}
