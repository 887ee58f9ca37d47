/*
 * Works out a boolean field's default as a string and writes it onto a BooleanTypeBuilder; the
 * inherited defaultValue method calls getDefaultValue first and calls setDefaultToTypedBuilder
 * only when the result is non-null.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;

public class CustomBooleanTypeBuilder extends CustomObjectTypeBuilder {

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    BooleanTypeBuilder stringTypeBuilder = (BooleanTypeBuilder) typedBuilder;
    stringTypeBuilder.defaultValue(defaultValue);
  }

  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    Object defaultValue = field.getDefaultValue();
    if (defaultValue != null) {
      return defaultValue.toString();
    }

    String defaultValueFormula = field.getDefaultValueFormula();
    if (defaultValueFormula != null) {
      // replace drops every double quote in the formula, so a formula "true" becomes true.
      return defaultValueFormula.replace("\"", "");
    }

    return null;
  }
}
