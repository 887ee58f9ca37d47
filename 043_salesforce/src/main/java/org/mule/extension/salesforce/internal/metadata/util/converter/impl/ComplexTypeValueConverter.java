package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import com.sforce.ws.bind.XmlObject;

import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterService;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

/**
 * Converter for values of complex type
 */
public class ComplexTypeValueConverter implements ValueConverter {

  private final FieldValueConverterService fieldValueConverterService;

  /**
   * Creates a new instance.
   * 
   * @param fieldValueConverterService used for data transformation. It should not be {@code null}.
   */
  public ComplexTypeValueConverter(FieldValueConverterService fieldValueConverterService) {
    // Kept so that nested values are converted through the same service this converter belongs to.
    this.fieldValueConverterService = fieldValueConverterService;
  }

  @Override
  public Object convertValue(Object valueAsObject) {
    // Null and any value that is not an XmlObject reach toMap as null, so its handling of null
    // decides the result.
    XmlObject xmlObject = valueAsObject instanceof XmlObject ? (XmlObject) valueAsObject : null;

    return SalesforceUtils.toMap(xmlObject, fieldValueConverterService);
  }

}
