// Stand-in for outside code: org.mule.weave.v2.editor.FunctionParameterDefinition, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/** One parameter of a function: its name, its declared type and its default value, if any. */
public class FunctionParameterDefinition {

  private final String name;
  private final Option<WeaveType> weaveType;
  private final Option<String> defaultValue;

  public FunctionParameterDefinition(String name, Option<WeaveType> weaveType, Option<String> defaultValue) {
    this.name = name;
    this.weaveType = weaveType;
    this.defaultValue = defaultValue;
  }

  /** A parameter as written in a declaration: {@code name}, {@code name: Type}, {@code name: Type = default}. */
  static FunctionParameterDefinition parse(String declaration) {
    String text = declaration.trim();
    Option<String> defaultValue = Option.empty();
    int equals = text.indexOf('=');
    if (equals >= 0) {
      defaultValue = Option.apply(text.substring(equals + 1).trim());
      text = text.substring(0, equals).trim();
    }
    Option<WeaveType> type = Option.empty();
    int colon = text.indexOf(':');
    if (colon >= 0) {
      String typeName = text.substring(colon + 1).trim();
      type = Option.apply("Any".equals(typeName) ? new org.mule.weave.v2.ts.AnyType() : new WeaveType(typeName));
      text = text.substring(0, colon).trim();
    }
    return new FunctionParameterDefinition(text, type, defaultValue);
  }

  public String name() {
    return name;
  }

  public Option<WeaveType> weaveType() {
    return weaveType;
  }

  public Option<String> defaultValue() {
    return defaultValue;
  }
}
