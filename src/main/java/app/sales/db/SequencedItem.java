/*
 * Base holding only a position, which is 0 until it is numbered.
 */
package app.sales.db;

/**
 * An item that carries its 1-based position in a list (AppUtils2.withSequence numbers them).
 */
public class SequencedItem {
    public int sequence;
}
