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

    // Separators: fields of an exported row (CSV) and of stored field lists; a separator found
    // inside a value is replaced so the value stays one field. Both are used as regular
    // expressions (split/replaceAll), so they must hold no regex special characters.
    public static String FIELD_SEPARATOR = SEMICOLON;
    public static String SEPARATOR_REPLACEMENT = COMMA;
    /** Between items of a list shown to the user, e.g. "1, 2, 3". */
    public static String SEPARATOR = ", ";
    public static String LIST_SEPARATOR = ", ";
    /** Between a file name and its extension; used inside a regex character class. */
    public static String NAME_SEPARATOR = DOT;
    public static String FILE_LINE_SEPARATOR = LINE_SEPARATOR;

    // Temporary and exported files
    /** File.createTempFile needs a prefix of at least three characters. */
    public static String TEMP_FILE_PREFIX = TMP;
    public static String TEMP_FILE_SUFFIX = DOT + XML;
    public static String EXPORT_EXTENSION = DOT_XLS;
    public static String SPREADSHEET_SUFFIX = DOT_XLS;
    public static String PDF_EXTENSION = DOT_PDF;
    public static String MIME_PDF = "application/pdf";
    public static String PDF_TYPE = MIME_PDF;
}
