/*
 * Takes a number field's default from its formula only. The text is kept unchanged when it is a
 * signed integer or otherwise parses as a double, and the method logs it and returns null when it
 * is neither. The inherited defaultValue method then hands any kept value to a NumberTypeBuilder
 * through setDefaultToTypedBuilder.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import java.util.regex.Pattern;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.NumberTypeBuilder;

public class CustomNumberTypeBuilder extends CustomObjectTypeBuilder {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CustomNumberTypeBuilder.class);

  /**
   * Matches an optional leading sign followed by one or more digits and nothing else. For example,
   * -42 and +7 match, while 4.5 and 1e3 do not.
   */
  private static final Pattern INTEGER_PATTERN = Pattern.compile("^[-+]?[0-9]+$");

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    NumberTypeBuilder numberTypeBuilder = (NumberTypeBuilder) typedBuilder;
    numberTypeBuilder.defaultValue(defaultValue);
  }


  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    // Accepts either an integer or a decimal value
    String defaultValue = null;

    // The default value is taken from the DefaultValueFormula
    String defaultValueFormula = field.getDefaultValueFormula();

    if (defaultValueFormula != null) {
      if (INTEGER_PATTERN.matcher(defaultValueFormula).matches()) {
        defaultValue = defaultValueFormula;
      } else {
        try {
          // This is validation only. The parsed double is discarded, and the original text, such
          // as 4.5 or 1e3, is kept as the default.
          Double.parseDouble(defaultValueFormula);
          defaultValue = defaultValueFormula;

        } catch (NumberFormatException e) {
          connectorLogger.info("Number-type field had a default value which is not readable", "Details.",
                               () -> ConnectorLoggerImpl.quickMap("fieldName", field.getName(),
                                                                  "defaultFormula", field.getDefaultValueFormula(),
                                                                  "exception", e.getMessage()));
        }
      }
    }
    return defaultValue;

  }

}
