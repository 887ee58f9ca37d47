package org.mule.tooling.ui.modules.core.widgets;

/**
 * Value persistence of an attribute declared with valuePersistence="expression": the XML holds the value as a Mule
 * expression ("#[...]"), the editor and the model hold the expression's body.
 */
public final class ExpressionValuePersistence implements IValueConverter {

  private static final String START = "#[";
  private static final String END = "]";

  private final String attributeId;

  public ExpressionValuePersistence(String attributeId) {
    this.attributeId = attributeId;
  }

  @Override
  public String convertModelToXML(String value) {
    if (value == null || value.isEmpty() || value.startsWith(START)) {
      return value;
    }
    return START + value + END;
  }

  @Override
  public String convertXMLToModel(String value) {
    if (value != null && value.startsWith(START) && value.endsWith(END)) {
      return value.substring(START.length(), value.length() - END.length());
    }
    return value;
  }

  @Override
  public String toString() {
    return "ExpressionValuePersistence [" + attributeId + "]";
  }
}
