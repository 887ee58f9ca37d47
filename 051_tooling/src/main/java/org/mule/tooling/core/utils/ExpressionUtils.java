package org.mule.tooling.core.utils;

/**
 * Tells expressions and property placeholders in attribute values from literal text, which is the
 * only text the editors parse and validate.
 */
public class ExpressionUtils {

  private static final String PLACEHOLDER_START = "${";
  private static final String PLACEHOLDER_END = "}";

  /**
   * Whether the value, once trimmed, starts an expression ("#[payload]"), as ValidationUtils
   * reads one.
   */
  public static boolean isExpression(String value) {
    return value != null && value.trim().startsWith(ValidationUtils.PREFIX_EXPRESSION);
  }

  /**
   * Whether the whole value, once trimmed, is one property placeholder ("${http.port}").
   */
  public static boolean isPropertyPlaceholder(String value) {
    if (value == null) {
      return false;
    }
    String trimmed = value.trim();
    return trimmed.startsWith(PLACEHOLDER_START) && trimmed.endsWith(PLACEHOLDER_END)
        && trimmed.indexOf(PLACEHOLDER_END) == trimmed.length() - 1;
  }

  /**
   * Whether a property placeholder stands anywhere in the value ("jdbc:${db.host}/x").
   */
  public static boolean hasPropertyPlaceholder(String value) {
    if (value == null) {
      return false;
    }
    int start = value.indexOf(PLACEHOLDER_START);
    return start != -1 && value.indexOf(PLACEHOLDER_END, start + PLACEHOLDER_START.length()) != -1;
  }

  /**
   * Whether the value is resolved only when the application runs: an expression, or text holding a
   * property placeholder.
   */
  public static boolean isExpressionOrProperty(String value) {
    return isExpression(value) || hasPropertyPlaceholder(value);
  }

  /**
   * The text of an expression without its delimiters: "#[payload.a]" gives "payload.a". A value that is not an
   * expression is returned trimmed; an unclosed one loses only its opening "#[".
   */
  public static String getExpressionValue(String value) {
    String trimmed = value.trim();
    if (!isExpression(trimmed)) {
      return trimmed;
    }
    String inner = trimmed.substring(ValidationUtils.PREFIX_EXPRESSION.length());
    return inner.endsWith("]") ? inner.substring(0, inner.length() - 1) : inner;
  }
}
