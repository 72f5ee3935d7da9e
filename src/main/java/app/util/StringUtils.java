/*
 * Null-safe text helpers: clean removes control characters and normalize builds on it.
 */
package app.util;

import java.text.Normalizer;

/**
 * Text clean-up before values go to the web API or into length-limited JSON fields.
 */
public class StringUtils {

    /** null gives ""; control characters other than tab, line feed and carriage return are dropped. */
    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\p{Cntrl}&&[^\\t\\n\\r]]", "");
    }

    /** Cleaned (see {@link #clean}), composed to Unicode NFC and trimmed; null gives "". */
    public static String normalize(String text) {
        return Normalizer.normalize(clean(text), Normalizer.Form.NFC).trim();
    }
}
