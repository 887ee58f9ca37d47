/*
 * Hands out a new converter instance on every call, with no caching or shared state, so callers
 * may keep or discard the converters freely. The complex-type converter differs from the rest
 * because it takes a field converter service, which handles the fields of a nested object. The
 * service factory in this package wraps address, location, reference and child-relationship
 * services this way.
 */
package org.mule.extension.salesforce.internal.metadata.util.converter;

import org.mule.extension.salesforce.internal.metadata.util.converter.impl.Base64ValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.BooleanValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.ComplexTypeValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.DateTimeValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.DateValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.DoubleValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.IntegerValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.LongValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.StringValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.TimeValueConverter;
import org.mule.extension.salesforce.internal.metadata.util.converter.impl.UnknownValueConverter;

public class ValueConverterFactory {
  public StringValueConverter createStringValueConverter() {
    return new StringValueConverter();
  }

  public DoubleValueConverter createDoubleValueConverter() {
    return new DoubleValueConverter();
  }

  public IntegerValueConverter createIntegerValueConverter() {
    return new IntegerValueConverter();
  }

  public LongValueConverter createLongValueConverter() {
    return new LongValueConverter();
  }

  public DateValueConverter createDateValueConverter() {
    return new DateValueConverter();
  }

  public DateTimeValueConverter createDateTimeValueConverter() {
    return new DateTimeValueConverter();
  }

  public TimeValueConverter createTimeValueConverter() {
    return new TimeValueConverter();
  }

  public BooleanValueConverter createBooleanValueConverter() {
    return new BooleanValueConverter();
  }

  public Base64ValueConverter createBase64ValueConverter() {
    return new Base64ValueConverter();
  }

  public UnknownValueConverter createUnknownValueConverter() {
    return new UnknownValueConverter();
  }

  /**
   * The service goes straight to the constructor. The same service may back several complex
   * converters, as when one type is reached from several fields.
   */
  public ComplexTypeValueConverter createComplexTypeValueConverter(FieldValueConverterService fieldValueConverterService) {
    return new ComplexTypeValueConverter(fieldValueConverterService);
  }
}
