/*
 * Turns a field value into a Double through its string form, so "12.50" yields 12.5 and "1e3"
 * yields 1000.0. A null value, or text that Double.valueOf rejects, is logged at debug level and
 * gives null.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for values of types assigned with {@link DataType#NUMBER}.
 */
public class DoubleValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(DoubleValueConverter.class);

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    Double convertedValue = null;
    try {
      // Double.valueOf trims leading and trailing whitespace before parsing.
      convertedValue = Double.valueOf(valueAsString);
    } catch (NumberFormatException | NullPointerException e) {
      logger.debug("Invalid value to be converted: {}", valueAsString, e);
    }

    return convertedValue;
  }

}
