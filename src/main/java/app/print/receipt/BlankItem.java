/*
 * Receipt item with empty text, which render pads to its width with spaces.
 */
package app.print.receipt;

public class BlankItem extends ReceiptItem {
    @Override
    public String text() {
        return "";
    }
}
