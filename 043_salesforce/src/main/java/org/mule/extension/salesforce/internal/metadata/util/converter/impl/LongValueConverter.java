/*
 * Turns a field value into a Long through its string form, covering the 64-bit range, so
 * "3000000000" succeeds here where the Integer converter gives null. A null value or decimal text
 * such as "12.0" is logged at debug level and gives null.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for values of types assigned with {@link DataType#NUMBER}, but without digits after the comma.
 */
public class LongValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(LongValueConverter.class);

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    Long convertedValue = null;
    try {
      convertedValue = Long.valueOf(valueAsString);
    } catch (NumberFormatException | NullPointerException e) {
      logger.debug("Invalid value to be converted: {}", valueAsString, e);
    }

    return convertedValue;
  }

}
