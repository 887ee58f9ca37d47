/*
 * Turns a field value into raw bytes by taking its string form and decoding it as base64 with
 * Commons Codec, so "TWFu" yields the three bytes of "Man"; a null value stays null.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;

/**
 * Converter to decode base64 encoded string to byte[].
 */
public class Base64ValueConverter implements ValueConverter {

  @Override
  public Object convertValue(Object valueAsObject) {

    String base64String = valueAsObject != null ? valueAsObject.toString() : null;

    if (base64String == null) {
      return null;
    }
    return Base64.decodeBase64(base64String.getBytes(StandardCharsets.UTF_8));
  }
}
