/*
 * Parses an ISO-8601 time string such as "10:15:30" with Joda's time parser and returns it as a
 * GregorianCalendar, without the UTC shift that the date converters apply. If parsing throws
 * IllegalArgumentException or NullPointerException, the value is logged at debug level and null is
 * returned.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import java.util.Calendar;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for values of types assigned with {@link DataType#TIME}
 */
public class TimeValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(TimeValueConverter.class);

  private static final DateTimeFormatter TIME_PARSER = ISODateTimeFormat.timeParser();

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    Calendar convertedValue = null;
    try {
      convertedValue = TIME_PARSER.parseDateTime(valueAsString).toGregorianCalendar();
    } catch (IllegalArgumentException | NullPointerException e) {
      logger.debug("Invalid value to be converted: {}", valueAsString, e);
    }

    return convertedValue;
  }
}
