package org.mule.extension.salesforce.internal.service.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Column delimiter to be used for results retrieved in CSV format from Bulk API v2 jobs.
 */
public enum CSVColumnDelimiter {
  /**
   * Every character must be exactly one character long, because the CSV parser uses only the first
   * one.
   */
  BACKQUOTE("`"), CARET("^"), COMMA(","), PIPE("|"), SEMICOLON(";"), TAB("\t");

  private String character;

  CSVColumnDelimiter(String character) {
    this.character = character;
  }

  /**
   * Find the delimiter matching the given delimiter character
   * 
   * @param delimiterToMatch The delimiter character to look up.
   * @return Delimiter if found, COMMA otherwise
   */
  public static CSVColumnDelimiter fromString(String delimiterToMatch) {
    // The match is exact and case-sensitive. A null or unrecognized delimiter falls back to COMMA,
    // so the result is never null.
    for (CSVColumnDelimiter columnDelimiter : CSVColumnDelimiter.values()) {
      if (StringUtils.equals(columnDelimiter.getCharacter(), delimiterToMatch)) {
        return columnDelimiter;
      }
    }
    return COMMA;
  }

  public String getCharacter() {
    return character;
  }

}
