/*
 * Single-method contract for converting one raw field value into its converted form.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter;

public interface ValueConverter {
  public Object convertValue(Object valueAsObject);
}
