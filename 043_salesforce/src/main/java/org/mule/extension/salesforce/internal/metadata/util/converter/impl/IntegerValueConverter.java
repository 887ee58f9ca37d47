/*
 * Turns a field value into an Integer through its string form. A null value, decimal text such as
 * "12.0", or a number past the int range such as "2147483648" makes Integer.valueOf throw; the
 * value is then logged at debug level and null is returned.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter for values of types assigned with {@link DataType#NUMBER}, but without digits after the comma.
 */
public class IntegerValueConverter implements ValueConverter {

  private static final Logger logger = LoggerFactory.getLogger(IntegerValueConverter.class);

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    Integer convertedValue = null;
    try {
      // Only digits with an optional sign are accepted, so "+7" yields 7.
      convertedValue = Integer.valueOf(valueAsString);
    } catch (NumberFormatException | NullPointerException e) {
      logger.debug("Invalid value to be converted: {}", valueAsString, e);
    }

    return convertedValue;
  }

}
