/*
 * Turns a field value into a Boolean from its string form. A null value or "" gives null, and
 * Boolean.valueOf gives true only for "true" in any case, so "yes" yields false.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;

/**
 * Converter for values of types assigned with {@link DataType#BOOLEAN}
 */
public class BooleanValueConverter implements ValueConverter {

  @Override
  public Object convertValue(Object valueAsObject) {
    String valueAsString = valueAsObject != null ? valueAsObject.toString() : null;

    return StringUtils.isEmpty(valueAsString) ? null : Boolean.valueOf(valueAsString);
  }

}
