package app.util;

/**
 * Constants used when creating a file.
 */
public class FileConstants {

    /**
     * Read once when the class loads, from the platform property.
     */
    public static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Extensions carry no dot; the DOT_ forms below add one, e.g. DOT_PDF is ".pdf".
     */
    public static String TXT  = "txt";
    public static String DOCX = "docx";
    public static String DOC  = "doc";
    public static String XLSX = "xlsx";
    public static String XLS  = "xls";
    public static String JPG  = "jpg";
    public static String JPEG = "jpeg";
    public static String PNG  = "png";
    public static String PDF  = "pdf";
    public static String MOB2 = "mob2";
    public static String XML  = "xml";
    public static String CSV  = "csv";
    public static String JSON = "json";
    public static String ZIP  = "zip";
    public static String HTML_BREAK = "<br>";

    // Common name separators used in file names
    public static String DOT = ".";
    /**
     * These fields are not final and are built at class load, so reassigning DOT later does not
     * change the DOT_ values.
     */
    @SuppressWarnings("WeakerAccess")
    public static String DOT_JPG = DOT + JPG;
    public static String DOT_JPEG = DOT + JPEG;
    public static String DOT_PNG = DOT + PNG;
    public static String DOT_PDF = DOT + PDF;
    public static String DOT_MOB2 = DOT + MOB2;
    public static String DOT_CSV = DOT + CSV;
    public static String DOT_JSON = DOT + JSON;
    public static String DOT_ZIP = DOT + ZIP;
    public static String DOT_TXT = DOT + TXT;
    public static String DOT_DOCX = DOT + DOCX;
    public static String DOT_DOC = DOT + DOC;
    public static String DOT_XLSX = DOT + XLSX;
    public static String DOT_XLS = DOT + XLS;
    public static String COMMA = ",";
    public static String SEMICOLON = ";";
    public static String SPACE = " ";
    public static String PERCENT = "%";
    public static String EMPTY = "";
    public static String DASH = "-";
    public static String UNDERSCORE = "_";
    public static String TMP = "tmp";
}
