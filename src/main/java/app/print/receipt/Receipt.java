/*
 * Keeps the receipt's lines, each holding positioned items, and renders each line as a fixed-width
 * row of spaces into which its visible items are written.
 */
package app.print.receipt;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.FileConstants;

/**
 * Relatório de texto, onde cada linha é uma sequência de células de dados com conteúdo,
 * posicionamento e alinhamento numa largura fixa.
 *
 * @see ReceiptItem
 */
public class Receipt {

    public int width = 40;
    public List<ReceiptLine> lines = new ArrayList<>();

    /**
     *
     * @param item que será adicionado ao report.
     */
    public void addItem(ReceiptItem item) {
        // The ReceiptLine constructor registers the line in lines, so each call here makes a new
        // line holding only this item; ReceiptLine.addItem puts several items on one line.
        ReceiptLine line = new ReceiptLine(this);
        item.receipt = line.receipt;
        line.items.add(item);
    }

    public List<String> render() {
        List<String> reportRows = new ArrayList<>();
        for (ReceiptLine line : lines) {
            // Each row starts as width spaces; builder.replace past the end extends the row beyond
            // width.
            String row = AppUtils.padWith("", ' ', width);
            StringBuilder builder = new StringBuilder(row);
            // Column just after the last written item; an item whose position is -1 continues from
            // here.
            int inicioPosition = 0;
            for (int i = 0; i < line.items.size(); i++) {

                ReceiptItem item = line.items.get(i);

                if (!item.visible) continue;

                String text = item.text();

                switch (item.align) {
                    case LEFT:
                        if (text.length() < item.width) {
                            text = AppUtils.padWith(text, ' ', item.width);
                        }
                        break;
                    case RIGHT:
                        if (text.length() < item.width) {
                            text = AppUtils.padWith(text, ' ', item.width);
                        }
                        break;
                    case CENTER:

                        // CENTER centers over the whole receipt width, not the item width: with
                        // width 40 and "ABC", the padded text is 83 characters, middle is 41 - 20
                        // = 21, and substring(21, 61) gives 19 spaces, ABC, then 18 spaces.
                        int padSize = item.receipt.width;
                        if (padSize > text.length()) {
                            text = String.format("%" + padSize + "s%s%" + (padSize) + "s", "", text,
                                    "");
                            final float middle = (int) (text.length() / 2) - ((int) (padSize / 2));
                            text = text.substring((int) middle, (int) (padSize + middle));
                        }
                        break;
                    default:
                        text = "";
                }
                // insere o texto na linha.

                String startText = "";
                switch (item.align) {
                    case LEFT:
                    case CENTER:
                        startText = builder.toString().substring(0, inicioPosition);
                        int initialPosition = item.position == -1 ? startText.length() : item.position;
                        builder.replace(initialPosition, initialPosition + text.length(), text);
                        inicioPosition = initialPosition + text.length();
                        break;
                    case RIGHT:
                        // For RIGHT, position is the column where the text ends: position 40 and a
                        // 10-character text start at 30, and -1 ends the text at inicioPosition;
                        // negative starts are clamped to 0.
                        int finalPosition = item.position == -1
                                ? builder.toString().substring(0, inicioPosition).length() - text.length()
                                : item.position - text.length();
                        finalPosition = finalPosition < 0 ? 0 : finalPosition;

                        // The end index is capped at the builder's length so the replacement never
                        // runs past the row.
                        builder.replace(finalPosition, finalPosition + text.length() < builder.toString().length() ? finalPosition + text.length() : builder.toString().length(), text);
                        inicioPosition = finalPosition + text.length();
                        break;
                }
            }
            // Every row carries a line separator, so callers can join the list directly.
            reportRows.add(builder.toString() + FileConstants.LINE_SEPARATOR);
        }
        return reportRows;
    }
}
