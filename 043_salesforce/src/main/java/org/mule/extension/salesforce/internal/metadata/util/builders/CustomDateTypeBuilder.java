/*
 * Takes a date field's default from its formula only, never from the plain default value. The text
 * is kept unchanged when it parses as an ISO date; otherwise the method logs it and returns null.
 * The inherited defaultValue method then sets any kept value on a DateTypeBuilder through
 * setDefaultToTypedBuilder.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.DateTypeBuilder;

public class CustomDateTypeBuilder extends CustomObjectTypeBuilder {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CustomDateTypeBuilder.class);

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    DateTypeBuilder dateTypeBuilder = (DateTypeBuilder) typedBuilder;
    dateTypeBuilder.defaultValue(defaultValue);
  }

  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    String defaultValue = null;
    if (field.getDefaultValueFormula() != null) {
      try {
        // This is validation only. ISO_DATE accepts a plain date or a date with an offset, but
        // text that carries a time part or is a formula expression throws.
        DateTimeFormatter.ISO_DATE.parse(field.getDefaultValueFormula());
        defaultValue = field.getDefaultValueFormula();

      } catch (DateTimeParseException e) {
        // An unreadable formula is logged at info level instead of failing metadata building, and
        // defaultValue stays null.
        connectorLogger.info("Date-type field had a default value which is not readable", "Details.",
                             () -> ConnectorLoggerImpl.quickMap("fieldName", field.getName(),
                                                                "defaultFormula", field.getDefaultValueFormula(),
                                                                "exception", e.getMessage()));
      }
    }
    return defaultValue;
  }
}
