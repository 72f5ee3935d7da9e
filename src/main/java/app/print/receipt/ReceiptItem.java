package app.print.receipt;

/**
 * O item do relatório, posicionado em uma linha.
 */
public abstract class ReceiptItem extends ReceiptNode {

    /**
     * -1 places the item right after the previous one on the line. Other values are column
     * offsets.
     */
    public int position;
    public Alignment align = Alignment.LEFT;
    public int width;
    public boolean visible = true;

    public abstract String text();
}
