/*
 * Parses a date string into either a java.time LocalDate or a UTC ZonedDateTime, depending on a
 * system property read once at class load, so callers may receive either type. Failures caught as
 * IllegalArgumentException or NullPointerException are logged at debug level and give null.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for values of types assigned with {@link DataType#DATE}
 */
public class DateValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(DateValueConverter.class);

  private static final DateTimeFormatter DATE_PARSER = ISODateTimeFormat.dateParser();

  /**
   * This is true only when the property is "true" in any case, and an absent property gives false.
   * Later changes to the property have no effect because the value is fixed when the class loads.
   */
  private static final boolean IGNORE_DISABLED = Boolean.parseBoolean(System.getProperty("mule.disableSdkComponentIgnore"));

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    Object convertedValue = null;

    if (IGNORE_DISABLED) {
      try {
        convertedValue = LocalDate.parse(valueAsString);
      } catch (IllegalArgumentException | NullPointerException e) {
        logger.debug("Invalid value to be converted: {}", valueAsString, e);
      }

    } else {
      try {
        // The parsed value goes through a GregorianCalendar set to UTC before becoming a ZonedDateTime.
        GregorianCalendar gregorianCalendar = DATE_PARSER.parseDateTime(valueAsString).toGregorianCalendar();
        gregorianCalendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        // The calendar already holds UTC here, so no further zone shift is applied, unlike in the
        // date-time converter.
        convertedValue = gregorianCalendar.toZonedDateTime();
      } catch (IllegalArgumentException | NullPointerException e) {
        logger.debug("Invalid value to be converted: {}", valueAsString, e);
      }
    }

    return convertedValue;
  }

}
