/*
 * Horizontal placement of a ReceiptItem within its width, read by Receipt.render.
 */
package app.print.receipt;

public enum Alignment {
    /**
     * Esquerda.
     */
    LEFT,
    /**
     * Centralizado.
     */
    CENTER,
    /**
     * Direita.
     */
    RIGHT
}
