/*
 * Base class that gives lines and items a reference to their Receipt, whose width separators and
 * centered items read.
 */
package app.print.receipt;

public class ReceiptNode {
    public Receipt receipt;
}
