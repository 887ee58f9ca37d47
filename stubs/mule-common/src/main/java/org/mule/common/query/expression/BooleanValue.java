// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

public class BooleanValue extends Value<Boolean> {

  public BooleanValue(Boolean value) {
    super(value);
  }

  /** "true" or "false", in any case; anything else is refused. */
  public static BooleanValue fromLiteral(String literal) {
    String text = literal.trim();
    if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
      throw new IllegalArgumentException("Not a boolean: " + literal);
    }
    return new BooleanValue(Boolean.valueOf(text));
  }
}
