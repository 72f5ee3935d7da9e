package app.ui2.printer;

import app.print.receipt.PrinterCommands;

/**
 * ESC/POS byte sequences used by the Bluetooth print service. Line feed and centre alignment are
 * the receipt printer's own sequences (PrinterCommands); the rest complete the set.
 */
public class PrintCommands {

    /** ESC @: resets the printer to its power-on settings. */
    public static final byte[] INIT = new byte[]{27, '@'};

    /** LF: prints the buffer and feeds one line. */
    public static final byte[] LINE_FEED = PrinterCommands.lineFeed;

    /** ESC a 0: lines printed after it are left aligned. */
    public static final byte[] ALIGN_LEFT = new byte[]{27, 'a', 0};

    /** ESC a 1: lines printed after it are centred. */
    public static final byte[] ALIGN_CENTER = PrinterCommands.centerAlign;

    /** ESC a 2: lines printed after it are right aligned. */
    public static final byte[] ALIGN_RIGHT = new byte[]{27, 'a', 2};
}
