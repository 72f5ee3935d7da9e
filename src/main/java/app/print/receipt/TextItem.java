/*
 * Receipt item holding fixed text, where null text renders as empty. When a field report code is
 * given, visibility comes from BluetoothFields.isFieldSelected; otherwise the item stays visible.
 * Width and alignment are applied by Receipt.render.
 */
package app.print.receipt;

import app.util.BluetoothFields;

/**
 * A célula de dados para texto na tabela.
 */
public class TextItem extends ReceiptItem {

    public final String text;

    @Override
    public String text() {
        // um item precisa de um texto;
        return text != null ? text : "";
    }

    public TextItem(int position, String text, Alignment align, int width) {
        this(position, text, align, width, null);
    }

    public TextItem(int position, String text, Alignment align, int width, String fieldReportCode) {

        this.position = position;
        this.text = text;
        this.align = align;
        this.width = width;

        if (fieldReportCode != null) {
            this.visible = BluetoothFields.isFieldSelected(fieldReportCode);
        }

    }
}
