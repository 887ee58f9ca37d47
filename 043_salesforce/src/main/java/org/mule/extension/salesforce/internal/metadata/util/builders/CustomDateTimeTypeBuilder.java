/*
 * Takes a date-time field's default from its formula only, never from the plain default value. The
 * text is kept unchanged when it parses as an ISO date-time; otherwise the method logs it and
 * returns null. The inherited defaultValue method then sets any kept value on a DateTimeBuilder
 * through setDefaultToTypedBuilder.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.DateTimeBuilder;

public class CustomDateTimeTypeBuilder extends CustomObjectTypeBuilder {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CustomDateTimeTypeBuilder.class);

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    DateTimeBuilder dateTimeBuilder = (DateTimeBuilder) typedBuilder;
    dateTimeBuilder.defaultValue(defaultValue);
  }

  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    String defaultValue = null;
    if (field.getDefaultValueFormula() != null) {
      try {
        // The parse result is discarded because this only checks the format. A value with date,
        // time and offset passes, while a formula expression such as NOW() throws and is skipped.
        DateTimeFormatter.ISO_DATE_TIME.parse(field.getDefaultValueFormula());
        defaultValue = field.getDefaultValueFormula();

      } catch (DateTimeParseException e) {
        // An unreadable formula is logged at info level instead of failing metadata building, and
        // defaultValue stays null.
        connectorLogger
            .info("DateTime-type field had a default value which is not readable", "Details.",
                  () -> ConnectorLoggerImpl.quickMap("fieldName", field.getName(),
                                                     "defaultFormula", field.getDefaultValueFormula(),
                                                     "exception", e.getMessage()));
      }
    }
    return defaultValue;
  }
}
