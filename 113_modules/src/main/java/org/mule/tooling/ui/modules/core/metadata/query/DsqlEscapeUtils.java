package org.mule.tooling.ui.modules.core.metadata.query;

import org.mule.common.metadata.datatype.DataType;

/**
 * Helpers for writing text values into Dsql query strings.
 */
public class DsqlEscapeUtils {

    /**
     * Indicates if a {@link DataType} needs to be between single quotes ( ' ' ) to use on Dsql, by default numbers, booleans,
     * dates do not need single quotes, but text values yes.
     * 
     * @param dataType The data type to check if needs quotes around it.
     * @return True if needs, false if not.
     */
    public static Boolean needsQuote(DataType dataType) {
        // Only STRING and ENUM values get quotes. Never returns null.
        return (dataType == DataType.STRING || dataType == DataType.ENUM);
    }

    /**
     * Escapes a text between quotes, during this the single quotes is also escaped with the double quotes, because single quotes
     * is the escaping character used on dsql queries.
     * 
     * @param textToEscape The text to escape between quotes for a db query.
     * @return Text escaped or same if does not have any escaping character on it.
     */
    public static String escapeText(String textToEscape) {
        // Outer quotes are stripped before the scan, so they are not rewritten below.
        String txt = removeStartingEscaping(textToEscape);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < txt.length(); i++) {
            char charAt = txt.charAt(i);

            // An unescaped single quote becomes a double quote, so 'it's' gives it"s. A quote at
            // position 0, or right after a backslash, is kept as is.
            if (i > 0 && charAt == '\'' && txt.charAt(i - 1) != '\\') {
                text.append("\"");
            } else {
                text.append(charAt);
            }
        }
        return text.toString();
    }

    /**
     * Removes starting and ending escaping sequences for single quoted strings '' and double quoted strings "".
     * 
     * @param text The text to remove escaping quotes.
     * @return Text without the starting and ending escaping quotes.
     */
    public static String removeStartingEscaping(String text) {
        // text must not be null. Leading and trailing blanks are trimmed first, so " 'a' " still
        // counts as quoted.
        text = text.trim();
        // Single quotes are removed before double quotes, so '"a"' becomes a. A lone quote (length
        // 1) is kept, and '' becomes empty.
        if (text.length() > 1 && text.startsWith("'") && text.endsWith("'")) {
            text = text.replaceFirst("'", "");
            text = text.substring(0, text.lastIndexOf("'"));
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.replaceFirst("\"", "");
            text = text.substring(0, text.lastIndexOf("\""));
        }
        return text;
    }

}
