package org.mule.extension.salesforce.internal.metadata.util.converter.impl;

import com.sforce.ws.bind.XmlObject;

import org.mule.extension.salesforce.internal.metadata.util.converter.FieldValueConverterServiceImpl;
import org.mule.extension.salesforce.internal.metadata.util.converter.ValueConverter;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

/**
 * Fallback converter for values of unknown type: {@link XmlObject} values are turned into maps, anything else is returned
 * as is.
 */
public class UnknownValueConverter implements ValueConverter {

  @Override
  public Object convertValue(Object valueAsObject) {
    XmlObject xmlObject = valueAsObject instanceof XmlObject ? (XmlObject) valueAsObject : null;

    // Only XmlObject values become maps, through a new converter service for each call; null and
    // all other values are returned unchanged.
    return xmlObject != null ? SalesforceUtils.toMap(xmlObject, new FieldValueConverterServiceImpl()) : valueAsObject;
  }
}
