/*
 * Parses an ISO-8601 date or date-time string with Joda and returns it as a java.time
 * ZonedDateTime in UTC, keeping the same instant. If parsing throws IllegalArgumentException or
 * NullPointerException, the value is logged at debug level and null is returned instead of an
 * exception.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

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
 * Converter for values of types assigned with {@link DataType#DATETIME}
 */
public class DateTimeValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(DateTimeValueConverter.class);

  /**
   * Joda's ISO parser is shared by all calls; its formatters are immutable, so one static instance
   * serves every thread.
   */
  private static final DateTimeFormatter DATE_TIME_PARSER = ISODateTimeFormat.dateTimeParser();

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    ZonedDateTime convertedValue = null;

    try {
      // The parsed value goes through a GregorianCalendar set to UTC before becoming a ZonedDateTime.
      GregorianCalendar gregorianCalendar = DATE_TIME_PARSER.parseDateTime(valueAsString).toGregorianCalendar();
      gregorianCalendar.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
      // Setting the calendar zone keeps the instant, so a value of 10:00 at +02:00 ends as 08:00Z.
      convertedValue = gregorianCalendar.toZonedDateTime().withZoneSameInstant(ZoneOffset.UTC);
    } catch (IllegalArgumentException | NullPointerException e) {
      logger.debug("Invalid value to be converted: {}", valueAsString, e);
    }

    return convertedValue;
  }
}
