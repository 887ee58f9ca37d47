package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;

/**
 * Converter for values of types assigned with {@link DataType#STRING}
 */
public class StringValueConverter implements ValueConverter {

  @Override
  public Object convertValue(Object valueAsObject) {
    // Null stays null; every other object is returned as its toString text.
    return valueAsObject == null ? null : valueAsObject.toString();
  }
}
