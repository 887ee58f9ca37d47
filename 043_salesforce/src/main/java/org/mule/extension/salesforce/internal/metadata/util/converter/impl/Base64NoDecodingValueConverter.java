package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;

/**
 * Converter that does not decode base64 content: any non-null value is replaced by the placeholder "-".
 */
public class Base64NoDecodingValueConverter implements ValueConverter {

  @Override
  public Object convertValue(Object valueAsObject) {
    String base64String = valueAsObject != null ? valueAsObject.toString() : null;

    if (base64String == null) {
      // Null input stays null, so an absent value can still be told apart from present base64
      // content.
      return null;
    }

    // The content is never decoded; any non-null value, even an empty string, becomes the same
    // placeholder.
    return "-";
  }

}
