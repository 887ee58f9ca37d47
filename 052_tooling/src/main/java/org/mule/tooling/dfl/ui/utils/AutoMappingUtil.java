package org.mule.tooling.dfl.ui.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.preferences.WeavePreferencesUtil;

public final class AutoMappingUtil {

  private AutoMappingUtil() {}

  /**
   * Checks two QNames based on user preferences of auto mapping
   * 
   * @see {@link AutoMappingPreferencesPage}
   */
  public static boolean compareQName(QName sourceQName, QName targetQName) {
    String sourceLocalPart = getLocalPartToCheck(sourceQName);
    // When namespaces are not compared, both URIs are null, so the namespace test below always
    // passes.
    String sourceNamespaceURI = WeavePreferencesUtil.shouldCompareNamespaces() ? sourceQName.getNamespaceURI() : null;

    String targetLocalPart = getLocalPartToCheck(targetQName);
    String targetNamespaceURI = WeavePreferencesUtil.shouldCompareNamespaces() ? targetQName.getNamespaceURI() : null;

    // use of Objects here, returns true if both are null (it's not compare any field if both don't have namespaces)
    if (Objects.equals(sourceLocalPart, targetLocalPart) && Objects.equals(sourceNamespaceURI, targetNamespaceURI)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the local part of the field of the QName depending on the user preference in <code>AutoMappingPreferencePage</code>
   * 
   */
  public static String getLocalPartToCheck(QName qName) {
    String localPart =
      WeavePreferencesUtil.shouldUseCaseSensitiveComparison() ? qName.getLocalPart()
          : StringUtils.lowerCase(qName.getLocalPart());
    // if is not checking for case-sensitive and for only alphanumeric, it makes no difference to convert to lower case
    // and then only get alphanumeric
    localPart =
      WeavePreferencesUtil.shouldCompareOnlyAlphanumericCharacters() && localPart != null ? getOnlyAlphanumeric(localPart)
          : localPart;
    // Example: "Order_ID" becomes "orderid" when both case-insensitive and alphanumeric-only are
    // on, and "OrderID" when only alphanumeric-only is on.
    return localPart;
  }

  /**
   * Returns a custom defined mappings based on the automapping user preferences (currently there is only one mapping supported).
   * 
   */
  public static Map<String, String> getCustomDefinedMappings() {
    Map<String, String> customDefinedMappings = new HashMap<>();

    String defaultTargetFieldToMapXmlText = WeavePreferencesUtil.getDefaultTargetFieldToMapXmlText();
    // An empty name means no text mapping is defined, so the map is returned empty.
    if (!defaultTargetFieldToMapXmlText.isEmpty()) {
      // Add default target name for text
      addToCustomMappingsMap("text", defaultTargetFieldToMapXmlText, customDefinedMappings);
    }

    return customDefinedMappings;
  }

  /**
   * Registers the pair in both directions so a lookup works from either side. If the target name
   * is "text", the map ends up holding only "text" mapped to "text".
   */
  private static void addToCustomMappingsMap(String sourceFieldName, String targetFieldName,
                                             Map<String, String> customMappings) {
    customMappings.put(sourceFieldName, targetFieldName);
    customMappings.put(targetFieldName, sourceFieldName);
  }


  private static String getOnlyAlphanumeric(String localPart) {
    // The buffer is sized to the input because at most every character is kept. For example,
    // "a-b_1" gives "ab1".
    char[] toCheck = new char[localPart.length()];
    int alphanumericCount = 0;
    for (int i = 0; i < localPart.length(); i++) {
      char c = localPart.charAt(i);
      if (isAlphanumeric(c)) {
        toCheck[alphanumericCount] = c;
        alphanumericCount++;
      }
    }
    return String.copyValueOf(toCheck, 0, alphanumericCount);
  }

  private static boolean isAlphanumeric(char c) {
    // Only ASCII letters and digits count, so accented letters such as "é" are dropped.
    if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')) {
      return true;
    }

    return false;
  }

  /**
   * Generates a default expression control if necessary according to the automapping preferences.
   */
  public static Expression generateDefaultExpressionIfApplicable(Expression expression) {
    // Wraps the expression in a default whose fallback is an empty array. When the preference is
    // off, the expression is returned unchanged.
    if (WeavePreferencesUtil.shouldGenerateDefaultExpressionForMapOperator()) {
      DefaultValueExpression defaultValue = DFLFactory.eINSTANCE.createDefaultValueExpression();
      Array emptyArray = DFLFactory.eINSTANCE.createArray();
      defaultValue.setElement(expression);
      defaultValue.setDefault(emptyArray);

      expression = defaultValue;
    }

    return expression;
  }

}
