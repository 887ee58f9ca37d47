// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/** A date (yyyy-MM-dd) or a date and time (yyyy-MM-ddTHH:mm:ssZ), written unquoted as given. */
public class DateValue extends Value<String> {

  public DateValue(String literal) {
    super(literal);
  }

  public static DateValue fromLiteral(String literal) {
    String text = literal.trim();
    try {
      if (text.contains("T")) {
        OffsetDateTime.parse(text);
      } else {
        LocalDate.parse(text);
      }
    } catch (DateTimeParseException e) {
      throw new IllegalArgumentException("Not a date: " + literal, e);
    }
    return new DateValue(text);
  }
}
