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
            receipt.lines.add(this);
        }

        this.receipt = receipt;

    }

    /**
     * Adds an item to this line (several items can share one printed line), giving it the
     * line's receipt so separators and centered items can read its width.
     */
    public void addItem(ReceiptItem item) {
        item.receipt = this.receipt;
        items.add(item);
    }
}
