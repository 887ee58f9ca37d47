package org.mule.extension.salesforce.internal.metadata.util.converter;

import org.mule.extension.salesforce.internal.metadata.util.converter.impl.Base64NoDecodingValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.UnknownValueConverter;

/**
 * A specialized {@link FieldValueConverterService} which returns the Attachment body
 * without decoding its Base64 value into Java bytes.
 */
public class FieldValueConverterNoBase64DecodingServiceImpl extends FieldValueConverterServiceImpl {

  @Override
  public Object convertValueForField(String sObjectType, String fieldApiName, Object fieldValue) {
    // A converter registered for the field always wins, even for Attachment Body. The special case
    // applies only when none is registered.
    ValueConverter fieldValueConverter = getValueConverterByFieldName(fieldApiName);
    if (fieldValueConverter == null) {
      // Special case for Attachment, the salesforce api sends a base64 encoded data under the Body field
      if (sObjectType.equals("Attachment") && fieldApiName.equals("Body")) {
        fieldValueConverter = new Base64NoDecodingValueConverter();
      } else {
        fieldValueConverter = new UnknownValueConverter();
      }
    }
    return fieldValueConverter.convertValue(fieldValue);
  }

}
