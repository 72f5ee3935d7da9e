package app.print.receipt;

/**
 * ESC/POS byte sequences. centerAlign is ESC 'a' 1, which centers the lines printed after it.
 */
public class PrinterCommands {

    public static byte[] lineFeed = new byte[]{10};//LF(Line feed)换行命令
    // ESC命令
    // ESC a 命令设置打印机的对齐方式
    // 打印机居中命令
    public static final byte[] centerAlign = new byte[]{(byte) 27, (byte) 'a', 1};

    /** ESC @: resets the printer to its power-on state. */
    public static final byte[] INIT = new byte[]{(byte) 27, (byte) '@'};
    /** ESC a n: alignment of the following lines (0 left, 1 center, 2 right). */
    public static final byte[] ALIGN_LEFT = new byte[]{(byte) 27, (byte) 'a', 0};
    public static final byte[] ALIGN_RIGHT = new byte[]{(byte) 27, (byte) 'a', 2};
}
