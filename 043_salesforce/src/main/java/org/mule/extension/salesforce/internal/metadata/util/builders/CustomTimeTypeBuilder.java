/*
 * Takes a time field's default from its formula only. The text is kept unchanged when it parses as
 * an ISO time; otherwise the method logs it and returns null. The inherited defaultValue method
 * then writes any kept value onto a TimeTypeBuilder through setDefaultToTypedBuilder.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import java.time.format.DateTimeFormatter;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.TimeTypeBuilder;

public class CustomTimeTypeBuilder extends CustomObjectTypeBuilder {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CustomTimeTypeBuilder.class);

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    TimeTypeBuilder timeTypeBuilder = (TimeTypeBuilder) typedBuilder;
    timeTypeBuilder.defaultValue(defaultValue);
  }

  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    String defaultValue = null;

    // The default value is taken from the DefaultValueFormula
    String defaultValueFormula = field.getDefaultValueFormula();

    if (defaultValueFormula != null) {
      try {
        // This is validation only. Values such as 10:15:30 or 10:15, with an optional offset,
        // pass, while a formula expression throws.
        DateTimeFormatter.ISO_TIME.parse(defaultValueFormula);
        defaultValue = defaultValueFormula;
      } catch (Exception e) {
        connectorLogger.info("Time-type field had a default value which is not readable", "Details.",
                             () -> ConnectorLoggerImpl.quickMap("fieldName", field.getName(),
                                                                "defaultFormula", field.getDefaultValueFormula(),
                                                                "exception", e.getMessage()));
      }
    }

    return defaultValue;
  }

}
