/*
 * Base for the per-type default-value builders. defaultValue logs the field and asks the
 * subclass's getDefaultValue for a string. Only when that string is non-null does it pass the
 * string, with the same builder, to the subclass's setDefaultToTypedBuilder. Each subclass decides
 * where the default comes from and which builder type it casts to.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;

abstract class CustomObjectTypeBuilder {

  private static final ConnectorLogger connectorLogger = ConnectorLoggerImpl.newInstance(CustomObjectTypeBuilder.class);

  private static final String LOGGER_FIELD_NAME = "fieldName";

  public void defaultValue(AbstractBuilder abstractTypedBuilder, DescribeSObjectResult.Field field) {

    connectorLogger.debug("Handling the default value for field", () -> ConnectorLoggerImpl.quickMap(LOGGER_FIELD_NAME, field.getName()));

    // A null result means the field has no usable default, so the typed builder is left untouched.
    String defaultValue = getDefaultValue(field);
    if (defaultValue != null) {
      connectorLogger.info("Default value for field obtained", "Logging details",
                           () -> ConnectorLoggerImpl.quickMap(LOGGER_FIELD_NAME, field.getName(),
                                                              "defaultValue", defaultValue));
      setDefaultToTypedBuilder(abstractTypedBuilder, defaultValue);

      connectorLogger.debug("Default value set");

    } else {
      connectorLogger.debug("No default value obtained for field",
                            () -> ConnectorLoggerImpl.quickMap(LOGGER_FIELD_NAME, field.getName()));
    }
  }

  /**
   * Implementations cast the builder to their own type, so the caller must pass a builder that
   * matches the subclass.
   */
  public abstract void setDefaultToTypedBuilder(AbstractBuilder abstractTypedBuilder, String defaultValue);

  public abstract String getDefaultValue(DescribeSObjectResult.Field field);
}
