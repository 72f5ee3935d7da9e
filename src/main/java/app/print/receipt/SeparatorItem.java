package app.print.receipt;

import app.util.AppUtils;

/**
 * receipt must be set before text() is called; Receipt.addItem does this.
 */
public class SeparatorItem extends ReceiptItem {
    public String fill = "-";

    public SeparatorItem() {
    }

    public SeparatorItem(String fill) {
        this.fill = fill;
    }

    @Override
    public String text() {
        // o separador ocupa toda a largura do relatório.
        return AppUtils.repeat(fill, receipt.width);
    }
}
