/*
 * Holds converters keyed by field name and applies the one registered for a field to a value. A
 * lookup that finds nothing falls back to a base64 converter for the Body field of Attachment, and
 * to an unknown converter otherwise. The overload that takes a connection treats unknown
 * converters specially. It turns an XmlObject value into a map through SalesforceUtils and returns
 * any other value unchanged.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter;

import com.sforce.ws.bind.XmlObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.Base64ValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.UnknownValueConverter;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldValueConverterServiceImpl implements FieldValueConverterService {

  private static final Logger logger = LoggerFactory.getLogger(FieldValueConverterServiceImpl.class);

  /**
   * Registering the same field name again replaces the earlier converter.
   */
  private Map<String, ValueConverter> convertersMap = new HashMap<>();

  @Override
  public void addConverterForField(String fieldName, ValueConverter valueConverter) {
    // isEmpty rejects both null and empty names; such calls only log an error and register
    // nothing.
    if (!StringUtils.isEmpty(fieldName)) {
      convertersMap.put(fieldName, valueConverter);
    } else {
      logger.error("Field name for which you want to add converter cannot be null or empty");
    }
  }

  @Override
  public Object convertValueForField(String sobjectType, String fieldName, Object valueAsObject) {
    ValueConverter valueConverter = getValueConverterByFieldName(fieldName);
    if (valueConverter == null) {
      if (sobjectType.equals("Attachment") && fieldName.equals("Body")) {
        valueConverter = new Base64ValueConverter();
      } else {
        valueConverter = new UnknownValueConverter();
      }
    }
    return valueConverter.convertValue(valueAsObject);
  }

  @Override
  public Object convertValueForField(String sobjectType, String fieldName, Object valueAsObject,
                                     SalesforceConnection salesforceConnection,
                                     Map<String, Object> requestHeaders, ReadTimeoutParams readTimeoutParams) {
    ValueConverter valueConverter = getValueConverterByFieldName(fieldName);
    if (valueConverter == null) {
      if (sobjectType.equals("Attachment") && fieldName.equals("Body")) {
        valueConverter = new Base64ValueConverter();
      } else {
        valueConverter = new UnknownValueConverter();
      }
    }
    // Applies to converters registered explicitly as unknown, not only to the fallback.
    if (valueConverter instanceof UnknownValueConverter) {
      final XmlObject xmlObject = valueAsObject instanceof XmlObject ? (XmlObject) valueAsObject : null;
      if (xmlObject != null) {
        // A new empty service is passed, so none of this object's registered converters are handed
        // to the nested conversion.
        return SalesforceUtils.toMap(xmlObject, new FieldValueConverterServiceImpl(), salesforceConnection,
                                     requestHeaders, readTimeoutParams);
      }
      return valueAsObject;
    }
    return valueConverter.convertValue(valueAsObject);
  }

  public ValueConverter getValueConverterByFieldName(String fieldName) {
    return convertersMap.get(fieldName);
  }
}
