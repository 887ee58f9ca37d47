/*
 * Works out a string field's default and writes it onto a StringTypeBuilder. The field's plain
 * default value is used when present, and its formula is used otherwise.
 */
package org.mule.extension.salesforce.internal.metadata.util.builders;

import org.mule.extension.salesforce.api.metadata.DescribeSObjectResult;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;

public class CustomStringTypeBuilder extends CustomObjectTypeBuilder {

  @Override
  public void setDefaultToTypedBuilder(AbstractBuilder typedBuilder, String defaultValue) {
    StringTypeBuilder stringTypeBuilder = (StringTypeBuilder) typedBuilder;
    stringTypeBuilder.defaultValue(defaultValue);
  }

  @Override
  public String getDefaultValue(DescribeSObjectResult.Field field) {
    Object defaultValue = field.getDefaultValue();
    if (defaultValue != null) {
      return defaultValue.toString();
    }

    String defaultValueFormula = field.getDefaultValueFormula();
    // replace removes every double quote in the formula. A formula "Open" becomes Open, and any
    // quote inside the text is dropped as well.
    if (defaultValueFormula != null) {
      // Return the formula value without its enclosing quotes
      return defaultValueFormula.replace("\"", "");
    }

    return null;
  }
}
