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
}
