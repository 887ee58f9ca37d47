// Stand-in for outside code: org.mule.weave.v2.editor.FunctionDefinition, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

/** A function a module declares ({@code fun name(params)}), with its parameter names and documentation. */
public class FunctionDefinition {

  private final String name;
  private final String[] parameters;
  private final String markdownDoc;

  public FunctionDefinition(String name, String[] parameters, String markdownDoc) {
    this.name = name;
    this.parameters = parameters;
    this.markdownDoc = markdownDoc;
  }

  public String name() {
    return name;
  }

  public String[] parameters() {
    return parameters;
  }

  public String markdownDoc() {
    return markdownDoc;
  }

  /** The function's name; qualified ({@code dw::core::Strings::upper}) when the module is known. */
  public NameIdentifier nameIdentifier() {
    return new NameIdentifier(name);
  }

  /** The parameters as declared: {@code name}, {@code name: Type} or {@code name: Type = default}. */
  public FunctionParameterDefinition[] params() {
    FunctionParameterDefinition[] params = new FunctionParameterDefinition[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      params[i] = FunctionParameterDefinition.parse(parameters[i]);
    }
    return params;
  }

  /** The declared return type: not read from module sources by this stand-in, so none. */
  public Option<WeaveType> returnType() {
    return Option.empty();
  }

  /** Other names the function is known by: none. */
  public String[] labels() {
    return new String[0];
  }

  public String asciidocDoc() {
    return markdownDoc;
  }
}
